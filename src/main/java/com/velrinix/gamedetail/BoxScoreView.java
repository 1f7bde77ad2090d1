/*
 * Renders a box score entirely in onDraw from the public event and boxscore fields, which callers
 * assign before the view draws. The event field is read without a null check for its league id and
 * team abbreviations, so it must be set, while a null boxscore only turns every score into "-".
 * All coordinates are in dp and are converted through dpToPixel; every text baseline sits 13 dp
 * below its row top. League ids that match no branch get only the rules, team names and totals.
 */
package com.velrinix.gamedetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velrinix.domain.Boxscore;
import com.velrinix.domain.Event;
import com.velrinix.utils.HattrickUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a box score in three text rows: period headers, the away line and the home line. Period
 * columns, numbered left to right, end just left of a total column at the right edge of a 320 dp
 * width.
 */
public class BoxScoreView extends View {
	private static final Logger logger = LoggerFactory.getLogger(BoxScoreView.class);

	private Paint paint;
	private Typeface tf;
	private Context ctx;
	public Event event;
	public Boxscore boxscore;
	/**
	 * Layout width in dp; the total column and every period column are positioned as offsets back
	 * from this value.
	 */
	private int width = 320;
	/**
	 * Row tops in dp: header at 2, away at 24, home at 46, which places the 22 dp row pitch
	 * between the rules drawn at 18 and 65.
	 */
	private int headerRowTop, awayRowTop, homeRowTop;

	public BoxScoreView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// Clears the will-not-draw flag so the framework calls onDraw for this view.
		setWillNotDraw(false);

		paint = new Paint();
		ctx = context;
		tf = Typeface.create("Courier New", Typeface.BOLD);

		headerRowTop = 2;
		awayRowTop = 24;
		homeRowTop = 46;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Logged at info level on every draw, so it appears each time the view is invalidated.
		logger.info("BoxscoreView onDraw(Canvas canvas) called!");

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		
		// Three full-width rules: above the header row, between the header and away rows, and
		// below the home row.
		canvas.drawLine(HattrickUtils.dpToPixel(ctx, 0), HattrickUtils.dpToPixel(ctx, 1), HattrickUtils.dpToPixel(ctx, width), HattrickUtils.dpToPixel(ctx, 1), paint);	
		canvas.drawLine(HattrickUtils.dpToPixel(ctx, 0), HattrickUtils.dpToPixel(ctx, 18), HattrickUtils.dpToPixel(ctx, width), HattrickUtils.dpToPixel(ctx, 18), paint);	
		canvas.drawLine(HattrickUtils.dpToPixel(ctx, 0), HattrickUtils.dpToPixel(ctx, 65), HattrickUtils.dpToPixel(ctx, width), HattrickUtils.dpToPixel(ctx, 65), paint);	
		
		
		// Right alignment makes both team abbreviations end at x = 32 dp, whatever their length.
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
		paint.setTypeface(tf);

