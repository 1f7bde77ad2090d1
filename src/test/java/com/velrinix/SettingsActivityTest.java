/*
 * Walks the settings screen and the sportsbook order and visibility screens, checking each change
 * through ModelLocator.getVisibleAndOrderedSportsbookList. The sportsbook tests sign in first and
 * record the default visible order. They then change it and save, restore the default, and expect
 * the first list back.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends FeedTestSupport {

	/**
	 * Simulates a tap by calling onPreferenceTreeClick on the fragment in android.R.id.content,
	 * then returns the screen that the tap started.
	 */
	private <T extends Activity> T open(SettingsActivity settings, String key, Class<T> screen) {
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
		return startedActivity(settings, screen);
	}

	/**
	 * Ids of the books the model treats as visible, in display order.
	 */
	private List<String> visibleBooks() {
		List<String> ids = new ArrayList<String>();
		for (Sportsbook sportsbook : ModelLocator.getInstance().getVisibleAndOrderedSportsbookList())
			ids.add(sportsbook.sportsbookId);
		return ids;
	}

	/** Taps Confirm on the AlertDialogFragment the screen shows. */
	private void confirm(Activity screen) {
		// Idles before and after the click: the dialog fragment must be added before it can be
		// found, and the confirm handler must have run before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Confirm");
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsOpensEachOfItsScreens() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).setSelect(15);
		SettingsActivity settings = startedActivity(main, SettingsActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertFalse("an unpaid account cannot change what is loaded", fragment.findPreference("pref_load_setting").isEnabled());

		open(settings, "pref_casino_visibility_setting", CasinoVisibilitySettingActivity.class);
		open(settings, "pref_casino_order_setting", CasinoOrderSettingActivity.class);
		AccountInformationActivity account = open(settings, "pref_account_information", AccountInformationActivity.class);
		assertEquals("Demo Subscriber", ((TextView) account.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("mobile silver", ((TextView) account.findViewById(R.id.txt_service_type)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) account.findViewById(R.id.txt_ip_address)).getText().toString());
		open(settings, "pref_connection_information", ConnectionInformationActivity.class);

		AboutActivity about = open(settings, "pref_about", AboutActivity.class);
		assertEquals(VelrinixApplication.getVersion(), ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue("Up closes About", about.isFinishing());
	}

	@Test
	public void casinoOrderIsSavedAndRestoredToTheDefault() throws Exception {
		signIn(USER, PASSWORD);
		List<String> defaultOrder = visibleBooks();
		CasinoOrderSettingActivity order = Robolectric.buildActivity(CasinoOrderSettingActivity.class).setup().get();
		DragSortListView list = (DragSortListView) order.findViewById(R.id.lv_sportsbook_order);
		((DragSortListView.DropListener) getField(list, "mDropListener")).drop(0, 2);
		order.findViewById(R.id.btn_save_close_casino_order).performClick();
		assertTrue(order.isFinishing());
		List<String> moved = new ArrayList<String>(defaultOrder);
		moved.add(2, moved.remove(0));
		assertEquals(moved, visibleBooks());

		order = Robolectric.buildActivity(CasinoOrderSettingActivity.class).setup().get();
		order.findViewById(R.id.btn_restore_default_casino_order).performClick();
		// On a fresh screen, the default order comes back only after Confirm is accepted.
		confirm(order);
		assertEquals(defaultOrder, visibleBooks());
	}

	@Test
	public void casinoVisibilityIsSavedAndRestoredToTheDefault() throws Exception {
		signIn(USER, PASSWORD);
		List<String> all = visibleBooks();
		CasinoVisibilitySettingActivity visibility = Robolectric.buildActivity(CasinoVisibilitySettingActivity.class).setup().get();
		ListView list = (ListView) visibility.findViewById(R.id.lv_sportsbook_visibility);
		((CheckBox) list.getChildAt(0).findViewById(R.id.sportsbook_visibility_checkBox)).setChecked(false);
		visibility.findViewById(R.id.btn_save_close_casino_visibility).performClick();
		List<String> hidden = new ArrayList<String>(all);
		// The hidden id is read from the adapter item at the index of the unchecked row.
		hidden.remove(((Sportsbook) list.getAdapter().getItem(0)).sportsbookId);
		assertEquals(hidden, visibleBooks());

		visibility = Robolectric.buildActivity(CasinoVisibilitySettingActivity.class).setup().get();
		visibility.findViewById(R.id.btn_restore_default_casino_visibility).performClick();
		confirm(visibility);
		assertEquals(all, visibleBooks());
	}

	@Test
	public void combinedCasinoSettingSavesVisibilityAndRestoresAtOnce() throws Exception {
		signIn(USER, PASSWORD);
		List<String> all = visibleBooks();
		CasinoSettingActivity casino = Robolectric.buildActivity(CasinoSettingActivity.class).setup().get();
		ListView list = (ListView) casino.findViewById(R.id.lv_sportsbook);
		((CheckBox) list.getChildAt(1).findViewById(R.id.sportsbook_checkBox)).setChecked(false);
		casino.findViewById(R.id.btn_save_close).performClick();
		List<String> hidden = new ArrayList<String>(all);
		hidden.remove(((Sportsbook) list.getAdapter().getItem(1)).sportsbookId);
		assertEquals(hidden, visibleBooks());

		casino = Robolectric.buildActivity(CasinoSettingActivity.class).setup().get();
		casino.findViewById(R.id.btn_restore_default).performClick();
		// Unlike the separate screens, restore here takes effect at once, with no Confirm dialog
		// to accept.
		assertEquals(all, visibleBooks());
	}
}
