/*
 * Timer task that, when run, sets one per-side color field of a DisplayLine to Color.BLACK. It
 * then posts a "BNRLineChangeNotification" on the default EventBus, with the line as sender and,
 * as data, the line-type string that FixedOpenerView switches on. run executes on the Timer's
 * thread, not the UI thread, so the field write and the post happen there. An unmatched type
 * changes no field but still posts the event, with data left as the constructor sets it.
 */
package com.velrinix.datagrid;

import android.graphics.Color;

import com.velrinix.domain.DisplayLine;
import com.velrinix.event.NotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

public class LineColorTimerTask extends TimerTask {

	/**
	 * Values 0 to 11 select the color field. Each away/home pair shares one data string, and both
	 * team-total constants for one team map to that team's string.
	 */
	public static final int AWAY_COMBINED = 0;
	public static final int HOME_COMBINED = 1;
	public static final int AWAY_MONEY = 2;
	public static final int HOME_MONEY = 3;
	public static final int AWAY_POINT_SPREAD = 4;
	public static final int HOME_POINT_SPREAD = 5;
	public static final int AWAY_TOTAL = 6;
	public static final int HOME_TOTAL = 7;
	public static final int AWAY_TEAMTOTAL_OVER = 8;
	public static final int AWAY_TEAMTOTAL_UNDER = 9;
	public static final int HOME_TEAMTOTAL_OVER = 10;
	public static final int HOME_TEAMTOTAL_UNDER = 11;

	public DisplayLine displayLine;
	public int type;

	public LineColorTimerTask(DisplayLine aLine, int aType) {
		displayLine = aLine;
		type = aType;
	}

	@Override
	public void run() {
		NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
		event.sender = displayLine;
		// Color.BLACK is nonzero, so FixedOpenerView still takes its fill branch afterward: that
		// half is painted black with white text.
		if (type == AWAY_COMBINED) {
			displayLine.awayCombinedLineColor = Color.BLACK;
			event.data = "COMBINED";
		} else if (type == HOME_COMBINED) {
			displayLine.homeCombinedLineColor = Color.BLACK;
			event.data = "COMBINED";
		} else if (type == AWAY_MONEY) {
			displayLine.awayMoneyLineColor = Color.BLACK;
			event.data = "MONEYLINE";
		} else if (type == HOME_MONEY) {
			displayLine.homeMoneyLineColor = Color.BLACK;
			event.data = "MONEYLINE";
		} else if (type == AWAY_POINT_SPREAD) {
			displayLine.awayPointSpreadColor = Color.BLACK;
			event.data = "POINTSPREAD";
		} else if (type == HOME_POINT_SPREAD) {
			displayLine.homePointSpreadColor = Color.BLACK;
			event.data = "POINTSPREAD";
		} else if (type == AWAY_TOTAL) {
			displayLine.awayTotalLineColor = Color.BLACK;
			event.data = "TOTALLINE";
		} else if (type == HOME_TOTAL) {
			displayLine.homeTotalLineColor = Color.BLACK;
			event.data = "TOTALLINE";
		} else if (type == AWAY_TEAMTOTAL_OVER) {
			displayLine.awayTeamTotalOverColor = Color.BLACK;
			event.data = "awayteamTotal";
		} else if (type == AWAY_TEAMTOTAL_UNDER) {
			displayLine.awayTeamTotalUnderColor = Color.BLACK;
			event.data = "awayteamTotal";
		} else if (type == HOME_TEAMTOTAL_OVER) {
			displayLine.homeTeamTotalOverColor = Color.BLACK;
			event.data = "hometeamTotal";
		} else if (type == HOME_TEAMTOTAL_UNDER) {
			displayLine.homeTeamTotalUnderColor = Color.BLACK;
			event.data = "hometeamTotal";
		}
		EventBus.getDefault().post(event);
	}
}
