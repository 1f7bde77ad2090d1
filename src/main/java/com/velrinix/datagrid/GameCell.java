/*
 * Row container that copies the current event, period and line type into its game info view,
 * optional fixed opener view and odds scroll view, then redraws all three. gameInfoView and
 * oddsScrollView must be assigned before any redraw call; fixedOpenerView may be null.
 */
package com.velrinix.datagrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velrinix.domain.Event;
import com.velrinix.model.ModelLocator;

public class GameCell extends LinearLayout {
	public Event event;
	public String periodTypeId;
	public String lineTypeId;

	public GameInfoView gameInfoView;
	public FixedOpenerView fixedOpenerView;
	public OddsScrollView oddsScrollView;

	public GameCell(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void redrawAll() {
		gameInfoView.event = event;
		gameInfoView.periodTypeId = periodTypeId;
		gameInfoView.lineTypeId = lineTypeId;

		if (fixedOpenerView != null) {
			fixedOpenerView.event = event;
			fixedOpenerView.periodTypeId = periodTypeId;
			// The opener column always shows opening lines, whatever lineTypeId the cell uses.
			fixedOpenerView.lineTypeId = "OPENING";
		}

		oddsScrollView.event = event;
		oddsScrollView.periodTypeId = periodTypeId;
		oddsScrollView.lineTypeId = lineTypeId;
		// The sportsbook list is read from the model on every full redraw, so column order and
		// visibility follow its current state.
		oddsScrollView.sportsbookList = ModelLocator.getInstance().getVisibleAndOrderedSportsbookList();

		redrawGameInfo();
		redrawFixedOpener();
		redrawOdds();
	}

	public void redrawGameInfo() {
		gameInfoView.invalidate();
	}

	public void redrawFixedOpener() {
		if (fixedOpenerView != null) {
			fixedOpenerView.invalidate();
		}
	}

	public void redrawOdds() {
		oddsScrollView.redraw();
	}

	/**
	 * Redraws from the fields set by the last redrawAll rather than from aEvent.
	 */
	public void processEventStateChangeEvent(Event aEvent) {
		redrawGameInfo();
		redrawFixedOpener();
		redrawOdds();
	}

	public void processMatchupScoreEvent(Event aEvent) {
		redrawGameInfo();
	}

}
