/*
 * Draws a fixed-width opener column for one event and sportsbook: a dark-gray header strip labeled
 * with the sportsbook abbreviation plus " Op", then one odds row split into an away half on top
 * and a home half below. The owner sets event, sportsbook, lineTypeId and periodTypeId, then
 * invalidates; onDraw reads them and fetches the matching DisplayLine from the ModelLocator
 * singleton. A nonzero per-side color on that line fills its half-row and turns the text white;
 * otherwise the text takes the state-based foreground color. The two static color helpers hold the
 * event-state rules and need no instance.
 */
package com.velrinix.datagrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velrinix.GlobalConst;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.League;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.utils.HattrickUtils;

@SuppressLint("DrawAllocation")
public class FixedOpenerView extends View {
	private Context cxt;
	/**
	 * Created once in the constructor and reused for every header and odds text.
	 */
	private Typeface tf;
	/**
	 * One Paint is shared by all draw steps, and its state carries over between them, so each step
	 * sets the color (and style where it fills) before drawing.
	 */
	private Paint paint;

	/**
	 * Must be non-null before drawing, since onDraw dereferences event, sportsbook and lineTypeId
	 * without checks. GameCell.redrawAll assigns event and periodTypeId and fixes lineTypeId to
	 * "OPENING".
	 */
	public Event event;
	public Sportsbook sportsbook;
	public String lineTypeId;
	public String periodTypeId;

	/**
	 * Sizes are in dp and are converted with HattrickUtils.dpToPixel on each draw; the 13 used for
	 * text size is in sp.
	 */
	private final int headerHeight = 15;
	private final int rowHeight = 18 * 2 - 5;
	/**
	 * rowHeight = 36 - 5 = 31 and halfRowHeight = floor(15.5) - 1 = 14, so under the 15 dp header
	 * the away half spans dp 16 to 29 and the home half dp 30 to 46.
	 */
	private final int halfRowHeight = (int) Math.floor(rowHeight * 0.5) - 1;
	private final int columnWidth = 70;

