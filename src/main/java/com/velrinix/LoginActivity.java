/*
 * Runs the login screen as a two-page pager. Page 0 shows the app version and page 1 holds the
 * username and password form. onCreate replaces the pager's internal scroller so page changes take
 * a fixed 2000 ms, fills shared ModelLocator fields, and schedules a one-shot timer. After 2000 ms
 * the timer, on the main thread, either starts an automatic login with stored credentials or
 * slides to the form. Both that path and the form's sign-in copy credentials into the model, lock
 * the form, and call ConnectionManager.reconnect. NotificationEvent messages from EventBus unlock
 * the form again on failure, disconnect or login notices, and close the activity on the
 * model-built notice.
 */
package com.velrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import com.velrinix.component.MyViewPager;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.ConnectivityUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends FragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(LoginActivity.class);
	private static UserPreferenceManager userPreferenceManager;
	private static ModelLocator model;
	/**
	 * Static so the static nested LoginFragment2 can use it in startLoading; onCreate assigns it
	 * before the timer can show the form.
	 */
	private static ConnectionManager connectionManager;
	
	
	private LoginPagerAdapter mPagerAdapter;
	MyViewPager mViewPager;
	/**
	 * Holds the one-shot delay before auto login or the form; onDestroy cancels it so a still
	 * pending task does not run after the activity is gone.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		if (getActionBar() != null)
			getActionBar().hide();

		mPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
		mViewPager = (MyViewPager)findViewById(R.id.login_view_pager);
		mViewPager.setAdapter(mPagerAdapter);
		// Starts on the version page; the form is reached only through showLoginFragment once the
		// timer has decided.
		mViewPager.setCurrentItem(0);
		try{
			// ViewPager keeps its Scroller in the private field mScroller. Swapping in
			// SpeedControlScroller makes every page change, including setCurrentItem(1) in
			// showLoginFragment, animate over a fixed time. If the field cannot be found or
			// written, the exception is swallowed and the pager keeps its normal scroll timing.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        SpeedControlScroller speedScroller = new SpeedControlScroller(mViewPager.getContext());
	        // Overrides the scroller's default of 5000 ms, so the slide to the form takes 2000 ms.
	        speedScroller.setDuration(2000);
	        mScroller.set(mViewPager, speedScroller);
		}catch(NoSuchFieldException | IllegalArgumentException | IllegalAccessException e){
		}
	    
	    // Subscribes onEventMainThread; onDestroy unregisters it, and the two calls must stay
	    // paired.
	    EventBus.getDefault().register(this);
	    
	    userPreferenceManager = UserPreferenceManager.getInstance(getApplicationContext());
	    
	    model = ModelLocator.getInstance();
	    model.initialize();
	    model.velrinixApplication = (VelrinixApplication)this.getApplication();
	    model.userPreferenceManager = userPreferenceManager;
	    
	    connectionManager = ConnectionManager.getInstance();
	    
	    
		
	    //get screen size
	    DisplayMetrics displayMetrics = new DisplayMetrics();			
		// The pixel size is stored in the model, where SearchActivity reads it to size the odds
		// area of each row.
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		model.screenWidth = displayMetrics.widthPixels;
		model.screenHeight = displayMetrics.heightPixels;

		  
	    
	    // Stops the user from swiping to the form while the timer is pending; showLoginFragment
	    // turns paging back on.
	    mViewPager.setPagingEnabled(false);
	    
	    
	    //2 seconds transition
	    timer = new Timer();
	    final Activity activity = this;
	    // TimerTask runs on the Timer's own thread, so the UI work below is posted to a Handler on
	    // the main looper.
	    timer.schedule(new TimerTask(){
	    	public void run(){
	    		Handler mainHandler = new Handler(getBaseContext().getMainLooper());
	    		mainHandler.post(new Runnable(){
					@Override
					public void run() {
						// Auto login uses the stored credentials without showing the form. On
						// mobile data the user is asked first, and Cancel or Back falls back to the
						// login form.
						if(userPreferenceManager.getAutoLogin()){
							// On mobile data the same credentials are used only after the user
							// confirms the warning dialog.
							if (ConnectivityUtils.isConnectedMobile(activity)){
								new AlertDialog.Builder(activity)
								.setTitle("Warning")
						        .setMessage("This device is connecting to the internet via 3G/4G, wifi connection is recommended. Continue anyway?")
						        .setIcon(android.R.drawable.ic_dialog_alert)
						        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	model.username = userPreferenceManager.getUsername();
										model.password = userPreferenceManager.getPassword();
										// Locks the form before connecting; the form stays locked
										// until a failure, disconnect or login notice reaches
										// onEventMainThread.
										disableForm();
										// The result does not come back here; it arrives later as
										// a NotificationEvent.
										connectionManager.reconnect(false, userPreferenceManager.getAccountType());
						            }
						        })
						        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	showLoginFragment();
						            }
						        })
						        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						            public void onCancel(DialogInterface dialog) {
						            	showLoginFragment();
						            }
						        })
						        .show();
							}else{
								model.username = userPreferenceManager.getUsername();
								model.password = userPreferenceManager.getPassword();
								disableForm();
								connectionManager.reconnect(false, userPreferenceManager.getAccountType());
							}
						}else{
							// Without auto login the pager slides to the form, which is prefilled
							// from stored preferences.
							showLoginFragment();
						}	    			
					}
				});
	    		
	    	}
	    }, 2000);
	    
	    
	}

	@Override
	protected void onResume() {
		super.onResume();	
		
		VelrinixApplication.topActivity = this;
		
		android.view.View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		// Keeps the screen on for the whole time the login screen is shown, whatever the sleep
		// preference; onDestroy clears the flag.
		rootView.setKeepScreenOn(true);	
	}
	
	protected void disableForm(){
		// Gets the form through the adapter's getItem(1), which returns the fragment the adapter
		// already holds for page 1 and creates one only if none is held yet.
		LoginFragment2 frg = (LoginFragment2)mPagerAdapter.getItem(1);
		if(frg != null){
			frg.disableForm();
		}
	}
	protected void enableForm(){
		LoginFragment2 frg = (LoginFragment2)mPagerAdapter.getItem(1);
		if(frg != null){
			frg.enableForm();
		}
	} 
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		android.view.View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.setKeepScreenOn(false);
		// Cancels the pending delay, so neither auto login nor the slide to the form runs after
		// the activity is destroyed.
		timer.cancel();
		
		EventBus.getDefault().unregister(this);		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the screen has no option items.
		return true;
	}
	
	/**
	 * Unlocks the form and swiping, then moves to page 1. The move animates with the scroller's
	 * fixed duration.
	 */
	public void showLoginFragment(){
		enableForm();
		mViewPager.setPagingEnabled(true);
		mViewPager.setCurrentItem(1);
	}
	
	/**
	 * Caches both pages in public fields so that the activity can reach the form fragment
	 * directly. getItem creates each page at most once, and instantiateItem replaces the cached
	 * fragment with the one the pager really shows.
	 */
	static class LoginPagerAdapter extends FragmentPagerAdapter{
		public Fragment loginFragment1 = null;
		public Fragment loginFragment2 = null;
		
		
		public LoginPagerAdapter(FragmentManager fm){
			super(fm);
		}
		
		@Override 
		public Fragment getItem(int position){
			Fragment frg = null;
			// Any position other than 0 or 1 yields null; getCount of 2 keeps the pager from
			// asking for one.
			switch(position){
			case(0):
				if(loginFragment1 == null)
					loginFragment1 = new LoginFragment1();
				frg = loginFragment1;
				break;
			case(1):
				if(loginFragment2 == null)
					loginFragment2 = new LoginFragment2();
				frg = loginFragment2;
				break;
			}
			
			return frg;
		}
		
		// After a recreation the pager shows the restored fragments, which getItem did not make.
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			Fragment frg = (Fragment)super.instantiateItem(container, position);
			// Position 1 is the only other position the pager asks for, because getCount returns
			// 2.
			if(position == 0)
				loginFragment1 = frg;
			else
				loginFragment2 = frg;
			return frg;
		}
		
		@Override 
		public int getCount(){
			return 2;
		}
	}
	
	
	// Fragment
	static public class LoginFragment1 extends Fragment {
		
		private TextView txtVersion;
		
		public LoginFragment1(){
			
		}
		
		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_login1, container, false);
			txtVersion = (TextView)rootView.findViewById(R.id.txt_version);
			
			// The version page shows only the application's version text.
			txtVersion.setText(VelrinixApplication.getVersion());
			
			return rootView;
		}
	}
	
	/**
	 * The form page. Sign-in checks the input, warns on mobile data, then stores the credentials
	 * in the model and reconnects. Sign-up and the terms text open web pages through ACTION_VIEW
	 * intents. The activity locks and unlocks the form's controls through disableForm and
	 * enableForm.
	 */
	static public class LoginFragment2 extends Fragment{

		private EditText txtUsername;
		private EditText txtPassword;
		private Button btnSignin;
		private Button btnSignup;
		private TextView txtTerm;
		
		/**
		 * Static copies, fetched again each time onCreateView builds the form.
		 */
		private static ModelLocator model;
		private static UserPreferenceManager userPreferenceManager;
		
		public LoginFragment2() {
			
		}
		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			model = ModelLocator.getInstance();
			
			userPreferenceManager = UserPreferenceManager.getInstance(null);
			
			View rootView = inflater.inflate(R.layout.fragment_login2, container, false);
			txtUsername = (EditText)rootView.findViewById(R.id.txtUsername);
			txtPassword = (EditText)rootView.findViewById(R.id.txtPassword);
			btnSignin = (Button)rootView.findViewById(R.id.btnSignIn);
			btnSignup = (Button)rootView.findViewById(R.id.btnSignUp);
			txtTerm = (TextView)rootView.findViewById(R.id.txtTerms);

			// Prefills both fields from stored preferences, so a returning user can sign in at
			// once.
			txtUsername.setText(userPreferenceManager.getUsername());
			txtPassword.setText(userPreferenceManager.getPassword());
			
			btnSignin.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					signInClick();
				}
			});
			// Opens the sign-up page in whatever app handles ACTION_VIEW for a web address.
			btnSignup.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("https://mobile.oddsapp.example/signup/premium");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			txtTerm.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://mobile.oddsapp.example/mobile/#toc");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
				
			return rootView;
		}
		
		
		
		/**
		 * The form is locked first so repeated taps cannot start a second login. Every path that
		 * does not start loading unlocks it again, namely failed validation and Cancel on the
		 * mobile-data warning, by its button or Back.
		 */
		private void signInClick(){
			disableForm();
			if (validateInput() == true){		    	
		    	// The same mobile-data warning as the auto-login path; Continue goes on to
		    	// startLoading.
		    	if (ConnectivityUtils.isConnectedMobile(getActivity())){
					new AlertDialog.Builder(getActivity())
			        .setTitle("Warning")
			        .setMessage("This device is connecting to the internet via 3G/4G, wifi connection is recommended. Continue anyway?")
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	startLoading();
			            }
			        })
			        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	enableForm();
			            }
			        })
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
			            public void onCancel(DialogInterface dialog) {
			            	enableForm();
			            }
			        })
			        .show();
		    	}else{
		    		startLoading();
		    	}		    					
		    }else{
		    	enableForm();
		    }			
		}
		
		/**
		 * Checks the username before the password and shows one dialog at most. With both fields
		 * empty, only the username dialog appears, and Ok moves focus to the username field.
		 * Whitespace-only input counts as filled.
		 */
		private boolean validateInput(){
			boolean validate = true;
			
			if(txtUsername.getText() == null || txtUsername.getText().length() == 0){
				validate = false;
				new AlertDialog.Builder(getActivity())
		        .setTitle("Invalidate Input")
		        .setMessage("Please input Username")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	txtUsername.requestFocus();
		            }
		        })
		        .setNegativeButton(null, null)
		        .show();   					
			}else if(txtPassword.getText() == null || txtPassword.getText().length() == 0){
				validate = false;
				new AlertDialog.Builder(getActivity())
		        .setTitle("Invalidate Input")
		        .setMessage("Please input Password")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	txtPassword.requestFocus();
		            }
		        })
		        .setNegativeButton(null, null)
		        .show();   					
			}
			
			return validate;
		}
		
		private void startLoading(){
			// Hides the soft keyboard only when a view has focus, because the window token is
			// taken from that view.
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(getActivity().getCurrentFocus() != null) 
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			// Stores the username as typed, untrimmed, so that it is prefilled next time; the
			// password is not written here.
			userPreferenceManager.setUsername(txtUsername.getText().toString());

			// The model gets a trimmed username but the password exactly as typed, so leading or
			// trailing spaces in a password are kept.
			model.username = txtUsername.getText().toString().trim();
			model.password = txtPassword.getText().toString();
			
			// Uses the activity's static connectionManager; the outcome arrives at
			// onEventMainThread.
			connectionManager.reconnect(false, userPreferenceManager.getAccountType());
		}
		
		/**
		 * Sign-up is locked as well, so no button on the form works while a login is pending.
		 */
		public void disableForm(){ 
			btnSignin.setEnabled(false);
			btnSignup.setEnabled(false);
			txtUsername.setEnabled(false);
			txtPassword.setEnabled(false);
		}
		public void enableForm(){
			btnSignin.setEnabled(true);
			btnSignup.setEnabled(true);
			txtUsername.setEnabled(true);
			txtPassword.setEnabled(true);
		}
	}
	
	/**
	 * EventBus calls this on the main thread, so the form can be touched directly. Failure,
	 * disconnect and login notices unlock the form for another try. Connected, dictionary, setting
	 * and schedule notices change nothing. The model-built notice closes the login screen.
	 */
	public void onEventMainThread(NotificationEvent event) {
		if (event.type == "BNRConnectFailedNotification"){
			enableForm();
		}else if (event.type == "BNRDisconnectedNotification"){			
			enableForm();
		}else if (event.type == "BNRConnectedNotification"){			
		}else if (event.type == "BNRLoginNotification"){			
			enableForm();
		}else if (event.type == "BNRDictionaryNotification"){			
		}else if (event.type == "BNRLoadSettingNotification"){			
		}else if (event.type == "BNRScheduleNotification"){			
		}else if (event.type == "BNRModelBuiltNotification"){
			
			// finish leads to onDestroy, which cancels the timer and unregisters from EventBus.
			finish();
		}
	}
	
	/**
	 * A Scroller that ignores the duration it is asked for and uses mDuration in both startScroll
	 * overloads. Both ViewPager's own requests and plain calls therefore animate for the same
	 * fixed time, 5000 ms unless setDuration changes it.
	 */
	private class SpeedControlScroller extends Scroller {
		private int mDuration = 5000;

		public SpeedControlScroller(Context context) {
			super(context);
		}

		public SpeedControlScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public SpeedControlScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		public void setDuration(int duration) {
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Use the fixed duration instead of the default one
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
	
}
