/*
 * Paints one fixed row for a single sports event as a custom Android view. The row has a navy
 * header strip of column labels, and below it a two-line body with away details on top and home
 * details underneath. onDraw picks a base colour from the event's state, then passes a running
 * left edge in dp through the score, time, rotation and team drawers. Each drawer reads its width
 * and visibility from the model's fixed column list and returns the edge moved past itself. The
 * score drawer picks one of several cell renderers by event state, and all drawing shares one
 * Paint whose settings carry from call to call.
 */
package com.velrinix.datagrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velrinix.GlobalConst;
import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.HattrickUtils;
import com.velrinix.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Coordinates are written in dp and converted with HattrickUtils.dpToPixel at each draw call. The
 * view is 46 dp tall: a 15 dp header over a 31 dp body.
 */
public class GameInfoView extends View {
	/**
	 * Header strip height in dp. The body starts here, so body shapes take their y values as
	 * headerHeight plus an offset.
	 */
	private final int headerHeight = 15;
	/**
	 * Body height in dp. headerHeight + rowHeight = 46 dp is the bottom of the whole view and of
	 * every full-cell fill.
	 */
	private final int rowHeight = 31;
	/**
	 * Split point of the body: away content lies above headerHeight + halfRowHeight (29 dp) and
	 * home content below it. The value baselines 28 and 43 used by the column drawers equal 15 +
	 * 14 - 1 and 15 + 31 - 3.
	 */
	private final int halfRowHeight = 14;
	
	private Context ctx;
	/**
	 * One Paint is shared by every drawing method, and its colour, style, alignment, size and
	 * typeface carry over between calls. Renderers that draw text without setting size or typeface
	 * rely on drawScore having set 13 sp and tf for its header label earlier in the same pass.
	 */
	private Paint paint;
	/**
	 * Must be assigned before the first draw. The column drawers read its fields with no null
	 * check; only getBackgroundColor tolerates a null event.
	 */
	public Event event;
	/**
	 * Copied once from the model in the constructor, so later changes to model.screenWidth do not
	 * reach an existing instance.
	 */
	private int screenWidth;
	
	private Typeface tf;
	
	public String periodTypeId;
	public String lineTypeId;
	
	// draw team abbreviations in a narrow column instead of full team names
	public boolean shortTeam = false;
	
	/**
	 * Both formatters are static and shared by every instance. drawTime re-applies their patterns
	 * from preferences before each use, so the patterns written here only hold until the first
	 * draw.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("M/dd");
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mma");	
	/**
	 * Static, yet reassigned by every constructor from that constructor's context, so all
	 * instances read the manager assigned last.
	 */
	private static UserPreferenceManager userPreferenceManager;
	
	/**
	 * Singleton that supplies the fixed column list, screen width, colour map and the date, time
	 * and proposition checks. It is read once, when the class loads.
	 */
	private static ModelLocator model =  ModelLocator.getInstance();

	/**
	 * Reads the screen width and the preference manager once. The event is not set here, so the
	 * owner must assign it before the view draws.
	 */
	public GameInfoView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		ctx = context;
		screenWidth =  model.screenWidth;
		
