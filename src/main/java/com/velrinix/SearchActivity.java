/*
 * Shows a searchable list of scheduled games taken from the shared model. onCreate copies only
 * Event items from model.scheduleList into fullList. Each text change in the action bar SearchView
 * rebuilds filteredList from fullList and redraws the list with a fresh RowAdapter. The adapter
 * binds each event to a GameCell row, sizes the odds area from the screen size stored in the
 * model, and adds a fixed opener column when the preferences allow it. Tapping a row's game info
 * passes the event to popupGameDetailActivity, which hands it to GameDetailActivity through a
 * static field.
 */
package com.velrinix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.velrinix.datagrid.FixedOpenerView;
import com.velrinix.datagrid.GameCell;
import com.velrinix.datagrid.GameInfoView;
import com.velrinix.datagrid.OddsScrollView;
import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.HattrickUtils;
import com.velrinix.utils.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchActivity extends Activity implements GameDetailDelegate {
	private static final Logger logger = LoggerFactory.getLogger(SearchActivity.class);
	private ModelLocator model = ModelLocator.getInstance();
	private UserPreferenceManager userPreferenceManager = UserPreferenceManager.getInstance(this.getBaseContext());
	
	/**
	 * Contains only Event objects, in schedule order; the filter always starts from this list,
	 * never from the last result.
	 */
	private List<Object> fullList;
	private List<Object> filteredList;
	private ListView scheduleListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		getActionBar().setDisplayShowHomeEnabled(false);
		
		//Keep only events
		fullList = new ArrayList<Object>();
		for(int i=0; i<model.scheduleList.size(); i++){
			Object obj = model.scheduleList.get(i);
			if(obj instanceof Event){
				fullList.add(obj);
			}
		}
		
		// Shares the same list object instead of copying it; an empty query later points back to
		// it.
		filteredList = fullList; 
		
		drawScheduleListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		// The search view is found by position, so it has to stay the second item in the search
		// menu resource.
		MenuItem searchViewItem = menu.getItem(1);
		final SearchView searchView = (SearchView) searchViewItem.getActionView();
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() { 

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; filtering
				// already happens on each text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if(newText == null || newText.length() == 0){
					//reset the list
					filteredList = fullList;
				}else{
					// Upper-casing the query matches the upper-cased names in the predicate;
					// rotation digits are unaffected. Typing "ab" becomes "AB" and matches a team
					// name containing "Ab".
					filteredList = filterSchedule(newText.toUpperCase());
				}
				
				// Each keystroke builds a new adapter over the new list instead of updating the
				// old one.
				drawScheduleListView();
				
				return false;
			}
		});
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch(id){
		case R.id.action_cancel:
			finish();
			break;
		}

		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Prevent from sleep
		VelrinixApplication.topActivity = this;
		// Unlike the login screen, keeping the screen awake here follows the user's sleep
		// preference.
		boolean preventSleep = UserPreferenceManager.getInstance(this).getPreventSleepMode();
		android.view.View rootView = getWindow().getDecorView().findViewById(android.R.id.content); 
		rootView.setKeepScreenOn(preventSleep);		
	}
	
	private List<Object> filterSchedule(final String text) {
		Predicate<Object> filterPredicate = new Predicate<Object>() {
			@Override
			public boolean apply(Object obj) {
				Event game = (Event) obj;
				String awayRotation = game.awayRotationId.toString();
				String homeRotation = game.homeRotationId.toString();
				String awayName = game.awayTeamName.toUpperCase();
				String homeName = game.homeTeamName.toUpperCase();
				String awayAbbreviation = game.awayTeamAbbreviation.toUpperCase();
				String homeAbbreviation = game.homeTeamAbbreviation.toUpperCase();
				
				// A game passes if the text appears in any of the six fields, its away rotation is
				// outside 10000 to 14999, and the model does not count it as a proposition. Away
				// rotation 12001 is always dropped, even on a match, while 9999 and 15000 can
				// stay.
				return (awayRotation.contains(text) == true || homeRotation.contains(text) == true || 
									 awayName.contains(text) == true || homeName.contains(text) == true ||
									 awayAbbreviation.contains(text) == true || homeAbbreviation.contains(text) == true) && 
									!(game.awayRotationId.intValue() > 9999 && game.awayRotationId.intValue() < 15000) 
									&& model.isProposition(game) == false;
			}
		};
		
		return HattrickUtils.filter(fullList, filterPredicate);
	}
	
	private void drawScheduleListView(){
		// The ListView lookup is cached after the first successful find.
		if (scheduleListView == null) {
			scheduleListView = (ListView) findViewById(R.id.lvFullSchedule);
		}
		
		if (scheduleListView == null) {
			logger.error("Error, scheduleListView is null");
		} else {
			// The adapter reads the orientation once here, so all of its rows use the layout for
			// the current orientation.
			RowAdapter rowAdapter = new RowAdapter(this);
			rowAdapter.orientation = this.getResources().getConfiguration().orientation;
			rowAdapter.gameDetailDelegate = this;
			rowAdapter.setScheduleList(filteredList);
			scheduleListView.setAdapter(rowAdapter);
		}
	}

	@Override
	public void popupGameDetailActivity(Event event) {
		
		//Create an intent to open game detail activity
		Intent intent = new Intent(this, GameDetailActivity.class); 
		
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
        
        // The event goes through GameDetailActivity's static field before startActivity, because
        // the intent carries no extras.
        GameDetailActivity.event = event ;
        
        startActivity(intent);		
	}
	
	/**
	 * Binds each Event of its list to a GameCell row. The list, orientation and delegate have to
	 * be set before the ListView asks for rows, because getCount reads the list directly.
	 */
	class RowAdapter extends BaseAdapter{
		private List<?> scheduleList;
		private Context context;
		public int orientation = Configuration.ORIENTATION_PORTRAIT;
		public GameDetailDelegate gameDetailDelegate;
		
		public RowAdapter(Context ctx){
			context = ctx;
		}
		
		public List<?> getScheduleList() {
			return scheduleList;
		}
		public void setScheduleList(List<?> scheduleList) {
			this.scheduleList = scheduleList;
		}
		
		@Override
		public int getCount() {
			return scheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return scheduleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Event event = (Event)scheduleList.get(position);
			// A recycled row keeps the layout it was first inflated with; only new rows choose a
			// layout by orientation.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					convertView = inflater.inflate(R.layout.grid_game, null);
				} else {
					convertView = inflater.inflate(R.layout.grid_game_h, null);
				}			
			}
			
			// The root of both row layouts has to be a GameCell, or this cast fails.
			GameCell gameCell = (GameCell)convertView;									
			gameCell.gameInfoView = (GameInfoView)convertView.findViewById(R.id.game_info_view);
			// The click listener is replaced on every bind, so a recycled row opens the event it
			// now shows rather than an earlier one.
			gameCell.gameInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logger.info("gameCell.gameInfoView clicked, rotation={}", event.awayRotationId);
					
					if(gameDetailDelegate != null){
						gameDetailDelegate.popupGameDetailActivity(event);
					}
				}
			});
			gameCell.fixedOpenerView = (FixedOpenerView)convertView.findViewById(R.id.fixedOpenerView);		
			
			// The opener column shows only when the preference is on and its sportsbook id is in
			// the model. Both other branches hide it, so a recycled row never keeps a column from
			// an earlier bind.
			if(userPreferenceManager.getShowFixedOpenerColumn()){
				Sportsbook sp = model.sportsbookMap.get(userPreferenceManager.getFixedOpenerSportsbookId());
				if(sp != null){
					gameCell.fixedOpenerView.setVisibility(android.view.View.VISIBLE);
					gameCell.fixedOpenerView.sportsbook = sp;
					gameCell.fixedOpenerView.event = event;
					gameCell.fixedOpenerView.periodTypeId = GlobalConst.FG;
					gameCell.fixedOpenerView.lineTypeId = "OPENING";
				}else{
					gameCell.fixedOpenerView.setVisibility(android.view.View.GONE);
				}
			}else{
				gameCell.fixedOpenerView.setVisibility(android.view.View.GONE);
			}
			
			gameCell.oddsScrollView = (OddsScrollView)convertView.findViewById(R.id.odds_scroll_view);	   
			gameCell.oddsScrollView.gameDetailDelegate = this.gameDetailDelegate;
			gameCell.event = event;
			gameCell.periodTypeId = GlobalConst.FG;
			gameCell.lineTypeId = "COMBINED";
			
			gameCell.oddsScrollView.cellWidth = ModelLocator.getInstance().screenWidth;
			gameCell.gameInfoView.shortTeam = false;
			if(orientation != Configuration.ORIENTATION_PORTRAIT){
				// In landscape the odds area is the stored screen height minus 260 dp. If 260 dp
				// comes to 780 px, a height of 1920 gives 1140, and team names are shortened.
				gameCell.oddsScrollView.cellWidth = ModelLocator.getInstance().screenHeight - HattrickUtils.dpToPixel(context, 260);
				gameCell.gameInfoView.shortTeam = true;
			}
		
			// Called last, after the event, period, line type and widths are all set on the cell.
			gameCell.redrawAll();			
			
			return convertView;
		}
		
	}

}
