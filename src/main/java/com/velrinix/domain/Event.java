/*
 * Holds one scheduled game's live state and turns feed updates into change flags and EventBus
 * notifications. Each process method applies one kind of update (state, score, team, time,
 * information) and then posts a NotificationEvent whose type tells listeners what changed; the
 * is*Changed and *ChangeFlag fields stay set until clearUpdate resets them. Entering FIRST-HALF
 * starts a once-a-second halftime countdown on a shared application Timer, which the next real
 * state change through processEventStateChange cancels. checkGameStartByTime moves pending or
 * circled games to in progress and toggles red highlight flags from user preferences. Preferences,
 * the model and the date formatter are statics shared by all events.
 */
package com.velrinix.domain;

import com.velrinix.VelrinixApplication;
import com.velrinix.domain.message.EventInformation;
import com.velrinix.domain.message.InternalMessage;
import com.velrinix.domain.message.MatchupScore;
import com.velrinix.domain.message.TeamChange;
import com.velrinix.domain.message.TimeChange;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimerTask;

public class Event implements Serializable {
	/**
	 * Shared by all events and fetched once when the class loads.
	 */
	private static UserPreferenceManager userPreferenceManager = UserPreferenceManager
			.getInstance(null);
	private static ModelLocator model = ModelLocator.getInstance();
	/**
	 * Formats openTime as eight digits, year then month then day, for the message body built on a
	 * state change.
	 */
	private static SimpleDateFormat urlDateFormater = new SimpleDateFormat(
			"yyyyMMdd");
	// common fields
	public String groupingId;
	public String leagueId;
	public String eventId;
	public Integer awayRotationId;
	public Integer homeRotationId;
	public String eventState;
	public Date openTime;
	public Date scheduleOpenTime;

	public String tvStationAbbreviation;

	/**
	 * Read through getters that hide or replace it once the event is FINAL.
	 */
	private String awayDescription;
	private String homeDescription;

	public String awayScore;
	public String homeScore;
	public String awayTeamName;
	public String awayTeamAbbreviation;
	public String homeTeamName;
	public String homeTeamAbbreviation;

	// Information
	public boolean informationFlag = false;
	/**
	 * Each *Flag records that information of that kind exists and nothing here clears it; the
	 * matching *ChangeFlag marks it new until clearUpdate.
	 */
	public boolean informationChangeFlag = false;
	public boolean lineupFlag = false;
	public boolean lineupChangeFlag = false;
	public boolean matchupFlag = false;
	public boolean matchupChangeFlag = false;
	public boolean weatherFlag = false;
	public boolean weatherChangeFlag = false;
	public boolean urgentFlag = false;
	public boolean urgentChangeFlag = false;
	public boolean umpireFlag = false;
	public boolean umpireChangeFlag = false;

	public boolean isHighlight = false;
	public boolean isFavorite = false;
	/**
	 * Both red flags are set and cleared only by checkGameStartByTime, from the user's
	 * before-start and after-start preferences.
	 */
	public boolean isGameGoesHalfRed = false;
	public boolean isGameDelayFullRed = false;
	/**
	 * Per-field change markers set by the process methods and all cleared together by clearUpdate.
	 */
	public boolean isAwayScoreChanged = false;
	public boolean isHomeScoreChanged = false;
	public boolean isAwayDescriptionChanged = false;
	public boolean isHomeDescriptionChanged = false;
	public boolean isDateChanged = false;
	public boolean isTimeChanged = false;
	public boolean isAwayTeamChanged = false;
	public boolean isHomeTeamChanged = false;
	/**
	 * Set by processTeamChange: true only when a team name was already present, so the first name
	 * sets false. clearUpdate does not reset these.
	 */
	public boolean awayTeamChangeFlag;
	public boolean homeTeamChangeFlag;

	// for halftime countdown
	public Date halfTimeStartTime;
	/**
	 * Shown as m:ss while time remains and +m:ss after it runs out.
	 */
	public String countDownTime;
	/**
	 * Remaining halftime seconds, decremented once per tick and negative once time has run out.
	 */
	public int countDownSeconds;
	private TimerTask halftimeCountDownTimerTask;
	/**
	 * Set on the first tick below zero; processMatchupScore then moves a FIRST-HALF event to
	 * IN-PROGRESS.
	 */
	public boolean isHalftimeEndByCountDown = false;

