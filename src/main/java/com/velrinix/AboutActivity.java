/*
 * Displays the version string from VelrinixApplication under an action bar whose Up button just
 * finishes, and records itself as VelrinixApplication.topActivity each time it comes to the front.
 */
package com.velrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the application's version, opened from Settings.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView txtVersion = (TextView) findViewById(R.id.txt_about_version);
		txtVersion.setText(VelrinixApplication.getVersion());

		getActionBar().setTitle("About");
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not only in onCreate, so returning here from another screen makes
		// this the top activity again.
		VelrinixApplication.topActivity = this;
	}
}
