package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.velrinix.model.ConnectionManager;

import org.junit.Test;

public class LoginActivityTest extends FeedTestSupport {

	@Test
	public void signInAsksForAnEmptyUsernameThenAnEmptyPassword() throws Exception {
		LoginActivity login = submitForm("", "");
		AlertDialog alert = dialog("Invalidate Input");
		assertEquals("Please input Username", shadowOf(alert).getMessage());
		assertTrue("the form is usable again", login.findViewById(R.id.btnSignIn).isEnabled());
		alert.dismiss();

		((EditText) login.findViewById(R.id.txtUsername)).setText(USER);
		login.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Please input Password", shadowOf(dialog("Invalidate Input")).getMessage());
		assertTrue("the form is usable again", login.findViewById(R.id.txtPassword).isEnabled());
		assertFalse("no connection was opened", ConnectionManager.isConnected);
	}

	@Test
	public void signUpAndTermsOpenTheirPagesInTheBrowser() throws Exception {
		final LoginActivity login = launch();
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
}
