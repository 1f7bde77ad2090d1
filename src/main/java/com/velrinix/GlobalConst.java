/*
 * Shared constants: opaque display colors, plus string codes for broadcast types, line kinds,
 * sports, view keys and game periods.
 */
package com.velrinix;

import android.graphics.Color;

public class GlobalConst {

    /**
     * Color.rgb sets alpha to 255, so these rgb colors are as opaque as the argb ones that follow.
     */
    public static final int COLOR_GAME_START_RED = Color.rgb(181, 32, 33);
    public static final int COLOR_BLACK = Color.argb(255, 0, 0, 0);
    public static final int COLOR_GREEN = Color.argb(255, 0, 255, 0);
    public static final int COLOR_RED = Color.argb(255, 255, 0, 0);
    public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
    public static final int COLOR_YELLOW = Color.argb(255, 255, 255, 0);
    public static final int COLOR_ALTERNATE_LINE_GRAY = Color.rgb(230, 230, 230);
    public static final int COLOR_HIGHLIGHT_YELLOW = Color.rgb(255, 255, 132);

    // Event details type
    public static final String AWAYTEAMTOTAL = "awayteamTotal";
    public static final String HOMETEAMTOTAL = "hometeamTotal";
    /**
     * Unlike the two team totals above, this value is upper-case and equals its constant name.
     */
    public static final String COMBINED = "COMBINED";

    // Broadcast type
    public static final String STEAM_PLAY = "STEAM_PLAY";
    public static final String MATCHUP_TOTAL_LINE = "MATCHUP_TOTAL_LINE";
    public static final String MATCHUP_SCORE = "MATCHUP_SCORE";
    public static final String EVENT_INFORMATION = "EVENT_INFORMATION";
    public static final String EVENT_STATE = "EVENT_STATE";
    public static final String MATCHUP_FORMATTED_LINE = "MATCHUP_FORMATTED_LINE";
    public static final String ORDERED_SPORTSBOOOKS = "ORDERED_SPORTSBOOOKS";
    public static final String MATCHUP_POINT_SPREAD = "MATCHUP_POINT_SPREAD";
    public static final String MATCHUP_MONEY_LINE = "MATCHUP_MONEY_LINE";
    public static final String TEAM_CHANGE = "TEAM_CHANGE";
    public static final String BOX_SCORE = "BOX_SCORE";
    public static final String TIME_CHANGES = "TIME_CHANGES";
    public static final String SCHEDULE_CHANGE = "SCHEDULE_CHANGE";
    public static final String SCHEDULE_RELOAD = "SCHEDULE_RELOAD";
    public static final String PITCHING_CHANGE = "PITCHING_CHANGE";
    public static final String LINEUP = "LINEUP";
    public static final String LOGIN_BROADCAST = "LOGIN_BROADCAST";

    /**
     * Line kinds; each value equals its constant name.
     */
    public static final String POINTSPREAD = "POINTSPREAD";
    public static final String TOTALLINE = "TOTALLINE";
    public static final String MONEYLINE = "MONEYLINE";
    public static final String MAJOR_LINE_MOVE = "MAJOR_LINE_MOVE";

    /**
     * Sport ids are numeric strings, so compare them with equals. They share values with the
     * period ids below: FOOTBALL and FG are both "1", and BASKETBALL and FIRST_HALF are both "2".
     * A bare value therefore does not say which group it belongs to.
     */
    public static final String FOOTBALL	= "1";
    public static final String BASKETBALL = "2";
    public static final String BASEBALL = "3";
    public static final String HOCKEY = "4";
    public static final String SOCCER = "5";
    public static final String FIGHTING = "6";
    public static final String GOLF = "7";
    public static final String TENNIS = "8";
    public static final String AUTO = "9";
    /**
     * These four are not numeric ids. VelrinixApplication.getSportsByViewName maps startup view
     * labels onto them and onto the sport ids above.
     */
    public static final String FUTURES = "futures";
    public static final String ALL_SPORTS = "all_sports";
    public static final String TODAY = "today";
    public static final String FAVORITE = "favorite";

    /**
     * Period ids: full game is 1, the halves are 2-3 and the quarters 4-7; the periods jump to
     * 30-32, so the values are not contiguous.
     */
    public static final String FG = "1";
    public static final String FIRST_HALF = "2";
    public static final String SECOND_HALF = "3";
    public static final String FIRST_QUARTER = "4";
    public static final String SECOND_QUARTER = "5";
    public static final String THIRD_QUARTER = "6";
    public static final String FOURTH_QUARTER = "7";
    public static final String FIRST_PERIOD = "30";
    public static final String SECOND_PERIOD = "31";
    public static final String THIRD_PERIOD = "32";

    public static final String URGENT = "URGENT";
    public static final String OPENING = "OPENING";
}
