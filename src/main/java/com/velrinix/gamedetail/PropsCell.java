/*
 * Passes its event, period type, line type and the model's sportsbook list into an OddsScrollView,
 * which does the actual drawing. The oddsScrollView field must be assigned before either redraw
 * method is called.
 */
package com.velrinix.gamedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velrinix.datagrid.OddsScrollView;
import com.velrinix.domain.Event;
import com.velrinix.model.ModelLocator;

public class PropsCell extends LinearLayout {
	public Event event;
	public OddsScrollView oddsScrollView;
	public String periodTypeId;
	public String lineTypeId;

	public PropsCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Copies the current configuration into the scroll view and then redraws, so changes to this
	 * cell's fields take effect.
	 */
	public void redrawAll() {
		oddsScrollView.event      = event;
		oddsScrollView.periodTypeId = periodTypeId;
		oddsScrollView.lineTypeId = lineTypeId;
		oddsScrollView.sportsbookList   = ModelLocator.getInstance().sportsbookList;
		
		redrawOdds();
	}
	
	/**
	 * Redraws without copying any fields, so it assumes redrawAll has already configured the
	 * scroll view.
	 */
	public void redrawOdds(){
		oddsScrollView.redraw();
	}
}
