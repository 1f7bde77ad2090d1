/*
 * Holds one event line's values for a sportsbook and period, and turns incoming market messages
 * into display changes. Each update method compares the incoming combined line, money line, point
 * spread or total against the stored current values. On a change it stores the new values and sets
 * the affected cell to red or black, depending on the user preference. Red cells get a
 * LineColorTimerTask on the shared application timer to reset them, and each change posts a
 * "BNRLineChangeNotification" through the default EventBus. The state is held in public fields
 * that other code reads, and clearUpdate and updateFromTakeDown act on that same state.
 */
package com.velrinix.domain;

import com.velrinix.VelrinixApplication;
import com.velrinix.datagrid.LineColorTimerTask;
import com.velrinix.domain.message.CombinedLine;
import com.velrinix.domain.message.MoneyLine;
import com.velrinix.domain.message.PointSpread;
import com.velrinix.domain.message.TotalLine;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayLine {

	
	/**
	 * These three ids identify the line. The constructor sets them, and updateFromTakeDown copies
	 * them into every blank message it builds, so those messages look like real updates for this
	 * line.
	 */
	public String eventId;
	public String sportsbookId;
	public String periodTypeId;
	
	/**
	 * Opener strings change only through a combined message whose description is "OPENER", or
	 * through a take-down with takeDownOpener set. Ordinary updates never write them.
	 */
	public String openerDspAway;
	public String openerDspHome;
	
	//Current Display Values
	public String currentDspAway;
	public String currentDspHome;
	/**
	 * Prices are boxed so that null can mean no price is shown. Comparisons use intValue, not ==,
	 * because == on two Integer objects compares references and can report a change even when the
	 * numbers match.
	 */
	public Integer currentMlAwayPrice;
	public Integer currentMlHomePrice;
	public Integer currentMlDrawPrice;
	public Integer currentPsAwayPrice;
	/**
	 * The away point and price are cleared together when an update has no away point, and a point
	 * spread update replaces both together on any change.
	 */
	public Double currentPsAwayPoint;
	public Double currentPsHomePoint;
	public Integer currentPsHomePrice;
	/**
	 * currentTl* hold the game total. currentAtl* are filled only for odd rotation ids and
	 * currentHtl* only for even ones, through updateFromTeamTotalLine.
	 */
	public Double currentTlPoint;
	public Integer currentTlOverPrice;
	public Integer currentTlUnderPrice;
	public Double currentAtlPoint;
	public Integer currentAtlOverPrice;
	public Integer currentAtlUnderPrice;
	public Double currentHtlPoint;
	public Integer currentHtlOverPrice;
	public Integer currentHtlUnderPrice;
	
	private static final Logger logger = LoggerFactory.getLogger(DisplayLine.class);
	/**
	 * Shared by every instance and read again on each change, so turning the highlight preference
	 * on or off affects the next change only; cells already red keep their pending reset.
	 */
	private static UserPreferenceManager userPreferenceManager = UserPreferenceManager.getInstance(null);
	private static ModelLocator model = ModelLocator.getInstance();
	/**
	 * These are packed ARGB ints with full alpha. A cell color of 0 is distinct from both and
	 * marks a cell with no recorded change, which is its state at construction and after
	 * clearUpdate.
	 */
	public static final int RED_COLOR = 0xFFFF0000;
	public static final int BLACK_COLOR = 0xFF000000;
	/**
	 * One color per display cell. For the game total, the away cell follows the over price and the
	 * home cell follows the under price, as the update code below assigns them.
	 */
	public int awayCombinedLineColor = 0;
	public int homeCombinedLineColor = 0;
	public int awayMoneyLineColor = 0;
	public int homeMoneyLineColor = 0; 
	public int awayPointSpreadColor = 0;
	public int homePointSpreadColor = 0;
	public int awayTotalLineColor = 0;
	public int homeTotalLineColor = 0;
	public int awayTeamTotalOverColor = 0;
	public int awayTeamTotalUnderColor = 0;
	public int homeTeamTotalOverColor = 0;
	public int homeTeamTotalUnderColor = 0;
	
	/**
	 * These hold at most one pending reset per cell. Every path that schedules a task cancels and
	 * nulls the old one first, so a new change restarts the full interval and an earlier task
	 * cannot reset the color early.
	 */
	public LineColorTimerTask awayCombinedLineTimerTask = null;
	public LineColorTimerTask homeCombinedLineTimerTask = null;
	public LineColorTimerTask awayMoneyLineTimerTask = null;
	public LineColorTimerTask homeMoneyLineTimerTask = null;
	public LineColorTimerTask awayPointSpreadTimerTask = null;
	public LineColorTimerTask homePointSpreadTimerTask = null;
	public LineColorTimerTask awayTotalLineTimerTask = null;
	public LineColorTimerTask homeTotalLineTimerTask = null;
	public LineColorTimerTask awayTeamTotalOverTimerTask = null;
	public LineColorTimerTask awayTeamTotalUnderTimerTask = null;
	public LineColorTimerTask homeTeamTotalOverTimerTask = null;
	public LineColorTimerTask homeTeamTotalUnderTimerTask = null;
	
	/**
	 * Values start null, colors 0 and timers null until the first message arrives.
	 */
	public DisplayLine(String eventId, String sportsbookId, String periodTypeId) {
		this.eventId = eventId;
		this.sportsbookId = sportsbookId;
		this.periodTypeId = periodTypeId;
	}
	
	/**
	 * Copies both opener strings without comparing them, so this always posts one "COMBINED" event
	 * even when nothing changed. No color is set and no timer is scheduled.
	 */
	private void updateOpenerFromCombinedLine(CombinedLine combinedLine) {
		openerDspAway = combinedLine.awayDisplayValue;
		openerDspHome = combinedLine.homeDisplayValue;
		NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
		event.sender = this;
		event.data = "COMBINED";
		de.greenrobot.event.EventBus.getDefault().post(event);
	}
	
	/**
	 * An "OPENER" message is sent to the opener path and returns, so it never touches current
	 * values or colors. Otherwise the away and home sides are checked on their own, and each
	 * changed side posts its own event, so a message changing both sides posts two events.
	 */
	public void updateFromCombinedLine(CombinedLine combinedLine) {
		if (combinedLine.description != null && combinedLine.description.equals("OPENER")) {
			updateOpenerFromCombinedLine(combinedLine);
			return;
		}
		
		// The comparison is delegated to StringUtils.stringEquals, so how null compares with a
		// stored value depends on that helper.
		if (!StringUtils.stringEquals(combinedLine.awayDisplayValue, currentDspAway)) {
			// A null incoming value is stored as "", so after its first change currentDspAway
			// holds a string and is never null.
			currentDspAway = combinedLine.awayDisplayValue==null ? "" : combinedLine.awayDisplayValue;
			// The old reset task is cancelled before the color is decided. Without this, a task
			// from an earlier change could fire midway through the new highlight.
			if (awayCombinedLineTimerTask != null) {
				awayCombinedLineTimerTask.cancel();
				awayCombinedLineTimerTask = null;
			}
			
			if (userPreferenceManager.getShowChangesInDifferentColor()) {
				awayCombinedLineColor = RED_COLOR;
				// the second argument tells the timer task which cell's color to reset
				awayCombinedLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_COMBINED);
				// The preference interval is multiplied by 1000 to give the delay in milliseconds.
				// For example, an interval of 5 schedules the reset 5000 ms after this change.
				VelrinixApplication.lineChangeTimer.schedule(awayCombinedLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
				// The notification is posted in both branches, so the display refreshes whether or
				// not the cell is highlighted.
				NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
				event.sender = this;
				event.data = "COMBINED";
				de.greenrobot.event.EventBus.getDefault().post(event);
			}else {
				// With highlighting off, the cell is set to black. This overwrites any red left
				// from an earlier highlighted change, whose task has just been cancelled.
				awayCombinedLineColor = BLACK_COLOR;
				NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
				event.sender = this;
				event.data = "COMBINED";
				de.greenrobot.event.EventBus.getDefault().post(event);
			}
		}
		// The home side mirrors the away side but uses its own timer, color and HOME_COMBINED
		// reset target.
		if (!StringUtils.stringEquals(combinedLine.homeDisplayValue, currentDspHome)) {
			currentDspHome = combinedLine.homeDisplayValue==null ? "" : combinedLine.homeDisplayValue;
			if (homeCombinedLineTimerTask != null) {
				homeCombinedLineTimerTask.cancel();
				homeCombinedLineTimerTask = null;
			}
			if (userPreferenceManager.getShowChangesInDifferentColor()){
				homeCombinedLineColor = RED_COLOR;
				homeCombinedLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_COMBINED);
				VelrinixApplication.lineChangeTimer.schedule(homeCombinedLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
				NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
				event.sender = this;
				event.data = "COMBINED";
				de.greenrobot.event.EventBus.getDefault().post(event);
			}else {
				homeCombinedLineColor = BLACK_COLOR;
				NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
				event.sender = this;
				event.data = "COMBINED";
				de.greenrobot.event.EventBus.getDefault().post(event);
			}
		}
	}
	
	/**
	 * Away and home prices are handled separately. A side posts a "MONEYLINE" event only when its
	 * stored price actually changes, and the draw price is not compared here.
	 */
	public void updateFromMoneyLine(MoneyLine moneyLine) {
		// A null incoming price counts as a change only if a price is currently shown. Null over
		// null does nothing, so repeated take-downs stay silent.
		if (moneyLine.awayPrice == null) {
			if (currentMlAwayPrice != null) {
				currentMlAwayPrice = null;
				if (awayMoneyLineTimerTask != null) {
					awayMoneyLineTimerTask.cancel();
					awayMoneyLineTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayMoneyLineColor = RED_COLOR;
					awayMoneyLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_MONEY);
					VelrinixApplication.lineChangeTimer.schedule(awayMoneyLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayMoneyLineColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}	
		}else {
			// The null check on the stored price comes first and short-circuits, so intValue is
			// never called on null. For example, stored -110 and incoming -115 differ, while
			// stored -110 and incoming -110 do nothing.
			if ((currentMlAwayPrice == null) || (moneyLine.awayPrice.intValue() != currentMlAwayPrice.intValue())) {
				currentMlAwayPrice = moneyLine.awayPrice;
				if (awayMoneyLineTimerTask != null) {
					awayMoneyLineTimerTask.cancel();
					awayMoneyLineTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayMoneyLineColor = RED_COLOR;
					awayMoneyLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_MONEY);
					VelrinixApplication.lineChangeTimer.schedule(awayMoneyLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayMoneyLineColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
		// The home price follows the same rules as the away price, with the HOME_MONEY reset
		// target.
		if (moneyLine.homePrice == null) {
			if (currentMlHomePrice != null) {
				currentMlHomePrice = null;
				if (homeMoneyLineTimerTask != null) {
					homeMoneyLineTimerTask.cancel();
					homeMoneyLineTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homeMoneyLineColor = RED_COLOR;
					homeMoneyLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_MONEY);
					VelrinixApplication.lineChangeTimer.schedule(homeMoneyLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeMoneyLineColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}else {
			// A first price on an empty side (stored null) always counts as a change.
			if ((currentMlHomePrice == null) || (moneyLine.homePrice.intValue() != currentMlHomePrice.intValue())) {
				currentMlHomePrice = moneyLine.homePrice;
				if (homeMoneyLineTimerTask != null) {
					homeMoneyLineTimerTask.cancel();
					homeMoneyLineTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homeMoneyLineColor = RED_COLOR;
					homeMoneyLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_MONEY);
					VelrinixApplication.lineChangeTimer.schedule(homeMoneyLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeMoneyLineColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "MONEYLINE";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
	}
	
	/**
	 * Each side's point and price are judged together: a change in either one replaces both and
	 * highlights that side's single cell with a "POINTSPREAD" event.
	 */
	public void updateFromPointSpread(PointSpread pointSpread) {
		// A missing point clears the stored price as well, even if the message still carries one,
		// because the cell cannot show a price without a point.
		if (pointSpread.awayPoint == null) {
			if (currentPsAwayPoint != null) {
				currentPsAwayPoint = null;
				currentPsAwayPrice = null;
				if (awayPointSpreadTimerTask != null) {
					awayPointSpreadTimerTask.cancel();
					awayPointSpreadTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayPointSpreadColor = RED_COLOR;
					awayPointSpreadTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_POINT_SPREAD);
					VelrinixApplication.lineChangeTimer.schedule(awayPointSpreadTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayPointSpreadColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}	
		}else {
			// Any one of three tests is enough: nothing stored, a different point by doubleValue,
			// or a different price (null-aware). For example, stored -3.5 at -110 with incoming
			// -3.5 at -105 changes only through the price test.
			if ((currentPsAwayPoint == null) || 
					(pointSpread.awayPoint.doubleValue() != currentPsAwayPoint.doubleValue()) || 
					(pointSpread.awayPrice == null ? currentPsAwayPrice != null : !pointSpread.awayPrice.equals(currentPsAwayPrice))) {
				currentPsAwayPoint = pointSpread.awayPoint;
				currentPsAwayPrice = pointSpread.awayPrice;
				if (awayPointSpreadTimerTask != null) {
					awayPointSpreadTimerTask.cancel();
					awayPointSpreadTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayPointSpreadColor = RED_COLOR;
					awayPointSpreadTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_POINT_SPREAD);
					VelrinixApplication.lineChangeTimer.schedule(awayPointSpreadTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayPointSpreadColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
		// The home side applies the same clearing rule with its own timer and the
		// HOME_POINT_SPREAD target.
		if (pointSpread.homePoint == null) {
			if (currentPsHomePoint != null) {
				currentPsHomePoint = null;
				currentPsHomePrice = null;
				if (homePointSpreadTimerTask != null) {
					homePointSpreadTimerTask.cancel();
					homePointSpreadTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homePointSpreadColor = RED_COLOR;
					homePointSpreadTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_POINT_SPREAD);
					VelrinixApplication.lineChangeTimer.schedule(homePointSpreadTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homePointSpreadColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}else {
			// The price test treats a null incoming price as a change only when a price is stored,
			// and uses equals otherwise.
			if ((currentPsHomePoint == null) || 
					(pointSpread.homePoint.doubleValue() != currentPsHomePoint.doubleValue()) || 
					(pointSpread.homePrice == null ? currentPsHomePrice != null : !pointSpread.homePrice.equals(currentPsHomePrice))) {
				currentPsHomePoint = pointSpread.homePoint;
				currentPsHomePrice = pointSpread.homePrice;
				if (homePointSpreadTimerTask != null) {
					homePointSpreadTimerTask.cancel();
					homePointSpreadTimerTask = null;
				}
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homePointSpreadColor = RED_COLOR;
					homePointSpreadTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_POINT_SPREAD);
					VelrinixApplication.lineChangeTimer.schedule(homePointSpreadTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homePointSpreadColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "POINTSPREAD";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
	}
	
	/**
	 * Team-total messages are handed off by teamLineFlag. Game totals are checked in two stages:
	 * first the point, which on change replaces everything and reddens both cells, then each price
	 * on its own.
	 */
	public void updateFromTotalLine(TotalLine totalLine) {
		// A team-total message never reaches the game-total fields, and a game-total message never
		// reaches the team-total fields.
		if (totalLine.teamLineFlag == true) {
			updateFromTeamTotalLine(totalLine);
			return;
		}else {
			// A vanished total clears the point and both prices, and reddens or blackens both
			// cells. This posts two "TOTALLINE" events, one per cell.
			if (totalLine.point == null) {
				if (currentTlPoint != null) {
					currentTlPoint = null;
					currentTlOverPrice = null;
					currentTlUnderPrice = null;
					if (awayTotalLineTimerTask != null) {
						awayTotalLineTimerTask.cancel();
						awayTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						awayTotalLineColor = RED_COLOR;
						awayTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(awayTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						awayTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
					// The home cell is handled right after the away cell, with its own cancel and
					// schedule, so each cell keeps an independent reset time.
					if (homeTotalLineTimerTask != null) {
						homeTotalLineTimerTask.cancel();
						homeTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						homeTotalLineColor = RED_COLOR;
						homeTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(homeTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						homeTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
				}					
			}else {
				// For example, stored 44.5 and incoming 45.0 enter here; both prices are copied,
				// so the price checks below then find them equal and do not fire again.
				if ((currentTlPoint == null) || (totalLine.point.doubleValue() != currentTlPoint.doubleValue())) {
					currentTlPoint = totalLine.point;
					currentTlOverPrice = totalLine.overPrice;
					currentTlUnderPrice = totalLine.underPrice;
					if (awayTotalLineTimerTask != null) {
						awayTotalLineTimerTask.cancel();
						awayTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						awayTotalLineColor = RED_COLOR;
						awayTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(awayTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						awayTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
					if (homeTotalLineTimerTask != null) {
						homeTotalLineTimerTask.cancel();
						homeTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						homeTotalLineColor = RED_COLOR;
						homeTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(homeTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						homeTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
				}
				// Only a price change with the same point gets past the point check above. The
				// three clauses cover null to value, value to null, and value to a different
				// value; the second clause catches a null stored price before the third one calls
				// intValue on it.
				if (((totalLine.overPrice == null) && (currentTlOverPrice != null)) ||
				    ((totalLine.overPrice != null) && (currentTlOverPrice == null)) ||
					((totalLine.overPrice != null) && (totalLine.overPrice.intValue() != currentTlOverPrice.intValue()))) {
					// The point written here equals the stored one, since this check fires only
					// when the point is unchanged, so only the over price really moves. Only the
					// away cell is highlighted.
					currentTlPoint = totalLine.point;
					currentTlOverPrice = totalLine.overPrice;
					if (awayTotalLineTimerTask != null) {
						awayTotalLineTimerTask.cancel();
						awayTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						awayTotalLineColor = RED_COLOR;
						awayTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(awayTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						awayTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
				}
				// An under-price change highlights only the home cell. It also rewrites the point
				// and over price, which already hold the incoming values at this stage.
				if (((totalLine.underPrice == null) && (currentTlUnderPrice != null)) ||
				    ((totalLine.underPrice != null) && (currentTlUnderPrice == null)) ||
					((totalLine.underPrice != null) && (totalLine.underPrice.intValue() != currentTlUnderPrice.intValue()))) {
					currentTlPoint = totalLine.point;
					currentTlOverPrice = totalLine.overPrice;
					currentTlUnderPrice = totalLine.underPrice;
					if (homeTotalLineTimerTask != null) {
						homeTotalLineTimerTask.cancel();
						homeTotalLineTimerTask = null;
					}
					if (userPreferenceManager.getShowChangesInDifferentColor()) {
						homeTotalLineColor = RED_COLOR;
						homeTotalLineTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TOTAL);
						VelrinixApplication.lineChangeTimer.schedule(homeTotalLineTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}else {
						homeTotalLineColor = BLACK_COLOR;
						NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
						event.sender = this;
						event.data = "TOTALLINE";
						de.greenrobot.event.EventBus.getDefault().post(event);
					}
				}
			}
		}
	}
	
	/**
	 * An odd rotation id selects the away team total and an even one selects home. For example,
	 * "101" gives 101 % 2 == 1, so away, and "102" goes to home. A negative odd id gives -1 under
	 * Java's %, so it goes home, and a non-numeric or null id makes parseInt throw
	 * NumberFormatException.
	 */
	private void updateFromTeamTotalLine(TotalLine totalLine) {
		int rotation = Integer.parseInt(totalLine.rotationId);
		if (rotation % 2 == 1) {
			updateFromAwayTeamTotalLine(totalLine);
		}else {
			updateFromHomeTeamTotalLine(totalLine);
		}
	}
	
	/**
	 * The away team total keeps separate over and under cells, each with its own timer, and posts
	 * "awayteamTotal" events.
	 */
	private void updateFromAwayTeamTotalLine(TotalLine totalLine) {
		// As with the other markets, a null point counts as a change only when a point is stored,
		// and then both prices are cleared along with it.
		if (totalLine.point == null) {
			if (currentAtlPoint != null) {
				currentAtlPoint = null;
				currentAtlOverPrice = null;
				currentAtlUnderPrice = null;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayTeamTotalOverColor = RED_COLOR;
					awayTeamTotalUnderColor = RED_COLOR;
					if (awayTeamTotalOverTimerTask != null) {
						awayTeamTotalOverTimerTask.cancel();
						awayTeamTotalOverTimerTask = null;
					}
					awayTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					if (awayTeamTotalUnderTimerTask != null) {
						awayTeamTotalUnderTimerTask.cancel();
						awayTeamTotalUnderTimerTask = null;
					}
					awayTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayTeamTotalOverColor = BLACK_COLOR;
					awayTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}else {
			// Double.equals compares the boxed points by value. A change replaces point and both
			// prices and reddens both cells, but posts only one event.
			if ((currentAtlPoint == null) || !totalLine.point.equals(currentAtlPoint)) {
				currentAtlPoint = totalLine.point;
				currentAtlOverPrice = totalLine.overPrice;
				currentAtlUnderPrice = totalLine.underPrice;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayTeamTotalOverColor = RED_COLOR;
					awayTeamTotalUnderColor = RED_COLOR;
					if (awayTeamTotalOverTimerTask != null) {
						awayTeamTotalOverTimerTask.cancel();
						awayTeamTotalOverTimerTask = null;
					}
					awayTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					if (awayTeamTotalUnderTimerTask != null) {
						awayTeamTotalUnderTimerTask.cancel();
						awayTeamTotalUnderTimerTask = null;
					}
					awayTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayTeamTotalOverColor = BLACK_COLOR;
					awayTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
			// As with the game total, a point change has already copied both prices, so these
			// checks only fire when the point is unchanged. An over-price change turns only the over
			// cell red and reschedules its reset, and an under-price change only the under cell.
			if (((totalLine.overPrice == null) && (currentAtlOverPrice != null)) ||
				((totalLine.overPrice != null) && (currentAtlOverPrice == null)) ||
				((totalLine.overPrice != null) && !totalLine.overPrice.equals(currentAtlOverPrice))) {
				currentAtlPoint = totalLine.point;
				currentAtlOverPrice = totalLine.overPrice;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					awayTeamTotalOverColor = RED_COLOR;
					if (awayTeamTotalOverTimerTask != null) {
						awayTeamTotalOverTimerTask.cancel();
						awayTeamTotalOverTimerTask = null;
					}
					awayTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayTeamTotalOverColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
			// The under-price check mirrors the over-price check and touches only the under cell
			// and its timer.
			if (((totalLine.underPrice == null) && (currentAtlUnderPrice != null)) ||
				((totalLine.underPrice != null) && (currentAtlUnderPrice == null)) ||
				((totalLine.underPrice != null) && !totalLine.underPrice.equals(currentAtlUnderPrice))) {
				currentAtlPoint = totalLine.point;
				currentAtlUnderPrice = totalLine.underPrice;
				if(userPreferenceManager.getShowChangesInDifferentColor()) {
					awayTeamTotalUnderColor = RED_COLOR;
					if (awayTeamTotalUnderTimerTask != null) {
						awayTeamTotalUnderTimerTask.cancel();
						awayTeamTotalUnderTimerTask = null;
					}
					awayTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.AWAY_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(awayTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					awayTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "awayteamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
	}
	
	/**
	 * Mirrors the away team total for even rotation ids, using the Htl fields, the HOME_TEAMTOTAL
	 * targets and the "hometeamTotal" event.
	 */
	private void updateFromHomeTeamTotalLine(TotalLine totalLine) {
		if (totalLine.point == null) {
			if (currentHtlPoint != null) {
				currentHtlPoint = null;
				currentHtlOverPrice = null;
				currentHtlUnderPrice = null;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homeTeamTotalOverColor = RED_COLOR;
					homeTeamTotalUnderColor = RED_COLOR;
					if (homeTeamTotalOverTimerTask != null) {
						homeTeamTotalOverTimerTask.cancel();
						homeTeamTotalOverTimerTask = null;
					}
					homeTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					if (homeTeamTotalUnderTimerTask != null) {
						homeTeamTotalUnderTimerTask.cancel();
						homeTeamTotalUnderTimerTask = null;
					}
					homeTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeTeamTotalOverColor = BLACK_COLOR;
					homeTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}else {
			// A changed point replaces all three values. The price checks that follow then see the
			// same prices and stay quiet, unless the point was unchanged.
			if ((currentHtlPoint == null) || !totalLine.point.equals(currentHtlPoint)) {
				currentHtlPoint = totalLine.point;
				currentHtlOverPrice = totalLine.overPrice;
				currentHtlUnderPrice = totalLine.underPrice;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homeTeamTotalOverColor = RED_COLOR;
					homeTeamTotalUnderColor = RED_COLOR;
					if (homeTeamTotalOverTimerTask != null) {
						homeTeamTotalOverTimerTask.cancel();
						homeTeamTotalOverTimerTask = null;
					}
					homeTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					if (homeTeamTotalUnderTimerTask != null) {
						homeTeamTotalUnderTimerTask.cancel();
						homeTeamTotalUnderTimerTask = null;
					}
					homeTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeTeamTotalOverColor = BLACK_COLOR;
					homeTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
			// An over-price change with the same point highlights only the over cell, with the
			// same null-aware rules as the away side.
			if (((totalLine.overPrice == null) && (currentHtlOverPrice != null)) ||
				((totalLine.overPrice != null) && (currentHtlOverPrice == null)) ||
				((totalLine.overPrice != null) && !totalLine.overPrice.equals(currentHtlOverPrice))) {
				currentHtlPoint = totalLine.point;
				currentHtlOverPrice = totalLine.overPrice;
				if (userPreferenceManager.getShowChangesInDifferentColor()) {
					homeTeamTotalOverColor = RED_COLOR;
					if (homeTeamTotalOverTimerTask != null) {
						homeTeamTotalOverTimerTask.cancel();
						homeTeamTotalOverTimerTask = null;
					}
					homeTeamTotalOverTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_OVER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalOverTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeTeamTotalOverColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
			// An under-price change affects only the under cell and its reset task.
			if (((totalLine.underPrice == null) && (currentHtlUnderPrice != null)) ||
				((totalLine.underPrice != null) && (currentHtlUnderPrice == null)) ||
				((totalLine.underPrice != null) && !totalLine.underPrice.equals(currentHtlUnderPrice))) {
				currentHtlPoint = totalLine.point;
				currentHtlUnderPrice = totalLine.underPrice;
				if(userPreferenceManager.getShowChangesInDifferentColor()) {
					homeTeamTotalUnderColor = RED_COLOR;
					if (homeTeamTotalUnderTimerTask != null) {
						homeTeamTotalUnderTimerTask.cancel();
						homeTeamTotalUnderTimerTask = null;
					}
					homeTeamTotalUnderTimerTask = new LineColorTimerTask(this, LineColorTimerTask.HOME_TEAMTOTAL_UNDER);
					VelrinixApplication.lineChangeTimer.schedule(homeTeamTotalUnderTimerTask, userPreferenceManager.getColorChangesInterval() * 1000);
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}else {
					homeTeamTotalUnderColor = BLACK_COLOR;
					NotificationEvent event = new NotificationEvent("BNRLineChangeNotification");
					event.sender = this;
					event.data = "hometeamTotal";
					de.greenrobot.event.EventBus.getDefault().post(event);
				}
			}
		}
	}
	
	/**
	 * Returns all twelve cells to color 0 and cancels all twelve pending resets. Values are left
	 * unchanged and no notification is posted, so the caller must refresh the display itself.
	 */
	public void clearUpdate() {
		awayCombinedLineColor = 0;
		if (awayCombinedLineTimerTask != null) {
			awayCombinedLineTimerTask.cancel();
			awayCombinedLineTimerTask = null;
		}
		homeCombinedLineColor = 0;
		if (homeCombinedLineTimerTask != null) {
			homeCombinedLineTimerTask.cancel();
			homeCombinedLineTimerTask = null;
		}
		awayMoneyLineColor = 0;
		if (awayMoneyLineTimerTask != null) {
			awayMoneyLineTimerTask.cancel();
			awayMoneyLineTimerTask = null;
		}
		homeMoneyLineColor = 0;
		if (homeMoneyLineTimerTask != null) {
			homeMoneyLineTimerTask.cancel();
			homeMoneyLineTimerTask = null;
		}
		awayPointSpreadColor = 0;
		if (awayPointSpreadTimerTask != null) {
			awayPointSpreadTimerTask.cancel();
			awayPointSpreadTimerTask = null;
		}
		homePointSpreadColor = 0;
		if (homePointSpreadTimerTask != null) {
			homePointSpreadTimerTask.cancel();
			homePointSpreadTimerTask = null;
		}
		awayTotalLineColor = 0;
		if (awayTotalLineTimerTask != null) {
			awayTotalLineTimerTask.cancel();
			awayTotalLineTimerTask = null;
		}
		homeTotalLineColor = 0;
		if (homeTotalLineTimerTask != null) {
			homeTotalLineTimerTask.cancel();
			homeTotalLineTimerTask = null;
		}
		awayTeamTotalOverColor = 0;
		if (awayTeamTotalOverTimerTask != null) {
			awayTeamTotalOverTimerTask.cancel();
			awayTeamTotalOverTimerTask = null;
		}
		awayTeamTotalUnderColor = 0;
		if (awayTeamTotalUnderTimerTask != null) {
			awayTeamTotalUnderTimerTask.cancel();
			awayTeamTotalUnderTimerTask = null;
		}
		homeTeamTotalOverColor = 0;
		if (homeTeamTotalOverTimerTask != null) {
			homeTeamTotalOverTimerTask.cancel();
			homeTeamTotalOverTimerTask = null;
		}
		homeTeamTotalUnderColor = 0;
		if (homeTeamTotalUnderTimerTask != null) {
			homeTeamTotalUnderTimerTask.cancel();
			homeTeamTotalUnderTimerTask = null;
		}
	}
	
	/**
	 * Clears every market but the team totals by passing blank messages through the normal update
	 * methods, so each shown value is cleared, highlighted and notified like any other change.
	 * Values that are already blank produce no change and no notification.
	 */
	public void updateFromTakeDown(boolean takeDownOpener) {
		// Blank display strings go through the normal comparison, so a side already showing ""
		// produces no change and no event.
		CombinedLine combinedLine = new CombinedLine();
		combinedLine.eventId = eventId;
		combinedLine.sportsbookId = sportsbookId;
		combinedLine.periodTypeId = periodTypeId;
		combinedLine.awayDisplayValue = "";
		combinedLine.homeDisplayValue = "";
		updateFromCombinedLine(combinedLine);
		
		// All prices are null, so only sides that currently show a price are cleared and
		// highlighted.
		MoneyLine moneyLine = new MoneyLine();
		moneyLine.eventId = eventId;
		moneyLine.sportsbookId = sportsbookId;
		moneyLine.periodTypeId = periodTypeId;
		moneyLine.awayPrice = null;
		moneyLine.homePrice = null;
		moneyLine.drawPrice = null;
		updateFromMoneyLine(moneyLine);
		
		// Null points clear both points and both prices on each side that has a point stored.
		PointSpread pointSpread = new PointSpread();
		pointSpread.eventId = eventId;
		pointSpread.sportsbookId = sportsbookId;
		pointSpread.periodTypeId = periodTypeId;
		pointSpread.awayPoint = null;
		pointSpread.awayPrice = null;
		pointSpread.homePoint = null;
		pointSpread.homePrice = null;
		updateFromPointSpread(pointSpread);
		
		// The blank total goes through the game-total path (teamLineFlag is not set here), so both
		// total cells are cleared if a point is stored.
		TotalLine totalLine = new TotalLine();
		totalLine.eventId = eventId;
		totalLine.sportsbookId = sportsbookId;
		totalLine.periodTypeId = periodTypeId;
		totalLine.point = null;
		totalLine.overPrice = null;
		totalLine.underPrice = null;
		updateFromTotalLine(totalLine);
		
		// Opener strings are blanked directly, not through updateFromCombinedLine. The
		// fixed-column event carries this line as its data so the receiver can redraw the opener
		// cells.
		if (takeDownOpener) {
			openerDspAway = "";
			openerDspHome = "";
			// The event itself is used only to decide whether to notify. If no event is stored
			// under this id, the openers are still blanked but nothing is posted.
			Event event = ModelLocator.getInstance().eventMap.get(eventId);
			if (event != null) {
				NotificationEvent n = new NotificationEvent("BNRFixedColumnChangeNotification");
				n.sender = this;
				n.data = this;
				de.greenrobot.event.EventBus.getDefault().post(n);
			}
		}
	}
}