	public Event() {
		super();

	}

	public String getAwayDescription() {
		// A null eventState throws here. A FINAL event shows no away description.
		if (this.eventState.equals(FINAL))
			return "";
		else
			return awayDescription;
	}

	public void setAwayDescription(String awayDescription) {
		this.awayDescription = awayDescription;
	}

	public String getHomeDescription() {
		// When FINAL, the home side shows the word FINAL, except for DRAW/TOTAL and OVER/UNDER
		// rows, which show nothing. && binds tighter than ||, so either pair alone matches.
		if (this.eventState.equals(FINAL)) {
			if (this.awayTeamName.equals("DRAW")
					&& this.homeTeamName.equals("TOTAL")
					|| this.awayTeamName.equals("OVER")
					&& this.homeTeamName.equals("UNDER"))
				return "";
			return Event.FINAL;
		} else
			return homeDescription;
	}

	public void setHomeDescription(String homeDescription) {
		this.homeDescription = homeDescription;
	}

	public static final String PENDING = "PENDING";
	public static final String POSTPONE = "POSTPONE";
	public static final String CANCELLED = "CANCELLED";
	public static final String DELAY = "DELAY";
	public static final String SUSPEND = "SUSPEND";
	public static final String RAIN_DELAY = "RAIN-DELAY";
	public static final String FINAL = "FINAL";
	public static final String IN_PROGRESS = "IN-PROGRESS";
	public static final String FIRST_HALF = "FIRST-HALF";
	public static final String SECOND_HALF = "SECOND-HALF";
	public static final String CIRCLED = "CIRCLED";

	public void processEventStateChange(String newEventState) {
		// Repeating the current state does nothing and posts nothing; a null newEventState throws.
		if (newEventState.equals(eventState))
			return;
		eventState = newEventState;
		// A real state change stops any running countdown and clears its ended flag, so entering
		// FIRST-HALF again restarts from a fresh count.
		if (halftimeCountDownTimerTask != null) {
			halftimeCountDownTimerTask.cancel();
			halftimeCountDownTimerTask = null;
			isHalftimeEndByCountDown = false;
		}
		if (eventState.equals(FINAL)) {
			// DRAW and OVER rows get no FINAL message; other rows post an internal message whose
			// body is a score-summary URL built from the away rotation id and the open date.
			if (!awayTeamName.equals("DRAW") && !awayTeamName.equals("OVER")) {
				String rotationId = String.valueOf(this.awayRotationId);
				String schedDate = urlDateFormater.format(this.openTime);
				InternalMessage domainMessage = new InternalMessage();
				domainMessage.messageType = "FINAL";
				domainMessage.messageBody = "http://feeds.scores.example/ScoresWebApplication/Scores?type=SUM&gameNum="
						+ rotationId + "&schedDate=" + schedDate + "&header=false&subscr=1";
				NotificationEvent e = new NotificationEvent(
						"BNRInternalMessageNotification");
				e.data = domainMessage;
				e.sender = this;
				EventBus.getDefault().post(e);
			}
		} else if (eventState.equals(FIRST_HALF)) {
			// Same message form as FINAL, then the halftime countdown starts.
			String rotationId = String.valueOf(this.awayRotationId);
			String schedDate = urlDateFormater.format(this.openTime);
			InternalMessage domainMessage = new InternalMessage();
			domainMessage.messageType = "FIRST-HALF";
			domainMessage.messageBody = "http://feeds.scores.example/ScoresWebApplication/Scores?type=SUM&gameNum="
					+ rotationId + "&schedDate=" + schedDate + "&header=false&subscr=1";
			NotificationEvent e = new NotificationEvent(
					"BNRInternalMessageNotification");
			e.data = domainMessage;
			e.sender = this;
			EventBus.getDefault().post(e);
			startHalftimeCountdown();
		}
		// Every real change, whatever the new state, ends with a state-change notification
		// carrying this event.
		NotificationEvent e = new NotificationEvent(
				"BNREventStateChangeNotification");
		e.data = this;
		e.sender = this;
		EventBus.getDefault().post(e);
	}

