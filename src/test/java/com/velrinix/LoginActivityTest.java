/*
 * Exercises the sign-in screen: its empty-field checks, the sign-up and terms links, and the
 * Warning dialog shown on mobile data, with and without auto-login. The tests check that the form
 * becomes usable again, and some also check that ConnectionManager.isConnected stayed false.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.velrinix.model.ConnectionManager;
import com.velrinix.model.UserPreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LoginActivityTest extends FeedTestSupport {

	@Test
	public void signInAsksForAnEmptyUsernameThenAnEmptyPassword() throws Exception {
		// With both fields empty, only the username message appears. After the username is filled
		// in, the next click reports the missing password.
		LoginActivity login = submitForm("", "");
		AlertDialog alert = dialog("Invalidate Input");
		assertEquals("Please input Username", shadowOf(alert).getMessage());
		assertTrue("the form is usable again", login.findViewById(R.id.btnSignIn).isEnabled());
		alert.dismiss();

		((EditText) login.findViewById(R.id.txtUsername)).setText(USER);
		login.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Please input Password", shadowOf(dialog("Invalidate Input")).getMessage());
		assertTrue("the form is usable again", login.findViewById(R.id.txtPassword).isEnabled());
		// Neither failed check opened a connection.
		assertFalse("no connection was opened", ConnectionManager.isConnected);
	}

	@Test
	public void signUpAndTermsOpenTheirPagesInTheBrowser() throws Exception {
		final LoginActivity login = launch();
		// The links are clicked only once the pager is on page 1, where the sign-in form is.
		waitUntil("the sign-in form is shown", () -> ((android.support.v4.view.ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem() == 1);

		login.findViewById(R.id.btnSignUp).performClick();
		Intent signUp = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, signUp.getAction());
		assertEquals("https://mobile.oddsapp.example/signup/premium", signUp.getDataString());

		login.findViewById(R.id.txtTerms).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://mobile.oddsapp.example/mobile/#toc", terms.getDataString());
	}

	/**
	 * Makes the shadow connectivity manager report a connected mobile network as the active one,
	 * which the tests below expect to bring up the Warning dialog.
	 */
	private void onMobileData() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void backOnTheMobileDataWarningFreesTheForm() throws Exception {
		onMobileData();
		LoginActivity login = submitForm(USER, PASSWORD);
		dialog("Warning").onBackPressed();
		// Idles the main looper so work posted by the back press runs before the form is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the form is usable again", login.findViewById(R.id.btnSignIn).isEnabled());
		assertFalse("no connection was opened", ConnectionManager.isConnected);
	}

	@Test
	public void autoLoginTurnedDuringTheSplashAsksOnceOnMobileDataAndBackShowsTheForm() throws Exception {
		UserPreferenceManager.getInstance(null).setAutoLogin(true);
		onMobileData();
		launch();
		// Recreating during the splash leaves two splash timers, and after both are due exactly
		// one Warning may be showing.
		loginController.recreate();
		final LoginActivity login = loginController.get();
		// both splash timers are due by then
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		// Only dialogs still showing with the Warning title are counted, so dismissed dialogs from
		// earlier do not add to the count.
		int warnings = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && "Warning".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				warnings++;
		assertEquals(1, warnings);
		dialog("Warning").onBackPressed();
		waitUntil("the sign-in form is shown", () -> ((ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem() == 1);
		assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
	}
}