	public FixedOpenerView(Context context, AttributeSet attr) {
		super(context, attr);

		paint = new Paint();
		cxt = context;
		tf = Typeface.create("Courier New", Typeface.BOLD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The header covers dp 0 to 15 and the odds row dp 15 to 46, so these two calls paint
		// separate areas and their order does not change the result.
		drawHeader(canvas);
		drawOdds(canvas);
	}

	private void drawHeader(Canvas canvas) {
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, HattrickUtils.dpToPixel(cxt, columnWidth), HattrickUtils.dpToPixel(cxt, headerHeight),
				paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(HattrickUtils.spToPixel(cxt, 13));
		paint.setTypeface(tf);

		// The baseline sits at headerHeight - 2 = 13 dp, 2 dp above the strip's bottom edge.
		canvas.drawText(sportsbook.abbreviation + " Op", HattrickUtils.dpToPixel(cxt, 1),
				HattrickUtils.dpToPixel(cxt, headerHeight - 2), paint);
	}

	private void drawOdds(Canvas canvas) {
		// Row index 0 is passed, so only the event state and the highlight flags decide this
		// background.
		int backgroundColor = getBackgroundColor(event, sportsbook, 0);
		// Both side colors are computed up front because the branches below fall back to one or
		// the other.
		int awayForegroundColor = getForegroundColor(event, sportsbook.sportsbookId, periodTypeId, lineTypeId, true);
		int homeForegroundColor = getForegroundColor(event, sportsbook.sportsbookId, periodTypeId, lineTypeId, false);

		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, HattrickUtils.dpToPixel(cxt, headerHeight), HattrickUtils.dpToPixel(cxt, columnWidth),
				HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(HattrickUtils.spToPixel(cxt, 13));
		paint.setTypeface(tf);

		// The lookup uses the cell's periodTypeId, except that a FIRST-HALF event is queried again
		// with GlobalConst.SECOND_HALF and the first result is discarded. eventState must be
		// non-null here, unlike in getBackgroundColor.
		DisplayLine displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, sportsbook.sportsbookId,
				periodTypeId, false);
		if (event.eventState.equals("FIRST-HALF")) {
			displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, sportsbook.sportsbookId, GlobalConst.SECOND_HALF, false);
		}
		// With no line in the model, only the background is painted.
		if (displayLine != null) {
			// Every branch puts the away value's baseline at dp 28 and the home value's at dp 43.
			// Where a side's color field is nonzero, for example after LineColorTimerTask sets it
			// to Color.BLACK, that half is filled with the color, 1 dp in from the row top and the
			// column's right edge, and the text is drawn white.
			if (lineTypeId.equals("COMBINED")) {
				if (displayLine.awayCombinedLineColor != 0) {
					paint.setColor(displayLine.awayCombinedLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayCombine(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.homeCombinedLineColor != 0) {
					paint.setColor(displayLine.homeCombinedLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.homeCombine(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("OPENING")) {
				paint.setColor(awayForegroundColor);
				canvas.drawText(HattrickUtils.awayOpener(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
				paint.setColor(homeForegroundColor);
				canvas.drawText(HattrickUtils.homeOpener(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("MONEYLINE")) {
				if (displayLine.awayMoneyLineColor != 0) {
					paint.setColor(displayLine.awayMoneyLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayMoney(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.homeMoneyLineColor != 0) {
					paint.setColor(displayLine.homeMoneyLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.homeMoney(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("POINTSPREAD")) {
				if (displayLine.awayPointSpreadColor != 0) {
					paint.setColor(displayLine.awayPointSpreadColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayPointSpread(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.homePointSpreadColor != 0) {
					paint.setColor(displayLine.homePointSpreadColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.homePointSpread(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("TOTALLINE")) {
				if (displayLine.awayTotalLineColor != 0) {
					paint.setColor(displayLine.awayTotalLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayTotal(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.homeTotalLineColor != 0) {
					paint.setColor(displayLine.homeTotalLineColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.homeTotal(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("awayteamTotal")) {
				if (displayLine.awayTeamTotalOverColor != 0) {
					paint.setColor(displayLine.awayTeamTotalOverColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayTeamTotalOver(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.awayTeamTotalUnderColor != 0) {
					paint.setColor(displayLine.awayTeamTotalUnderColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.awayTeamTotalUnder(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			} else if (lineTypeId.equals("hometeamTotal")) {
				if (displayLine.homeTeamTotalOverColor != 0) {
					paint.setColor(displayLine.homeTeamTotalOverColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(awayForegroundColor);
				}
				canvas.drawText(HattrickUtils.homeTeamTotalOver(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);

				if (displayLine.homeTeamTotalUnderColor != 0) {
					paint.setColor(displayLine.homeTeamTotalUnderColor);
					paint.setStyle(Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1),
							HattrickUtils.dpToPixel(cxt, columnWidth - 1),
							HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(homeForegroundColor);
				}
				canvas.drawText(HattrickUtils.homeTeamTotalUnder(displayLine), HattrickUtils.dpToPixel(cxt, 1),
						HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight - 3), paint);
			}
		}
	}

	/**
	 * Returns white by default and for a null event or state. PENDING and CIRCLED give
	 * COLOR_GAME_START_RED only when isGameGoesHalfRed is set. The listed active or finished
	 * states give it unless isGameDelayFullRed is set. FIRST-HALF always returns early:
	 * COLOR_GAME_START_RED once its countdown has ended, green before that.
	 */
	public static int getBackgroundColor(Event event, Sportsbook sportsbook, int rowIndex) {
		int backgroundColor = Color.WHITE;
		if (event != null && event.eventState != null) {
			if (event.eventState.equals("PENDING") || event.eventState.equals("CIRCLED")) {
				if (event.isGameGoesHalfRed) {
					return GlobalConst.COLOR_GAME_START_RED;
				}
			} else if (event.eventState.equals("IN-PROGRESS") || event.eventState.equals("POSTPONE")
					|| event.eventState.equals("CANCELLED") || event.eventState.equals("RAIN-DELAY")
					|| event.eventState.equals("DELAY") || event.eventState.equals("SUSPEND")
					|| event.eventState.equals("FINAL")) {
				if (!event.isGameDelayFullRed) {
					return GlobalConst.COLOR_GAME_START_RED;
				}
			} else if (event.eventState.equals("FIRST-HALF")) {
				if (event.isHalftimeEndByCountDown) {
					return GlobalConst.COLOR_GAME_START_RED;
				} else {
					return Color.GREEN;
				}
			}

			// Reached by every case that did not return early, unlisted states included. Example:
			// FINAL with isGameDelayFullRed true and event.isHighlight true skips the red branch
			// and ends here as highlight yellow.
			if (event.isHighlight || (sportsbook != null && sportsbook.isHighlight)) {
				backgroundColor = GlobalConst.COLOR_HIGHLIGHT_YELLOW;
			} else if (rowIndex % 2 == 1) {
			}
		}

		return backgroundColor;
	}

	/**
	 * Picks the text color for one side. aEvent and its eventState must not be null. White for
	 * the listed active or finished states when isGameDelayFullRed is false, matching the red
	 * background getBackgroundColor gives them, and for FIRST-HALF once its countdown has ended.
	 */
	public static int getForegroundColor(Event aEvent, String sportsbookId, String periodTypeId, String lineTypeId,
			boolean isAwayTeam) {
		int foregroundColor = Color.WHITE;

		// Only states other than PENDING and CIRCLED, with isGameDelayFullRed false, enter this
		// branch. An unlisted state such as FIRST-HALF misses the inner return and falls to the
		// checks at the end.
		if (!aEvent.eventState.equals("PENDING") && !aEvent.eventState.equals("CIRCLED")
				&& !aEvent.isGameDelayFullRed) {
			if (aEvent.eventState.equals("IN-PROGRESS") || aEvent.eventState.equals("POSTPONE")
					|| aEvent.eventState.equals("CANCELLED") || aEvent.eventState.equals("RAIN-DELAY")
					|| aEvent.eventState.equals("DELAY") || aEvent.eventState.equals("SUSPEND")
					|| aEvent.eventState.equals("FINAL")) {
				return foregroundColor;
			}
		} else {
			// Reached for PENDING, CIRCLED, or any state with isGameDelayFullRed true. Baseball or
			// hockey COMBINED and MONEYLINE cells whose awayRotationId is below 10000 or above
			// 15000 take their color from getMoneyLineTakeBackColor for the requested period. A
			// missing league or line falls through. Example: a FINAL soccer game with
			// isGameDelayFullRed true passes here and ends black.
			ModelLocator subModel = ModelLocator.getInstance();
			League subLeague = subModel.leagueMap.get(aEvent.leagueId);
			if (subLeague != null && (subLeague.sportId.equals(GlobalConst.BASEBALL) || subLeague.sportId.equals(GlobalConst.HOCKEY))
					&& (lineTypeId.equals("COMBINED") || lineTypeId.equals("MONEYLINE"))
					&& (aEvent.awayRotationId < 10000 || aEvent.awayRotationId > 15000)) {

				DisplayLine subDisplayLine = subModel.getDisplayLine(aEvent.eventId, sportsbookId, periodTypeId,
						false);
				if (subDisplayLine != null) {
					return HattrickUtils.getMoneyLineTakeBackColor(subDisplayLine, isAwayTeam);
				}
			}
		}

		// FIRST-HALF stays white only after its countdown ends; every other state reaching this
		// point turns black.
		if (aEvent.eventState.equals("FIRST-HALF")) {
			if (!aEvent.isHalftimeEndByCountDown) {
				foregroundColor = Color.BLACK;
			}
		} else {
			foregroundColor = Color.BLACK;
		}

		return foregroundColor;
	}
}