	public void processMatchupScore(MatchupScore mScore) {
		// these leagues show the display text as the score
		if (this.leagueId.equals("10")
				|| this.leagueId.equals("11")
				|| this.leagueId.equals("12")
				|| this.leagueId.equals("14")) {
			// A value counts as changed when the stored one is null or differs. In this branch
			// only the scores change; descriptions are left as they are.
			if (awayScore == null || !awayScore.equals(mScore.awayDisplay)) {
				awayScore = mScore.awayDisplay;
				isAwayScoreChanged = true;
			}
			if (homeScore == null || !homeScore.equals(mScore.homeDisplay)) {
				homeScore = mScore.homeDisplay;
				isHomeScoreChanged = true;
			}
		} else {
			if (awayScore == null || !awayScore.equals(mScore.awayScore)) {
				awayScore = mScore.awayScore;
				isAwayScoreChanged = true;
			}
			if (homeScore == null || !homeScore.equals(mScore.homeScore)) {
				homeScore = mScore.homeScore;
				isHomeScoreChanged = true;
			}
			if (awayDescription == null
					|| !awayDescription.equals(mScore.awayDisplay)) {
				awayDescription = mScore.awayDisplay;
				isAwayDescriptionChanged = true;
			}
			if (homeDescription == null
					|| !homeDescription.equals(mScore.homeDisplay)) {
				homeDescription = mScore.homeDisplay;
				isHomeDescriptionChanged = true;
			}
			// A final score marks both descriptions changed even when their text did not change.
			if (mScore.finalFlag) {
				isAwayDescriptionChanged = true;
				isHomeDescriptionChanged = true;
			}
		}
		// need to change state first
		if (eventState.equals(Event.FIRST_HALF) && isHalftimeEndByCountDown) {
			// Once the countdown has ended, the next score update sets IN-PROGRESS directly, not
			// through processEventStateChange, so no timer is cancelled here; it posts a
			// state-change notification instead of a fixed-column one.
			eventState = Event.IN_PROGRESS;
			NotificationEvent e = new NotificationEvent(
					"BNREventStateChangeNotification");
			e.data = this;
			e.sender = this;
			EventBus.getDefault().post(e);
		} else {
			NotificationEvent e = new NotificationEvent(
					"BNRFixedColumnChangeNotification");
			e.data = this;
			e.sender = this;
			EventBus.getDefault().post(e);
		}

	}

	public void processTeamChange(TeamChange teamChange) {
		// Odd rotation ids update the away side and even ones the home side, e.g. 101 changes the
		// away team and 102 the home team.
		if (teamChange.rotationId % 2 == 1) {
			if (awayTeamName != null && awayTeamName.length() != 0) {
				awayTeamChangeFlag = true;
			} else {
				awayTeamChangeFlag = false;
			}
			awayTeamName = teamChange.teamName;
			awayTeamAbbreviation = teamChange.abbreviation;
			isAwayTeamChanged = true;
		} else {
			if (homeTeamName != null && homeTeamName.length() != 0) {
				homeTeamChangeFlag = true;
			} else {
				homeTeamChangeFlag = false;
			}
			homeTeamName = teamChange.teamName;
			homeTeamAbbreviation = teamChange.abbreviation;
			isHomeTeamChanged = true;
		}
		NotificationEvent e = new NotificationEvent(
				"BNRFixedColumnChangeNotification");
		e.data = this;
		e.sender = this;
		EventBus.getDefault().post(e);
	}

	public void processTimeChange(TimeChange timeChaneg) {
		// Replaces openTime, which checkGameStartByTime and the message date read afterward.
		openTime = timeChaneg.openTime;
		NotificationEvent e = new NotificationEvent(
				"BNRFixedColumnChangeNotification");
		e.data = this;
		e.sender = this;
		EventBus.getDefault().post(e);
	}

