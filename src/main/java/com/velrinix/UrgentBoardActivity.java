package com.velrinix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velrinix.domain.message.InternalMessage;
import com.velrinix.model.UserPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrgentBoardActivity extends Activity {

	private Context context;
	private Button closeButton;
	private Button closeAllButton;
	private WebView webView;
	private final static Logger logger = LoggerFactory.getLogger(UrgentBoardActivity.class);

	// a buffer for storing all the urgent messages.
	// in this data structure the newest message is placed on top of the stack.
	// this way when users open the activity they will be sorted with the newest message displayed first.
	private static ReentrantLock lock = new ReentrantLock();
	private static volatile List<InternalMessage> messageBuffer = new ArrayList<InternalMessage>();

	private static volatile List<InternalMessage> messageList = new ArrayList<InternalMessage>();
	private static TimerTask timerTask;
	private static Timer messageCheckTimer = new Timer();
	private static String messageType;

	public static void addInternalMessage(InternalMessage aMessage){
		lock.lock();
		messageBuffer.add(aMessage);
		lock.unlock();
	}

	private static void removeTopInternalMessage(){
		lock.lock();
		messageList.remove(0);
		lock.unlock();
	}

	public static boolean checkInternalMessage(){
		boolean newMessageOnQueue = false;
		lock.lock();
		if(messageBuffer.size() > 0){
			for(int i=0; i<messageBuffer.size(); i++){
				InternalMessage message = messageBuffer.get(i);
				messageList.add(0, message);
			}
			messageBuffer.clear();
			lock.unlock();
			newMessageOnQueue = true;
		}
		else {
			lock.unlock();
		}		
		return newMessageOnQueue;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent_board);

		context = this;
		logger.info("UrgentBoardActivity.onCreate() being called!");

		closeButton = (Button) findViewById(R.id.btnClose);
		closeAllButton = (Button) findViewById(R.id.btnCloseAll);		
		webView = (WebView) findViewById(R.id.webView1);

		TextView loadingProgressView = (TextView) findViewById(R.id.txt_loading_progress1);
		loadingProgressView.setVisibility(View.GONE);        

		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(messageList.size() <= 1){
					messageList.clear();                	
					finish();
				}
				else{
					removeTopInternalMessage();
					showContent();
				}
			}
		});

		closeAllButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				messageList.clear();           
				finish();
			}
		});        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.urgent_board, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		VelrinixApplication.topActivity = this;

		logger.info("UrgentBoardActivity.onResume() being called!");

		boolean preventSleepMode = UserPreferenceManager.getInstance(context).getPreventSleepMode();
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.setKeepScreenOn(preventSleepMode);

		checkInternalMessage();
		showContent();
	}

	private void showContent(){
		lock.lock();
		if(messageList.size() >= 1){
			InternalMessage message = messageList.get(0);

			webView.stopLoading();
			webView.loadUrl("about:blank");

			if (message.messageType.equals("FINAL") || message.messageType.equals("FIRST-HALF") || message.messageType.equals("Steam Play")){
				// These messages carry a URL in the message body field, and that URL
				// replaces the default about:blank html page.
				webView.loadUrl(message.messageBody);
			}
			else {
				// All other messages put messages contents in message body field and handled by below.
				// First, flush any old data from the WebView
				webView.loadUrl("javascript:document.open();document.close();");
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				webView.loadDataWithBaseURL(null, message.messageBody, "text/html", "utf-8", null);
			}

			messageType = message.messageType;			
			getActionBar().setTitle(messageType + " (" + messageList.size() + ")");
		}
		lock.unlock();
	}	
}
