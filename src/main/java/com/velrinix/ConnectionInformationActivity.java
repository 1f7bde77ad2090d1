/*
 * Shows live message counters, time since connecting and connection status, all read from static
 * fields of ConnectionManager. onCreate starts a Timer whose task fires at once and then every
 * second and posts updateViews to the main thread; onDestroy cancels the task and the timer. A
 * Reload Data button asks the ConnectionManager instance to reconnect.
 */
package com.velrinix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrinix.model.ConnectionManager;
import com.velrinix.model.UserPreferenceManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionInformationActivity extends Activity {

	private ConnectionManager connectionManager = ConnectionManager.getInstance();
	
	private TextView txtUrgentMessages;
	private TextView txtOddsMessage;
	private TextView txtScoreMessages;
	private TextView txtPitchingChanges;
	private TextView txtMajorLineMoves;
	private TextView txtSteamPlays;
	private TextView txtTimeElapsed;
	private TextView txtConnectionStatus;
	private Button btnReloadData;
	
	private Timer timer;
	private TimerTask checkingTask;
	
	private Date now;
	private long secondsElapsed = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_information);
		
		txtUrgentMessages = (TextView) findViewById(R.id.txt_urgent_messages);
		txtOddsMessage = (TextView) findViewById(R.id.txt_odds_messages);
		txtScoreMessages = (TextView) findViewById(R.id.txt_score_messages);
		txtPitchingChanges = (TextView) findViewById(R.id.txt_pitching_changes);
		txtMajorLineMoves = (TextView) findViewById(R.id.txt_major_line_moves);
		txtSteamPlays = (TextView) findViewById(R.id.txt_steam_plays);
		txtTimeElapsed = (TextView) findViewById(R.id.txt_time_elapsed);
		txtConnectionStatus = (TextView) findViewById(R.id.txt_connection_status);
		btnReloadData = (Button) findViewById(R.id.btn_reload_data);
		
		btnReloadData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectionManager.getInstance().reconnect(false, UserPreferenceManager.getInstance(null).getAccountType());
			}
		});
		// Show the Up button in the action bar.
		getActionBar().setTitle("Connection Information");
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		
		// This will prevent screen from fading
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);			
		rootView.setKeepScreenOn(true);
		
		if (checkingTask!=null) {
			checkingTask.cancel();
			checkingTask = null;
		}		
		
		checkingTask = new TimerTask() {
			
			@Override
			public void run() {
				// A TimerTask runs on the Timer's own thread and views may only be changed on the
				// main thread, so the update is posted to the main looper.
				Handler mainHandler = new Handler(getBaseContext().getMainLooper());
				 mainHandler.post(new Runnable() {
				     @Override
				     public void run() {
				          updateViews();
				     }
				});
			}
		};
		
		timer = new Timer();
		// Delay 0 and period 1000 ms: the first update is immediate, then about every second, with
		// fixed-rate catch-up if runs fall behind.
		timer.scheduleAtFixedRate(checkingTask, 0, 1000);
	}
	
	private void updateViews() {
		now = new Date();
		// connectedTime must be non-null, as must each counter read below, or updateViews throws
		// on the main thread. Milliseconds are divided down to whole seconds, dropping the
		// remainder.
		secondsElapsed = (now.getTime() - ConnectionManager.connectedTime.getTime()) / 1000;
		
		txtUrgentMessages.setText(ConnectionManager.countOfUrgentMessages.toString());
		txtOddsMessage.setText(ConnectionManager.countOfLineMessages.toString());
		txtScoreMessages.setText(ConnectionManager.countOfScoreMessages.toString());
		txtMajorLineMoves.setText(ConnectionManager.countOfMajorLineMoveMessages.toString());
		txtPitchingChanges.setText(ConnectionManager.countOfPitchingChangeMessages.toString());
		txtSteamPlays.setText(ConnectionManager.countOfSteamPlayMessages.toString());
		
		// Hours are not wrapped at 24. Example: 3725 seconds gives 3725/3600 = 1, (3725/60)%60 =
		// 62%60 = 2 and 3725%60 = 5, shown as 01:02:05; 90000 seconds shows 25:00:00.
		String HMS = String.format(
			    "%02d:%02d:%02d", 
			    (secondsElapsed / 3600), 
			    (secondsElapsed / 60) % 60,
			    secondsElapsed % 60
		);
		
		txtTimeElapsed.setText(HMS);
		
		txtConnectionStatus.setText(ConnectionManager.isConnected ? "Connected" : "Disconnected");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.connection_information, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only Up closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
	 protected void onDestroy(){
	   super.onDestroy();
	   // Cancelling the task and then the timer stops further posts, and purge drops the cancelled
	   // task from the timer's queue. A post already queued on the main handler may still run
	   // updateViews after this.
	   checkingTask.cancel();
	   checkingTask = null;	   
	   timer.cancel();
	   timer.purge();
	   timer = null;	     	   
	   
	 }
	
   @Override
   protected void onResume() {
       super.onResume();
       VelrinixApplication.topActivity = this;
   }    
}