	public void processEventInformation(EventInformation eInformation) {
		// Updates with flag false are ignored; an unknown type sets no flag but still posts a
		// notification.
		if (eInformation.flag) {
			if (eInformation.eventInformationType
					.equals("INFO")) {
				informationFlag = true;
				informationChangeFlag = true;
			} else if (eInformation.eventInformationType
					.equals("LINE_UP")) {
				lineupFlag = true;
				lineupChangeFlag = true;
			} else if (eInformation.eventInformationType
					.equals("URGENT")) {
				urgentFlag = true;
				urgentChangeFlag = true;
			} else if (eInformation.eventInformationType
					.equals("MATCH_UP")) {
				matchupFlag = true;
				matchupChangeFlag = true;
			} else if (eInformation.eventInformationType
					.equals("WEATHER")) {
				weatherFlag = true;
				weatherChangeFlag = true;
			} else if (eInformation.eventInformationType
					.equals("UMPIRE")) {
				umpireFlag = true;
				umpireChangeFlag = true;
			}
			NotificationEvent e = new NotificationEvent(
					"BNRFixedColumnChangeNotification");
			e.data = this;
			e.sender = this;
			EventBus.getDefault().post(e);
		}
	}

	public void clearInfoFlag(String infoFlag) {

	}

	public int countOfGameInfoFlags() {
		return 0;
	}

	public String flagNameByIndex(int index) {
		return "";
	}

	public void startHalftimeCountdown() {
		// The league must be in the model's leagueMap with a non-null halfTimeLength, or this
		// throws. E.g. a 15-minute halftime gives 900 s; if it started 120 s ago, 780 remain.
		League league = ModelLocator.getInstance().leagueMap.get(this.leagueId);
		this.countDownSeconds = league.halfTimeLength * 60;
		if (this.halfTimeStartTime != null) {
			Date now = new Date();
			long duration = (now.getTime() - this.halfTimeStartTime.getTime()) / 1000;
			countDownSeconds = (int) (countDownSeconds - duration);
		}
		// Formats the start value at once. With 780 s this shows 13:00 and leaves 779, so the
		// timer's first tick shows 12:59.
		processCountDownTime();
		// Drops any earlier task so only one countdown ticks for this event.
		if (halftimeCountDownTimerTask != null) {
			halftimeCountDownTimerTask.cancel();
			halftimeCountDownTimerTask = null;
		}
		halftimeCountDownTimerTask = new TimerTask() {
			@Override
			public void run() {
				processCountDownTime();

			}
		};
		// First run has no delay, then every 1000 ms on the Timer's own thread, so the
		// notifications from processCountDownTime are posted from that thread.
		VelrinixApplication.halftimeCountDownTimer.schedule(
				halftimeCountDownTimerTask, 0, 1000);
	}

	private void processCountDownTime() {
		// Every tick marks the away description changed before the fixed-column notification
		// below.
		isAwayDescriptionChanged = true;
		if (countDownSeconds >= 0) {
			// E.g. 125 s gives 2:05; the zero pad keeps two digits for seconds.
			Integer minutes = countDownSeconds / 60;
			int seconds = countDownSeconds % 60;
			countDownTime = minutes.toString()
					+ ":"
					+ ((seconds < 10) ? ("0" + seconds) : ("" + seconds));
		} else {
			// Only the first tick below zero posts the halftime-end notice; the flag stops later
			// ticks from repeating it.
			if (countDownSeconds < 0 && isHalftimeEndByCountDown == false) {
				isHalftimeEndByCountDown = true;
				NotificationEvent e = new NotificationEvent(
						"BNRHalftimeEndByCountDownNotification");
				e.sender = this;
				EventBus.getDefault().post(e);
			}
			// E.g. -75 s shows +1:15.
			int positiveSeconds = Math.abs(countDownSeconds);
			Integer minutes = positiveSeconds / 60;
			int seconds = positiveSeconds % 60;
			countDownTime = "+"
					+ minutes.toString()
					+ ":"
					+ ((seconds < 10) ? ("0" + seconds) : ("" + seconds));
		}
		// Decremented after formatting, so the string shows the value from before this tick.
		countDownSeconds--;
		// Like the halftime end notice above, this one carries no data.
		NotificationEvent e = new NotificationEvent(
				"BNRFixedColumnChangeNotification");
		e.sender = this;
		EventBus.getDefault().post(e);
	}

