/*
 * Backs a pinned-section list of a schedule that mixes Grouping headers and Event rows, inflating
 * a header layout for each Grouping and a game row for each Event. Groupings get view type 0,
 * which isItemViewTypePinned reports as pinned, and every other item gets type 1. Each game row is
 * a GameCell whose odds scroll view holds this adapter as its SyncScroll, so one row can move the
 * others through syncScrollTo. Every GameCell bound is appended to gameCellList, which both scroll
 * methods walk. setScheduleList must be called before the list asks for a count, item or view,
 * since scheduleList starts null.
 */
package com.velrinix.datagrid;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrinix.GameDetailDelegate;
import com.velrinix.R;
import com.velrinix.component.PinnedSectionListView;
import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.domain.Sportsbook;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.HattrickUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleAdapter extends BaseAdapter implements SyncScroll,
		PinnedSectionListView.PinnedSectionListAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(ScheduleAdapter.class);

	/**
	 * Read in getView to pick the game row layout and the odds width; a recycled row keeps the
	 * layout it was first inflated with, so a change only affects newly inflated rows.
	 */
	public int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Holds Grouping and Event objects in display order; getView casts every item that is not a
	 * Grouping to Event.
	 */
	private List<?> scheduleList;
	private Context context;
	/**
	 * Optional: when null, tapping a row's game info does nothing. The same value is handed to
	 * each odds scroll view as it is bound.
	 */
	public GameDetailDelegate gameDetailDelegate = null;
	private UserPreferenceManager userPreferenceManager;
	private ModelLocator model;
	/**
	 * Every GameCell bound in getView is appended here, and a recycled cell is appended again, so
	 * one cell can appear more than once.
	 */
	public List<GameCell> gameCellList;

	/**
	 * Copied onto each GameCell as it is bound; rows already bound keep the old value until they
	 * are bound again.
	 */
	public String periodTypeId;
	public String lineTypeId;

	public ScheduleAdapter(Context context) {
		userPreferenceManager = UserPreferenceManager.getInstance(this.context);
		this.model = ModelLocator.getInstance();
		gameCellList = new ArrayList<GameCell>();
		this.context = context;
	}

	public List<?> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(List<?> scheduleList) {
		this.scheduleList = scheduleList;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if setScheduleList has not been called yet.
		return scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and shift when the list changes.
		return position;
	}

	// groupings are view type 0 (pinned headers), games are view type 1
	public int getItemViewType(int position) {
		Object item = scheduleList.get(position);
		if (item instanceof Grouping) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the list only hands a recycled
		// header to a header and a game row to a game row.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameCell gameCell;
		Object obj = scheduleList.get(position);
		if (obj instanceof Grouping) {
			Grouping grouping = (Grouping) obj;
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.grid_grouping, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvLine1);
			tv.setText(grouping.line1);
			// Colors are stored without alpha; adding 0xff000000 makes them opaque, e.g. 0x336699
			// becomes 0xff336699. A null color throws on intValue().
			tv.setBackgroundColor(0xff000000 + grouping.backgroundColor.intValue());
			tv.setTextColor(0xff000000 + grouping.foregroundColor.intValue());

			tv = (TextView) convertView.findViewById(R.id.tvLine2);
			tv.setText(grouping.line2);
			tv.setBackgroundColor(0xff000000 + grouping.backgroundColor.intValue());
			tv.setTextColor(0xff000000 + grouping.foregroundColor.intValue());
		} else {
			final Event event = (Event) obj;
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Portrait uses grid_game; any other orientation uses grid_game_h.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					convertView = li.inflate(R.layout.grid_game, null);
				} else {
					convertView = li.inflate(R.layout.grid_game_h, null);
				}
			}
			// The root of both game layouts must be a GameCell, or this cast throws
			// ClassCastException.
			gameCell = (GameCell) convertView;
			gameCell.gameInfoView = (GameInfoView) convertView
					.findViewById(R.id.game_info_view);
			// A new listener is set on every bind so a recycled row opens the event it now shows;
			// gameDetailDelegate is read at tap time, not at bind time.
			gameCell.gameInfoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logger.info(
							"gameCell.gameInfoView clicked, rotation={}",
							event.awayRotationId);
					if (gameDetailDelegate != null)
						gameDetailDelegate.popupGameDetailActivity(event);

				}
			});
			gameCell.fixedOpenerView = (FixedOpenerView) convertView
					.findViewById(R.id.fixedOpenerView);

			// The fixed opener column shows only when the preference is on and the chosen
			// sportsbook id is found in the model's map; otherwise GONE hides it and frees its
			// space.
			if (userPreferenceManager.getShowFixedOpenerColumn()) {
				Sportsbook sp = model.sportsbookMap.get(userPreferenceManager
						.getFixedOpenerSportsbookId());
				if (sp != null) {
					gameCell.fixedOpenerView.setVisibility(View.VISIBLE);
					gameCell.fixedOpenerView.sportsbook = sp;
				} else {
					gameCell.fixedOpenerView.setVisibility(View.GONE);
				}
			} else {
				gameCell.fixedOpenerView.setVisibility(View.GONE);
			}
			gameCell.oddsScrollView = (OddsScrollView) convertView
					.findViewById(R.id.odds_scroll_view);
			gameCell.oddsScrollView.gameDetailDelegate = gameDetailDelegate;
			gameCell.event = event;
			gameCell.periodTypeId = periodTypeId;
			gameCell.lineTypeId = lineTypeId;
			gameCell.oddsScrollView.cellWidth = ModelLocator.getInstance().screenWidth;
			gameCell.gameInfoView.shortTeam = false;
			// In landscape the odds area is the model's screenHeight minus 260 dp converted to
			// pixels, and team names are shortened.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				gameCell.oddsScrollView.cellWidth = ModelLocator
						.getInstance().screenHeight
						- HattrickUtils.dpToPixel(context, 260);
				gameCell.gameInfoView.shortTeam = true;
			}
			// Registers this adapter as the cell's scroll partner before it is positioned below.
			gameCell.oddsScrollView.syncScroll = this;
			// With syncing off, each bound row starts at the left edge; with it on, it starts at
			// the shared static OddsScrollView.theX/theY so a recycled row lines up with the
			// others.
			if (!UserPreferenceManager.getInstance(null)
					.getSyncOddsScroll()) {
				gameCell.oddsScrollView.scrollTo(0, 0);
			} else {
				gameCell.oddsScrollView.scrollTo(OddsScrollView.theX,
						OddsScrollView.theY);
			}
			// Redraws only after event, type ids, widths and scroll position are all set.
			gameCell.redrawAll();

			gameCellList.add(gameCell);
		}

		return convertView;
	}

	/**
	 * Clears the SyncScroll link on every tracked cell; the cells themselves stay in gameCellList.
	 */
	public void clearSyncScroll() {
		for (GameCell gameCell : gameCellList) {
			gameCell.oddsScrollView.syncScroll = null;
		}

	}

	// scrolls every other odds row to the sender's position
	public void syncScrollTo(Object sender, int left, int top) {
		// The sender is skipped. Every other cell gets senderScrollView before scrollTo runs, and
		// a sender that is not an OddsScrollView makes the cast throw ClassCastException.
		for (GameCell gameCell : gameCellList) {
			if (sender != gameCell.oddsScrollView) {
				gameCell.oddsScrollView.senderScrollView = (OddsScrollView) sender;
				gameCell.oddsScrollView.scrollTo(left, top);
			}
		}
	}

	// Event bus
	public void onEventMainThread(NotificationEvent e) {
		// Only logs the type; the adapter's state is not touched.
		logger.info("NotificationEvent received, type={}", e.type);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Every row, headers included, is enabled.
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only view type 0, the Grouping header, is pinned.
		return viewType == 0;
	}

}
