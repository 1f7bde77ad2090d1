/*
 * Shows the signed-in account's user name, service type, expiry and IP address, read once in
 * onCreate from the loginRespond object held by the shared ModelLocator. The screen stays on and
 * offers an Up button that just closes it, and on resume it records itself as
 * VelrinixApplication.topActivity.
 */
package com.velrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velrinix.model.ModelLocator;

public class AccountInformationActivity extends Activity {

	private ModelLocator model = ModelLocator.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_information);
		
		TextView txtUsername = (TextView) findViewById(R.id.txt_username);
		TextView txtServiceType = (TextView) findViewById(R.id.txt_service_type);
		TextView txtExpireDate = (TextView) findViewById(R.id.txt_expire_date);
		TextView txtIpAddress = (TextView) findViewById(R.id.txt_ip_address);
		
		// loginRespond must already be filled before this screen opens, or reading its fields
		// throws; the labels are set only here, so later changes to it are not shown.
		txtUsername.setText(model.loginRespond.userName);
		txtServiceType.setText(model.loginRespond.serviceType);
		txtExpireDate.setText(model.loginRespond.expiration);
		txtIpAddress.setText(model.loginRespond.ipAddress);
		
		// Show the Up button in the action bar.
		getActionBar().setTitle("Account Information");
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		
		// This will prevent screen from fading
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);			
		rootView.setKeepScreenOn(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_information, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by the return below, but only Up closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }	
    
	@Override
	protected void onResume() {
		super.onResume();
		VelrinixApplication.topActivity = this;
	}    
}
