/*
 * Lets the user drag casinos into a new order and save it. The activity only hosts
 * PlaceholderFragment, which fills a DragSortListView from the model's
 * getOrderedVisibleSportsbookList. Each drop moves an item inside the adapter's list, and Save and
 * Close passes that same list to saveSportsbookListOrder before finishing. Restore to default asks
 * for confirmation, then saves a copy of model.sportsbookList as the order and rebuilds the
 * adapter from the model.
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

import com.velrinix.domain.Sportsbook;
import com.velrinix.model.ModelLocator;
import com.velrinix.setting.SportsbookOrderCell;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class CasinoOrderSettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setTitle("Casino Order Setting");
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
	 * Back closes at once; only Save and Close calls saveSportsbookListOrder in this class.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
		    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

			View rootView = inflater.inflate(R.layout.fragment_casino_order_setting, container, false);
			
			// If the layout has no list with this id, nothing is wired up, neither button
			// included, and the bare layout is returned.
			listView = (DragSortListView)rootView.findViewById(R.id.lv_sportsbook_order);
			if (listView != null) {
				adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell_order, ModelLocator.getInstance().getOrderedVisibleSportsbookList());
				listView.setAdapter(adapter);
				listView.setDropListener(new DragSortListView.DropListener() {
					
					// remove and insert act on the list given to the adapter's constructor, the
					// same object held in sportsbookList, so Save writes the new order. Example:
					// on [A, B, C], drop(0, 2) removes A to give [B, C], then inserts it at index
					// 2 to give [B, C, A].
					@Override
					public void drop(int from, int to) {						
						Sportsbook item = (Sportsbook) adapter.getItem(from);
						adapter.remove(item);
						adapter.insert(item, to);
					}
				});
				
				// restore to default button
				Button restoreToDefaultButton = (Button)rootView.findViewById(R.id.btn_restore_default_casino_order);
				restoreToDefaultButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// pop up confirm box asking if you are sure to restore the default order
						AlertDialogFragment fragment = AlertDialogFragment.newInstance("Confirm", "Are you sure to restore casinos to default order?", android.R.drawable.ic_dialog_alert, "Confirm", "Cancel");					
						fragment.posListener = new DialogInterface.OnClickListener() {															
							@Override
							public void onClick(DialogInterface dialog, int which) {
								restoreToDefault();
							}
						};
						fragment.show(getFragmentManager(), "Confirm");
					}
				});

				// save and close button
				Button saveAndClose = (Button) rootView.findViewById(R.id.btn_save_close_casino_order);
				saveAndClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						// Saves whatever order the adapter's list holds now, including every drop
						// since the adapter was last built.
						model.saveSportsbookListOrder(adapter.sportsbookList);
						getActivity().finish();
					}
				});
			}			
			
	        return rootView;
		}
		
		private void restoreToDefault(){
			// The copy holds the same Sportsbook objects as model.sportsbookList, in that list's
			// order, and that order is saved. The adapter is then rebuilt from the model rather
			// than reordered in place, so the rows show what the model returns after the save, and
			// later drags and saves act on the new adapter.
			List<Sportsbook> sportsbookList = new ArrayList(model.sportsbookList);				
			model.saveSportsbookListOrder(sportsbookList);
			adapter = new SportsbookListAdapter(getActivity(), R.layout.sportsbook_cell_order, ModelLocator.getInstance().getOrderedVisibleSportsbookList());
			listView.setAdapter(adapter);
		}
		
		/**
		 * Serves rows from sportsbookList; row ids are positions, so an id follows the slot, not
		 * the casino, after a drag.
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
				// A recycled row is rebound rather than re-inflated. The sportsbook_cell_order
				// root must be a SportsbookOrderCell, or the cast below throws.
				View view = convertView;
				
				if (view == null ) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.sportsbook_cell_order, null);
				}
				
				Sportsbook sb = (Sportsbook)getItem(position);
				
				SportsbookOrderCell sportsbookCell = (SportsbookOrderCell)view;
				sportsbookCell.sportsbook = sb;
				sportsbookCell.redrawView();
				
				return view;				
			}			
		}
	}
}
