/*
 * Draws one game row's sportsbook cells in a horizontal scroller, keeping only the cells near the
 * visible window attached to an inner RelativeLayout. Each cell sits at a left margin of index *
 * columnWidth. redraw() attaches the container once, drops every cell and the reuse pool, picks a
 * start position (the shared static one when syncing is on), then calls onScrollChanged to fill
 * the window. onScrollChanged detaches out-of-range cells into the pool, attaches missing ones
 * through dequeueOddsView, and publishes the position to the static theX/theY and to syncScroll.
 * sportsbookList, cellWidth, event, periodTypeId and lineTypeId must be set before redraw().
 */
package com.velrinix.datagrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.velrinix.GameDetailDelegate;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.HattrickUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One game row's horizontally scrolling strip of OddsView cells, one per sportsbook.
 */
public class OddsScrollView extends HorizontalScrollView {
	private static final Logger logger = LoggerFactory.getLogger(OddsScrollView.class);
	private Context ctx;
    private AttributeSet attrs;

    // used for rendering the view in adhoc fashion on each scroll call
    RelativeLayout container;
    
    /**
     * 70 dp in pixels, the same width OddsView uses for its column; it drives both cell placement
     * and the range test.
     */
    private int columnWidth;

    /**
     * Detached cells kept for reuse; dequeueOddsView takes from the front.
     */
    private List<OddsView> oddsViewList = new ArrayList<OddsView>();
    /**
     * Attached cells keyed by sportsbookId, so a sportsbook is drawn at most once and line-change
     * events can find its cell.
     */
    private Map<String, OddsView> oddsViewMap = new HashMap<String, OddsView>();

    // used to sync scrolling
    public SyncScroll syncScroll;
    
    public int cellWidth;
    public List<Sportsbook> sportsbookList;
    public Event event;
    public String periodTypeId;
    public String lineTypeId;

    public int  myX = 0;        // my instance X
    public int  myY = 0;        // my instance Y
    /**
     * Static, so shared by every instance; it holds the last published position while syncing is
     * on and is reset to 0 otherwise.
     */
    public  static int theX;    // static syncing X
    public  static int theY;    // static syncing Y
    /**
     * Starts as this and is reset to this after every scroll; if something sets it to another view
     * before a scroll, that one scroll skips the syncScroll call.
     */
    public OddsScrollView senderScrollView = this;
    
    /**
     * Static and reassigned by each constructor, so all instances use the manager from the most
     * recently constructed one.
     */
    private static UserPreferenceManager userPreferenceManager;
    
    public OddsScrollView(Context context, AttributeSet theAttrs) {
        super(context, theAttrs);
        ctx = context;
        attrs = theAttrs;

        container = new RelativeLayout(ctx, attrs);
        this.columnWidth = HattrickUtils.dpToPixel(ctx, 70);
        userPreferenceManager = UserPreferenceManager.getInstance(ctx);
    }
 
    public void redraw() {
    	// The container is added only on the first redraw, sized sportsbookList.size() * 70 dp
    	// wide by 46 dp high; for example 5 sportsbooks give 350 dp.
    	if (this.getChildCount() == 0) {
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(HattrickUtils.dpToPixel(ctx, 
    				(sportsbookList.size() * 70)), HattrickUtils.dpToPixel(ctx, 46));
            params.rightMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            addView(container, params);

    	}
    	// The pool is cleared too, so every cell after a redraw is a fresh OddsView.
    	container.removeAllViews();
    	oddsViewList.clear();
    	oddsViewMap.clear();
    	
    	this.myY = 0;
		this.myX = 0;
		
    	// With syncing on, a newly drawn row opens at the shared position so it lines up with the
    	// others.
    	if (userPreferenceManager.getSyncOddsScroll()) {
			this.myX = theX;
			this.myY = theY;
    	}
    	
        // draw the children
        this.onScrollChanged(myX, myY, 0, 0);
    }
    
    @Override 
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    	super.onScrollChanged(x, y, oldx, oldy);

