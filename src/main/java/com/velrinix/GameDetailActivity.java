/*
 * Shows the single game the caller put in the static event field: showGame copies it into game and
 * rebuilds the box score, one OddsCell per visible sportsbook, the game's injury rows and its
 * proposition rows, all from ModelLocator. The activity registers on the EventBus in onCreate and
 * unregisters in onDestroy. In between, onEventMainThread redraws the odds cells that match a line
 * change and swaps in a new box score for this game. Tapping an odds cell hands its game and
 * sportsbook to LineHistoryActivity through that activity's static fields. The favorite menu item
 * toggles game.isFavorite and retitles itself through invalidateOptionsMenu.
 */
package com.velrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.velrinix.datagrid.OddsScrollView;
import com.velrinix.domain.Boxscore;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Injury;
import com.velrinix.domain.Sportsbook;
import com.velrinix.event.NotificationEvent;
import com.velrinix.gamedetail.BoxScoreView;
import com.velrinix.gamedetail.InjuryCell;
import com.velrinix.gamedetail.OddsCell;
import com.velrinix.gamedetail.PropsCell;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One game: its box score, a row of lines per visible sportsbook, its injuries and its
 * propositions. Callers set the static event before starting it.
 */
public class GameDetailActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger(GameDetailActivity.class);

	/**
	 * Input from the caller, read by onCreate and onNewIntent; if it is null at creation the
	 * activity closes at once.
	 */
	public static Event event;

	private ModelLocator model = ModelLocator.getInstance();

	// The game shown here; the static field may be pointed at another game by a later caller.
	private Event game;

	private BoxScoreView boxScoreView;
	/**
	 * The odds cells now on screen, kept so a line-change notification can find the cell whose
	 * game, sportsbook and period match; cleared and refilled by each showGame.
	 */
	private List<OddsCell> oddsCellList = new ArrayList<OddsCell>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the null check below, so an activity that finishes at once
		// stays registered until onDestroy unregisters it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_game_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		boxScoreView = (BoxScoreView) findViewById(R.id.box_score_view);

		if (event == null) {
			finish();
			return;
		}
		showGame();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent; the game shown still comes from the static
		// field, not from the intent.
		setIntent(intent);
		if (event != null) {
			showGame();
		}
	}

	private void showGame() {
		game = event;
		logger.info("showing game, rotation={}", game.awayRotationId);
		getActionBar().setTitle(game.awayTeamAbbreviation + " vs " + game.homeTeamAbbreviation);
		// Re-runs onPrepareOptionsMenu so the favorite item's title fits the new game.
		invalidateOptionsMenu();

		boxScoreView.event = game;
		boxScoreView.boxscore = model.boxscoreMap.get(game.eventId);
		boxScoreView.invalidate();

		LayoutInflater inflater = getLayoutInflater();

		LinearLayout oddsCellContainer = (LinearLayout) findViewById(R.id.odds_cell_list);
		// All three containers are emptied first because showGame can run again for a different
		// game on the same activity.
		oddsCellContainer.removeAllViews();
		oddsCellList.clear();
		for (Sportsbook sportsbook : model.getVisibleAndOrderedSportsbookList()) {
			final OddsCell oddsCell = (OddsCell) inflater.inflate(R.layout.game_detail_odds_cell, oddsCellContainer, false);
			oddsCell.event = game;
			oddsCell.sportsbook = sportsbook;
			// The period comes from MainActivity's selection at build time, and onEventMainThread
			// compares line changes against this value.
			oddsCell.periodTypeId = MainActivity.periodTypeId;
			oddsCell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passed through LineHistoryActivity's static fields instead of intent extras,
					// so they must be set before startActivity.
					LineHistoryActivity.event = oddsCell.event;
					LineHistoryActivity.sportsbook = oddsCell.sportsbook;
					startActivity(new Intent(GameDetailActivity.this, LineHistoryActivity.class));
				}
			});
			oddsCell.redrawView();
			oddsCellContainer.addView(oddsCell);
			oddsCellList.add(oddsCell);
		}

		LinearLayout injuryCellContainer = (LinearLayout) findViewById(R.id.injury_cell_list);
		injuryCellContainer.removeAllViews();
		// Injuries are one flat list for every game, so each is kept only when its eventId equals
		// this game's.
		for (Injury injury : model.injuryList) {
			if (game.eventId.equals(injury.eventId)) {
				InjuryCell injuryCell = (InjuryCell) inflater.inflate(R.layout.game_detail_injury_cell, injuryCellContainer, false);
				injuryCell.injury = injury;
				injuryCell.redrawView();
				injuryCellContainer.addView(injuryCell);
			}
		}

		LinearLayout propsCellContainer = (LinearLayout) findViewById(R.id.props_cell_list);
		propsCellContainer.removeAllViews();
		// A game with no propositions has no key and gets null, which leaves the section empty;
		// entries that are not Event are skipped.
		List<Object> propositions = model.propositionMap.get(game.eventId);
		if (propositions != null) {
			for (Object proposition : propositions) {
				if (proposition instanceof Event) {
					PropsCell propsCell = (PropsCell) inflater.inflate(R.layout.game_detail_props_cell, propsCellContainer, false);
					propsCell.event = (Event) proposition;
					// Propositions always show full-game combined lines, whatever period
					// MainActivity has selected.
					propsCell.periodTypeId = GlobalConst.FG;
					propsCell.lineTypeId = "COMBINED";
					propsCell.oddsScrollView = (OddsScrollView) propsCell.findViewById(R.id.odds_scroll_view);
					// The scroll view adds only the columns that fit in this width.
					propsCell.oddsScrollView.cellWidth = getResources().getDisplayMetrics().widthPixels;
					propsCellContainer.addView(propsCell);
					propsCell.redrawAll();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_detail, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// game stays null until showGame runs, and then the item keeps the title from the menu
		// resource.
		if (game != null) {
			menu.findItem(R.id.action_favorite).setTitle(game.isFavorite ? "Remove Favorite" : "Add Favorite");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_favorite:
			// The flag is changed on the Event object itself, not on a copy held here.
			game.setIsFavotite(!game.isFavorite);
			invalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		VelrinixApplication.topActivity = this;
		// Read on every resume, so a change made in settings applies when the user comes back.
		boolean preventSleep = UserPreferenceManager.getInstance(this).getPreventSleepMode();
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.setKeepScreenOn(preventSleep);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(NotificationEvent e) {
		if (game == null) {
			return;
		}
		if (e.type.equals(NotificationEvent.BNRLineChangeNotification)) {
			// A line-change event carries the changed DisplayLine as sender. A cell is redrawn
			// only when event, sportsbook and period all match, so a change to a second-half line
			// leaves a full-game cell alone.
			DisplayLine displayLine = (DisplayLine) e.sender;
			for (OddsCell oddsCell : oddsCellList) {
				if (oddsCell.event.eventId.equals(displayLine.eventId)
						&& oddsCell.sportsbook.sportsbookId.equals(displayLine.sportsbookId)
						&& oddsCell.periodTypeId.equals(displayLine.periodTypeId)) {
					oddsCell.redrawView();
				}
			}
		} else if (e.type.equals(NotificationEvent.BNRBoxscoreNotification)) {
			Boxscore boxscore = (Boxscore) e.sender;
			// Box scores for other games are dropped; a match replaces the view's box score and
			// schedules a redraw.
			if (game.eventId.equals(boxscore.eventId)) {
				boxScoreView.boxscore = boxscore;
				boxScoreView.invalidate();
			}
		}
	}
}