		tf= Typeface.create("Courier New",Typeface.BOLD);	
		userPreferenceManager =  UserPreferenceManager.getInstance(ctx);
	}
	
	/**
	 * Painting order matters. The state background goes first, then the header strip over its top
	 * 15 dp, then each column repaints its own header slot and body on top. Each drawer takes the
	 * current left edge in dp and returns it advanced by its width, or unchanged when its column
	 * is hidden. Hidden columns therefore collapse and the columns after them shift left.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Row index 0 and no sportsbook, so only the event's state and highlight flag decide the
		// colour.
		int backGroundColor = getBackgroundColor(event, null, 0);
		
		// draw base full game color background
		paint.setColor(backGroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, screenWidth, HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);
		
		// draw base header
		drawHeader(canvas);
		int leftX = 0;
		
		// In short mode the score always comes first and the team column narrows to 60 dp.
		// Otherwise the preference puts the score either before the time column or after the team
		// column.
		if (shortTeam){
			leftX = drawScore(canvas, leftX);
			leftX = drawTime(canvas, leftX, backGroundColor);  
			leftX = drawRot(canvas, leftX, backGroundColor);  
			leftX = drawTeam(canvas, leftX, backGroundColor);  		
		}else{
			if (!userPreferenceManager.getShowScroeOnRight()) // Default on Left
				leftX = drawScore(canvas, leftX);
			leftX = drawTime(canvas, leftX, backGroundColor);  
			leftX = drawRot(canvas, leftX, backGroundColor);  
			leftX = drawTeam(canvas, leftX, backGroundColor);  
			if (userPreferenceManager.getShowScroeOnRight())
				leftX = drawScore(canvas, leftX);
		}
		
		// The divider is drawn last so it stays visible over every column.
		if (shortTeam)
			drawLine(canvas);
	}
	
	/**
	 * Draws a black vertical stroke at a fixed 259 dp through the header and body, whatever column
	 * widths were drawn before it.
	 */
	private  void drawLine(Canvas canvas) {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		int startX = 259;
		canvas.drawLine(HattrickUtils.dpToPixel(ctx, startX), 0, HattrickUtils.dpToPixel(ctx, startX), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight),  paint);		
	}
	
	/**
	 * Navy strip behind all header labels. Each visible column paints the same colour again over
	 * its own slot before writing its label.
	 */
	private  void drawHeader(Canvas canvas) {
		// draw base header color
		paint.setColor(Color.rgb(0,0,127));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, screenWidth, HattrickUtils.dpToPixel(ctx, headerHeight), paint);
	}
	
	/**
	 * Uses fixedColumns index 0. It paints the header slot and label, lays a yellow base over the
	 * body cell, then calls one state renderer that repaints the cell in its own colour. The label
	 * is drawn without setting alignment, so it follows whatever alignment the shared paint last
	 * held: LEFT on a fresh paint and after drawTeam.
	 */
	private int drawScore(Canvas canvas, int leftX) {
		Column column = model.fixedColumns.get(0);
		if (column.visibleEnabled) {
			paint.setColor(Color.rgb(0,0,127));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), 0, HattrickUtils.dpToPixel(ctx, leftX + column.width), HattrickUtils.dpToPixel(ctx, headerHeight), paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText("Score", HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 13), paint);	
		
			paint.setColor(GlobalConst.COLOR_HIGHLIGHT_YELLOW);// score cell background
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, leftX + column.width), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
			
			// With the score on the right this is the last column, so its base colour is stretched
			// from the column's right edge to the screen width. Every state renderer repeats this
			// stretch with its own colour.
			if(userPreferenceManager.getShowScroeOnRight()){ // extend the background to the right edge
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + column.width), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, + model.screenWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
			}			
			
			// PENDING and CIRCLED rows show badges, except rotations 9000 to 10000 inclusive,
			// which switch to the score layout once any score or description text exists. For
			// example, awayRotationId 9500 with homeScore "3" goes to drawInProgress. Rotation
			// 9500 with all four fields empty, or 8000 with scores, goes to drawPending.
			if(event.eventState.equals("PENDING") || event.eventState.equals("CIRCLED") ){
				if ( event.awayRotationId >= 9000 &&  event.awayRotationId <= 10000){
					// and no score was published
					if(StringUtils.isEmpty(event.awayScore) && StringUtils.isEmpty(event.homeScore) && StringUtils.isEmpty(event.getAwayDescription()) && StringUtils.isEmpty(event.getHomeDescription())){
						drawPending(canvas, leftX, column.width);
					}else{
						drawInProgress(canvas, leftX, column.width, Color.BLACK, GlobalConst.COLOR_HIGHLIGHT_YELLOW);
					}
				}else{
					drawPending(canvas, leftX, column.width);	
				}

			} else if(event.eventState.equals("IN-PROGRESS") && StringUtils.isEmpty(event.awayScore) 
					&& StringUtils.isEmpty(event.homeScore) && StringUtils.isEmpty(event.getAwayDescription()) 
					&& StringUtils.isEmpty(event.getHomeDescription())){
				drawPending(canvas, leftX, column.width);	
			}
			else if(event.eventState.equals("IN-PROGRESS") || event.eventState.equals("SECOND-HALF") ){
				drawInProgress(canvas, leftX, column.width, Color.BLACK, GlobalConst.COLOR_HIGHLIGHT_YELLOW);
			}else if(event.eventState.equals("FIRST-HALF")){
				drawHalftime(canvas, leftX, column.width, Color.BLACK, Color.GREEN);
			}else if(event.eventState.equals("FINAL")){
				drawFinal(canvas, leftX, column.width);
			} else{
				drawOtherState(canvas, leftX, column.width, Color.WHITE);
			}

			leftX = leftX + column.width;
		}
		return leftX;
	}
	
	/**
	 * Fills the score cell red and prints event.eventState right-aligned, one dp inside the cell's
	 * right edge, on the home baseline at 43 dp. The colour argument sets only the text colour.
	 */
	private void drawOtherState(Canvas canvas, int leftX, int width, int color) {	
		paint.setColor(GlobalConst.COLOR_GAME_START_RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);
		if(userPreferenceManager.getShowScroeOnRight()){
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, + model.screenWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(color);
		paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
		paint.setTypeface(tf);
		canvas.drawText(event.eventState, HattrickUtils.dpToPixel(ctx, leftX  + width - 1), HattrickUtils.dpToPixel(ctx, 43), paint);		
	}

	/**
	 * Fixed red background with white text; any part flagged as changed is drawn white on black
	 * instead. League "12" gets two full-width score boxes. Every other league splits the cell
	 * into a right-aligned score area and a description area.
	 */
	private void drawFinal(Canvas canvas, int leftX, int width) {
		int backGroundColor = GlobalConst.COLOR_GAME_START_RED;
		int foreGroundColor = Color.WHITE;
		
		paint.setColor(backGroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);
		if(userPreferenceManager.getShowScroeOnRight()){
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, + model.screenWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
		}	
		
    	// League "12" layout: the scores are stacked and left-aligned, each in its own box
    	// spanning the cell less a small margin. Descriptions are not drawn, and a "-1" score is
    	// printed as text.
    	if (event.leagueId.equals("12")) {
    		int awayScoreBackColor = backGroundColor;
    		int awayScorefrontColor = foreGroundColor;
    		
    		// A null score becomes an empty string, so drawText is never handed null.
    		String awayScore = "";
    		if (event.awayScore != null) {
    			awayScore = event.awayScore;
    		}
    		
    		if (event.isAwayScoreChanged) {
    			awayScoreBackColor = Color.BLACK;
    			awayScorefrontColor = Color.WHITE;
    		}
    		
    		paint.setColor(awayScoreBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
    		HattrickUtils.dpToPixel(ctx, leftX + width - 2), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(awayScorefrontColor);
    		canvas.drawText(awayScore, HattrickUtils.dpToPixel(ctx, leftX + 1), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		
    		int homeScoreBackColor = backGroundColor;
    		int homeScorefrontColor = foreGroundColor;
    		String homeScore = "";
    		if (event.homeScore != null) {
    			homeScore = event.homeScore;
    		}
    		if (event.isHomeScoreChanged) {
    			homeScoreBackColor = Color.BLACK;
    			homeScorefrontColor = Color.WHITE;
    		}
    		paint.setColor(homeScoreBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1),
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    		HattrickUtils.dpToPixel(ctx, leftX + width - 2), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(homeScorefrontColor);
    		canvas.drawText(homeScore, HattrickUtils.dpToPixel(ctx, leftX + 1), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    	}
    	else {
    		// With width 80, scoreAreaWidth is 32 and the gap is 4. The score area then runs from
    		// leftX+1 to leftX+33, and the description area from leftX+37 to leftX+79. Integer
    		// division truncates, so width 49 gives 19 and 2.
    		int scoreAreaWidth = (width * 2) / 5;
    		int scoreDescriptionGap = width / 20;
    		int leftOfScoreArea = leftX + 1;
    		int rightOfScoreArea = leftX +width - 1;
    		
    		int leftOfAwayScoreArea = leftOfScoreArea ;
    		int rightOfAwayScoreArea = leftOfAwayScoreArea + scoreAreaWidth;
    		
    		int leftOfAwayDescriptionArea = rightOfAwayScoreArea + scoreDescriptionGap;
    		int rightOfAwayDescriptionArea = rightOfScoreArea;
    		
    		
    		// Away Score
    		int awayScoreBackColor = backGroundColor;
    		int awayScorefrontColor = foreGroundColor;
    		if (event.isAwayScoreChanged) {
    			awayScoreBackColor = Color.BLACK;
    			awayScorefrontColor = Color.WHITE;
    		}
    		
    		String awayscore = "";
    		if (event.awayScore != null) {
    			awayscore = event.awayScore;

    		}
    		
    		// A "-1" score leaves its box undrawn so the cell background shows through; the away
    		// and home scores are tested separately.
    		if (!awayscore.equals("-1")) {
    			paint.setColor(awayScoreBackColor);
    			paint.setStyle(Paint.Style.FILL);
    			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea),
    			HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
    			// Right alignment at rightOfAwayScoreArea keeps the score's last digit against the
    			// gap whatever its length.
    			paint.setTextAlign(Paint.Align.RIGHT);
    			paint.setColor(awayScorefrontColor);
    			canvas.drawText(awayscore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		}
    		
    		//Home Score
    		int homeScoreBackColor = backGroundColor;
    		int homeScorefrontColor = foreGroundColor;
    		if (event.isHomeScoreChanged) {
    			homeScoreBackColor = Color.BLACK;
    			homeScorefrontColor = Color.WHITE;
    		}
    		
    		String homescore = "";
    		if (event.homeScore != null) {
    			homescore = event.homeScore;
    		}
    		
    		if (!homescore.equals("-1")) {
    			paint.setColor(homeScoreBackColor);
    			paint.setStyle(Paint.Style.FILL);
    			// The home score uses the away score's horizontal bounds and only moves down: the
    			// away box spans 16 to 30 dp and the home box 31 to 45 dp.
    			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    			HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    			paint.setTextAlign(Paint.Align.RIGHT);
    			paint.setColor(homeScorefrontColor);
    			canvas.drawText(homescore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    		}
    		
    		//Away description
    		int awayDescriptionBackColor = backGroundColor;
    		int awayDescriptionfrontColor = foreGroundColor;
    		if (event.isAwayDescriptionChanged) {
    			awayDescriptionBackColor = Color.BLACK;
    			awayDescriptionfrontColor = Color.WHITE;
    		}
    		String awayDescription = "";
    		if (event.getAwayDescription() != null) {
    			awayDescription = event.getAwayDescription();
    		}
    		// Description boxes are drawn even when their text is empty, so a changed flag alone
    		// still shows a black box.
    		paint.setColor(awayDescriptionBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(awayDescriptionfrontColor);
    		canvas.drawText(awayDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		
    		//Home description
    		int homeDescriptionBackColor = backGroundColor;
    		int homeDescriptionfrontColor = foreGroundColor;
    		if (event.isHomeDescriptionChanged) {
    			homeDescriptionBackColor = Color.BLACK;
    			homeDescriptionfrontColor = Color.WHITE;
    		}
    		String homeDescription = "";
    		if (event.getHomeDescription() != null) {
    			homeDescription = event.getHomeDescription();
    		}
    		paint.setColor(homeDescriptionBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    		HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(homeDescriptionfrontColor);
    		canvas.drawText(homeDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    	}
	}

	/**
	 * Uses drawFinal's split layout for every league, with colours from the caller (drawScore
	 * passes black on green). The description slots show event.countDownTime over "HALF", or
	 * "HALF" over "TIME" when the halftime timer preference is off. The description change flags
	 * still invert those slots. There is no "-1" check here, so such a score is printed.
	 */
	private void drawHalftime(Canvas canvas, int leftX, int width, int foreGroundColor,int backGroundColor) {
		paint.setColor(backGroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);
		if(userPreferenceManager.getShowScroeOnRight()){
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, + model.screenWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
		}	
		
		int scoreAreaWidth = width * 2 / 5;
		int scoreDescriptionGap = width / 20;
		int leftOfScoreArea = leftX + 1;
		int rightOfScoreArea = leftX +width - 1;
		
		int leftOfAwayScoreArea = leftOfScoreArea ;
		int rightOfAwayScoreArea = leftOfAwayScoreArea + scoreAreaWidth;
		
		int leftOfAwayDescriptionArea = rightOfAwayScoreArea + scoreDescriptionGap;
		int rightOfAwayDescriptionArea = rightOfScoreArea;
		
		// Away Score
		int awayScoreBackColor = backGroundColor;
		int awayScorefrontColor = foreGroundColor;
		if (event.isAwayScoreChanged) {
			awayScoreBackColor = Color.BLACK;
			awayScorefrontColor = Color.WHITE;
		}
		
		String awayscore = "";
		if (event.awayScore != null) {
			awayscore = event.awayScore;
		}
		paint.setColor(awayScoreBackColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(awayScorefrontColor);
		// Sets text size and typeface itself, unlike drawFinal and drawInProgress, which rely on
		// drawScore's earlier settings.
		paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
		paint.setTypeface(tf);
		
		canvas.drawText(awayscore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
		
		//Home Score
		int homeScoreBackColor = backGroundColor;
		int homeScorefrontColor = foreGroundColor;
		if (event.isHomeScoreChanged) {
			homeScoreBackColor = Color.BLACK;
			homeScorefrontColor = Color.WHITE;
		}
		
		String homescore = "";
		if (event.homeScore != null) {
			homescore = event.homeScore;
		}
		paint.setColor(homeScoreBackColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
		HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(homeScorefrontColor);
		paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
		paint.setTypeface(tf);
		canvas.drawText(homescore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
		
		//Away description
		int awayDescriptionBackColor = backGroundColor;
		int awayDescriptionfrontColor = foreGroundColor;
		if (event.isAwayDescriptionChanged) {
			awayDescriptionBackColor = Color.BLACK;
			awayDescriptionfrontColor = Color.WHITE;
		}
		// Replaced only when the timer preference is off; otherwise the countdown text is drawn as
		// given.
		String awayDescription = event.countDownTime;
		
		if (!userPreferenceManager.getShowHalftimeTimer())
			awayDescription = "HALF";
		
		paint.setColor(awayDescriptionBackColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(awayDescriptionfrontColor);
		canvas.drawText(awayDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
		
		//Home description
		int homeDescriptionBackColor = backGroundColor;
		int homeDescriptionfrontColor = foreGroundColor;
		if (event.isHomeDescriptionChanged) {
			homeDescriptionBackColor = Color.BLACK;
			homeDescriptionfrontColor = Color.WHITE;
		}
		
		String homeDescription = "HALF";
		
		if (!userPreferenceManager.getShowHalftimeTimer())
			homeDescription = "TIME";
		
		paint.setColor(homeDescriptionBackColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
		HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(homeDescriptionfrontColor);
		canvas.drawText(homeDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
	}
	
	/**
	 * Same layouts as drawFinal, but the cell colours come from the caller. As in drawFinal, a
	 * "-1" score is drawn as text only in the league "12" layout.
	 */
	private void drawInProgress(Canvas canvas, int leftX, int width,int foreGroundColor, int backGroundColor){
		// Base fill in the caller's colour; drawScore always passes yellow with black text.
		paint.setColor(backGroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);
		if(userPreferenceManager.getShowScroeOnRight()){
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width), HattrickUtils.dpToPixel(ctx, headerHeight), HattrickUtils.dpToPixel(ctx, + model.screenWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight), paint);	
		}	
		
    	if (event.leagueId.equals("12")) {
    		int awayScoreBackColor = backGroundColor;
    		int awayScorefrontColor = foreGroundColor;
    		String awayScore = "";
    		if (event.awayScore != null) {
    			awayScore = event.awayScore;
    		}
    		if (event.isAwayScoreChanged) {
    			awayScoreBackColor = Color.BLACK;
    			awayScorefrontColor = Color.WHITE;
    		}
    		paint.setColor(awayScoreBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		// This away box reaches headerHeight + halfRowHeight + 1 (30 dp), one dp lower than
    		// drawFinal's league "12" box.
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
    		HattrickUtils.dpToPixel(ctx, leftX + width - 2), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(awayScorefrontColor);
    		canvas.drawText(awayScore, HattrickUtils.dpToPixel(ctx, leftX + 1), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		
    		int homeScoreBackColor = backGroundColor;
    		int homeScorefrontColor = foreGroundColor;
    		String homeScore = "";
    		if (event.homeScore != null) {
    			homeScore = event.homeScore;
    		}
    		if (event.isHomeScoreChanged) {
    			homeScoreBackColor = Color.BLACK;
    			homeScorefrontColor = Color.WHITE;
    		}
    		paint.setColor(homeScoreBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1),
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    		HattrickUtils.dpToPixel(ctx, leftX + width - 2), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(homeScorefrontColor);
    		canvas.drawText(homeScore, HattrickUtils.dpToPixel(ctx, leftX + 1), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    	}
    	else {
    		int scoreAreaWidth = (width * 2) / 5;
    		int scoreDescriptionGap = width / 20;
    		
    		int leftOfScoreArea = leftX + 1;
    		int rightOfScoreArea = leftX +width - 1;
    		
    		int leftOfAwayScoreArea = leftOfScoreArea ;
    		int rightOfAwayScoreArea = leftOfAwayScoreArea + scoreAreaWidth;
    		
    		int leftOfAwayDescriptionArea = rightOfAwayScoreArea + scoreDescriptionGap;
    		int rightOfAwayDescriptionArea = rightOfScoreArea;
    		

    		int awayScoreBackColor = backGroundColor;
    		int awayScorefrontColor = foreGroundColor;
    		
    		if (event.isAwayScoreChanged) {
    			awayScoreBackColor = Color.BLACK;
    			awayScorefrontColor = Color.WHITE;
    		}
    		
    		String awayscore = "";
    		if (event.awayScore != null) {
    			awayscore = event.awayScore;
    		}
    		if (!awayscore.equals("-1")) {
    			paint.setColor(awayScoreBackColor);
    			paint.setStyle(Paint.Style.FILL);
    			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea),
    			HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
    			paint.setTextAlign(Paint.Align.RIGHT);
    			paint.setColor(awayScorefrontColor);
    			canvas.drawText(awayscore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		}
    		
    		int homeScoreBackColor = backGroundColor;
    		int homeScorefrontColor = foreGroundColor;
    		
    		if (event.isHomeScoreChanged) {
    			homeScoreBackColor = Color.BLACK;
    			homeScorefrontColor = Color.WHITE;
    		}
    		String homescore = "";
    		if (event.homeScore != null) {
    			homescore = event.homeScore;
    		}
    		if (!homescore.equals("-1")) {
    			paint.setColor(homeScoreBackColor);
    			paint.setStyle(Paint.Style.FILL);
    			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    			HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    			paint.setTextAlign(Paint.Align.RIGHT);
    			paint.setColor(homeScorefrontColor);
    			canvas.drawText(homescore, HattrickUtils.dpToPixel(ctx, rightOfAwayScoreArea), 
    			HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    		}
    		
    		int awayDescriptionBackColor = backGroundColor;
    		int awayDescriptionfrontColor = foreGroundColor;
    		if (event.isAwayDescriptionChanged) {
    			awayDescriptionBackColor = Color.BLACK;
    			awayDescriptionfrontColor = Color.WHITE;
    		}
    		String awayDescription = "";
    		if (event.getAwayDescription() != null) {
    			awayDescription = event.getAwayDescription();
    		}
    		paint.setColor(awayDescriptionBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + 1), HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(awayDescriptionfrontColor);
    		canvas.drawText(awayDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);
    		
    		int homeDescriptionBackColor = backGroundColor;
    		int homeDescriptionfrontColor = foreGroundColor;
    		if (event.isHomeDescriptionChanged) {
    			homeDescriptionBackColor = Color.BLACK;
    			homeDescriptionfrontColor = Color.WHITE;
    		}
    		String homeDescription = "";
    		if (event.getHomeDescription() != null) {
    			homeDescription = event.getHomeDescription();
    		}
    		paint.setColor(homeDescriptionBackColor);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2), 
    		HattrickUtils.dpToPixel(ctx, rightOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setColor(homeDescriptionfrontColor);
    		canvas.drawText(homeDescription, HattrickUtils.dpToPixel(ctx, leftOfAwayDescriptionArea), 
    		HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 3), paint);
    	}
		
	}
	
	/**
	 * Draws optional status badges in place of a score. The top row holds INFO, URG and a
	 * favourite star; the bottom row holds M, W, L and U boxes from the left and a TV box at the
	 * right. Each badge is a fill plus an outline in its text colour, inverted when its change
	 * flag is set. A badge whose flag is false leaves its slot empty without moving the others.
	 */
	private void drawPending(Canvas canvas, int leftX, int width)
	{
		// Rotations 10001 to 14999 and propositions get no badges, and the cell keeps its
		// background.
		if (!(event.awayRotationId > 10000 && event.awayRotationId <15000) &&!model.isProposition(event) ) // skip rotations 10001-14999 and propositions
		{
			// For width 80: infoWidth is 34, urgWidth 25 and mWidth 10. INFO spans leftX+2 to
			// leftX+36 and URG leftX+38 to leftX+63. The bottom boxes M, W, L and U start at
			// leftX+2, +14, +26 and +38, each 10 wide.
			int infoWidth = width * 4 / 10 + 2;
			int infoLeft = leftX + 2;
			int urgWidth = width * 3 / 10 + 1;
			int mWidth = width * 12 / 100 + 1;
			
			// INFO fits the top half, from 16 to 28 dp, with its text centred on the box midpoint
			// at a 27 dp baseline.
			if(event.informationFlag){
				int infoColor = Color.WHITE;
				int infoTextColor = Color.BLACK;
				                                                        
				if(event.informationChangeFlag){
					infoColor = Color.BLACK;
					infoTextColor = Color.WHITE;
				}
				paint.setColor(infoColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);	
				paint.setColor(infoTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);	
				paint.setTextAlign(Paint.Align.CENTER);
					paint.setColor(infoTextColor);
					canvas.drawText("INFO",HattrickUtils.dpToPixel(ctx, (infoLeft + (infoLeft + infoWidth)) / 2),
					 HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 2), paint);
			}
			// Red on white, or white on red when changed. It sits 2 dp right of INFO's slot even
			// when INFO is not drawn.
			if(event.urgentFlag){
				int urgentColor = Color.WHITE;
				int urgentTextColor = Color.RED;
				if(event.urgentChangeFlag){
					urgentColor = Color.RED;
					urgentTextColor = Color.WHITE;
				}
				paint.setColor(urgentColor);
				paint.setStyle(Paint.Style.FILL);
				
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth + 2), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth + 2 + urgWidth), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);	
				paint.setColor(urgentTextColor);
				paint.setStyle(Paint.Style.STROKE);
				
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth + 2), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + infoWidth + 2 + urgWidth), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 1), paint);	
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(urgentTextColor);
				canvas.drawText("URG",
				 HattrickUtils.dpToPixel(ctx, (infoLeft + infoWidth + 2 + 
				 (infoLeft + infoWidth + 2 + urgWidth)) / 2),
				 HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight - 2), paint);
			}	
			if(event.isFavorite){
				// star centered in the space right of the URG box
				double halfFreeWidth = (width - 2 - infoWidth - 2 - urgWidth) / 2;
				double urgRight = infoLeft + infoWidth + urgWidth;
				int starCenterX = (int)(urgRight + halfFreeWidth);
				// Centre 22 dp down with radius 7 dp, so the star spans about 15 to 29 dp. The
				// values are converted to pixels here because drawStar works in pixels.
				drawStar(canvas,
						HattrickUtils.dpToPixel(ctx, starCenterX), 
						HattrickUtils.dpToPixel(ctx, headerHeight + 7), 
						HattrickUtils.dpToPixel(ctx, 7), 
						Color.RED);
			}
			// Bottom-row boxes run from 30 to 45 dp, just below the top row's 28 dp edge, with
			// their letter baseline at 41 dp.
			if(event.matchupFlag){
				int matchupColor = Color.WHITE;
				int matchupTextColor = Color.BLACK;
				if(event.matchupChangeFlag){
					matchupColor = Color.BLACK;
					matchupTextColor = Color.WHITE;
				}
				paint.setColor(matchupColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setColor(matchupTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(matchupTextColor);
				canvas.drawText("M",
				HattrickUtils.dpToPixel(ctx, (infoLeft + (infoLeft + mWidth)) / 2), 
				HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 5), paint);
			}
			if(event.weatherFlag){
				int weatherColor = Color.WHITE;
				int weatherTextColor = Color.BLACK;
				if(event.weatherChangeFlag){
					weatherColor = Color.BLACK;
					weatherTextColor = Color.WHITE;
				}
				paint.setColor(weatherColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setColor(weatherTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(weatherTextColor);
				canvas.drawText("W",
					HattrickUtils.dpToPixel(ctx, (infoLeft + mWidth + 2 + (infoLeft + mWidth + 2 + mWidth)) / 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 5), paint);
			}
			if(event.lineupFlag){
				int lineupColor = Color.WHITE;
				int lineupTextColor = Color.BLACK;
				if(event.lineupChangeFlag){
					lineupColor = Color.BLACK;
					lineupTextColor = Color.WHITE;
				}
				paint.setColor(lineupColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setColor(lineupTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(lineupTextColor);
				canvas.drawText("L",
					HattrickUtils.dpToPixel(ctx, (infoLeft + mWidth + 2 + mWidth + 2 + 
					(infoLeft + mWidth + 2 + mWidth + 2 + mWidth)) / 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 5), paint);
			}
			if(event.umpireFlag){
				int umpireColor = Color.WHITE;
				int umpireTextColor = Color.BLACK;
				if(event.umpireChangeFlag){
					umpireColor = Color.BLACK;
					umpireTextColor = Color.WHITE;
				}
				paint.setColor(umpireColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2 + mWidth),
				HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setColor(umpireTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2),
				HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
				HattrickUtils.dpToPixel(ctx, infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2 + mWidth),
				HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(umpireTextColor);
				canvas.drawText("U",
				HattrickUtils.dpToPixel(ctx, (infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2 + 
					(infoLeft + mWidth + 2 + mWidth + 2 + mWidth + 2 + mWidth)) / 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 5), paint);
			}
			// Shown for any non-blank abbreviation, in a box urgWidth wide that ends 2 dp inside
			// the cell's right edge; for width 80 it spans leftX+53 to leftX+78. It is drawn after
			// the M, W, L and U boxes, so on narrow cells where they overlap, the TV box lies on
			// top.
			if(event.tvStationAbbreviation != null && event.tvStationAbbreviation.trim().length() > 0){
				int TvColor = Color.WHITE;
				int TvTextColor = Color.BLACK;
				paint.setColor(TvColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width - urgWidth - 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
					HattrickUtils.dpToPixel(ctx, leftX + width - urgWidth - 2 + urgWidth), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				paint.setColor(TvTextColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + width - urgWidth - 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1),
					HattrickUtils.dpToPixel(ctx, leftX + width - urgWidth - 2 + urgWidth),
					HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);
				
				// Trimmed and cut to at most three characters; for example, "ABCDE" becomes "ABC".
				String tvString = event.tvStationAbbreviation.trim();
				if(tvString.length() > 3 ){
					tvString = tvString.substring(0, 3);
				}
				
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(TvTextColor);
				canvas.drawText(tvString,
					HattrickUtils.dpToPixel(ctx, (leftX + width - urgWidth - 2 + 
				    (leftX + width - urgWidth - 2+urgWidth)) / 2),
					HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 5), paint);
			}
		}
	}

	/**
	 * Uses fixedColumns index 1. It shifts the game's openTime by the user's hour offset, then
	 * prints the date on the away baseline and the time with an A or P suffix on the home
	 * baseline. Each value's colour shows whether the model reports it as changed.
	 */
	private int drawTime(Canvas canvas, int leftX, final int backGroundColor) {
		Column column = model.fixedColumns.get(1);
		if (column.visibleEnabled) {
			paint.setColor(Color.rgb(0,0,127));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), 0, HattrickUtils.dpToPixel(ctx, leftX + column.width), HattrickUtils.dpToPixel(ctx, headerHeight), paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText("Time", HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 13), paint);	
			
			// The offset preference is a string parsed as a whole number of hours. A non-numeric
			// value makes parseInt throw NumberFormatException during drawing.
			int addOrSubHour = Integer.parseInt(userPreferenceManager.getAddOrSubtractHours());
			long openTimeMilliSeconds = event.openTime.getTime();
			// Computed in int before widening to long, so it stays exact for offsets up to about
			// 596 hours either way.
			long hourMilliSeconds = addOrSubHour * 60 * 60 * 1000;
			Date transDate = new Date(openTimeMilliSeconds + hourMilliSeconds);
			
			// The static formatters are repointed on every draw, so a preference change shows on
			// the next redraw.
			dateFormatter.applyPattern(userPreferenceManager.getDateFormat());
			
			// Neither pattern has an AM/PM marker; the A or P suffix is added below from the
			// calendar hour.
			if(userPreferenceManager.getTimeFormat().equals("12 Hour Clock"))
				timeFormatter.applyPattern("h:mm");
			else
				timeFormatter.applyPattern("HH:mm");
			
			// The calendar and the formatter both use the default time zone, so the suffix matches
			// the printed digits. Example: openTime 13:30 with offset "2" gives 15:30 and
			// HOUR_OF_DAY 15. That prints "3:30P" under the 12-hour setting and "15:30P"
			// otherwise.
			Calendar transCal = GregorianCalendar.getInstance();
			transCal.setTime(transDate);
			
			String timeStr = timeFormatter.format(transDate);
			
			if (transCal.get(Calendar.HOUR_OF_DAY) < 12)
				timeStr += "A";
			else
				timeStr += "P";
			
			// Date and time get separate change checks, so a moved start time can be highlighted
			// while the date keeps its normal colour.
			int foreGroundColor = getForegroundColorByBackgroundColor(backGroundColor, model.isGameDateChanged(event));
			paint.setColor(foreGroundColor);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText(dateFormatter.format(transDate), HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 28), paint);

			foreGroundColor = getForegroundColorByBackgroundColor(backGroundColor, model.isGameTimeChanged(event));
			paint.setColor(foreGroundColor);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText(timeStr, HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 43), paint);

			leftX = leftX + column.width;
		}
		return leftX;
	}
		
	/**
	 * Uses fixedColumns index 2. It prints the away and home rotation numbers on the two baselines
	 * in the background's normal text colour, never a changed colour.
	 */
	private int drawRot(Canvas canvas, int leftX, int backGroundColor) {
		Column column = model.fixedColumns.get(2);
		if (column.visibleEnabled) {
			paint.setColor(Color.rgb(0,0,127));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), 0, HattrickUtils.dpToPixel(ctx, leftX + column.width), HattrickUtils.dpToPixel(ctx, headerHeight), paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText("Rot", HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 13), paint);	

			int frontColor = getForegroundColorByBackgroundColor(backGroundColor, false);
			paint.setColor(frontColor);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText(event.awayRotationId.toString(), HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 28), paint);
			
			canvas.drawText(event.homeRotationId.toString(), HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 43), paint);

			leftX = leftX + column.width;
		}
		return leftX;
	}
	
	/**
	 * Uses fixedColumns index 3, narrowed to 60 dp in short mode, where abbreviations replace full
	 * names. Each side picks its text colour on its own. A changed team gets white on a black box;
	 * a CIRCLED game gets red or white depending on isGameGoesHalfRed; otherwise the background's
	 * mapped colour is used.
	 */
	private int drawTeam(Canvas canvas, int leftX, int backGroundColor) {
		Column column = model.fixedColumns.get(3);
		int teamWidth = column.width;
		if (column.visibleEnabled) {
			if(shortTeam){
				teamWidth = 60;
			}
			
			paint.setColor(Color.rgb(0,0,127));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX), 0, HattrickUtils.dpToPixel(ctx, leftX + teamWidth), HattrickUtils.dpToPixel(ctx, headerHeight), paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
			paint.setTypeface(tf);
			canvas.drawText("Team", HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 13), paint);	
		
			int awayBackGroundColor = backGroundColor;
			int awayForeGroundColor;
			
			int homeBackGroundColor = backGroundColor;
			int homeForeGroundColor;
			
			if (event.isAwayTeamChanged) {
				awayBackGroundColor = Color.BLACK;
				awayForeGroundColor = Color.WHITE;
				
				paint.setColor(awayBackGroundColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, headerHeight + 1),
		   		HattrickUtils.dpToPixel(ctx, leftX + teamWidth - 1), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 1 ), paint);	
			}
			else if(event.eventState.equals("CIRCLED")){
				if (event.isGameGoesHalfRed)
					awayForeGroundColor = Color.WHITE;
				else 
					awayForeGroundColor = Color.RED;
			} else {
				// isAwayTeamChanged is always false on this branch, so this is the plain
				// colour-map lookup.
				awayForeGroundColor = getForegroundColorByBackgroundColor(awayBackGroundColor, event.isAwayTeamChanged);
			}

			if (event.isHomeTeamChanged) {
				homeBackGroundColor = Color.BLACK;
				homeForeGroundColor = Color.WHITE;
			
				
				paint.setColor(homeBackGroundColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, headerHeight + halfRowHeight + 2),
		     	HattrickUtils.dpToPixel(ctx, leftX + teamWidth - 1), HattrickUtils.dpToPixel(ctx, headerHeight + rowHeight - 1), paint);	
			}
			else if(event.eventState.equals("CIRCLED")){
				if (event.isGameGoesHalfRed)
					homeForeGroundColor = Color.WHITE;
				else
					homeForeGroundColor = Color.RED;
			} else {
				homeForeGroundColor = getForegroundColorByBackgroundColor(homeBackGroundColor, event.isHomeTeamChanged);
			}
			
			if(shortTeam){
				paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
				paint.setTypeface(tf);
				paint.setColor(awayForeGroundColor);
				canvas.drawText(event.awayTeamAbbreviation, HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 28), paint);

				paint.setColor(homeForeGroundColor);
				canvas.drawText(event.homeTeamAbbreviation, HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 43), paint);

				leftX += teamWidth;
			}else{
				paint.setTextSize(HattrickUtils.spToPixel(ctx, 13));
				paint.setTypeface(tf);
				paint.setColor(awayForeGroundColor);
				canvas.drawText(event.awayTeamName, HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 28), paint);

				paint.setColor(homeForeGroundColor);
				canvas.drawText(event.homeTeamName, HattrickUtils.dpToPixel(ctx, leftX + 1), HattrickUtils.dpToPixel(ctx, 43), paint);

				leftX += teamWidth;
			}
		}
		return leftX;
	}
	
	/**
	 * Builds a five-pointed star by joining every second vertex of a regular pentagon. theta is
	 * 144 degrees, and yFactor -1 makes angle 0 point up on a canvas whose y axis grows downward.
	 * For i = 1, sin 144° ≈ 0.588 and cos 144° ≈ -0.809, so the next point is lower right at
	 * (xCenter + 0.588r, yCenter + 0.809r). A fresh anti-aliased Paint leaves the shared paint
	 * untouched. The path's default winding fill also fills the inner pentagon, giving a solid
	 * star.
	 */
	private static void drawStar(Canvas canvas, int xCenter, int yCenter, double radius, int color)
    {
        Paint myPaint = new Paint();
        myPaint.setColor(color);
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        double yFactor = -1;
        double theta = 2 * Math.PI * 0.4;           
             
        path.moveTo(xCenter, (float)(yCenter + yFactor * radius));
        for (int i = 1; i < 5; i++)
        {
            float x = (float) (radius * Math.sin(i * theta));            
            float y = (float) (radius * yFactor * Math.cos(i * theta));
            path.lineTo(xCenter + x, yCenter + y);
        }
        path.close();            
        canvas.drawPath(path, myPaint);
    }
	
	
	/**
	 * Null event or null state yields white. State colours win over highlighting: red for half-red
	 * PENDING or CIRCLED games and for the in-progress, final, delayed, suspended, postponed and
	 * cancelled states, and green for FIRST-HALF. Anything else, SECOND-HALF included, is yellow
	 * when the event or the book is highlighted, otherwise white.
	 */
	public static int getBackgroundColor(Event event, Sportsbook book, int rowIndex)
	{			
		int backgroundColor = Color.WHITE;
		if(event == null || event.eventState == null)
			return backgroundColor;
		
		// A PENDING or CIRCLED game without the half-red flag does not return here but falls
		// through to the highlight check.
		if ( event.eventState.equals("PENDING") || event.eventState.equals("CIRCLED")) {
			if (event.isGameGoesHalfRed)
				return GlobalConst.COLOR_GAME_START_RED;
		} else if (	event.eventState.equals("IN-PROGRESS")
					|| event.eventState.equals("POSTPONE")
					|| event.eventState.equals("CANCELLED")
					|| event.eventState.equals("RAIN-DELAY")
					|| event.eventState.equals("DELAY")
					|| event.eventState.equals("SUSPEND")
					|| event.eventState.equals("FINAL")) {
			return GlobalConst.COLOR_GAME_START_RED;
		} else if ( event.eventState.equals("FIRST-HALF")) {
			return Color.GREEN;
		}
		
		if(event.isHighlight || (book != null && book.isHighlight)) {
			backgroundColor = GlobalConst.COLOR_HIGHLIGHT_YELLOW;
		}
		else if (rowIndex % 2 == 1){
			// odd rows keep the default background
		}
		return backgroundColor;
	}
	/**
	 * A changed value shows yellow on the red background and red on any other. An unchanged value
	 * uses model.colorMap's entry for the background, falling back to black when there is none.
	 */
	public static int getForegroundColorByBackgroundColor(final int backGroundColor, boolean isChanged)
	{
		if(isChanged){
			if(backGroundColor == GlobalConst.COLOR_GAME_START_RED){
				return Color.YELLOW;
			}
			
			return Color.RED;
		}
		
		return model.colorMap.get(backGroundColor, Color.BLACK);
	}
	
}
