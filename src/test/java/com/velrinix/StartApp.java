/*
 * Runs the app end to end inside Robolectric. start() launches the loopback feed server, publishes
 * its host and port as system properties, and stops the server in a finally block even if run()
 * throws. run() walks the activity chain by polling with waitFor, which idles the main looper
 * between checks so that posted UI work and dialogs surface. The only shared state is the screen
 * counter used by capture().
 */
package com.velrinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.feedstub.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: Robolectric is its host. Starts the feed stand-in from stubs/, launches
 * the manifest's launcher intent and plays only the user's part: waits out the splash, signs in
 * with -Dusername and -Dpassword, answers the app's dialogs as a user would, and writes a PNG of
 * each screen it reaches under target/screens. Run it as the README says; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {
	/**
	 * capture() pre-increments this, so the first file is 1-splash.png and numbers follow the
	 * order in which screens were reached.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception {
		FeedServer server = new FeedServer(new File("stubs/data"), "1.0");
		System.setProperty("velrinix.feed.host", "127.0.0.1");
		// start(0) binds a free port, and the port it returns is what goes into the property.
		System.setProperty("velrinix.feed.port", String.valueOf(server.start(0)));
		try {
			// A missing -Dusername or -Dpassword becomes an empty string, not null.
			run(System.getProperty("username", ""), System.getProperty("password", ""));
		} finally {
			server.stop();
		}
	}

	private void run(String username, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> loginController = start(launcher);
		final Activity login = loginController.get();
		capture(login, "splash");
		// Ends when the pager shows page 1, the form, or when answerDialogs clicked a dialog other
		// than Warning or Subscription Required. Either way the form is filled next.
		waitFor(() -> ((ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem() == 1 || answerDialogs());
		// Robolectric draws no animation frames: the clock is moved past the slide to the form and the slide finished
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// Settles the pager's scroll at its target page so the capture shows the form.
		login.findViewById(R.id.login_view_pager).computeScroll();
		((EditText) login.findViewById(R.id.txtUsername)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		capture(login, "sign-in");
		login.findViewById(R.id.btnSignIn).performClick();

		Activity current = login;
		// getNextStartedActivity consumes the intent that ended the wait. Null means a dialog
		// ended it with no new screen, which leaves the loop.
		while (true) {
			final Activity from = current;
			waitFor(() -> answerDialogs() || shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				break;
			ActivityController<? extends Activity> controller = start(next);
			current = controller.get();
			capture(current, current.getClass().getSimpleName());
			// Back dismisses Load Settings. The pause, login resume, stop and destroy steps mirror
			// returning to the activity below, and the login activity is then watched again for
			// its next start.
			if (current instanceof LoadSettingActivity) {
				System.out.println("First sign-in: Load Settings opens; pressing Back keeps every league.");
				current.onBackPressed();
				controller.pause();
				loginController.resume();
				controller.stop().destroy();
				current = from;
			} else if (current instanceof MainActivity) {
				printGrid(current);
				return;
			}
		}
		// Reached only when a dialog stopped the flow before MainActivity.
		capture(current, "result");
	}

	private ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		// setup() creates, starts, resumes and shows the activity so it can be drawn at once. The
		// intent must name a component class.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** Answers a dialog as the user would: Continue on the mobile-data warning, Ok on others. True when one ended the sign-in. */
	private boolean answerDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Progress dialogs are skipped because ProgressDialog extends AlertDialog, and dialogs
			// no longer showing are skipped too.
			if (!(dialog instanceof AlertDialog) || dialog instanceof ProgressDialog || !dialog.isShowing())
				continue;
			AlertDialog alert = (AlertDialog) dialog;
			String title = String.valueOf(shadowOf(alert).getTitle());
			System.out.println("Dialog: " + title + " - " + shadowOf(alert).getMessage());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Warning and Subscription Required are clicked through without ending the wait. The
			// first dialog with any other title returns true.
			if (!title.equals("Warning") && !title.equals("Subscription Required"))
				return true;
		}
		return false;
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Uses wall-clock time, not Robolectric's clock, because replies arrive on real background
		// threads.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the app did not move on within 30 s");
			// Idling runs work those threads posted to the main looper, and the sleep gives them
			// time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Flushes work queued by the step that satisfied the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void capture(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", (++screen) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
	}

	private void printGrid(Activity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.lvSchedule)).getAdapter();
		System.out.println("Grid (" + MainActivity.sport + ", " + adapter.getCount() + " rows):");
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Grouping rows act as headers. Every other row is cast to Event and printed indented
			// beneath them.
			if (row instanceof Grouping)
				System.out.println("  " + ((Grouping) row).line1);
			else {
				Event event = (Event) row;
				System.out.println("    " + event.awayRotationId + " " + event.awayTeamName + " vs " + event.homeRotationId + " " + event.homeTeamName
						+ "  " + event.eventState + "  " + event.openTime);
			}
		}
	}
}
