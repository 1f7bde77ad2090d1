/*
 * The @Before resets every piece of static and singleton state the app keeps, in order: EventBus,
 * preferences, ModelLocator, ConnectionManager, application timers, MainActivity and its grid,
 * MediaUtils players and network type. It then starts a fresh server. launch, submitForm and
 * toGrid chain into signIn, following the screens a user goes through. waitUntil is the one way
 * tests wait, because the connection runs on its own threads while Robolectric's main looper only
 * runs when idled. The reflection helpers reach private fields by their declared names, and @After
 * closes the connection as a manual disconnect before the server stops.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrinix.datagrid.GameCell;
import com.velrinix.feedstub.FeedServer;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.MediaUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the tests that run the app against the feed stand-in: each test gets the app's static
 * state reset, the stand-in on a free loopback port (velrinix.feed.host/port point at it) and the
 * helpers a user's steps need. The start-up view is "All Sports", so the grid does not depend on
 * the time of day.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestSupport {
	/**
	 * The account the server accepts; any other password gets the login failure.
	 */
	protected static final String USER = "demo", PASSWORD = "demo123";
	/**
	 * Replaced whenever startServer runs.
	 */
	protected FeedServer server;
	/**
	 * The port actually bound, never 0.
	 */
	protected int port;
	/**
	 * Kept so toGrid can pause and resume the login screen, and tests can drive the main screen's
	 * lifecycle.
	 */
	protected ActivityController<LoginActivity> loginController;
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startFeed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Dropping the default instance makes getDefault build a fresh bus, so subscribers left
		// from earlier tests stop receiving; the application is then registered again.
		setStatic(EventBus.class, "defaultInstance", null);
		EventBus.getDefault().register(app);
		// Classes cache the preference manager statically, so it keeps its identity and reads this test's preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Points the cached manager's private fields at this test's preferences and editor.
		UserPreferenceManager preferences = UserPreferenceManager.getInstance(app);
		set(preferences, "_sharedPrefs", prefs);
		set(preferences, "_prefsEditor", prefs.edit());
		prefs.edit().putString("pref_key_startup_view", "All Sports").commit();
		// Nulls every public, non-static object field of the model; primitives keep their values.
		for (Field field : ModelLocator.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive())
				field.set(ModelLocator.getInstance(), null);
		}
		// A null reason means no manual close is marked at the start.
		ConnectionManager.ClientHandler.errorMessage = null;
		ConnectionManager.isConnected = false;
		ConnectionManager.connectedTime = new Date();
		ConnectionManager.getInstance().resetCounters();
		set(ConnectionManager.getInstance(), "channel", null);
		set(ConnectionManager.getInstance(), "signedIn", false);
		// Timers from the previous test would otherwise keep running against the reset state.
		VelrinixApplication.stopTimers();
		VelrinixApplication.topActivity = null;
		setStatic(VelrinixApplication.class, "progressDialog", null);
		setStatic(VelrinixApplication.class, "gameCheckingTask", null);
		// MainActivity's statics return to their start values, and the grid's list and adapter are
		// dropped, so the new grid builds them again.
		MainActivity.sport = "today";
		MainActivity.periodTypeId = "1";
		MainActivity.lineTypeId = "COMBINED";
		setStatic(MainActivity.class, "oldSection", 0);
		setStatic(MainActivity.class, "gridFragment", null);
		((List<?>) getStatic(MainActivity.class, "notificationEventList")).clear();
		MainActivity.GridFragment.sectionNumber = 1;
		setStatic(MainActivity.GridFragment.class, "scheduleListView", null);
		setStatic(MainActivity.GridFragment.class, "scheduleAdapter", null);
		LoadSettingActivity.startBySetting = true;
		((List<?>) getStatic(UrgentBoardActivity.class, "messageBuffer")).clear();
		((List<?>) getStatic(UrgentBoardActivity.class, "messageList")).clear();
		GameDetailActivity.event = null;
		// Nulls every static object field of MediaUtils, so played() only sees players created in
		// this test.
		for (Field field : MediaUtils.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive())
				setStatic(MediaUtils.class, field.getName(), null);
		}
		// On wifi, so no mobile-data warning comes before connecting
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every data source gets media info (500 ms long, no preparation delay), so sound players
		// can be prepared and started in tests.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		startServer(0, "1.0");
	}

	/** (Re)starts the stand-in with the given minimum client version; port 0 takes a free port. */
	protected void startServer(int port, String minimumVersion) {
		// The data directory is relative to the working directory of the test run.
		server = new FeedServer(new File("stubs/data"), minimumVersion);
		this.port = server.start(port);
		// Set after start, so they carry the bound port and not 0.
		System.setProperty("velrinix.feed.host", "127.0.0.1");
		System.setProperty("velrinix.feed.port", String.valueOf(this.port));
	}

	@After
	public void stopFeed() {
		// The reason is set before disconnecting, so closing at the end of a test is taken as
		// manual.
		ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
		ConnectionManager.getInstance().disconnect();
		server.stop();
		VelrinixApplication.stopTimers();
	}

	protected LoginActivity launch() {
		// setup() runs create, start and resume; the controller is kept for toGrid.
		loginController = Robolectric.buildActivity(LoginActivity.class).setup();
		return loginController.get();
	}

	/** Runs the main looper until condition holds, or fails with what after 20 s. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Wall-clock time, because the connection's threads run in real time while the looper is
		// only stepped here.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the tasks posted to the main thread so far, such as UI updates handed over from
			// the connection.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Checked after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
			// The short sleep gives the connection's threads time to deliver more data.
			Thread.sleep(10);
		}
	}

	protected <T extends Activity> T startedActivity(Activity from, Class<T> expected) {
		// Consumes the intent, so a second call sees the next started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Signs in as a user does, from the app's start to the main grid. */
	protected MainActivity signIn(String user, String password) throws Exception {
		return toGrid(submitForm(user, password));
	}

	/** Launches the app, waits out the splash and submits the sign-in form. */
	protected LoginActivity submitForm(String user, String password) throws Exception {
		final LoginActivity login = launch();
		// Page 1 of the pager is the sign-in form; page 0 is shown first.
		waitUntil("the sign-in form is shown", () -> ((android.support.v4.view.ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem() == 1);
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnSignIn).performClick();
		return login;
	}

	/** After the sign-in started: past the subscription dialog and the first Load Settings, to the grid. */
	protected MainActivity toGrid(final LoginActivity login) throws Exception {
		// Accepts Subscription Required whenever it shows, and stops at the first started
		// activity; peek leaves the intent for the code below.
		waitUntil("the sign-in leads on", () -> {
			AlertDialog subscription = dialog("Subscription Required");
			if (subscription != null)
				subscription.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			return shadowOf(login).peekNextStartedActivity() != null;
		});
		// On the first run Load Settings opens before the grid; backing out of it lets the sign-in
		// go on.
		if (shadowOf(login).peekNextStartedActivity().getComponent().getClassName().equals(LoadSettingActivity.class.getName())) {
			Intent intent = shadowOf(login).getNextStartedActivity();
			// The login screen is paused while Load Settings is in front and resumed before that
			// screen stops, following Android's order when a covering activity closes.
			loginController.pause();
			ActivityController<LoadSettingActivity> load = Robolectric.buildActivity(LoadSettingActivity.class, intent).setup();
			load.get().onBackPressed();
			load.pause();
			loginController.resume();
			load.stop().destroy();
			// The grid is started only after Load Settings is closed, so this waits for the new
			// intent.
			waitUntil("the grid is started", () -> shadowOf(login).peekNextStartedActivity() != null);
		}
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return mainController.get();
	}

	protected SharedPreferences.Editor prefs() {
		// Returns a new editor each call; callers must commit their changes.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** The showing alert dialog with this title, the latest first, or null. */
	protected AlertDialog dialog(String title) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the end, so the latest dialog shown wins; dismissed dialogs are skipped, and
		// String.valueOf turns a missing title into "null", which no title passed here matches.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		}
		return null;
	}

	/** The grid row showing the game, or null when it is not on screen. */
	protected GameCell row(Activity main, String eventId) {
		// Only rows laid out as children are searched, so a game scrolled off screen gives null.
		ViewGroup list = (ViewGroup) main.findViewById(R.id.lvSchedule);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof GameCell && ((GameCell) child).event.eventId.equals(eventId))
				return (GameCell) child;
		}
		return null;
	}

	protected static void set(Object target, String name, Object value) throws Exception {
		// Looks up the field on the object's own class only; a field declared in a superclass is
		// not found and throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	protected static Object getField(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A null receiver means static fields only; setAccessible lets private ones be written.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		// Like setStatic, reading the private static field with a null receiver.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
