/*
 * Paints one sportsbook cell: a dark 15 dp header with the sportsbook abbreviation, then a 31 dp
 * row whose background follows the event state, with an away value in the upper half and a home
 * value in the lower half. onDraw takes the values from a DisplayLine it gets from ModelLocator
 * and picks a pair of formatters by lineTypeId. event, sportsbook, periodTypeId and lineTypeId
 * must be set before the first draw. The two public static colour helpers take all their inputs as
 * arguments, so they can be used without a view.
 */
package com.velrinix.datagrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class OddsView extends View {
	private Paint paint;			
	private Context cxt;

	public Event event;
	public Sportsbook sportsbook;
	public String periodTypeId;
	public String lineTypeId;
	private Typeface tf;

	private final int headerHeight;
	private final int rowHeight;
	private final int halfRowHeight;
	private final int columnWidth;

	public OddsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in dp and converted at each draw. 15 + 31 = 46 matches the 46 dp cell height
		// and 70 matches the column width in OddsScrollView.
		headerHeight = 15;
		rowHeight = 31;
		halfRowHeight = 14;
		columnWidth = 70;
		paint = new Paint();
		cxt = context;
		tf = Typeface.create("Courier New", Typeface.BOLD);
	}

	/**
	 * The header is drawn first and the odds over the row below it; both read sportsbook, so a
	 * cell drawn before it is configured would fail on the null field.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawHeader(canvas);
		drawOdds(canvas);
	}
	
	private void drawHeader(Canvas canvas) {
		// draw header background
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.FILL);
		// The header band covers 0 to 15 dp of the cell's height.
		canvas.drawRect(0, 0, HattrickUtils.dpToPixel(cxt, columnWidth), HattrickUtils.dpToPixel(cxt, headerHeight), paint);

		// draw header text
		paint.setColor(Color.WHITE);
		paint.setTextSize(HattrickUtils.spToPixel(cxt, 13));
		paint.setTypeface(tf);
		canvas.drawText(sportsbook.abbreviation, HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight - 2), paint);
	}

	private void drawOdds(Canvas canvas) {
		// draw row background
		int bgColor = getBackgroundColor(event, sportsbook, 0);
		int awayColor = getForegroundColor(event, sportsbook.sportsbookId, periodTypeId, lineTypeId, true);
		int homeColor = getForegroundColor(event, sportsbook.sportsbookId, periodTypeId, lineTypeId, false);
		
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		// The row band runs from 15 dp down to 46 dp across the full column.
		canvas.drawRect(0, HattrickUtils.dpToPixel(cxt, headerHeight), HattrickUtils.dpToPixel(cxt, columnWidth), HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(HattrickUtils.spToPixel(cxt, 13));
		paint.setTypeface(tf);

		// The default lookup uses this cell's own sportsbook and period.
		DisplayLine displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, sportsbook.sportsbookId, periodTypeId,false);
		
		// sportsbook 11002 shows the opening line of sportsbook 2
		if(sportsbook.sportsbookId.equals("11002")) 
		{
			// This assigns the field itself, so later draws of this cell also use OPENING until
			// the owner sets lineTypeId again, as OddsScrollView does when it reuses a cell.
			lineTypeId="OPENING";
			displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, "2", periodTypeId,false);
		}
		
		// sportsbook 11489 shows the opening line of sportsbook 489
		if(sportsbook.sportsbookId.equals("11489")) 
		{
			lineTypeId="OPENING";
			displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, "489", periodTypeId,false);
		}
		
		// During FIRST-HALF this replaces any earlier lookup, including the opening-line
		// substitution, with this sportsbook's GlobalConst.SECOND_HALF line.
		if (event.eventState.equals("FIRST-HALF"))
			displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, sportsbook.sportsbookId, GlobalConst.SECOND_HALF,false);

		
		
		// With no line found, only the header and row background appear.
		if (displayLine != null) {
			if (lineTypeId.equals("COMBINED")) {
				// draw away combined line
				if (displayLine.awayCombinedLineColor != 0) {
					paint.setColor(displayLine.awayCombinedLineColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
										HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
					paint.setColor(Color.WHITE);										
				} else {
					paint.setColor(awayColor);
				}
				
				// Away text baseline is 15 + 14 - 1 = 28 dp and home text baseline is 15 + 14 + 14
				// = 43 dp, which keeps each value inside its half.
				canvas.drawText(HattrickUtils.awayCombine(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
				
				// draw home combined line
				if (displayLine.homeCombinedLineColor != 0) {
					paint.setColor(displayLine.homeCombinedLineColor);
					paint.setStyle(Paint.Style.FILL);
					// The home fill runs from 30 dp to the bottom of the row at 46 dp.
					canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
										HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
					paint.setColor(Color.WHITE);										
				} else {
					paint.setColor(homeColor);
				}		
				
				canvas.drawText(HattrickUtils.homeCombine(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
			} else {
				// draw opening line
				if (lineTypeId.equals("OPENING")) {
					paint.setColor(awayColor);
					canvas.drawText(HattrickUtils.awayOpener(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
					
					paint.setColor(homeColor);
					canvas.drawText(HattrickUtils.homeOpener(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);
				} else {
					// draw moneyline
					if (lineTypeId.equals("MONEYLINE")) {
						// draw away moneyline
						if (displayLine.awayMoneyLineColor != 0) {
							paint.setColor(displayLine.awayMoneyLineColor);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
												HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
							paint.setColor(Color.WHITE);										
						} else {
							paint.setColor(awayColor);
						}
						
						canvas.drawText(HattrickUtils.awayMoney(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
						
						// draw home moneyline
						if (displayLine.homeMoneyLineColor != 0) {
							paint.setColor(displayLine.homeMoneyLineColor);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
												HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
							paint.setColor(Color.WHITE);										
						} else {
							paint.setColor(homeColor);
						}		
						
						canvas.drawText(HattrickUtils.homeMoney(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
					} else {					
						// draw pointspread
						if (lineTypeId.equals("POINTSPREAD")) {		
							// draw away spread
							if (displayLine.awayPointSpreadColor != 0) {
								paint.setColor(displayLine.awayPointSpreadColor);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
													HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
								paint.setColor(Color.WHITE);										
							} else {
								paint.setColor(awayColor);
							}
							
							canvas.drawText(HattrickUtils.awayPointSpread(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
							
							// draw home spread
							if (displayLine.homePointSpreadColor != 0) {
								paint.setColor(displayLine.homePointSpreadColor);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
													HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
								paint.setColor(Color.WHITE);										
							} else {
								paint.setColor(homeColor);
							}		
							
							canvas.drawText(HattrickUtils.homePointSpread(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
						} else {
							// draw totalline
							if (lineTypeId.equals("TOTALLINE")) {
								// draw away total
								if (displayLine.awayTotalLineColor != 0) {
									paint.setColor(displayLine.awayTotalLineColor);
									paint.setStyle(Paint.Style.FILL);
									canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
														HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
									paint.setColor(Color.WHITE);										
								} else {
									paint.setColor(awayColor);
								}
								
								canvas.drawText(HattrickUtils.awayTotal(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
								
								// draw home total
								if (displayLine.homeTotalLineColor != 0) {
									paint.setColor(displayLine.homeTotalLineColor);
									paint.setStyle(Paint.Style.FILL);
									canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
														HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
									paint.setColor(Color.WHITE);										
								} else {
									paint.setColor(homeColor);
								}		
								
								canvas.drawText(HattrickUtils.homeTotal(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
							} else {
								// draw team total
								if (lineTypeId.equals("awayteamTotal")) {
									// draw away team total over
									if (displayLine.awayTeamTotalOverColor != 0) {
										paint.setColor(displayLine.awayTeamTotalOverColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
															HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
										paint.setColor(Color.WHITE);										
									} else {
										paint.setColor(awayColor);
									}
									
									canvas.drawText(HattrickUtils.awayTeamTotalOver(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
									
									// draw away team total under
									if (displayLine.awayTeamTotalUnderColor != 0) {
										paint.setColor(displayLine.awayTeamTotalUnderColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
															HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
										paint.setColor(Color.WHITE);										
									} else {
										// The fallback colours follow position: the lower line
										// takes homeColor even though it shows an away-team value.
										paint.setColor(homeColor);
									}		
									
									canvas.drawText(HattrickUtils.awayTeamTotalUnder(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
								} else if (lineTypeId.equals("hometeamTotal")) {
									// draw home team total over
									if (displayLine.homeTeamTotalOverColor != 0) {
										paint.setColor(displayLine.homeTeamTotalOverColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
															HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight), paint);
										paint.setColor(Color.WHITE);										
									} else {
										paint.setColor(awayColor);
									}
									
									canvas.drawText(HattrickUtils.homeTeamTotalOver(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight - 1), paint);
									
									// draw home team total under
									if (displayLine.homeTeamTotalUnderColor != 0) {
										paint.setColor(displayLine.homeTeamTotalUnderColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(1, HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + 1), HattrickUtils.dpToPixel(cxt, columnWidth - 1), 
															HattrickUtils.dpToPixel(cxt, headerHeight + rowHeight), paint);
										paint.setColor(Color.WHITE);										
									} else {
										paint.setColor(homeColor);
									}	
									
									canvas.drawText(HattrickUtils.homeTeamTotalUnder(displayLine), HattrickUtils.dpToPixel(cxt, 1), HattrickUtils.dpToPixel(cxt, headerHeight + halfRowHeight + halfRowHeight), paint);					
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns white for a null event or state. A return inside a state branch ends the method;
	 * otherwise control falls through to the highlight check. Example: PENDING without
	 * isGameGoesHalfRed reaches that check and gets yellow if the event or sportsbook is
	 * highlighted.
	 */
	public static int getBackgroundColor(Event aEvent, Sportsbook sportsbook, int row) {
		int bgColor = Color.WHITE;

		if (aEvent == null || aEvent.eventState == null)
			return bgColor;
		
		if (aEvent.eventState.equals("PENDING") || aEvent.eventState.equals("CIRCLED")) {
			if (aEvent.isGameGoesHalfRed)
				return GlobalConst.COLOR_GAME_START_RED;
		} else if (aEvent.eventState.equals("IN-PROGRESS") || aEvent.eventState.equals("POSTPONE") || aEvent.eventState.equals("CANCELLED") ||
				   aEvent.eventState.equals("RAIN-DELAY") || aEvent.eventState.equals("DELAY") || aEvent.eventState.equals("SUSPEND") || aEvent.eventState.equals("FINAL")) {
			// Started or finished states return red unless isGameDelayFullRed is set, in which
			// case control falls through to the highlight check.
			if (!aEvent.isGameDelayFullRed)
				return GlobalConst.COLOR_GAME_START_RED;
		} else if (aEvent.eventState.equals("FIRST-HALF")) {
			// FIRST-HALF always returns here, so highlighting never applies in that state.
			if (aEvent.isHalftimeEndByCountDown)
				return GlobalConst.COLOR_GAME_START_RED;
			else
				return Color.GREEN;
		}

		// A null sportsbook is allowed and counts as not highlighted.
		if (aEvent.isHighlight || (sportsbook != null && sportsbook.isHighlight)) {
			bgColor = GlobalConst.COLOR_HIGHLIGHT_YELLOW;
		} else if (row % 2 == 1) {
			// odd rows keep the default background
		}
		
		return bgColor;
	}

	/**
	 * Unlike getBackgroundColor, there is no null check; aEvent and its eventState must be
	 * non-null.
	 */
	public static int getForegroundColor(Event aEvent, String sportsbookId, String periodTypeId, String lineTypeId, boolean isAway) {
		int fgColor = Color.WHITE;

		// isGameDelayFullRed sends any state into this branch. If no colour is returned here,
		// control reaches the end and gets black unless the state is FIRST-HALF.
		if (aEvent.eventState.equals("PENDING") || aEvent.eventState.equals("CIRCLED") || aEvent.isGameDelayFullRed) {
			ModelLocator ml = ModelLocator.getInstance();
			
			// MISS OR TAKE BACK
			League lg = ml.leagueMap.get(aEvent.leagueId);
			if (lg != null) {
				if (lg.sportId.equals(GlobalConst.BASEBALL) || lg.sportId.equals(GlobalConst.HOCKEY)) {
					if (lineTypeId.equals("COMBINED") || lineTypeId.equals("MONEYLINE")) {
						// The take-back colour applies only to baseball or hockey combined and
						// moneyline cells whose away rotation is below 10000 or above 15000, and
						// only when a DisplayLine exists.
						if (aEvent.awayRotationId < 10000 || aEvent.awayRotationId > 15000) {
							DisplayLine displayline = ml.getDisplayLine(aEvent.eventId, sportsbookId, periodTypeId, false);
							if (displayline != null)
								return HattrickUtils.getMoneyLineTakeBackColor(displayline, isAway);
						}
					}
				}
			}
		} else if (aEvent.eventState.equals("IN-PROGRESS") || aEvent.eventState.equals("POSTPONE") || aEvent.eventState.equals("CANCELLED") ||
				   aEvent.eventState.equals("RAIN-DELAY") || aEvent.eventState.equals("DELAY") || aEvent.eventState.equals("SUSPEND") || aEvent.eventState.equals("FINAL")) {
			// Started or finished events without isGameDelayFullRed get white text, matching the
			// red background getBackgroundColor returns for them.
			return fgColor;
		} 
		
		// FIRST-HALF gives black text unless the countdown flag is set, which leaves white text on
		// the red background; every other state reaching here gets black.
		if (aEvent.eventState.equals("FIRST-HALF")) {
			if (!aEvent.isHalftimeEndByCountDown)
				fgColor = Color.BLACK;
		} else {
			fgColor = Color.BLACK;
		}

		return fgColor;
	}
}
