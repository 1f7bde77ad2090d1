/*
 * Hosts PlaceholderFragment, which lists casinos from getOrderedSportsbookList in a
 * DragSortListView of SportsbookCell rows. Save and Close passes the adapter's list to both
 * saveSportsbookListOrder and saveInvisibleSportsbooks, then finishes. Restore to default marks
 * every casino visible and saves model.sportsbookList's order with no confirmation step, then
 * rebuilds the adapter from the model. Back and Up close the screen without saving.
 */
package com.velrinix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.setting.SportsbookCell;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A single screen that edits casino visibility and saves it with the order, using one list for both.
 */
public class CasinoSettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setTitle("Casino Settings");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		PlaceholderFragment prefsFragment = new PlaceholderFragment();
	    getFragmentManager()
	                .beginTransaction()
	                .replace(android.R.id.content, prefsFragment)
	                .commit();
	    
		// This will prevent screen from fading
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);			
		rootView.setKeepScreenOn(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.casino_setting, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
		    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; other items return false so the default menu handling applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); 
                return true;
            default:
                return false;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		VelrinixApplication.topActivity = this;
	}    

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends PreferenceFragment {
			
		private SportsbookListAdapter adapter;
		private DragSortListView listView;
		private ModelLocator model = ModelLocator.getInstance();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_casino_setting, container, false);
			
			// Without a list of this id in the layout, neither button gets a listener.
			listView = (DragSortListView)rootView.findViewById(R.id.lv_sportsbook);
			if (listView != null) {
				adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell, ModelLocator.getInstance().getOrderedSportsbookList());
				listView.setAdapter(adapter);
				
				// restore to default button
				Button restoreToDefaultButton = (Button)rootView.findViewById(R.id.btn_restore_default);
				restoreToDefaultButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The ArrayList copy holds the same Sportsbook objects, so setting
						// visibleEnabled here also changes the objects in model.sportsbookList and
						// in any other list that holds them.
						List<Sportsbook> sportsbookList = new ArrayList(model.sportsbookList);
						for (Sportsbook sportsbook : sportsbookList) {
							sportsbook.visibleEnabled = true;
						}
						
						// Both saves receive the same copy, in model.sportsbookList's order and
						// with every visibleEnabled flag true.
						model.saveSportsbookListOrder(sportsbookList);
						model.saveInvisibleSportsbooks(sportsbookList);
						// A new adapter replaces the old one so the rows, and the list Save and
						// Close later writes, come from the model after the save.
						adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell, ModelLocator.getInstance().getOrderedSportsbookList());
						listView.setAdapter(adapter);
					}
				});

				// save and close button
				Button saveAndClose = (Button) rootView.findViewById(R.id.btn_save_close);
				saveAndClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						model.saveSportsbookListOrder(adapter.sportsbookList);					
						model.saveInvisibleSportsbooks(adapter.sportsbookList);
						getActivity().finish();
					}
				});
			}			
			
	        return rootView;
		}
		
		/**
		 * getCount and getItem read sportsbookList, the list handed to the constructor; row ids
		 * are positions.
		 */
		private class SportsbookListAdapter extends ArrayAdapter {

			private ModelLocator model;
			private Context context;
			public List<Sportsbook> sportsbookList;
			
			public SportsbookListAdapter(Context context, int resource,
					List<Sportsbook> objects) {
				// ArrayAdapter keeps this same list object, so its own add and remove calls and
				// sportsbookList stay in step.
				super(context, resource, objects);
				this.context = context;
				this.sportsbookList = objects;
			}
			
			@Override
			public int getCount() {
				return sportsbookList.size();
			}

			@Override
			public Object getItem(int position) {
				return sportsbookList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are rebound, not re-inflated; the sportsbook_cell root must be a
				// SportsbookCell or the cast throws.
				View view = convertView;
				
				if (view == null ) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.sportsbook_cell, null);
				}
				
				Sportsbook sb = (Sportsbook)getItem(position);
				
				SportsbookCell sportsbookCell = (SportsbookCell)view;
				sportsbookCell.sportsbook = sb;
				sportsbookCell.redrawView();
				
				return view;				
			}			
		}
	}
}
