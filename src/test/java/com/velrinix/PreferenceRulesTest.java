/*
 * Checks rules that rest on preferences and static state: how long a started game stays full red,
 * the first sign-in's league prompt, a password saved and read back, and the line history title.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreferenceRulesTest extends FeedTestSupport {

	@Test
	public void aGameStaysFullRedForTheMinutesSetInSettings() throws Exception {
		// With a 10 minute delay and a game that opened 5 minutes ago, checkGameStartByTime leaves
		// isGameDelayFullRed set.
		prefs().putBoolean("pref_key_delay_game_going_full_red", true).putString("pref_key_minutes_after_start_time", "10").commit();
		Event event = new Event();
		event.eventState = Event.IN_PROGRESS;
		event.openTime = new Date(System.currentTimeMillis() - 5 * 60 * 1000);
		event.checkGameStartByTime(new Date());
		assertTrue(event.isGameDelayFullRed);
	}

	@Test
	public void theFirstSignInAsksWhichLeaguesToLoad() throws Exception {
		// Before any sign-in the value is "unknown", and that first sign-in then opens
		// LoadSettingActivity. After toGrid, the stored list ends each league id with a dash.
		assertEquals("unknown", UserPreferenceManager.getInstance(null).getLoadLeagues());
		final LoginActivity login = submitForm(USER, PASSWORD);
		waitUntil("Load Settings opens", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(LoadSettingActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
		toGrid(login);
		assertEquals("1-2-13-18-20-3-4-8-17-5-6-7-15-9-10-11-12-14-19-", UserPreferenceManager.getInstance(null).getLoadLeagues());
	}

	@Test
	public void aSavedPasswordReadsBackWhateverItsLetters() {
		UserPreferenceManager.getInstance(null).setPassword("password1");
		assertEquals("password1", UserPreferenceManager.getInstance(null).getPassword());
	}

	@Test
	public void lineHistoryOpensUnderItsTitle() throws Exception {
		Event event = new Event();
		event.awayTeamAbbreviation = "HAW";
		event.homeTeamAbbreviation = "VAL";
		event.awayRotationId = 101;
		// LineHistoryActivity takes its game and book from static fields, so both are set before
		// the activity is built.
		LineHistoryActivity.event = event;
		LineHistoryActivity.sportsbook = new Sportsbook();
		LineHistoryActivity history = Robolectric.buildActivity(LineHistoryActivity.class).setup().get();
		assertEquals("Line History - HAW vs VAL", history.getSupportActionBar().getTitle());
	}
}