		canvas.drawText(event.awayTeamAbbreviation.toUpperCase(), HattrickUtils.dpToPixel(ctx, 32), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
		canvas.drawText(event.homeTeamAbbreviation.toUpperCase(), HattrickUtils.dpToPixel(ctx, 32), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);
		
		int periodNumber;
		int startX;
		int awayScoreDetailListSize;
		String awayScoreText;
		String homeScoreText;

		// From here on, text is centered, so every x value passed below is the center of a column.
		paint.setTextAlign(Paint.Align.CENTER);
		// The total column is centered at 320 - 15 = 305 dp; the league branches below place their
		// period columns to the left of it.
		canvas.drawText("T", HattrickUtils.dpToPixel(ctx, width - 15), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
		awayScoreText = boxscore == null ? "-" : boxscore.awayScore;
		canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, width - 15), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
		homeScoreText = boxscore == null ? "-" : boxscore.homeScore;
		canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, width - 15), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);

		// the period columns drawn depend on the league
		if (event.leagueId.equals("5") || event.leagueId.equals("6")) {
			// For these leagues, sequence counts half-periods: above 18 it gives (sequence + 1) /
			// 2 columns, otherwise 9. For example, sequence 21 gives 11 columns, and 11 × 22 dp
			// puts startX at 320 - 30 - 242 = 48.
			periodNumber = (boxscore != null && boxscore.sequence > 18) ? (boxscore.sequence + 1) / 2 : 9;
			// Columns are 22 dp wide and end at 290 dp, just left of the total column; with the
			// default 9 columns, startX is 92.
			startX = width - 30 - periodNumber * 22;
			awayScoreDetailListSize = boxscore == null ? 0 : boxscore.awayScoreDetailList.size();

			for (int i = 0; i < periodNumber; i++) {
				String inningText = Integer.toString(i + 1);
				
				canvas.drawText(inningText, HattrickUtils.dpToPixel(ctx, startX + 11), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
				// The detail lists interleave the two sides here: away reads the even index 2i
				// from the away list, and home reads the odd index 2i + 1 from the home list. Both
				// lookups are bounded by the away list's size, and anything past it shows "-".
				awayScoreText = i*2                <awayScoreDetailListSize ? boxscore.awayScoreDetailList.get(i*2).toString()   : "-";
				homeScoreText = (i*2 + 1)<awayScoreDetailListSize ? boxscore.homeScoreDetailList.get(i*2+1).toString() : "-";
				canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, startX + 11), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
				canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, startX + 11), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);

				startX += 22;
			}
		}
		else if (event.leagueId.equals("3") || event.leagueId.equals("8") ||
				event.leagueId.equals("1") || event.leagueId.equals("2") ||
				event.leagueId.equals("13") || event.leagueId.equals("16") ||
				event.leagueId.equals("18") || event.leagueId.equals("20") ||
				event.leagueId.equals("23")) {
			
			// At least 4 columns of 36 dp. For example, sequence 6 gives 6 columns labelled 1 to 4
			// then OT1 and OT2, with startX = 320 - 30 - 216 = 74.
			periodNumber = (boxscore == null) ? 4 : (boxscore.sequence > 4 ? boxscore.sequence : 4);
			startX = width - 30 - periodNumber * 36;
			// The away list's size bounds both rows, so a home score is drawn only where an away
			// entry exists at the same index.
			awayScoreDetailListSize = boxscore == null ? 0 : boxscore.awayScoreDetailList.size();

			for (int i = 0; i < periodNumber; i++) {
				String quarterText = Integer.toString(i + 1);
				if (i > 3) quarterText = "OT" + (i - 3);
				
				canvas.drawText(quarterText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
				awayScoreText = i < awayScoreDetailListSize ? boxscore.awayScoreDetailList.get(i).toString() : "-";
				homeScoreText = i<awayScoreDetailListSize ? boxscore.homeScoreDetailList.get(i).toString() : "-";
				canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
				canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);

				startX += 36;
			}
		}
		else if (event.leagueId.equals("4") || event.leagueId.equals("17") ||
				event.leagueId.equals("9")) {
			
			// At least 2 columns of 48 dp, ending at width - 55 = 265 dp. For example, sequence 3
			// gives the labels 1, 2 and OT1, with startX = 320 - 55 - 144 = 121.
			periodNumber = (boxscore == null) ? 2 : (boxscore.sequence > 2 ? boxscore.sequence  : 2);
			startX = width - 55 - periodNumber * 48;
			awayScoreDetailListSize = boxscore == null ? 0 : boxscore.awayScoreDetailList.size();

			for (int i = 0; i < periodNumber; i++) {
				String halfText = Integer.toString(i + 1);
				
				// Columns after the second are numbered as overtimes counting from 1, so index 2
				// shows OT1 and index 3 shows OT2.
				if (i > 1) halfText = "OT" + (i - 1);
				
				canvas.drawText(halfText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
				awayScoreText = i < awayScoreDetailListSize ? boxscore.awayScoreDetailList.get(i).toString() : "-";
				homeScoreText = i < awayScoreDetailListSize ? boxscore.homeScoreDetailList.get(i).toString() : "-";
				canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
				canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);
			
				startX += 48;
			}
		}
		else if (event.leagueId.equals("7") || event.leagueId.equals("15")) {
			// At least 3 columns of 36 dp. Index 3 is labelled OT and index 4 SO, while any later
			// index falls back to its plain number, such as "6" for index 5. For example, sequence
			// 5 gives startX = 320 - 35 - 180 = 105.
			periodNumber = (boxscore == null) ? 3 : (boxscore.sequence > 3 ? boxscore.sequence : 3);
			startX = width - 35 - periodNumber * 36;
			awayScoreDetailListSize = boxscore == null ? 0 : boxscore.awayScoreDetailList.size();

			for (int i = 0; i < periodNumber; i++) {
				String periodText = Integer.toString(i + 1);
				
				if (i == 3) periodText = "OT";
				else if (i == 4) periodText = "SO";
				
				canvas.drawText(periodText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
				awayScoreText = i<awayScoreDetailListSize ? boxscore.awayScoreDetailList.get(i).toString() : "-";
				homeScoreText = i<awayScoreDetailListSize ? boxscore.homeScoreDetailList.get(i).toString() : "-";
				canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
				canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, startX + 18), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);

				startX += 36;
			}
		}
		else if (event.leagueId.equals("12")) {
			// This league has no minimum column count: with a null boxscore, or a sequence of 0,
			// the loop draws nothing and only the names and totals appear.
			periodNumber = boxscore == null ? 0 : boxscore.sequence;
			// Uses the same 48 dp spacing and 55 dp right margin as the two-half leagues, so
			// sequence 2 gives startX = 320 - 55 - 96 = 169.
			startX = (width - 55 - periodNumber * 48);
			awayScoreDetailListSize = boxscore == null ? 0 : boxscore.awayScoreDetailList.size();

			for (int i = 0; i < periodNumber; i++) {
				String periodText = Integer.toString(i + 1);
				
				canvas.drawText(periodText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (headerRowTop + 13)), paint);
				awayScoreText = i<awayScoreDetailListSize ? boxscore.awayScoreDetailList.get(i).toString() : "-";
				homeScoreText = i<awayScoreDetailListSize ? boxscore.homeScoreDetailList.get(i).toString() : "-";
				canvas.drawText(awayScoreText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (awayRowTop + 13)), paint);
				canvas.drawText(homeScoreText, HattrickUtils.dpToPixel(ctx, startX + 24), HattrickUtils.dpToPixel(ctx, (homeRowTop + 13)), paint);

				startX += 48;
			}
		}
	}
}
