/*
 * Scroll container that holds an event, a sportsbook and a period type id for its caller; its
 * redrawView method has an empty body.
 */
package com.velrinix.gamedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;

public class ScoreCell extends ScrollView {
	private Context cxt;

	public Event event;
	public Sportsbook sportsbook;
	public String periodTypeId;

	public ScoreCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		cxt = context;
	}

	public void redrawView() {
	}
}
