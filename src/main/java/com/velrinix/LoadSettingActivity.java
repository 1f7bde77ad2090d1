/*
 * Hosts the league-loading preference screen. When opened during sign-in, startBySetting is false;
 * in that case destroying the activity marks the load setting as present and posts
 * BNRLoadSettingNotification. VelrinixApplication answers that notification by loading the
 * schedule. When startBySetting is true, the activity simply closes.
 */
package com.velrinix;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;

import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ModelLocator;

import de.greenrobot.event.EventBus;

public class LoadSettingActivity extends Activity {

    /**
     * VelrinixApplication sets this to false before it launches the screen during sign-in.
     */
    public static boolean startBySetting = true;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getActionBar().setTitle("Load Settings");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        PrefsFragment prefsFragment = new PrefsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();

        View v = this.getWindow().getDecorView().findViewById(android.R.id.content);
        // The screen is kept on while this activity shows, regardless of the user's preference.
        v.setKeepScreenOn(true);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean r = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            r = false;
            break;
        }
        return r;
    }

    public void onDestroy() {

        super.onDestroy();

        // This runs on every destroy, including Back and Up, since both just call finish.
        if (!startBySetting) {

            ModelLocator.getInstance().userPreferenceManager.setLoadLeagueExists();

            NotificationEvent event = new NotificationEvent("BNRLoadSettingNotification");
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        VelrinixApplication.topActivity = this;
    }

    public static class PrefsFragment extends PreferenceFragment {

        private final ModelLocator model = ModelLocator.getInstance();

        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.load_setting_preference);
        }
    }
}
