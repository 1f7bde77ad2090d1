/*
 * Runs the app through Robolectric against the FeedServer that FeedTestSupport starts, one
 * user-facing feature per test. Each test signs in, or fails to, and then pushes JSON records with
 * send(). It then polls with waitUntil until the grid rows, ModelLocator, dialogs, started
 * activities or MediaUtils players reflect the record. Every test relies on the base class's
 * @Before to reset the singletons and static fields that ModelLocator, ConnectionManager,
 * MainActivity and MediaUtils share across tests.
 */
package com.velrinix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.HattrickUtils;
import com.velrinix.utils.MediaUtils;

import java.net.Socket;
import java.security.Permission;
import java.util.Map;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the feed connection does for a user, a test each, from the app's start against the stand-in. */
public class FeedJobsTest extends FeedTestSupport {
	private final ModelLocator model = ModelLocator.getInstance();

	/**
	 * broadcast's result must be 1; checking it here makes a failed send show up at the send
	 * itself, not as a 20 s waitUntil timeout later.
	 */
	private void send(String record) throws Exception {
		assertEquals(1, server.broadcast(record));
	}

	private AlertDialog awaitDialog(final String title) throws Exception {
		// The lambda can only report found or not found, so the dialog is looked up once more
		// after the wait; dialog() returns the latest showing one.
		waitUntil("dialog " + title, () -> dialog(title) != null);
		return dialog(title);
	}

