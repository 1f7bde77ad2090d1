/*
 * Presents the app's settings screen: the activity places a preference fragment in its content
 * area, keeps the screen on, and closes itself from the action bar's home button. The fragment
 * loads the preference hierarchy from XML, shows each stored value as a summary, and refreshes
 * that summary through change listeners, rejecting empty text input. Clicks on keyed preferences
 * open the matching settings or information activity. Nested preference screens get a dismissing
 * up button through the static initializeActionBar helper. The fixed-opener sportsbook choices are
 * filled at runtime from the shared model singleton.
 */
package com.velrinix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;

import java.util.List;

public class SettingsActivity extends Activity {
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The action bar is assumed to be present; the up arrow enabled here is handled by
        // onOptionsItemSelected, which finishes the activity.
        getActionBar().setTitle("Settings");
        getActionBar().setDisplayHomeAsUpEnabled(true);
       
        PrefsFragment prefsFragment = new PrefsFragment();
        // Replacing android.R.id.content puts the fragment in place of any layout, so no
        // setContentView call is needed; the commit is asynchronous, so the fragment's onCreate
        // runs after this method returns.
        getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
       
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Keep-screen-on is set unconditionally here, with no user preference consulted, and holds
        // while this view is shown.
        rootView.setKeepScreenOn(true);
       
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item has an action, but every item, handled or not, reports true so the
        // menu event counts as consumed.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
         }
        return true;
    }
 
    /**
     * Static so the framework can re-create it without an enclosing activity instance; it reads
     * the shared model for the login service type and the sportsbook data.
     */
    public static class PrefsFragment extends PreferenceFragment {
        /**
         * The singleton is captured when the fragment is constructed; the fixed-opener list and
         * both sportsbook lookups go through it.
         */
        private final ModelLocator model = ModelLocator.getInstance();       
       
        /**
         * Dispatches by preference type: nested screens get their dialog's up button wired, and
         * leaf preferences are routed by key to a dedicated activity; keys without a match get
         * nothing beyond the superclass handling.
         */
        public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference){
            super.onPreferenceTreeClick(preferenceScreen, preference);
               
            if (preference instanceof PreferenceScreen){
                initializeActionBar((PreferenceScreen) preference);
            } else if (preference instanceof Preference){
                   if (preference.getKey().equals("pref_load_setting")){
                       Intent intent = new Intent(getActivity(), LoadSettingActivity.class);
                       // The static flag is set before startActivity so it is already in place
                       // when LoadSettingActivity starts.
                       LoadSettingActivity.startBySetting = true;
                       startActivity(intent);                                  
                   } else if (preference.getKey().equals("pref_casino_visibility_setting")){
                       Intent intent = new Intent(getActivity(), CasinoVisibilitySettingActivity.class);
                       startActivity(intent);
                   }  else if (preference.getKey().equals("pref_casino_order_setting")){
                         Intent intent = new Intent(getActivity(), CasinoOrderSettingActivity.class);
                         startActivity(intent);                             
                   } else if (preference.getKey().equals("pref_account_information")){
                       Intent intent = new Intent(getActivity(), AccountInformationActivity.class);
                       startActivity(intent);                                
                   } else if (preference.getKey().equals("pref_connection_information")){
                       Intent intent = new Intent(getActivity(), ConnectionInformationActivity.class);
                       startActivity(intent);                
                   } else if (preference.getKey().equals("pref_about")){
                       Intent intent = new Intent(getActivity(), AboutActivity.class);
                       startActivity(intent);                    
                   }
            }
               
            // Returning false for every click, routed ones included, leaves the click unclaimed,
            // so the framework can still apply its own handling, such as launching an intent
            // attached to the preference.
            return false;
        }
               
        @Override
           public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
               
            // Every findPreference call below relies on its key existing in this XML, and each
            // cast assumes the declared preference type.
            addPreferencesFromResource(R.xml.preferences);
           
            // Each list preference follows the same pattern: show the stored value as the summary
            // now, then on change write the new value, update the summary, and return true so the
            // change is accepted.
            final ListPreference startupViewListPreference = (ListPreference) findPreference("pref_key_startup_view");
            startupViewListPreference.setSummary(startupViewListPreference.getValue().toString());
            startupViewListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    startupViewListPreference.setValue(newValue.toString());
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
           
           
            final ListPreference addOrSubtractHourListPreference = (ListPreference) findPreference("pref_key_add_or_subtract_hours");
            // The summary appends a unit, so a stored value of 2 displays as "2 Hours"; the
            // listener uses the same suffix so both stay consistent.
            addOrSubtractHourListPreference.setSummary(addOrSubtractHourListPreference.getValue().toString() + " Hours");
            addOrSubtractHourListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    addOrSubtractHourListPreference.setValue(newValue.toString());
                    preference.setSummary(newValue.toString() + " Hours");
                    return true;
                }
            });
           
            final ListPreference dateFormatListPreference = (ListPreference) findPreference("pref_key_date_format");
            dateFormatListPreference.setSummary(dateFormatListPreference.getValue().toString());
            dateFormatListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    dateFormatListPreference.setValue(newValue.toString());
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
           
            final ListPreference timeFormatListPreference = (ListPreference) findPreference("pref_key_time_format");
            timeFormatListPreference.setSummary(timeFormatListPreference.getValue().toString());
            timeFormatListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    timeFormatListPreference.setValue(newValue.toString());
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
           
            final EditTextPreference mimuteBeforeGameStartPreference = (EditTextPreference) findPreference("pref_key_minutes_before_start_time");
            mimuteBeforeGameStartPreference.setSummary(mimuteBeforeGameStartPreference.getText() + " minutes");
            mimuteBeforeGameStartPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    // An empty entry returns false, which rejects the change: nothing is stored
                    // and the summary keeps its old text; any other text, for example 15, is
                    // stored and shown as "15 minutes".
                    boolean returnValue = true;
                    if (newValue.toString().equals("")) {
                        returnValue = false;
                    } else {
                        mimuteBeforeGameStartPreference.setText(newValue.toString());
                        preference.setSummary(newValue.toString() + " minutes");
                    }
                    return returnValue;
                }               
            });

            // Same empty-input rule and minutes suffix as the minutes-before field.
            final EditTextPreference mimuteAfterGameStartPreference = (EditTextPreference) findPreference("pref_key_minutes_after_start_time");
            mimuteAfterGameStartPreference.setSummary(mimuteAfterGameStartPreference.getText() + " minutes");
            mimuteAfterGameStartPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    boolean returnValue = true;
                    if (newValue.toString().equals("")) {
                        returnValue = false;
                    } else {
                        mimuteAfterGameStartPreference.setText(newValue.toString());
                        preference.setSummary(newValue.toString() + " minutes");
                    }
                    return returnValue;
                }               
            });          
           
            // Same rule again, but with seconds as the summary unit, so 30 shows as "30 seconds".
            final EditTextPreference colorChangeIntervalPreference = (EditTextPreference) findPreference("pref_key_color_changes_interval");
            colorChangeIntervalPreference.setSummary(colorChangeIntervalPreference.getText() + " seconds");
            colorChangeIntervalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    boolean returnValue = true;
                    if (newValue.toString().equals("")) {
                        returnValue = false;
                    } else {
                        colorChangeIntervalPreference.setText(newValue.toString());
                        preference.setSummary(newValue.toString() + " seconds");
                    }
                    return returnValue;
                }               
            });           
           
            // disable and gray out load settings preference for Mobile Silver
            Preference loadSettingPreference = findPreference("pref_load_setting");
            // Enabled is set explicitly first so the final state depends only on the service type
            // check below.
            loadSettingPreference.setEnabled(true);
            // Only an exact, case-sensitive match on the login response's service type locks the
            // entry, which is then both disabled and marked with a lock icon.
            if(ModelLocator.getInstance().loginRespond.serviceType.equals("mobile silver")){
                loadSettingPreference.setEnabled(false);
                loadSettingPreference.setIcon(R.drawable.lock);
            }
           
            // UI for setting Sportsbook for Fixed Opener
            final ListPreference fixedOpenerCasinoListPreference = (ListPreference) findPreference("pref_sportsbook_id_for_fixed_opener");
            List<Sportsbook> sportsbookList = model.getAlphabeticallyOrderedSportsbookList();
            // entries holds the displayed names and entryValues the stored ids, both filled at
            // index i, so position k pairs the k-th sportsbook's name with its id in alphabetical
            // order.
            CharSequence[] entries = new CharSequence[sportsbookList.size()];
            CharSequence[] entryValues = new CharSequence[sportsbookList.size()];
            for(int i=0; i<sportsbookList.size(); i++){
                Sportsbook sb = sportsbookList.get(i);
                entries[i] = sb.name;
                entryValues[i] = sb.sportsbookId;
            }
            fixedOpenerCasinoListPreference.setEntries(entries);
            fixedOpenerCasinoListPreference.setEntryValues(entryValues);
           
            // The summary maps the stored id back to a name through the model's map; when the
            // stored id has no entry there, N/A is shown instead.
            Sportsbook sb = model.sportsbookMap.get(fixedOpenerCasinoListPreference.getValue());
            fixedOpenerCasinoListPreference.setSummary(sb == null ? "N/A" : sb.name);
            fixedOpenerCasinoListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                public boolean onPreferenceChange(Preference preference,Object newValue){
                    fixedOpenerCasinoListPreference.setValue(newValue.toString());
                    // The chosen id comes from entryValues, which were built from the same
                    // sportsbooks, so the lookup here goes through the same map.
                    preference.setSummary(model.sportsbookMap.get(newValue).name);
                    return true;
                }
            });               
               
           } // End onCreate
       
    } // End PrefsFragment
   
    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the application's current top activity each time it comes to
        // the foreground.
        VelrinixApplication.topActivity = this;
    }
   
    /**
     * Static so it needs no fragment instance; it acts only when the nested screen has a dialog
     * and that dialog's action bar has a home view.
     */
    public static void initializeActionBar(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();
       
        if (dialog != null) {
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
           
            // Get the actionbar home target view
            View homeBtn = dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         dialog.dismiss();
                    }
                };
               
                // if action bar home button is present, we need to move two levels up
                // to find parent linear layout
                ViewParent homeBtnContainer = homeBtn.getParent();
                // The home view in a FrameLayout inside a LinearLayout gets its listener on the
                // LinearLayout, one in a FrameLayout with any other parent gets it on the
                // FrameLayout, and otherwise it goes on the home view itself; in every case a tap
                // dismisses the dialog.
                if (homeBtnContainer instanceof FrameLayout) {
                    ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                    if (containerParent instanceof LinearLayout) {
                        containerParent.setOnClickListener(dismissDialogClickListener);
                    } else {
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }
   
}