    	List<OddsView> removedOddsView = new ArrayList<OddsView>();
        for (int counter = 0; counter < container.getChildCount(); counter++) {
            OddsView cell = (OddsView) container.getChildAt(counter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();

            // if cell is out of bounds, remove
            if ((params.leftMargin + columnWidth < x) || (params.leftMargin > x +  cellWidth + 50))  {
            	removedOddsView.add(cell);
            }
        }
        
        // reclaim unused cells
        for (OddsView odd : removedOddsView) {
        	oddsViewList.add(odd);
        	oddsViewMap.remove(odd.sportsbook.sportsbookId);
        	container.removeView(odd);
        }

        // Add the correct views in the range (x to x+width)
    	// x/columnWidth - 1 would return the OddsView that might be half viewable
    	int startSportsbookIndex = (x/columnWidth) - 1;
    	if (startSportsbookIndex < 0)
    		startSportsbookIndex = 0;
    	
    	if (startSportsbookIndex > sportsbookList.size() - 1)
    		startSportsbookIndex = sportsbookList.size() - 1;
    	
       	int startLeft = (startSportsbookIndex * columnWidth);
        // Walks columns rightward until a left edge passes x+cellWidth+50 or the list ends.
        for (int counter = startSportsbookIndex; counter <= sportsbookList.size() - 1 && startLeft <= x +  cellWidth + 50 && sportsbookList.size() != 0; counter++) {
        	Sportsbook sb = sportsbookList.get(counter);
        	OddsView oddsView = oddsViewMap.get(sb.sportsbookId);
        	// Cells already attached keep their place; only missing ones are taken from the pool
        	// and configured.
        	if (oddsView == null) {
        		oddsView = dequeueOddsView();
                oddsView.event = event;
                oddsView.sportsbook = sb;
                oddsView.periodTypeId = periodTypeId;
                oddsView.lineTypeId = lineTypeId;
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(columnWidth, HattrickUtils.dpToPixel(ctx, 46));
                params1.topMargin = 0;
                params1.bottomMargin = 0;
                params1.leftMargin = startLeft;
                oddsView.setLayoutParams(params1);
                container.addView(oddsView);
                oddsView.invalidate();
                oddsViewMap.put(oddsView.sportsbook.sportsbookId, oddsView);
        	}
        	
        	startLeft += columnWidth;
        }

        // general scroll listeners...
		this.myX = x;
		this.myY = y;

		// With syncing off or no syncScroll, the shared position returns to 0, so the next redraw
		// of any row starts at the left.
		if (syncScroll != null && userPreferenceManager.getSyncOddsScroll()) {
			theX = this.myX;
			theY = this.myY;

			if (this.senderScrollView == this) {
				syncScroll.syncScrollTo(this, theX, theY);
			}
			
		} else {
			theX = 0;
			theY = 0;
		}

		this.senderScrollView = this;
	}

	/**
	 * The click listener is attached only when a cell is first created and stays with it through
	 * reuse. Inside the listener, event and gameDetailDelegate are this scroll view's fields, read
	 * at click time.
	 */
	private OddsView dequeueOddsView() {
		OddsView oddsView;
		if (oddsViewList.size() > 0) {
			oddsView = oddsViewList.get(0);
			oddsViewList.remove(oddsView);
		} else {
			oddsView = new OddsView(ctx, attrs);
			// attach tap listener to each odds cell
			oddsView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (gameDetailDelegate != null) {
						logger.info("OddsCell clicked, rotation={}", event.awayRotationId);
						gameDetailDelegate.popupGameDetailActivity(event);
					}
				}
			});
		}
		
		return oddsView;
	}
    
    /** 
     * Listen for real time line change notification
     * and update the view.
     * @param aEvent
     */
    public void processLineChangeEvent(NotificationEvent aEvent) {
    	// aEvent.sender must be a DisplayLine. Only a currently attached cell is repainted;
    	// detached cells are drawn fresh when they are re-added.
    	DisplayLine displayLine = (DisplayLine) aEvent.sender;
    	OddsView oddsView = oddsViewMap.get(displayLine.sportsbookId);
    	if (oddsView != null)
    		oddsView.invalidate();
    }

    public GameDetailDelegate gameDetailDelegate;
}