	public void checkGameStartByTime(Date now) {
		boolean needStateChange = false;
		// Milliseconds until the open time: positive while it is ahead, negative once it has
		// passed.
		long timeInterval = this.openTime.getTime() - now.getTime();
		if (timeInterval < 0) {
			// Moves the state without processEventStateChange, so no messages are posted and no
			// countdown starts.
			if (this.eventState.equals(PENDING)
					|| this.eventState.equals(CIRCLED)) {
				this.eventState = IN_PROGRESS;
				needStateChange = true;
			}
			if (userPreferenceManager.getDelayGameGoingFullRed()) {
				// E.g. with 10 minutes set, a game 5 minutes past start is full red (300000 <
				// 600000); at 12 minutes the flag is cleared.
				int minutes = userPreferenceManager.getMinutesAfterStartTime();
				// if -timeInterval is smaller than minutes setting
				if (-1 * timeInterval < minutes * 60 * 1000) {
					if (this.isGameDelayFullRed == false) {
						this.isGameDelayFullRed = true;
						needStateChange = true;
					}
				} else {
					if (this.isGameDelayFullRed == true) {
						this.isGameDelayFullRed = false;
						needStateChange = true;
					}
				}
			} else {
				if (this.isGameDelayFullRed == true) {
					this.isGameDelayFullRed = false;
					needStateChange = true;
				}
			}
		} else {
			if (this.eventState.equals(PENDING)
					|| this.eventState.equals(CIRCLED)) {
				if (userPreferenceManager.getGameGoesHalfRed()) {
					long minutes = userPreferenceManager
							.getMinutesBeforeStartTime();
					// if timeInterval is smaller than minutes setting
					if (timeInterval < minutes * 60 * 1000) {
						if (this.isGameGoesHalfRed == false) {
							this.isGameGoesHalfRed = true;
							needStateChange = true;
						}
					} else {
						if (this.isGameGoesHalfRed == true) {
							this.isGameGoesHalfRed = false;
							needStateChange = true;
						}
					}
				} else {
					if (this.isGameGoesHalfRed == true) {
						this.isGameGoesHalfRed = false;
						needStateChange = true;
					}
				}
			} else {
				// Before the start, any state other than PENDING or CIRCLED clears half red.
				if (this.isGameGoesHalfRed == true) {
					this.isGameGoesHalfRed = false;
					needStateChange = true;
				}
			}
		}
		// One notification covers all flag or state changes from this call; none is posted when
		// nothing changed.
		if (needStateChange == true) {
			NotificationEvent e = new NotificationEvent(
					"BNREventStateChangeNotification");
			e.sender = this;
			e.data = this;
			EventBus.getDefault().post(e);
		}
	}

	public void checkFavorite() {
		// Only sets isFavorite; an event missing from the saved set keeps its current value.
		Set<String> favoriteIdSet = userPreferenceManager.getFavoriteEventIds();
		if (favoriteIdSet.contains(eventId)) {
			this.isFavorite = true;
		}
	}

	public void setIsFavotite(boolean isFavorite) {
		this.isFavorite = isFavorite;
		// The flag is set before the model saves favorites, and the notification follows the save.
		ModelLocator.getInstance().saveFavoriteGames();
		NotificationEvent e = new NotificationEvent(
				"BNRFixedColumnChangeNotification");
		e.data = this;
		e.sender = this;
		EventBus.getDefault().post(e);
	}

	/**
	 * Resets only the per-update markers; the presence flags, the red flags and the team change
	 * flags keep their values.
	 */
	public void clearUpdate() {
		this.informationChangeFlag = false;
		this.lineupChangeFlag = false;
		this.urgentChangeFlag = false;
		this.matchupChangeFlag = false;
		this.weatherChangeFlag = false;
		this.umpireChangeFlag = false;
		this.isAwayScoreChanged = false;
		this.isHomeScoreChanged = false;
		this.isAwayDescriptionChanged = false;
		this.isHomeDescriptionChanged = false;
		this.isDateChanged = false;
		this.isTimeChanged = false;
		this.isAwayTeamChanged = false;
		this.isHomeTeamChanged = false;
	}

}
