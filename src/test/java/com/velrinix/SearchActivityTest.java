/*
 * Checks filtering on the search screen by typing queries into its SearchView and reading the
 * event ids that the full schedule adapter then holds.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.velrinix.domain.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchActivityTest extends FeedTestSupport {

	private List<String> search(SearchActivity search, String query) {
		SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
		// The main looper is idled after setQuery so the filter has run before the adapter is
		// read.
		searchView.setQuery(query, false);
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = ((ListView) search.findViewById(R.id.lvFullSchedule)).getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			ids.add(((Event) adapter.getItem(i)).eventId);
		return ids;
	}

	/**
	 * Depth-first search in child order that returns the first view of the given type, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void searchFiltersGamesByTeamNameAbbreviationAndRotation() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		shadowOf(main).clickMenuItem(R.id.action_search);
		SearchActivity search = startedActivity(main, SearchActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		// futures and propositions of a matching team are left out while a query is active
		assertEquals(List.of("1001"), search(search, "harbor"));
		assertEquals(List.of("3001"), search(search, "lak"));
		assertEquals(List.of("5001"), search(search, "95"));
		// Clearing the query brings back six games, where each query above kept one.
		assertEquals("an empty query shows every game again", 6, search(search, "").size());
	}
}
