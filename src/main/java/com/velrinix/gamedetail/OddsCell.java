/*
 * Fills one odds row for a single sportsbook. redrawView looks up the display line for the event,
 * sportsbook and period type held in the public fields, then writes the money line, point spread
 * and total for both sides. Every text view is cleared first, so a missing display line leaves an
 * empty row rather than old values. The event, sportsbook and periodTypeId fields must be set
 * before redrawView runs.
 */
package com.velrinix.gamedetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrinix.R;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.utils.HattrickUtils;

public class OddsCell extends RelativeLayout {
	private Context cxt;

	public Event event;
	public Sportsbook sportsbook;
	public String periodTypeId;

	public OddsCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		cxt = context;
	}

	public void redrawView() {
		// The lookup key combines event id, sportsbook id and period type id; the final false
		// argument is passed to the model as it stands. The result may be null, and the branch
		// further down handles that case.
		DisplayLine displayLine = ModelLocator.getInstance().getDisplayLine(event.eventId, sportsbook.sportsbookId, periodTypeId, false);
				
	    TextView txtSportsbook;
	    TextView txtAwayMl;
	    TextView txtHomeMl;
	    TextView txtAwayPs;
	    TextView txtHomePs;
	    TextView txtAwayTl;
	    TextView txtHomeTl;
	    
	    // The sportsbook name is set outside the null check, so it shows even when no line exists
	    // for this sportsbook.
	    txtSportsbook = (TextView)findViewById(R.id.txt_sportsbook);
	    txtSportsbook.setText(sportsbook.name);

	    // Each of the six line views is reset to a transparent background, black text and empty
	    // text before any value is written. This stops colors or numbers left by an earlier redraw
	    // from remaining when the new line lacks them.
	    txtAwayMl = (TextView)findViewById(R.id.txt_away_ml);
	    txtAwayMl.setBackgroundColor(Color.TRANSPARENT);
	    txtAwayMl.setTextColor(Color.BLACK);
	    txtAwayMl.setText("");
	    
	    txtHomeMl = (TextView)findViewById(R.id.txt_home_ml);
	    txtHomeMl.setBackgroundColor(Color.TRANSPARENT);
	    txtHomeMl.setTextColor(Color.BLACK);
	    txtHomeMl.setText("");

	    txtAwayPs = (TextView)findViewById(R.id.txt_away_ps);
	    txtAwayPs.setBackgroundColor(Color.TRANSPARENT);
	    txtAwayPs.setTextColor(Color.BLACK);
	    txtAwayPs.setText("");
	    
	    txtHomePs = (TextView)findViewById(R.id.txt_home_ps);
	    txtHomePs.setBackgroundColor(Color.TRANSPARENT);
	    txtHomePs.setTextColor(Color.BLACK);
	    txtHomePs.setText("");
	    
	    txtAwayTl = (TextView)findViewById(R.id.txt_away_tl);
	    txtAwayTl.setBackgroundColor(Color.TRANSPARENT);
	    txtAwayTl.setTextColor(Color.BLACK);
	    txtAwayTl.setText("");

	    txtHomeTl = (TextView)findViewById(R.id.txt_home_tl);
	    txtHomeTl.setBackgroundColor(Color.TRANSPARENT);
	    txtHomeTl.setTextColor(Color.BLACK);
	    txtHomeTl.setText("");

	    // Text comes from the HattrickUtils formatters, and highlighting from the color fields on
	    // the display line.
	    if (displayLine != null) {
			txtAwayMl.setText(HattrickUtils.awayMoney(displayLine));
			txtHomeMl.setText(HattrickUtils.homeMoney(displayLine));
			// Only RED and BLACK produce a filled background with white text; any other color
			// value leaves the reset style of transparent with black text. The same two-case
			// mapping repeats for every side and line type below.
			if(displayLine.awayMoneyLineColor== Color.RED){
			    txtAwayMl.setBackgroundColor(Color.RED);
				txtAwayMl.setTextColor(Color.WHITE);
			}
			else if(displayLine.awayMoneyLineColor== Color.BLACK){
			    txtAwayMl.setBackgroundColor(Color.BLACK);
				txtAwayMl.setTextColor(Color.WHITE);
			}
			if(displayLine.homeMoneyLineColor== Color.RED){
			    txtHomeMl.setBackgroundColor(Color.RED);
				txtHomeMl.setTextColor(Color.WHITE);
			}
			else if(displayLine.homeMoneyLineColor== Color.BLACK){
			    txtHomeMl.setBackgroundColor(Color.BLACK);
				txtHomeMl.setTextColor(Color.WHITE);
			}
			
			// The point spread pair follows the same pattern: formatted text first, then the
			// RED/BLACK highlight for each side.
			txtAwayPs.setText(HattrickUtils.awayPointSpread(displayLine));
			txtHomePs.setText(HattrickUtils.homePointSpread(displayLine));
			if(displayLine.awayPointSpreadColor== Color.RED){
			    txtAwayPs.setBackgroundColor(Color.RED);
				txtAwayPs.setTextColor(Color.WHITE);
			}
			else if(displayLine.awayPointSpreadColor== Color.BLACK){
			    txtAwayPs.setBackgroundColor(Color.BLACK);
				txtAwayPs.setTextColor(Color.WHITE);
			}
			if(displayLine.homePointSpreadColor== Color.RED){
			    txtHomePs.setBackgroundColor(Color.RED);
				txtHomePs.setTextColor(Color.WHITE);
			}
			else if(displayLine.homePointSpreadColor== Color.BLACK){
			    txtHomePs.setBackgroundColor(Color.BLACK);
				txtHomePs.setTextColor(Color.WHITE);
			}
			
			// The total pair is formatted through the same helpers, so all six views share one
			// styling rule.
			txtAwayTl.setText(HattrickUtils.awayTotal(displayLine));
			txtHomeTl.setText(HattrickUtils.homeTotal(displayLine));			
			if(displayLine.awayTotalLineColor== Color.RED){
			    txtAwayTl.setBackgroundColor(Color.RED);
				txtAwayTl.setTextColor(Color.WHITE);
			}
			else if(displayLine.awayTotalLineColor== Color.BLACK){
			    txtAwayTl.setBackgroundColor(Color.BLACK);
				txtAwayTl.setTextColor(Color.WHITE);
			}
			if(displayLine.homeTotalLineColor== Color.RED){
			    txtHomeTl.setBackgroundColor(Color.RED);
				txtHomeTl.setTextColor(Color.WHITE);
			}
			else if(displayLine.homeTotalLineColor== Color.BLACK){
			    txtHomeTl.setBackgroundColor(Color.BLACK);
				txtHomeTl.setTextColor(Color.WHITE);
			}
	    }
	}
}
