/*
 * Runs the schedule screen. A navigation drawer picks a section, which onSectionAttached turns
 * into a sport and a title. Action-bar popups set the static period type and line type. Every
 * change goes through redrawGrid, which copies these three static selections into the one shared
 * GridFragment; the fragment then rebuilds its ScheduleAdapter from ModelLocator data, ordered by
 * the user's sort preferences. Bus NotificationEvents arrive in onEventMainThread. Most of them
 * patch only the matching visible GameCell, while model rebuilds and state changes set
 * needToRedrawAll, which a once-a-second TimerTask turns into a full redraw. gridFragment is
 * created only in onNavigationDrawerItemSelected and redrawGrid dereferences it without a check,
 * so a grid section must have been selected before any redraw path runs.
 */
package com.velrinix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.velrinix.component.PinnedSectionListView;
import com.velrinix.datagrid.GameCell;
import com.velrinix.datagrid.ScheduleAdapter;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.domain.message.InternalMessage;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;
import com.velrinix.utils.DateUtils;
import com.velrinix.utils.MediaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks , GameDetailDelegate{
	
	/**
	 * One static logger, also used by the nested GridFragment for its onCreateView and redraw
	 * messages.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Static, so one fragment instance is shared across activity instances. It is created lazily
     * on the first grid section chosen in the drawer and reused for every later section;
     * redrawGrid and every event handler dereference it.
     */
    private static GridFragment gridFragment;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Last section number handled by onSectionAttached. It starts at 0, which matches no case, so
     * the first call always goes through; a repeated number returns early without touching the
     * title or the sport.
     */
    private static int oldSection = 0;
    
    /**
     * Static selections that drive the grid. onPrepareOptionsMenu reads them for the button
     * titles, the popups write them, and redrawGrid copies them into GridFragment. They survive
     * activity recreation because they are static.
     */
    public static String periodTypeId = GlobalConst.FG;
    /**
     * Line type ids are compared as exact, case-sensitive strings here, in onPrepareOptionsMenu
     * and in the line-change filter, so all of these places must use the same spellings (for
     * example "awayteamTotal").
     */
    public static String lineTypeId = "COMBINED";
    public static String sport = GlobalConst.TODAY;
    
    /**
     * Events held for replay. onResume replays only element 0 and then clears the whole list, so
     * any events after the first are dropped.
     */
    private static List<NotificationEvent> notificationEventList = new ArrayList<NotificationEvent>();
    
    /**
     * Process-wide singletons. They are read at field initialisation, so they are bound before
     * onCreate runs.
     */
    private ModelLocator model = ModelLocator.getInstance();
    private UserPreferenceManager userPreferenceManager = UserPreferenceManager.getInstance(null);
    
    /**
     * The popup currently showing, if any. It is set when a popup opens, cleared when one of its
     * items is clicked, and dismissed in onStop.
     */
    private PopupMenu _thePopup = null;
    
    /**
     * Static orientation, read by GridFragment.redrawGrid and handed to each new ScheduleAdapter.
     * It is seeded in onCreate and updated on configuration changes.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        
        // Stored before redrawing, because the redraw copies this value into the adapter it
        // builds.
        orientation = newConfig.orientation;
        
        // Keeps the scroll position, so rotating the device keeps the rows the user was looking
        // at.
        redrawGrid(true);
    }
    
    /**
     * Set by model-built and state change events and cleared by the timer task.
     */
    private boolean needToRedrawAll = false;
    /**
     * The polling task currently scheduled on the shared application timer.
     * restartRedrawAllTimerTask cancels it before scheduling a replacement, so at most one task
     * per activity is live.
     */
    private TimerTask redrawAllCheckingTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the drawer is set up, so events sent during setup already reach
        // onEventMainThread. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        
        // Seeds the static orientation from the current configuration, since
        // onConfigurationChanged fires only on later changes.
        orientation = this.getResources().getConfiguration().orientation;

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        
        // The title comes from the static sport, so a recreated activity opens titled with the
        // last sport chosen rather than a fixed default.
        mTitle = model.getTitleForSport(sport);
        
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        //register callback
        mNavigationDrawerFragment.onAttach(this);
        // Select the first item.
        mNavigationDrawerFragment.setSelect(0);
        
        // Starts the polling that turns needToRedrawAll into full redraws.
        restartRedrawAllTimerTask();
    }
    
    /**
     * The task fires on the timer thread after a 2000 ms delay and then every 1000 ms. Each tick
     * posts a Runnable to the main looper, because redrawGrid touches views. The flag is read and
     * cleared only inside that Runnable on the main thread, and onEventMainThread also sets it on
     * the main thread, so setting and clearing never race. Several flags set within one second
     * merge into one redraw.
     */
    private void restartRedrawAllTimerTask(){
        if (redrawAllCheckingTask != null) {
            redrawAllCheckingTask.cancel();
            redrawAllCheckingTask = null;
        }
        redrawAllCheckingTask = new TimerTask() {
            @Override
            public void run() {
                // A new Handler on the main looper is built on every tick; posting through it
                // moves the work off the timer thread.
                Handler mainHandler = new Handler(MainActivity.this.getApplicationContext().getMainLooper());
    
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared after the redraw. A flag set between ticks therefore
                        // costs exactly one redraw, and no tick redraws when nothing changed.
                        if(needToRedrawAll){
                        	redrawGrid(true);
                            needToRedrawAll = false;
                        }
                    } 
                };
                mainHandler.post(myRunnable);
            }
        };
        // The timer is shared application-wide. Cancelling the task in onDestroy and in the
        // restart path stops only this task, not the timer.
        VelrinixApplication.gameCheckingTimer.scheduleAtFixedRate(redrawAllCheckingTask, 2000, 1000);
    }
    
    /**
     * Starts at -1, so the first selection, position 0, is never treated as a repeat. Only grid
     * sections update it; choosing settings twice in a row therefore opens settings both times.
     */
    private int oldPosition = -1;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    	
    	// A tap on the section already shown does nothing, which avoids replacing the fragment and
    	// redrawing for no change.
    	if(oldPosition==position)
    		return;
    	
    	// Position 15 opens settings and 16 signs out; every other position is a grid section.
    	// Grid positions map to section number position + 1, so positions 1 to 13 give sections 2
    	// to 14, which match the cases in onSectionAttached. Position 0 gives section 1, which has
    	// no case, so the title and sport stay as they were.
    	if(position==15){
    		//go to settings page
    		Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
    		// BROUGHT_TO_FRONT with SINGLE_TOP avoids stacking a second settings screen when one
    		// is already on top.
    		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(settingsIntent);
    	}else if(position==16){
    		//password should be removed after logout
    		userPreferenceManager.setPassword("");
    		// Together with the empty password, this makes the login screen require fresh
    		// credentials instead of signing straight back in.
    		userPreferenceManager.setAutoLogin(false);
    		//go to login page
    		Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
    		// Same flags as settings, so an existing login screen on top is reused.
    		loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    		loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(loginIntent);
    		// The close is reported later on the main thread, so the message set right after
    		// disconnecting still keeps this sign-out silent.
    		ConnectionManager.getInstance().disconnect();
    		ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
    		// Finishing makes the login screen the bottom of the task, so pressing back there does
    		// not return to this grid.
    		MainActivity.this.finish();
    	}else{
    		// Only recorded for grid sections, so repeat-tap suppression applies to grid sections
    		// alone.
    		oldPosition = position;
    		// update the main content by replacing fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Created once and then reused. Replacing the container with the same instance for a
            // new section reattaches it, and its onAttach then reads sectionNumber.
            if(gridFragment==null){
            	gridFragment = GridFragment.newInstance();
            }
            // sectionNumber is a static field on GridFragment, so writing it through the instance
            // sets the value shared by every reader, including onAttach.
            gridFragment.sectionNumber = position + 1;
            // commit only schedules the transaction, so the fragment view may not be rebuilt yet
            // when redrawGrid runs below; onCreateView redraws again once the list view exists.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, gridFragment)
                    .commit();
            // Called directly so that sport and title change before the redraw below, instead of
            // waiting for the asynchronous attach.
            onSectionAttached(gridFragment.sectionNumber);
            // A new section starts scrolled to the top, so the scroll position is not kept.
            redrawGrid(false);
    	}        
    }

    /**
     * Maps a section number to an action-bar title and, for grid sections, to the static sport
     * constant. For example, section 5 gives the baseball title and GlobalConst.BASEBALL. Numbers
     * 16 and 17 set only a title and leave sport unchanged. Numbers with no case, such as 1 or 15,
     * still update oldSection but change nothing else.
     */
    public void onSectionAttached(int number) {
    	if(oldSection==number){
    		return;
    	}
    	// Updated before the switch, so even a number with no case blocks a repeat of itself.
    	oldSection = number;
    	
        switch (number) {
            case 2:
                mTitle = getString(R.string.title_today);
                sport = GlobalConst.TODAY;
                break;
            case 3:
                mTitle = getString(R.string.title_football);
                sport = GlobalConst.FOOTBALL;
                break;
            case 4:
                mTitle = getString(R.string.title_basketball);
                sport = GlobalConst.BASKETBALL;
                break;
            case 5:
                mTitle = getString(R.string.title_baseball);
                sport = GlobalConst.BASEBALL;
                break;
            case 6:
                mTitle = getString(R.string.title_hockey);
                sport = GlobalConst.HOCKEY;
                break;
            case 7:
                mTitle = getString(R.string.title_soccer);
                sport = GlobalConst.SOCCER;
                break;
            case 8:
                mTitle = getString(R.string.title_fighting);
                sport = GlobalConst.FIGHTING;
                break;
            case 9:
                mTitle = getString(R.string.title_golf);
                sport = GlobalConst.GOLF;
                break;
            case 10:
                mTitle = getString(R.string.title_tennis);
                sport = GlobalConst.TENNIS;
                break;
            case 11:
                mTitle = getString(R.string.title_racing);
                sport = GlobalConst.AUTO;
                break;
            case 12:
                mTitle = getString(R.string.title_futures);
                sport = GlobalConst.FUTURES;
                break;
            case 13:
                mTitle = getString(R.string.title_all_sports);
                sport = GlobalConst.ALL_SPORTS;
                break;
            case 14:
                mTitle = getString(R.string.title_favorite);
                sport = GlobalConst.FAVORITE;
                break;
            case 16:
                mTitle = getString(R.string.title_settings);
                break;
            case 17:
                mTitle = getString(R.string.title_sign_out);
                break;
        }
    }

    /**
     * Shows mTitle in the support action bar with standard navigation. It is called from
     * onCreateOptionsMenu, so every menu rebuild refreshes the title after a section change.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	
    	// Records this activity as the application's foreground activity each time it resumes.
    	VelrinixApplication.topActivity = this;
    	
    	// The preference is re-read on every resume, so a change made in settings takes effect
    	// when the user returns. onDestroy resets the flag to false.
    	boolean preventSleepMode = userPreferenceManager.getPreventSleepMode();
    	
    	View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.setKeepScreenOn(preventSleepMode);
        
        // A full redraw on resume picks up sort and filter preferences changed in settings, while
        // keeping the rows in view.
        redrawGrid(true);
        
        // Replays the first pending event through the normal handler, now that the grid and views
        // are live.
        if(notificationEventList.size()>0){
        	NotificationEvent event = notificationEventList.get(0);
        	onEventMainThread(event);
        	notificationEventList.clear();
        }
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	logger.info("onPause() being called!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open the main menu is not inflated, so the action bar shows only
        // what the drawer puts there.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Converts the current period and line type ids into short button titles. An id matched by
    	// no branch leaves the title unchanged. When the drawer is open the main menu is not
    	// inflated, so findItem returns null and the resulting exception is swallowed; the method
    	// still returns true.
    	try{
    		if(periodTypeId.equals(GlobalConst.FG)){
    			menu.findItem(R.id.action_period_type).setTitle("FG");
    		}
    		else if(periodTypeId.equals(GlobalConst.FIRST_HALF)){
    			menu.findItem(R.id.action_period_type).setTitle("1H");
    		}
    		else if(periodTypeId.equals(GlobalConst.SECOND_HALF)){
    			menu.findItem(R.id.action_period_type).setTitle("2H");
    		}
    		else if(periodTypeId.equals(GlobalConst.FIRST_QUARTER)){
    			menu.findItem(R.id.action_period_type).setTitle("1Q");
    		}
    		else if(periodTypeId.equals(GlobalConst.SECOND_QUARTER)){
    			menu.findItem(R.id.action_period_type).setTitle("2Q");
    		}
    		else if(periodTypeId.equals(GlobalConst.THIRD_QUARTER)){
    			menu.findItem(R.id.action_period_type).setTitle("3Q");
    		}
    		else if(periodTypeId.equals(GlobalConst.FOURTH_QUARTER)){
    			menu.findItem(R.id.action_period_type).setTitle("4Q");
    		}
    		else if(periodTypeId.equals(GlobalConst.FIRST_PERIOD)){
    			menu.findItem(R.id.action_period_type).setTitle("1P");
    		}
    		else if(periodTypeId.equals(GlobalConst.SECOND_PERIOD)){
    			menu.findItem(R.id.action_period_type).setTitle("2P");
    		}
    		else if(periodTypeId.equals(GlobalConst.THIRD_PERIOD)){
    			menu.findItem(R.id.action_period_type).setTitle("3P");
    		}
    		
    		// These literals must match the ones assigned in the line-type popup listener.
    		if(lineTypeId.equals("COMBINED")){
    			menu.findItem(R.id.action_line_type).setTitle("Combined");
    		}else if(lineTypeId.equals("OPENING")){
    			menu.findItem(R.id.action_line_type).setTitle("Opener");
    		}else if(lineTypeId.equals("MONEYLINE")){
    			menu.findItem(R.id.action_line_type).setTitle("ML");
    		}else if(lineTypeId.equals("POINTSPREAD")){
    			menu.findItem(R.id.action_line_type).setTitle("PS");
    		}else if(lineTypeId.equals("TOTALLINE")){
    			menu.findItem(R.id.action_line_type).setTitle("TL");
    		}else if(lineTypeId.equals("awayteamTotal")){
    			menu.findItem(R.id.action_line_type).setTitle("ATL");
    		}else if(lineTypeId.equals("hometeamTotal")){
    			menu.findItem(R.id.action_line_type).setTitle("HTL");
    		}
    	}catch(Exception e){
    		
    	}
    	
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        // Every case breaks out of the switch and still reaches the call to super at the end,
        // whose result is returned for handled items too.
        switch(id){
        case R.id.action_search : {
        	Intent searchIntent = new Intent(this, SearchActivity.class);
        	this.startActivity(searchIntent);
        	break;
        }
        // Builds the period-type popup anchored to the action-bar button and adjusts the choices
        // to the current sport before showing it.
        case R.id.action_period_type : {
        	View anchorView = findViewById(R.id.action_period_type);
        	PopupMenu popup = new PopupMenu(this,anchorView);
        	// Kept so onStop can dismiss the popup if the activity stops while it is open.
        	_thePopup = popup;
            popup.getMenuInflater().inflate(R.menu.period_type, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Maps the clicked item id to a period constant. An unknown id leaves
                    // periodTypeId unchanged, but the redraw below still happens.
                    if(item.getItemId()==R.id.period_fg){
                    	periodTypeId=GlobalConst.FG;
                    }else if (item.getItemId()==R.id.period_1half){
                    	periodTypeId=GlobalConst.FIRST_HALF;
                    }else if (item.getItemId()==R.id.period_2half){
                    	periodTypeId=GlobalConst.SECOND_HALF;
                    }else if (item.getItemId()==R.id.period_1quarter){
                    	periodTypeId=GlobalConst.FIRST_QUARTER;
                    }else if (item.getItemId()==R.id.period_2quarter){
                    	periodTypeId=GlobalConst.SECOND_QUARTER;
                    }else if (item.getItemId()==R.id.period_3quarter){
                    	periodTypeId=GlobalConst.THIRD_QUARTER;
                    }else if (item.getItemId()==R.id.period_4quarter){
                    	periodTypeId=GlobalConst.FOURTH_QUARTER;
                    }else if (item.getItemId()==R.id.period_1period){
                    	periodTypeId=GlobalConst.FIRST_PERIOD;
                    }else if (item.getItemId()==R.id.period_2period){
                    	periodTypeId=GlobalConst.SECOND_PERIOD;
                    }else if (item.getItemId()==R.id.period_3period){
                    	periodTypeId=GlobalConst.THIRD_PERIOD;
                    }
                    _thePopup = null;
                    // Makes onPrepareOptionsMenu run again, so the period button shows its new
                    // short title.
                    invalidateOptionsMenu();
                    // Redraws with the scroll position kept, so only the shown odds change, not
                    // the rows in view.
                    redrawGrid(true);
                    return true;
                }
            });
            
            // Items are hidden by index, so these numbers depend on the item order in the
            // period_type menu. Baseball hides 3 to 9, leaving 0 to 2. Hockey hides 1 to 6,
            // leaving 0 and 7 to 9. Any other single sport hides 7 to 9. Today, all sports and
            // favorites show every item.
            if(sport.equals(GlobalConst.BASEBALL)){
            	//baseball
            	popup.getMenu().getItem(3).setVisible(false);
            	popup.getMenu().getItem(4).setVisible(false);
            	popup.getMenu().getItem(5).setVisible(false);
            	popup.getMenu().getItem(6).setVisible(false);
            	popup.getMenu().getItem(7).setVisible(false);
            	popup.getMenu().getItem(8).setVisible(false);
            	popup.getMenu().getItem(9).setVisible(false);
            	
            }else if(sport.equals(GlobalConst.HOCKEY)){
            	//hockey
            	popup.getMenu().getItem(1).setVisible(false);
            	popup.getMenu().getItem(2).setVisible(false);
            	popup.getMenu().getItem(3).setVisible(false);
            	popup.getMenu().getItem(4).setVisible(false);
            	popup.getMenu().getItem(5).setVisible(false);
            	popup.getMenu().getItem(6).setVisible(false);
            }else if(!sport.equals(GlobalConst.TODAY) && !sport.equals(GlobalConst.ALL_SPORTS) && !sport.equals(GlobalConst.FAVORITE)){
            	//other sport
            	popup.getMenu().getItem(7).setVisible(false);
            	popup.getMenu().getItem(8).setVisible(false);
            	popup.getMenu().getItem(9).setVisible(false);
            }
            
            popup.show();
            break;
        }
        // Same pattern as the period popup, but with no per-sport hiding; every line type is
        // always offered.
        case R.id.action_line_type : {
        	View anchorView = findViewById(R.id.action_line_type);
        	PopupMenu lineTypePopup = new PopupMenu(this,anchorView);
        	// Replaces any reference to an earlier popup, so onStop dismisses only the latest one.
        	_thePopup = lineTypePopup;
        	lineTypePopup.getMenuInflater().inflate(R.menu.line_type, lineTypePopup.getMenu());
        	lineTypePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.linetype_combined){
                    	lineTypeId="COMBINED";
                    }else if (item.getItemId()==R.id.line_type_opener){
                    	lineTypeId="OPENING";
                    }else if (item.getItemId()==R.id.line_type_moneyline){
                    	lineTypeId="MONEYLINE";
                    }else if (item.getItemId()==R.id.line_type_pointspread){
                    	lineTypeId="POINTSPREAD";
                    }else if (item.getItemId()==R.id.line_type_totalline){
                    	lineTypeId="TOTALLINE";
                    }else if (item.getItemId()==R.id.line_type_awayteamtotal){
                    	lineTypeId="awayteamTotal";
                    }else if (item.getItemId()==R.id.line_type_hometeamtotal){
                    	lineTypeId="hometeamTotal";
                    }
                    // Cleared before the redraw, since the popup closes after this click.
                    _thePopup = null;
                    invalidateOptionsMenu();
                    redrawGrid(true);
                    return true;
                }
            });
        	lineTypePopup.show();
            break;
        }
        // Refresh popup with three scopes: the rows visible now, every event in the current
        // adapter list, or every event in the model schedule. Each scope clears the update state
        // of the event and of every DisplayLine under it, then redraws keeping the scroll
        // position. The button title does not depend on this choice, so the menu is not
        // invalidated.
        case R.id.action_function : {
        	View anchorView = findViewById(R.id.action_function);
        	PopupMenu functionPopup = new PopupMenu(this,anchorView);
        	_thePopup = functionPopup;
        	functionPopup.getMenuInflater().inflate(R.menu.function, functionPopup.getMenu());
        	functionPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                	
                	if(item.getItemId()==R.id.function_refresh_page){
                		//refresh page
                		for(GameCell cell : gridFragment.getVisibleCells()){
                			// Resolved through the cell itself, so only rows that currently have a
                			// view are cleared.
                			Event event = cell.event;
                    		event.clearUpdate();
                			// The map runs from event id to period type to line type to
                			// DisplayLine. A null result means the event has no lines yet and is
                			// skipped.
                			Map<String,Map<String,DisplayLine>> eventPeriodMap = model.displayLineMap.get(event.eventId);
                    		if(eventPeriodMap!=null){
                    			for(Map.Entry<String,Map<String,DisplayLine>> eventperiodEntry : eventPeriodMap.entrySet()){
                    				Map<String,DisplayLine> lineTypeMap = eventperiodEntry.getValue();
                    				for(Map.Entry<String,DisplayLine> entry : lineTypeMap.entrySet()){
                    					DisplayLine displayLine = entry.getValue();
                    					
                    					// Every period and line type is cleared, not only the pair
                    					// on display, so switching period or line type later also
                    					// shows cleared values.
                    					displayLine.clearUpdate();
                    				}
                    			}
                    		}
                		}
                	}else if(item.getItemId()==R.id.function_refresh_sport){
                		//refresh sport
                		for(Object thing : gridFragment.scheduleAdapter.getScheduleList()){
                			// Header rows are skipped by this empty branch. Every other item is
                			// cast to Event, so the list must hold only Grouping and Event
                			// objects.
                			if(thing instanceof Grouping){
                    			
                    		}else{
                    			Event event = (Event)thing;
                    			event.clearUpdate();
                    			
                    			Map<String,Map<String,DisplayLine>> eventPeriodMap = model.displayLineMap.get(event.eventId);
                        		if(eventPeriodMap!=null){
                        			for(Map.Entry<String,Map<String,DisplayLine>> eventperiodEntry : eventPeriodMap.entrySet()){
                        				Map<String,DisplayLine> lineTypeMap = eventperiodEntry.getValue();
                        				for(Map.Entry<String,DisplayLine> entry : lineTypeMap.entrySet()){
                        					DisplayLine displayLine = entry.getValue();
                        					
                        					displayLine.clearUpdate();
                        				}
                        			}
                        		}
                    		}
                		}
                	} else if(item.getItemId()==R.id.function_refresh_all){
                		//refresh all
                		for(Object thing : model.scheduleList){
                			// Iterates the model's whole schedule instead of the adapter's list,
                			// so sports not on screen are cleared too.
                			if(thing instanceof Grouping){
                    			
                    		}else{
                    			Event event = (Event)thing;
                    			event.clearUpdate();
                    			
                    			Map<String,Map<String,DisplayLine>> eventPeriodMap = model.displayLineMap.get(event.eventId);
                        		if(eventPeriodMap!=null){
                        			for(Map.Entry<String,Map<String,DisplayLine>> eventperiodEntry : eventPeriodMap.entrySet()){
                        				Map<String,DisplayLine> lineTypeMap = eventperiodEntry.getValue();
                        				for(Map.Entry<String,DisplayLine> entry : lineTypeMap.entrySet()){
                        					DisplayLine displayLine = entry.getValue();
                        					
                        					displayLine.clearUpdate();
                        				}
                        			}
                        		}
                    		}
                		}
                	}
                	
                    // Cleared before redrawing because the popup closes after the click.
                    _thePopup = null;
                    redrawGrid(true);
                    return true;
                }
            });
        	functionPopup.show();
            break;
        }
        }
        
        
        
        // Still called for handled ids, so super also sees every item.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed(){
    	// The positive button is wired below through the fragment's public listener field, which
    	// must be set before show.
    	final AlertDialogFragment alert = AlertDialogFragment.newInstance("Exit", "Are you sure to exit Don Best Mobile?",
   			 android.R.drawable.ic_dialog_alert,"Exit", "Cancel");
    	alert.posListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Disconnects first, then finishes, then exits the process. Exiting also resets
				// every static selection, the queued events and the shared fragment.
				ConnectionManager.getInstance().disconnect();
				
				MainActivity.this.finish();
				System.exit(0);
			}
		};
		// Uses the framework fragment manager rather than the support one used for the grid.
		alert.show(getFragmentManager(), "Exit Dialog");
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	
    	// Dismissed on stop so the popup window does not outlive the visible activity. Its click
    	// listener then never fires, so the selections stay unchanged.
    	if(_thePopup != null){
    		_thePopup.dismiss();
    		_thePopup = null;
    	}
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Clears keep-screen-on, which onResume may have set from the preference.
    	View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.setKeepScreenOn(false);
        // Stops this activity's polling task; the shared timer keeps running. A task always exists
        // here, because onCreate schedules one.
        redrawAllCheckingTask.cancel();
        
        // Pairs with the registration in onCreate, so this destroyed instance gets no more events.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * EventBus delivers to this method on the main thread, so views can be touched directly. The
     * type string picks the branch, the payload sits in sender and data, and any unknown type is
     * ignored.
     */
    public void onEventMainThread(NotificationEvent event){
    	if(event.type.equals("BNRModelBuiltNotification")){
    		// Restarting the task puts the next check 2000 ms away, which delays the redraw a
    		// little after a rebuild.
    		restartRedrawAllTimerTask();
    		// A reloaded model holds new games, so the grid is redrawn from it on the next tick.
    		needToRedrawAll = true;
    	}else if(event.type.equals("BNRLineChangeNotification")){
    		// For line changes, sender holds the DisplayLine and data holds its line type id as a
    		// string.
    		final DisplayLine displayLine = (DisplayLine)event.sender;
    		String theLineTypeId = (String)event.data;
    		// Forwarded only when both the period and the line type match what is on screen. The
    		// loop stops at the first row with a matching eventId.
    		if(periodTypeId.equals(displayLine.periodTypeId)&&lineTypeId.equals(theLineTypeId)){
    			List<GameCell> visibleCells = gridFragment.getVisibleCells();
        		for(GameCell cell : visibleCells){
        			if(cell.event.eventId.equals(displayLine.eventId)){
        				//the row is visible
        				cell.oddsScrollView.processLineChangeEvent(event);
        				break;
        			}
        		}
    		}
    		
    		//while the event is at halftime, second-half lines are also passed to the visible row, whatever period is selected.
    		Event theEvent = model.eventMap.get(displayLine.eventId);
    		// Reads the event's state from the model map. A null entry skips the halftime path.
    		if(theEvent!=null&&theEvent.eventState.equals("FIRST-HALF")){
    			if(displayLine.periodTypeId.equals(GlobalConst.SECOND_HALF)&&lineTypeId.equals(theLineTypeId)){
    				List<GameCell> visibleCells = gridFragment.getVisibleCells();
            		for(GameCell cell : visibleCells){
            			if(cell.event.eventId.equals(displayLine.eventId)){
            				//the row is visible
            				cell.oddsScrollView.processLineChangeEvent(event);
            				break;
            			}
            		}
    			}
    		}
    	}else if(event.type.equals("BNREventStateChangeNotification")){
    		// Patches the visible row at once, then asks for a full redraw, because a state change
    		// can move a game between the halftime, started and final blocks that sortSchedule
    		// builds.
    		final Event theEvent = (Event)event.sender;
    		//only the row of a visible cell is updated
    		List<GameCell> visibleCells = gridFragment.getVisibleCells();
    		for(GameCell cell : visibleCells){
    			if(cell.event.eventId.equals(theEvent.eventId)){
    				//the row is visible
    				cell.processEventStateChangeEvent(theEvent);
    				break;
    			}
    		}
			
			// The redraw waits for the next polling tick, so several state changes within a second
			// merge into one rebuild.
			needToRedrawAll = true;
    	}else if(event.type.equals("BNRMatchupScoreNotification")){
    		// Score updates patch only the visible row; a score never changes ordering, so no full
    		// redraw is requested.
    		final Event theEvent = (Event)event.sender;
    		//only the row of a visible cell is updated
    		List<GameCell> visibleCells = gridFragment.getVisibleCells();
    		for(GameCell cell : visibleCells){
    			if(cell.event.eventId.equals(theEvent.eventId)){
    				//the row is visible
    				cell.processMatchupScoreEvent(theEvent);
    				break;
    			}
    		}
    	}else if(event.type.equals("BNRFixedColumnChangeNotification")){
    		// Fixed-column changes reuse the score handler of the row.
    		final Event theEvent = (Event)event.sender;
    		//only the row of a visible cell is updated
    		List<GameCell> visibleCells = gridFragment.getVisibleCells();
    		for(GameCell cell : visibleCells){
    			if(cell.event.eventId.equals(theEvent.eventId)){
    				//the row is visible
    				cell.processMatchupScoreEvent(theEvent);
    				break;
    			}
    		}
    	}else if(event.type.equals("BNRInternalMessageNotification")){
    		// The sound or vibration and the popup are decided separately, so a message can have
    		// either, both or neither.
    		InternalMessage message = (InternalMessage)event.data;
    		
    		playSoundForMessage(message);
    		
    		//show popup if necessary
    		if(shouldShowPopupForMessage(message)){
    			Intent urgentBoardIntent = new Intent(this, UrgentBoardActivity.class);
    			// The message is queued before the start, so the urgent board shows it. CLEAR_TOP
    			// closes what lies above an urgent board already on the stack and recreates it.
    			urgentBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// The urgent board is filled before startActivity, so the board shows this message
    			// when it starts.
    			UrgentBoardActivity.addInternalMessage(message);
    			startActivity(urgentBoardIntent);
    		}
    	}else if(event.type.equals("BNRHalftimeEndByCountDownNotification")){
    		final Event theEvent = (Event)event.sender;
    		//only the row of a visible cell is updated
    		List<GameCell> visibleCells = gridFragment.getVisibleCells();
    		for(GameCell cell : visibleCells){
    			if(cell.event.eventId.equals(theEvent.eventId)){
    				//the row is visible
    				cell.processEventStateChangeEvent(theEvent);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * The first branch whose type string matches exactly and whose sound preference is on decides
     * the outcome; other types stay silent. For each type the vibration preference replaces the
     * sound. For example, "FINAL" with final sounds on and vibration on vibrates rather than
     * playing the final sound.
     */
    private void playSoundForMessage(InternalMessage message){
    	if(message.messageType.equals("Urgent Message") && userPreferenceManager.getUrgentMessageAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playUrgentMessage(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("FINAL") && userPreferenceManager.getFinalAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playFinal(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("FIRST-HALF") && userPreferenceManager.getPlayHalftimeSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playHalftime(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("Major Line Move") && userPreferenceManager.getMajorLineMoveAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playMajorLineMove(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("Lineup") && userPreferenceManager.getLineupAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playLineup(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("PITCHING_CHANGE") && userPreferenceManager.getPitchingChangeAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playPitchingChange(this.getApplicationContext());
    		}
    	}else if(message.messageType.equals("Steam Play") && userPreferenceManager.getSteamPlayAlertsSound()){
    		if(userPreferenceManager.getVibrationForSound()){
    			MediaUtils.vibrateForSound(this.getApplicationContext());
    		}else{
    			MediaUtils.playSteamPlay(this.getApplicationContext());
    		}
    	}
    }
    
    /**
     * Returns true when the message type has its popup preference on. The popup preferences are
     * separate from the sound ones, and a type outside these seven never opens the urgent board.
     */
    private boolean shouldShowPopupForMessage(InternalMessage message){
    	return (message.messageType.equals("Urgent Message") && userPreferenceManager.getUrgentMessageAlertsPopup()) ||
    			(message.messageType.equals("FINAL") && userPreferenceManager.getFinalAlertsPopup()) ||
    			(message.messageType.equals("FIRST-HALF") && userPreferenceManager.getShowHalftimePopup()) ||
    			(message.messageType.equals("Major Line Move") && userPreferenceManager.getMajorLineMoveAlertsPopup()) ||
    			(message.messageType.equals("Lineup") && userPreferenceManager.getLineupAlertsPopup()) ||
    			(message.messageType.equals("PITCHING_CHANGE") && userPreferenceManager.getPitchingChangeAlertsPopup()) ||
    			(message.messageType.equals("Steam Play") && userPreferenceManager.getSteamPlayAlertsPopup());
    }
    
    /**
     * Copies the static selections into GridFragment's statics before delegating, so the fragment
     * builds its adapter from the current choices. The unqualified field reads resolve to the
     * outer class's static fields.
     */
    private void redrawGrid(boolean keepScrollPosition){
    	gridFragment.periodTypeId = this.periodTypeId;
    	gridFragment.lineTypeId = this.lineTypeId;
    	gridFragment.sport = this.sport;
    	logger.info("redrawGrid(boolean keepScrollPosition) being called!");
    	// Does nothing but log when the fragment's list view has not been created yet.
    	gridFragment.redrawGrid(keepScrollPosition);
    }
	
	//popup and show detail info activity for game
	@Override
	public void popupGameDetailActivity(Event event){
		
		// SINGLE_TOP with BROUGHT_TO_FRONT reuses a detail screen that is already on top instead
		// of stacking another.
		Intent gameDetailIntent = new Intent(MainActivity.this, GameDetailActivity.class);
		gameDetailIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		gameDetailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	// The event goes to the detail screen through its static field, set before the start so it
    	// is in place when that screen reads it.
    	GameDetailActivity.event = event;
		
		startActivity(gameDetailIntent);
	}
    

    /**
     * Fragment showing the schedule grid.
     */
    public static class GridFragment extends Fragment {
        
    	/**
    	 * Static, so the value set by the activity is the one onAttach reads.
    	 */
    	public static int sectionNumber = 1;
        
        /**
         * Written by the activity's redrawGrid just before each redraw. These defaults match the
         * activity's own.
         */
        public static String periodTypeId = GlobalConst.FG;
        public static String lineTypeId = "COMBINED";
        public static String sport = GlobalConst.TODAY;
        
        private static ModelLocator model = ModelLocator.getInstance();
        private static UserPreferenceManager userPreferenceManager = UserPreferenceManager.getInstance(null);
        
        /**
         * Returns a new instance of this fragment.
         */
        public static GridFragment newInstance() {
        	return new GridFragment();
        }
        
        /**
         * Set in onCreateView and kept across views. It is null only before the first view exists,
         * and redrawGrid checks for that.
         */
        private static PinnedSectionListView scheduleListView;
        
        /**
         * Replaced on every redraw. The activity's sport-refresh action reads the current list
         * from it.
         */
        private static ScheduleAdapter scheduleAdapter;

        public GridFragment() {
        	
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	logger.info("onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) being called!");
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            scheduleListView = (PinnedSectionListView)rootView.findViewById(R.id.lvSchedule);
            // The listener only logs the clicked row view; taps on games are handled inside the
            // rows.
            scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	logger.info(v.toString());
                }            
            });
            // Lets focusable child views inside rows take focus and touches, which the row views
            // need.
            scheduleListView.setItemsCanFocus(true);
            // Draws at the top each time the view is rebuilt, for example after the fragment
            // replace.
            redrawGrid(false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(sectionNumber);
        }
        
        /**
         * Rebuilds the list: it saves the scroll position if asked, picks the source list for the
         * sport, sorts it by preference, installs a fresh adapter and restores the position.
         */
        public void redrawGrid(boolean keepScrollPosition){
        	
        	if(scheduleListView==null){
        		logger.error("Error, scheduleListView is null");
        	}else{
        		int index = 0;
        		int top = 0;
        		
        		// Saves the first visible adapter position and how far its top edge sits from the
        		// list top. For example, with row 12 first and shifted 30 px up, this saves 12 and
        		// -30, and setSelectionFromTop(12, -30) puts the list back.
        		if(keepScrollPosition){
	        		// save index and top position
	        		index = scheduleListView.getFirstVisiblePosition();
	        		View v = scheduleListView.getChildAt(0);
	        		// With no child view (an empty list), the offset falls back to 0.
	        		top = (v == null) ? 0 : v.getTop();
        		}
        		
        		
        		boolean withInGames = true;
        		// The hide-in-game preference turns into withInGames = false for every source that
        		// takes the flag; futures ignore it.
        		if(userPreferenceManager.getHideIngameGames()){
        			withInGames = false;
        		}
        		List<Object> scheduleList;
        		// Each source is copied into a new list, so the reordering in sortSchedule changes
        		// only the copy, not the list object the model returned.
        		if(sport.equals(GlobalConst.TODAY)){
        			//today sport
        			scheduleList = new ArrayList<Object>(model.todaySchedule(false, withInGames));
        			
        		}else if(sport.equals(GlobalConst.FUTURES)){
        			//futures sport
        			scheduleList = new ArrayList<Object>(model.futureSchedule());
        			
        		}else if(sport.equals(GlobalConst.ALL_SPORTS)){
        			scheduleList = new ArrayList<Object>(model.allSchedule(false, withInGames));
        			
        		}else if(sport.equals(GlobalConst.FAVORITE)){
        			scheduleList = new ArrayList<Object>(model.favoriteSchedule(false, withInGames));
        			
        		}else{
        			//other sport
        			scheduleList = new ArrayList<Object>(model.scheduleBySport(sport, false, withInGames));
        		}
        		
        		// Snapshot taken before sorting. sortSchedule reads this field rather than its
        		// parameter in both time-sort modes, so it must be set first.
        		originalSchedule = new ArrayList<Object>(scheduleList);
        		
        		List<Object> sortedSchedule = sortSchedule(scheduleList);
        		
        		// The old adapter's rows stop reporting their scrolls to it before it is replaced,
        		// so only the current adapter syncs the rows.
        		if(scheduleAdapter != null){
        			// Uses the previous adapter, which is replaced just below.
        			scheduleAdapter.clearSyncScroll();
        		}
        		scheduleAdapter = null;
        		// A new adapter on every redraw carries the current period, line type and
        		// orientation, and uses the host as the detail delegate.
        		scheduleAdapter = new ScheduleAdapter(getActivity());
        		scheduleAdapter.periodTypeId = periodTypeId;
        		scheduleAdapter.lineTypeId = lineTypeId;
        		scheduleAdapter.orientation = orientation;
        		logger.info("scheduleAdapter.orientation={}", orientation==Configuration.ORIENTATION_PORTRAIT?"portrait":"landscape");
                scheduleAdapter.gameDetailDelegate = (MainActivity) getActivity();
                scheduleAdapter.setScheduleList(sortedSchedule);
                // Setting the adapter resets the scroll to the top, which is why the saved
                // position is restored afterwards.
                scheduleListView.setAdapter(scheduleAdapter);
                if(keepScrollPosition){
	                // restore previous cursor position
	                scheduleListView.setSelectionFromTop(index, top);
                }
        	}
        }
        
        private static List<Object> originalSchedule;
        
        /**
         * "Game #" returns the unsorted list as it came in. "Time - Preserve League Grouping"
         * keeps league groupings, sorts games by open time within each, and appends propositions
         * last. "Time - No Grouping" sorts everything by open time. The halftime, started and
         * final moves then run in that order on the result.
         */
        private List<Object> sortSchedule(List<Object> scheduleList){
        	List<Object> sortedScheudle = null;
        	if(userPreferenceManager.getSortBy().equals("Game #")){
        		sortedScheudle = scheduleList;
        	}else if(userPreferenceManager.getSortBy().equals("Time - Preserve League Grouping")){
        		sortedScheudle = new ArrayList<Object>();
        		
        		List<Object> gameGroupings;
        		// With headers shown the groupings come from the schedule's own headers; without
        		// them, from groupings derived from the games.
        		if(userPreferenceManager.getShowLeagueHeaders()){
        			gameGroupings = model.gameGroupingsOfSchedule(originalSchedule);
        		}else{
        			gameGroupings = model.groupingsOfGames(originalSchedule);
        		}
        		
        		for(Object object : gameGroupings){
        			Grouping grouping = (Grouping)object;
        			if(userPreferenceManager.getShowLeagueHeaders()){
        				sortedScheudle.add(grouping);
        			}
        			// Headers are added only when shown, but the games of each grouping are sorted
        			// by open time either way.
        			List<Object> sortedGroupingGames = model.sortedGamesByOpenTime(model.gamesOfGrouping(grouping));
    				sortedScheudle.addAll(sortedGroupingGames);
        		}
        		List<Object> onlyPropositions = model.propositionsOfScheduleWithGrouping(originalSchedule);
        		sortedScheudle.addAll(onlyPropositions);
        	}else if(userPreferenceManager.getSortBy().equals("Time - No Grouping")){
        		
        		// With headers, a date header is inserted whenever the day changes. theDate starts
        		// as now, so games on today's date get no header before them. For example, a game
        		// today at 7pm then one tomorrow at 1pm gives game, tomorrow's header, game. Each
        		// item is cast to Event.
        		List<Object> gamesAndPropositions = model.gamesAndPropositionsOfScheduleWithoutGrouping(originalSchedule);
        		if(userPreferenceManager.getShowLeagueHeaders()){
    				List<Object> tempList = model.sortedGamesByOpenTime(gamesAndPropositions);
    				
    				sortedScheudle = new ArrayList<Object>();
    				Date theDate = new Date();
    				for(Object object : tempList){
    					Event event = (Event)object;
    					
    					if(!DateUtils.isSameDay(theDate, event.openTime)){
    						theDate = event.openTime;
    						Grouping grouping = model.createGroupingForSorting(theDate);
    						sortedScheudle.add(grouping);
    					}
    					sortedScheudle.add(event);
    				}
    			}else{
    				sortedScheudle = model.sortedGamesByOpenTime(gamesAndPropositions);
    			}
        	}
        	
        	// With headers hidden, a single "All Games" header is put at index 0, so the list
        	// still opens with a header row.
        	if(!userPreferenceManager.getShowLeagueHeaders()){
        		Grouping grouping = model.createGroupingWithTitle("All Games");
        		sortedScheudle.add(0, grouping);
        	}
        	
        	// Builds a new list of a "Halftime Games" header, then the FIRST-HALF events, then
        	// everything else in its existing order. It runs before the bottom moves, so later
        	// moves keep this block at the top.
        	if(userPreferenceManager.getMoveHalftimeGamesToTop()){
        		List<Object> halfTimeGames = new ArrayList<Object>();
        		for(Object thing : sortedScheudle){
        			if(thing instanceof Event){
        				Event event = (Event)thing;
        				if(event.eventState.equals("FIRST-HALF")){
        					halfTimeGames.add(event);
        				}
        			}
        		}
        		if(halfTimeGames.size()>0){
        			for(Object thing : halfTimeGames){
        				sortedScheudle.remove(thing);
        			}
        			
        			Grouping grouping = model.createGroupingWithTitle("Halftime Games");
        			halfTimeGames.add(0, grouping);
        			halfTimeGames.addAll(sortedScheudle);
        			sortedScheudle = halfTimeGames;
        		}
        	}
        	
        	
        	// Started (IN-PROGRESS) games go to the end under a header. Final games are moved
        	// afterwards, so they end up last. For example, [H, A in progress, B, C final] with
        	// both options becomes [H, B, Started Games, A, Final Games, C].
        	if(userPreferenceManager.getMoveStartedGamesToBottom()){
        		List<Object> startedGames = new ArrayList<Object>();
        		for(Object thing : sortedScheudle){
        			if(thing instanceof Event){
        				Event event = (Event)thing;
        				if(event.eventState.equals("IN-PROGRESS")){
        					startedGames.add(event);
        				}
        			}
        		}
        		// remove(Object) drops the first equal element, so each collected event is taken
        		// out once before being appended.
        		if(startedGames.size()>0){
        			for(Object thing : startedGames){
        				sortedScheudle.remove(thing);
        			}
        			
        			Grouping grouping = model.createGroupingWithTitle("Started Games");
        			
        			sortedScheudle.add(grouping);
        			sortedScheudle.addAll(startedGames);
        		}
        	}
        	
        	if(userPreferenceManager.getMoveFinalGamesToBottom()){
        		List<Object> finalGames = new ArrayList<Object>();
        		for(Object thing : sortedScheudle){
        			if(thing instanceof Event){
        				Event event = (Event)thing;
        				if(event.eventState.equals("FINAL")){
        					finalGames.add(event);
        				}
        			}
        		}
        		if(finalGames.size()>0){
        			for(Object thing : finalGames){
        				sortedScheudle.remove(thing);
        			}
        			
        			Grouping grouping = model.createGroupingWithTitle("Final Games");
        			sortedScheudle.add(grouping);
        			sortedScheudle.addAll(finalGames);
        		}
        	}
        	
    		return sortedScheudle;
        }
        
        /**
         * Collects row views by child index from 0 through the last visible adapter position and
         * keeps only GameCell instances, so header rows and null children are skipped. It returns
         * an empty list before the list view exists, and the event handlers then patch nothing.
         */
        public List<GameCell> getVisibleCells(){
        	List<GameCell> result = new ArrayList<GameCell>();
        	int firstPosition = 0;
        	if(scheduleListView!=null){
        		// child indexes up to the last visible position cover every child view
        		int lastPosition = scheduleListView.getLastVisiblePosition();
	        	for(int i=firstPosition;i<=lastPosition;i++){
	        		View item = scheduleListView.getChildAt(i);
	        		if(item!=null && item instanceof GameCell){
	        			result.add((GameCell)item);
	        		}
	        	}
        	}
        	return result;
        }
    }

}