	private boolean played(String player) throws Exception {
		// Reads MediaUtils' private static player by field name. The field is null until the app
		// first creates that sound, because @Before nulls it, and only a shadow in the STARTED
		// state counts as played.
		MediaPlayer mp = (MediaPlayer) getStatic(MediaUtils.class, player);
		return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void signInStepsThroughToTheGrid() throws Exception {
		final MainActivity main = signIn(USER, PASSWORD);
		waitUntil("the grid shows game 1001", () -> row(main, "1001") != null);
		assertEquals("Valley Rams", row(main, "1001").event.homeTeamName);
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog shown; if none was ever shown, progress stays null and
		// shadowOf(progress) below fails.
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		assertEquals("Loading odds ...", shadowOf(progress).getMessage().toString());
		// By the time the grid shows game 1001, the loading dialog must already be dismissed.
		assertFalse(progress.isShowing());
		// loginRespond is filled from the server's login answer.
		assertEquals("Demo Subscriber", model.loginRespond.userName);
		assertEquals("127.0.0.1", model.loginRespond.ipAddress);
	}

	@Test
	public void wrongPasswordShowsLoginFailureAndFreesTheForm() throws Exception {
		LoginActivity login = submitForm(USER, "wrong");
		AlertDialog failure = awaitDialog("Login Failure");
		assertEquals("Invalid username or password.", shadowOf(failure).getMessage().toString());
		// Dismissing the failure must re-enable the sign-in button, so the user can retry.
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
	}

	@Test
	public void serverBelowMinimumVersionAsksForUpgrade() throws Exception {
		server.stop();
		// Port 0 takes a new free port, and startServer points the feed system properties at it,
		// so the next sign-in meets the server with minimum version 2.0.
		startServer(0, "2.0");
		submitForm(USER, PASSWORD);
		assertTrue(shadowOf(awaitDialog("Upgrade Required")).getMessage().toString().contains("2.0"));
	}

	@Test
	public void noServerListeningFailsToConnect() throws Exception {
		server.stop();
		// The feed properties still name the stopped server's port, so nothing is listening when
		// the app connects.
		LoginActivity login = submitForm(USER, PASSWORD);
		awaitDialog("Connect to server failed").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
	}

	@Test
	public void nextStartSignsInWithTheSavedAccount() throws Exception {
		signIn(USER, PASSWORD);
		// Marks the close as manual before disconnecting, which FeedRulesTest shows posts no
		// disconnect notification, so no network-error path starts.
		ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
		ConnectionManager.getInstance().disconnect();
		// Only launch() is called, not submitForm; reaching the grid proves the account saved by
		// the first sign-in is used on its own.
		assertNotNull(toGrid(launch()));
		assertEquals("Demo Subscriber", model.loginRespond.userName);
	}

	@Test
	public void lineChangeShowsRedInTheRowThenBlack() throws Exception {
		// A short colour interval, so the change back to black happens well inside waitUntil's 20
		// s limit.
		prefs().putString("pref_key_color_changes_interval", "1").commit();
		final MainActivity main = signIn(USER, PASSWORD);
		waitUntil("the grid shows game 1001", () -> row(main, "1001") != null);
		// Taken before the record is sent; the waits below read this same object, so the update
		// must change it in place.
		final DisplayLine line = model.getDisplayLine("1001", "2", "1", false);
		send("{'type':'MATCHUP_FORMATTED_LINE','eventId':'1001','sportsbookId':'2','periodTypeId':'1','awayDisplayValue':'HAW -4','homeDisplayValue':'O44.5'}");
		waitUntil("the changed line is red", () -> line.awayCombinedLineColor == DisplayLine.RED_COLOR);
		assertEquals("HAW -4", HattrickUtils.awayCombine(line));
		// Only the away cell turns red; the home colour is still 0, its unset value, even though
		// homeDisplayValue was sent too.
		assertEquals(0, line.homeCombinedLineColor);
		assertNotNull(row(main, "1001"));
		waitUntil("the line is black again", () -> line.awayCombinedLineColor == Color.BLACK);
	}

	@Test
	public void scoreStateTeamAndTimeChangesReachTheGames() throws Exception {
		final MainActivity main = signIn(USER, PASSWORD);
		final Map<String, Event> events = model.eventMap;
		// The pattern accepts two minute values, so a countdown tick during the test does not fail
		// it.
		assertTrue(events.get("1002").countDownTime.matches("1[23]:\\d\\d"));
		send("{'type':'MATCHUP_SCORE','eventId':'3001','awayScore':'52','homeScore':'51','awayDisplay':'3rd 1:02','homeDisplay':''}");
		// Both the new score and isAwayScoreChanged must be seen, so the row can show the change.
		waitUntil("the score shows", () -> "52".equals(events.get("3001").awayScore) && events.get("3001").isAwayScoreChanged);
		send("{'type':'EVENT_STATE','eventId':'3001','eventState':'FINAL'}");
		waitUntil("the final sound plays", () -> played("finalMediaPlayer"));
		assertEquals("FINAL", events.get("3001").getHomeDescription());
		send("{'type':'EVENT_STATE','eventId':'1001','eventState':'FIRST-HALF'}");
		waitUntil("the halftime sound plays", () -> played("halftimeMediaPlayer"));
		// After FIRST-HALF the countdown has moved to another range; again two minute values are
		// allowed.
		assertTrue(events.get("1001").countDownTime.matches("1[45]:\\d\\d"));
		// Rotation 102 selects the home side of game 1001, as the homeTeamName check shows.
		send("{'type':'TEAM_CHANGE','eventId':'1001','rotationId':102,'teamName':'Valley Rams B','abbreviation':'VRB'}");
		waitUntil("the team changes", () -> "Valley Rams B".equals(events.get("1001").homeTeamName));
		send("{'type':'TIME_CHANGES','eventId':'5001','openTime':3000}");
		waitUntil("the time changes", () -> model.isGameTimeChanged(events.get("5001")));
		// The grid row's event must carry the new abbreviation, so the change reaches the view and
		// not only the map.
		assertEquals("VRB", row(main, "1001").event.homeTeamAbbreviation);
	}

	@Test
	public void messagesPlayTheirSoundAndPopUpPerTheAlertSettings() throws Exception {
		// Turns on the steam-play pop-up, which the STEAM_PLAY row of the table below expects.
		prefs().putBoolean("pref_key_steam_play_alerts_pop", true).commit();
		MainActivity main = signIn(USER, PASSWORD);
		// Each row holds the record type, the MediaUtils field of its sound, and "popup" when
		// UrgentBoardActivity must start or "" when nothing may start.
		String[][] kinds = { { "URGENT", "urgentMessageMediaPlayer", "popup" }, { "STEAM_PLAY", "steamPlayMediaPlayer", "popup" },
				{ "PITCHING_CHANGE", "pitchingChangeMediaPlayer", "" }, { "LINEUP", "lineUpMediaPlayer", "" },
				{ "MAJOR_LINE_MOVE", "majorLineMoveMediaPlayer", "" } };
		for (final String[] kind : kinds) {
			send("{'type':'" + kind[0] + "','eventId':'1001','messageBody':'" + kind[0] + " text'}");
			waitUntil(kind[0] + " sound", () -> played(kind[1]));
			// getNextStartedActivity consumes the intent, so each round sees only what its own
			// record started.
			android.content.Intent popup = shadowOf(main).getNextStartedActivity();
			// kind[0] is the assertion message, so a failure names the record type.
			assertEquals(kind[0], kind[2].isEmpty() ? null : UrgentBoardActivity.class.getName(), popup == null ? null : popup.getComponent().getClassName());
		}
	}

	@Test
	public void connectionInformationCountsAndReloads() throws Exception {
		signIn(USER, PASSWORD);
		// No eventId is given, since only the counters matter here.
		for (String type : new String[] { "URGENT", "MAJOR_LINE_MOVE", "PITCHING_CHANGE", "STEAM_PLAY" })
			send("{'type':'" + type + "','messageBody':'x'}");
		send("{'type':'MATCHUP_MONEY_LINE','eventId':'1001','sportsbookId':'2','periodTypeId':'1','awayPrice':-170,'homePrice':150}");
		send("{'type':'MATCHUP_SCORE','eventId':'3001','awayScore':'50','homeScore':'51'}");
		ActivityController<ConnectionInformationActivity> screen = Robolectric.buildActivity(ConnectionInformationActivity.class).setup();
		final ConnectionInformationActivity info = screen.get();
		final int[] ids = { R.id.txt_urgent_messages, R.id.txt_major_line_moves, R.id.txt_pitching_changes, R.id.txt_steam_plays, R.id.txt_odds_messages, R.id.txt_score_messages };
		// The six counters are one per message type sent above, and each should read 1.
		waitUntil("each counter shows 1", () -> {
			for (int id : ids)
				if (!"1".equals(((TextView) info.findViewById(id)).getText().toString()))
					return false;
			return true;
		});
		// Connected only moments ago, so the elapsed time shows zero hours and minutes.
		assertTrue(((TextView) info.findViewById(R.id.txt_time_elapsed)).getText().toString().matches("00:00:\\d\\d"));
		assertEquals("Connected", ((TextView) info.findViewById(R.id.txt_connection_status)).getText().toString());
		final Map<String, Event> before = model.eventMap;
		info.findViewById(R.id.btn_reload_data).performClick();
		// Reloading must replace eventMap, rebuild displayLineMap and reset the odds counter to 0.
		waitUntil("the data is loaded again", () -> model.displayLineMap != null && model.eventMap != before && "0".equals(((TextView) info.findViewById(R.id.txt_odds_messages)).getText().toString()));
		// Closes the screen so its lifecycle ends before the next test's reset.
		screen.pause().stop().destroy();
	}

	@Test
	public void secondSignInElsewhereDisconnects() throws Exception {
		final MainActivity main = signIn(USER, PASSWORD);
		// A second raw client logs in with the same account on the server's port.
		try (Socket other = new Socket("127.0.0.1", port)) {
			org.jboss.netty.buffer.ChannelBuffer login = ConnectionManager.encode("{'type':'LOGIN','username':'demo','password':'demo123'}");
			// copy() yields a buffer whose array holds exactly the frame's readable bytes.
			other.getOutputStream().write(login.copy().array());
			awaitDialog("Disconnected").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitUntil("back to sign-in", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Being pushed out turns auto sign-in off, so the next start does not log straight back
		// in.
		assertFalse(UserPreferenceManager.getInstance(null).getAutoLogin());
	}

	@Test
	public void serverGoingAwayOffersReconnect() throws Exception {
		signIn(USER, PASSWORD);
		server.stop();
		AlertDialog error = awaitDialog("Network Error");
		assertEquals("Network connection is lost!", shadowOf(error).getMessage().toString());
		// Restarts on the same port the app already uses, so the reconnect offered by the dialog
		// can reach it.
		startServer(port, "1.0");
		final Map<String, Event> before = model.eventMap;
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Reconnecting must also reload, which a replaced eventMap and a rebuilt displayLineMap
		// prove.
		waitUntil("connected and loaded again", () -> ConnectionManager.isConnected && model.displayLineMap != null && model.eventMap != before);
	}

	@Test
	public void scheduleReloadRedrawsTheGridFromTheNewSchedule() throws Exception {
		final MainActivity main = signIn(USER, PASSWORD);
		final Map<String, Event> before = model.eventMap;
		send("{'type':'SCHEDULE_RELOAD'}");
		// The row must show the new Event object from the reloaded map, not just any row for 1001.
		waitUntil("the grid shows the reloaded games", () -> model.eventMap != before && row(main, "1001") != null && row(main, "1001").event == model.eventMap.get("1001"));
	}

	@Test
	public void signOutFromTheDrawerIsQuiet() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Drawer entry 16 (position and id); the assertions below show it is the sign-out that
		// leads to LoginActivity.
		drawer.performItemClick(null, 16, 16);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		waitUntil("the connection is closed", () -> getField(ConnectionManager.getInstance(), "channel") == null);
		// A sign-out closes the connection with no Network Error dialog.
		assertNull(dialog("Network Error"));
		// The saved password is cleared to "".
		assertEquals("", UserPreferenceManager.getInstance(null).getPassword());
		mainController.pause().stop().destroy();
		// TimerTask.cancel returns false when the task was already cancelled, so destroying the
		// activity must have cancelled the redraw task.
		assertFalse("the grid's redraw task was still scheduled", ((TimerTask) getField(main, "redrawAllCheckingTask")).cancel());
	}

	@Test
	public void exitFromBackDisconnectsAndEnds() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		main.onBackPressed();
		AlertDialog exit = awaitDialog("Exit");
		// Confirming Exit asks the JVM to exit; this manager turns that request into a
		// SecurityException, so the test run survives and the exit attempt can be detected.
		SecurityManager noExit = new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("exit");
			}
		};
		System.setSecurityManager(noExit);
		try {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Reached only if no exit was attempted; the caught SecurityException is the passing
			// path.
			fail("the app did not exit");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally, so later tests can exit or run normally whatever happened.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		waitUntil("the connection is closed", () -> getField(ConnectionManager.getInstance(), "channel") == null);
	}
}
