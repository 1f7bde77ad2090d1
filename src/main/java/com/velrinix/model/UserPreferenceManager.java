/*
 * Stores and reads login details and display and alert settings in the default SharedPreferences,
 * through one lazily created instance that getInstance returns. Each getter reads a key with a
 * hard-coded default, which applies until a value is stored under that key. Setters write through
 * one Editor kept for the object's lifetime and commit at once. The password is passed through
 * HattrickUtils.vigenere with CIPHER_KEY on both save and load. getLoadLeagues turns per-league
 * switches into a dash-separated id string.
 */
package com.velrinix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrinix.utils.HattrickUtils;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPreferenceManager {

    private static final Logger logger = LoggerFactory.getLogger(UserPreferenceManager.class);


    /**
     * Key names for the login values; each setter writes under the same key its getter reads.
     */
    public static final String KEY_SAVE_PASSWORD = "KEY_SAVE_PASSWORD";
    public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    /**
     * The same constant is used by setPassword (flag true) and getPassword (flag false), so both
     * directions share it.
     */
    public static final String CIPHER_KEY = "CIPHERKEYPLACEHOLDER";


    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UserPreferenceManager _instance;
    private SharedPreferences _sharedPrefs;
    /**
     * Created once in the constructor and reused by every setter; each setter commits right after
     * its put, so no two edits are batched together.
     */
    private SharedPreferences.Editor _prefsEditor;

    // constructor
    private UserPreferenceManager(Context context) {

        this._sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this._prefsEditor = _sharedPrefs.edit();

        if (_instance != null)
            System.out.println("UserPreferenceManager should not be instanced by the constructor, use getInstance() instead.");
    }

    /**
     * On the first call the given context is used to reach the default preferences; on later calls
     * the context argument is ignored and the existing instance is returned.
     */
    public static UserPreferenceManager getInstance(Context context) {

        if (_instance == null)
            _instance = new UserPreferenceManager(context);
        return _instance;
    }


    // save password
    public boolean getSavePassword() {
        return _sharedPrefs.getBoolean(KEY_SAVE_PASSWORD, false);
    }

    public void setSavePassword(boolean save) {
        _prefsEditor.putBoolean(KEY_SAVE_PASSWORD, save);
        _prefsEditor.commit();
    }

    // auto login
    public boolean getAutoLogin() {
        return _sharedPrefs.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean auto) {
        _prefsEditor.putBoolean(KEY_AUTO_LOGIN, auto);
        _prefsEditor.commit();
    }

    // username
    public String getUsername() {
        // Returns an empty string, not null, when no username has been stored.
        return _sharedPrefs.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        _prefsEditor.putString(KEY_USERNAME, username);
        _prefsEditor.commit();
    }

    // password
    public String getPassword() {
        // An empty stored value, including the absent-key default, is returned without calling the
        // cipher; any other value is passed to HattrickUtils.vigenere with false.
        String password = _sharedPrefs.getString(KEY_PASSWORD, "");
        return (password.equals(""))? "":HattrickUtils.vigenere(password, CIPHER_KEY, false);
    }

    public void setPassword(String password) {

        // Empty input is stored as an empty string, so getPassword treats it as no password; other
        // input goes through HattrickUtils.vigenere with true. password must not be null, since
        // equals is called on it.
        String encryptedPassword = (password.equals(""))? "":HattrickUtils.vigenere(password, CIPHER_KEY, true);

        _prefsEditor.putString(KEY_PASSWORD, encryptedPassword);
        _prefsEditor.commit();
    }

    // account type
    public String getAccountType() {
        return _sharedPrefs.getString(KEY_ACCOUNT_TYPE, "");
    }

    public void setAccountType(String accountType) {
        _prefsEditor.putString(KEY_ACCOUNT_TYPE, accountType);
        _prefsEditor.commit();
    }

    // PREVENT SLEEP MODE
    public boolean getPreventSleepMode() {
        // From here on most keys are literal strings with no setter in this class, so the default
        // given in each call is what is returned until the key is written.
        return _sharedPrefs.getBoolean("pref_key_prevent_sleep_mode", true);
    }

    public String getStartupView() {
        return _sharedPrefs.getString("pref_key_startup_view", "Today");
    }

    public boolean getSyncOddsScroll() {
        return _sharedPrefs.getBoolean("pref_key_sync_odds_scroll", true);
    }

    public boolean getShowScroeOnRight() {
        return _sharedPrefs.getBoolean("pref_key_show_score_on_right", false);
    }

    public boolean getHideIngameGames() {
        return _sharedPrefs.getBoolean("pref_key_hide_ingame_games", false);
    }

    public boolean getScrollToTop() {
        return _sharedPrefs.getBoolean("pref_key_scroll_to_top", true);
    }

    /**
     * Returned as the raw stored string with default "0"; any conversion to a number is left to
     * the caller.
     */
    public String getAddOrSubtractHours() {
        return _sharedPrefs.getString("pref_key_add_or_subtract_hours", "0");
    }

    public String getDateFormat() {
        return _sharedPrefs.getString("pref_key_date_format", "M/dd");
    }

    public String getTimeFormat() {
        return _sharedPrefs.getString("pref_key_time_format", "12 Hour Clock");
    }

    public boolean getGameGoesHalfRed() {
        return _sharedPrefs.getBoolean("pref_key_game_goes_half_red", false);
    }

    public int getMinutesBeforeStartTime() {
        // Number settings are stored as strings and parsed here; a stored value that is not a
        // whole number, such as "5.5", makes Integer.parseInt throw NumberFormatException.
        String minutes = _sharedPrefs.getString("pref_key_minutes_before_start_time", "0");
        return Integer.parseInt(minutes);
    }

    public boolean getDelayGameGoingFullRed() {
        return _sharedPrefs.getBoolean("pref_key_delay_game_going_full_red", false);
    }

    public int getMinutesAfterStartTime() {
        String minutes = _sharedPrefs.getString("pref_key_minutes_after_start_time", "0");
        return Integer.parseInt(minutes);
    }

    public boolean getShowChangesInDifferentColor() {
        return _sharedPrefs.getBoolean("pref_key_show_changes_in_different_color", true);
    }

    public int getColorChangesInterval() {
        // With nothing stored, the default "30" parses to 30.
        String seconds = _sharedPrefs.getString("pref_key_color_changes_interval", "30");
        return Integer.parseInt(seconds);
    }

    /**
     * Sets the marker that getLoadLeagues checks; until this has run once, getLoadLeagues returns
     * "unknown" whatever the league switches hold.
     */
    public void setLoadLeagueExists() {
        _prefsEditor.putBoolean("pref_load_setting", true);
        _prefsEditor.commit();
    }

    public String getLoadLeagues() {

        // Without the marker, none of the per-league switches below is read.
        if (!_sharedPrefs.getBoolean("pref_load_setting", false)) {
            return "unknown";
        }
        // Each switch that is on, or not yet stored since every default is true, appends its fixed
        // id and a dash, in the order of the checks below rather than numeric order. For example,
        // with only pref_key_nfl and pref_key_nba on the result is "1-3-"; with every switch off
        // it is an empty string.
        StringBuilder sb = new StringBuilder("");
        if (_sharedPrefs.getBoolean("pref_key_nfl", true)) {
            sb.append(1).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_cfb", true)) {
            sb.append(2).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_afb", true)) {
            sb.append(13).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_cfl", true)) {
            sb.append(18).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_cfbaa", true)) {
            sb.append(20).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_nba", true)) {
            sb.append(3).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_cbk", true)) {
            sb.append(4).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_wnba", true)) {
            sb.append(8).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_wcbk", true)) {
            sb.append(17).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_mlb", true)) {
            sb.append(5).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_cbb", true)) {
            sb.append(6).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_nhl", true)) {
            sb.append(7).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_chk", true)) {
            sb.append(15).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_soc", true)) {
            sb.append(9).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_box", true)) {
            sb.append(10).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_golf", true)) {
            sb.append(11).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_ten", true)) {
            sb.append(12).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_arc", true)) {
            sb.append(14).append("-");
        }
        if (_sharedPrefs.getBoolean("pref_key_other", true)) {
            sb.append(19).append("-");
        }

        return sb.toString();
    }

    // sportsbook
    public String getSportsbookOrder() {
        // Returns null, not an empty string, when no order has been saved, so callers must handle
        // null.
        return  _sharedPrefs.getString("pref_casino_setting_order", null);
    }

    public void setSportsbookOrder(String order) {
        _prefsEditor.putString("pref_casino_setting_order", order);
        _prefsEditor.commit();
    }

    public String getInvisibleSportsbooks() {
        // Like getSportsbookOrder, null when nothing has been saved.
        return _sharedPrefs.getString("pref_casino_setting_invisible", null);
    }

    public void setInvisibleSportsbooks(String invisible) {
        _prefsEditor.putString("pref_casino_setting_invisible", invisible);
        _prefsEditor.commit();
    }

    public boolean getShowLeagueHeaders() {
        return _sharedPrefs.getBoolean("pref_key_show_league_headers", true);
    }

    public String getSortBy() {
        return _sharedPrefs.getString("pref_key_sort_by", "Game #");
    }

    public boolean getMoveStartedGamesToBottom() {
        return _sharedPrefs.getBoolean("pref_key_move_started_games_to_bottom", false);
    }

    public boolean getMoveFinalGamesToBottom() {
        return _sharedPrefs.getBoolean("pref_key_move_final_games_to_bottom", false);
    }

    public boolean getPlayHalftimeSound() {
        return _sharedPrefs.getBoolean("pref_key_play_halftime_sound", true);
    }

    public boolean getMoveHalftimeGamesToTop() {
        return _sharedPrefs.getBoolean("pref_key_move_halftime_games_to_top", true);
    }

    public boolean getShowHalftimeTimer() {
        return _sharedPrefs.getBoolean("pref_key_show_halftime_timer", true);
    }

    public boolean getShowHalftimePopup() {
        return _sharedPrefs.getBoolean("pref_key_show_halftime_popup", false);
    }

    public boolean getVibrationForSound() {
        return _sharedPrefs.getBoolean("pref_key_vibration_for_sound", false);
    }

    public boolean getUrgentMessageAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_urgent_message_alerts_sound", true);
    }

    public boolean getUrgentMessageAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_urgent_message_alerts_pop", true);
    }

    public boolean getLineupAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_lineup_alerts_alerts_sound", true);
    }

    public boolean getLineupAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_lineup_alerts_alerts_pop", false);
    }

    public boolean getMajorLineMoveAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_major_line_move_alerts_sound", true);
    }

    public boolean getMajorLineMoveAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_major_line_move_alerts_pop", false);
    }

    public boolean getPitchingChangeAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_pitching_change_alerts_sound", true);
    }

    public boolean getPitchingChangeAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_pitching_change_alerts_pop", false);
    }

    public boolean getFinalAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_final_alerts_sound", true);
    }

    public boolean getFinalAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_final_alerts_pop", false);
    }

    public boolean getSteamPlayAlertsSound() {
        return _sharedPrefs.getBoolean("pref_key_steam_play_alerts_sound", true);
    }

    public boolean getSteamPlayAlertsPopup() {
        return _sharedPrefs.getBoolean("pref_key_steam_play_alerts_pop", false);
    }

    public Set<String> getFavoriteEventIds() {
        // A new empty HashSet is returned when no set is stored under the key.
        return _sharedPrefs.getStringSet("pref_key_favorite_events", new HashSet<String>());
    }

    public void setFavoriteEventIds(Set<String> favoriteEvents) {
        // Replaces the whole stored set under pref_key_favorite_events and commits at once.
        _prefsEditor.putStringSet("pref_key_favorite_events", favoriteEvents);
        _prefsEditor.commit();
    }

    public boolean getShowFixedOpenerColumn() {
        return _sharedPrefs.getBoolean("pref_show_fixed_opener_column", true);
    }

    public String getFixedOpenerSportsbookId() {
        // Returned as a string, with "37" when nothing is stored.
        return _sharedPrefs.getString("pref_sportsbook_id_for_fixed_opener", "37");
    }



}
