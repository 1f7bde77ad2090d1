/*
 * Lets the user choose which casinos are shown, listing them from
 * getAlphabeticallyOrderedSportsbookList in a plain ListView of SportsbookVisibilityCell rows.
 * Save and Close passes the adapter's list to saveInvisibleSportsbooks only, leaving the saved
 * order alone. Restore to default asks for confirmation, then sets visibleEnabled on every casino
 * in model.sportsbookList, saves that, and rebuilds the list from the model. Back and Up close the
 * screen without saving.
 */
package com.velrinix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.setting.SportsbookVisibilityCell;

import java.util.ArrayList;
import java.util.List;

public class CasinoVisibilitySettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setTitle("Casino Show/Hide Setting");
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
	
	/**
	 * Back finishes at once; nothing is saved unless Save and Close was pressed.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
		    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes; any other item returns false so default handling applies.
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
		private ListView listView;
		private ModelLocator model = ModelLocator.getInstance();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_casino_visibility_setting, container, false);
			
			// A plain ListView, not a drag list, so rows here are not reordered; without this id
			// in the layout neither button is wired.
			listView = (ListView)rootView.findViewById(R.id.lv_sportsbook_visibility);
			if (listView != null) {
				adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell_visibility, ModelLocator.getInstance().getAlphabeticallyOrderedSportsbookList());
				listView.setAdapter(adapter);
				
				Button restoreToDefaultButton = (Button)rootView.findViewById(R.id.btn_restore_default_casino_visibility);
				restoreToDefaultButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// pop up confirm box asking if you are sure to restore the default visibility
						AlertDialogFragment fragment = AlertDialogFragment.newInstance("Confirm", "Are you sure to restore casinos to default visibility?", android.R.drawable.ic_dialog_alert, "Confirm", "Cancel");					
						fragment.posListener = new DialogInterface.OnClickListener() {															
							@Override
							public void onClick(DialogInterface dialog, int which) {
								restoreToDefault();
							}
						};
						fragment.show(getFragmentManager(), "Confirm");
					}
				});

				Button saveAndClose = (Button) rootView.findViewById(R.id.btn_save_close_casino_visibility);
				saveAndClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {				
						// Only visibility is saved; the alphabetical order shown here is never
						// passed to saveSportsbookListOrder.
						model.saveInvisibleSportsbooks((adapter.sportsbookList));
						getActivity().finish();
					}
				});
			}			
			
	        return rootView;
		}
		
		private void restoreToDefault() {
			// The copy shares its Sportsbook objects with model.sportsbookList, so each flag set
			// below also changes the model's objects, not just the saved list. For three casinos
			// with one hidden, all three end with visibleEnabled true before saving.
			List<Sportsbook> sportsbookList = new ArrayList(model.sportsbookList);
			for (Sportsbook sportsbook : sportsbookList) {
				sportsbook.visibleEnabled = true;
			}
			model.saveInvisibleSportsbooks((sportsbookList));
			// The adapter is rebuilt from the model after the save, so the rows show the restored
			// flags and Save and Close later writes the new adapter's list.
			adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell_visibility, ModelLocator.getInstance().getAlphabeticallyOrderedSportsbookList());
			listView.setAdapter(adapter);
		}
		
		/**
		 * Rows come from sportsbookList, the list given to the constructor; row ids are positions.
		 */
		private class SportsbookListAdapter extends ArrayAdapter {

			private ModelLocator model;
			private Context context;
			public List<Sportsbook> sportsbookList;
			
			public SportsbookListAdapter(Context context, int resource,
					List<Sportsbook> objects) {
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
				// A recycled row is rebound to the new Sportsbook; only when none is offered is
				// sportsbook_cell_visibility inflated, and its root must be a
				// SportsbookVisibilityCell or the cast throws.
				View view = convertView;
				
				if (view == null ) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.sportsbook_cell_visibility, null);
				}
				
				Sportsbook sb = (Sportsbook)getItem(position);
				
				SportsbookVisibilityCell sportsbookCell = (SportsbookVisibilityCell)view;
				sportsbookCell.sportsbook = sb;
				sportsbookCell.redrawView();			
				
				return view;				
			}			
		}
	}
}
