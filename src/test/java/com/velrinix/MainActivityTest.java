/*
 * Checks how the main screen reacts to drawer choices, to the period and line type popups, and to
 * the time-sorted grid. The choose helper drives the drawer as a user would and idles the main
 * looper. Assertions then read the static MainActivity.sport, periodTypeId and lineTypeId and the
 * grid's ScheduleAdapter.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velrinix.datagrid.ScheduleAdapter;
import com.velrinix.domain.Grouping;
import com.velrinix.model.ModelLocator;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainActivityTest extends FeedTestSupport {

	/**
	 * Opens the drawer and taps its row, as a user does. Robolectric draws no animation frames,
	 * so the drawer's slides are finished at once.
	 */
	private void choose(MainActivity main, int position) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		ListView list = (ListView) main.findViewById(R.id.navigation_drawer);
		// performItemClick needs the child at its on-screen index, so the adapter position is
		// shifted by the first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		drawer.closeDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerSectionsShowTheirSportUnderTheirTitle() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		assertEquals("All Sports", main.getSupportActionBar().getTitle());
		String[] titles = {"Today", "Football", "Basketball", "Baseball", "Hockey", "Soccer", "Fighting", "Golf", "Tennis", "Auto", "Futures", "All Sports", "Favorite"};
		String[] sports = {"today", "1", "2", "3", "4", "5", "6", "7", "8", "9", "futures", "all_sports", "favorite"};
		// Drawer positions 1 to 13 index the arrays at position - 1. For example, position 4 gives
		// sport "3" and the title "Baseball".
		for (int position = 1; position <= 13; position++) {
			choose(main, position);
			assertEquals(sports[position - 1], MainActivity.sport);
			assertEquals(titles[position - 1], String.valueOf(main.getSupportActionBar().getTitle()));
		}
	}

	@Test
	public void periodAndLineTypeChoicesSetTheGridAndTheirLabels() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		// Position 4 picks Baseball, where only the first three of the first ten period items are
		// visible.
		choose(main, 4);
		shadowOf(main).clickMenuItem(R.id.action_period_type);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu periods = popup.getMenu();
		for (int i = 0; i < 10; i++)
			assertEquals("baseball period " + i, i < 3, periods.getItem(i).isVisible());
		// The popup listener is called directly with the second-half item, which must set
		// periodTypeId to "3" and the button label to "2H".
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(periods.findItem(R.id.period_2half));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", MainActivity.periodTypeId);
		assertEquals("2H", ((TextView) main.findViewById(R.id.action_period_type)).getText().toString());

		shadowOf(main).clickMenuItem(R.id.action_line_type);
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.line_type_moneyline));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MONEYLINE", MainActivity.lineTypeId);
		assertEquals("ML", ((TextView) main.findViewById(R.id.action_line_type)).getText().toString());
		// Both choices also reach the grid adapter, not just the static fields.
		ScheduleAdapter adapter = (ScheduleAdapter) ((ListView) main.findViewById(R.id.lvSchedule)).getAdapter();
		assertEquals("3", adapter.periodTypeId);
		assertEquals("MONEYLINE", adapter.lineTypeId);
	}

	@Test
	public void timeSortWithoutGroupingHeadsEachDayOnce() throws Exception {
		prefs().putString("pref_key_sort_by", "Time - No Grouping").commit();
		MainActivity main = signIn(USER, PASSWORD);
		// Games 1001 and 3001 are moved to noon and 1 pm tomorrow, so two games share one day, and
		// that day must get exactly one header.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 12);
		ModelLocator.getInstance().eventMap.get("1001").openTime = tomorrow.getTime();
		tomorrow.set(Calendar.HOUR_OF_DAY, 13);
		ModelLocator.getInstance().eventMap.get("3001").openTime = tomorrow.getTime();
		// Position 12 is All Sports, which lists both games.
		choose(main, 12);

		ScheduleAdapter adapter = (ScheduleAdapter) ((ListView) main.findViewById(R.id.lvSchedule)).getAdapter();
		int tomorrowHeaders = 0;
		for (int i = 0; i < adapter.getScheduleList().size(); i++) {
			Object row = adapter.getScheduleList().get(i);
			// A row counts as a header for tomorrow when it is a Grouping whose first line
			// contains tomorrow formatted as "MMMM dd".
			if (row instanceof Grouping && ((Grouping) row).line1.contains(new java.text.SimpleDateFormat("MMMM dd").format(tomorrow.getTime())))
				tomorrowHeaders++;
		}
		assertEquals(1, tomorrowHeaders);
	}
}
