/*
 * Lists every Pack from SwyftDBManager and lets the user switch each one on or off by tapping its
 * row. onCreate passes the launch intent to onNewIntent, so the button wiring and the fresh
 * database read run on creation and on every later intent. Tapping a row flips the shared Pack
 * object and its preference at once. Edit writes all packs back to the database, but only when at
 * least one is active, then moves to ActivePackListActivity. Resume, stop and back each restart
 * the floating service while the isServiceOn preference is true.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;

import java.util.ArrayList;

/**
 * ListView Activity to list/manage Packs.<br/>
 * It uses the SwyftDBManager class to list/update packs
 *
 */
public class AllPackListActivity extends Activity{

	private Button buttonClose,buttonEdit;
	/**
	 * Stays null, and the list stays empty, if converting the cursor throws in displayListView.
	 */
	MyCustomAdapter dataAdapter = null;
	private Typeface custom_font;
	private Typeface gizmo_font;
	private ListView listView;
	/**
	 * Holds the same Pack objects as the adapter's own list, so row toggles are visible here when
	 * Edit counts and saves them.
	 */
	private ArrayList<Pack> allPacks;
	private SwyftDBManager manager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);

		custom_font = Typeface.createFromAsset(getAssets(),"fonts/AvenirLTStd-Book.otf");
		gizmo_font = Typeface.createFromAsset(getAssets(),"fonts/zz_gizmo.ttf");

		manager = SwyftDBManager.getInstance(getApplicationContext());
		buttonEdit = (Button) findViewById(R.id.buttonEdit);
		buttonClose = (Button) findViewById(R.id.buttonClose);
		listView = (ListView) findViewById(R.id.list); 


		buttonClose.setTypeface(gizmo_font);
		buttonEdit.setTypeface(custom_font);

		// Routes creation through onNewIntent so that both entry paths share one setup.
		onNewIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written before HomeScreen is started, so it is already stored
				// when HomeScreen runs.
				Prefrences.set(getApplicationContext(), "KEY_CLOSEBUTTON_CLICKED", "true");
				overridePendingTransition(0, R.anim.slide_in_down); 
				Intent intent =  new Intent(getApplicationContext(), HomeScreen.class);
				intent.putExtra("isCloseButtonPressed", true);
				startActivity(intent);
				finish();
			}
		});

		buttonEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Counts packs whose isActive is exactly 1. Edit refuses to save when the
					// count is zero.
					int activeCount=0;
					for(Pack object : allPacks ){
						if(object.isActive()== 1)activeCount= activeCount+1;
					}
					if(activeCount>0){
						for(Pack object : allPacks ){
							// Writes back every pack, not just the changed ones, so the database
							// matches the on-screen state.
							manager.updatePack(object);
						}

						/** Displaying active list*/
						overridePendingTransition(0,R.anim.slide_in_down); 
						Intent intent =  new Intent(getApplicationContext(), ActivePackListActivity.class);
						startActivity(intent);
						finish();

						//mark the pack data set as changed
						Prefrences.set(getApplicationContext(), "KEY_DATASET_CHANGED", "true");
					}else{
						// The analytics thread below is started whether or not the save went
						// through.
						Toast.makeText(getApplicationContext(), "Please select at least one team", Toast.LENGTH_LONG).show();
					}
				//Analytics
				Runnable insertAnalyticsNotification = new AnalyticsThread (getApplicationContext(), 
					"interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", 
					null, null, null);
				new Thread (insertAnalyticsNotification).start();
			}
		});

		displayListView();
		// The base call comes after setup. The list is re-read from the database on each new
		// intent, which discards unsaved toggles not already stored.
		super.onNewIntent(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences
				(getApplicationContext()).getBoolean("isServiceOn", true);
		// The floating service is started after the activity handles back, and only when
		// isServiceOn is true (default true).
		if(isServiceOn){
			startService(new Intent(getApplicationContext(), ServiceFloating.class));
		}
	}
	
	@Override
	protected void onResume() {
		// Lifecycle data collection is resumed here and paused in onStop, so the pair brackets the
		// time the screen is visible.
		Config.collectLifecycleData();
		
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences
				(getApplicationContext()).getBoolean("isServiceOn", true);
		if(isServiceOn){
			startService(new Intent(getApplicationContext(), ServiceFloating.class));
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		Config.pauseCollectingLifecycleData();
		
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences
				(getApplicationContext()).getBoolean("isServiceOn", true);
		if(isServiceOn){
			startService(new Intent(getApplicationContext(), ServiceFloating.class));
		}
		super.onStop();
	}

	private void displayListView() {

		Cursor cursor = manager.getAllPacks();
		/** Convert cursor to list of Objects */
		try {
			// Builds Pack objects from the cursor rows by reflection. Reflection errors are only
			// printed.
			allPacks= DbUtil.getObjectListFromTable(cursor,new Pack());
			
			dataAdapter = new MyCustomAdapter(this,R.layout.checked_listitem, allPacks);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		listView.setAdapter(dataAdapter);


	}

	/** Custom adapter for displaying an array of Pack objects */
	private class MyCustomAdapter extends ArrayAdapter<Pack> implements View.OnClickListener{

		private ArrayList<Pack> packs = new ArrayList<Pack>();

		public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<Pack> packs) {
			super(context, textViewResourceId, packs);
			// Copies the references into the adapter's own list. The Pack objects themselves are
			// shared with allPacks.
			this.packs.addAll(packs);
		}

		@Override
		public Pack getItem(int position) {
			return packs.get(position);
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as a tag, so findViewById and the font
			// setup run only for new rows.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.checked_listitem, null);

				holder = new ViewHolder();
				holder.packName = (TextView) convertView.findViewById(R.id.packName);
				holder.customCheckBox =  (TextView) convertView.findViewById(R.id.customCheckBox);
				
				holder.packName.setTypeface(custom_font);
				holder.customCheckBox.setTypeface(custom_font);
				
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored on the checkbox view, and onClick reads it back to find which
			// pack the tapped row shows.
			holder.customCheckBox.setTag(position);
			holder.packName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.packName.setPadding(20, 0, 0, 0);

			convertView.setTag(holder);
			// The whole row, not just the checkbox, toggles the pack.
			convertView.setOnClickListener(this);

			initializeViews(getItem(position), (ViewHolder) convertView.getTag());

			return convertView;
		}
		
		
		/**
		 * Initializes the row views from the given pack.
		 */
		private void initializeViews(Pack object, ViewHolder holder) {

			/** To set checkBox status based on isActive field of Pack object */
			if (object.isActive() != 1){ 
				// Any isActive value other than 1 shows the hollow bullet (U+25E6) in grey. An
				// active pack shows the filled bullet (U+2022) in the theme colour.
				holder.customCheckBox.setText("\u25E6");
				holder.packName.setTextColor(getResources().getColor(R.color.grey)); 
			}else if (object.isActive() == 1){
				holder.customCheckBox.setText("\u2022");
				holder.packName.setTextColor(getResources().getColor(R.color.theme_secondary_color)); 
			}
			holder.packName.setText(object.getName().toUpperCase());

		}
		
		/**
		 * The following class is used to implement row reusability by holding
		 * inflated views, so that we avoid calling of findViewById() more than
		 * once.
		 */
		private class ViewHolder { 
			TextView packName;
			TextView customCheckBox ;
		}
		
		/**
		 * Toggles the active state of the clicked pack.
		 */
		@Override
		public void onClick(View view) {
			
			// The row's tag is the ViewHolder set in getView.
			ViewHolder holder = (ViewHolder) view.getTag();
			int selectedPosition = (Integer)holder.customCheckBox.getTag();

			Pack pack = packs.get(selectedPosition);


			// The toggle is decided by the glyph on screen, not by the pack's field. Both are kept
			// in step by initializeViews and by this method.
			if (holder.customCheckBox.getText().toString().equals("\u2022")){
				holder.customCheckBox.setText("\u25E6");
				// Also stored as an int preference keyed by the pack id, right away, while the
				// database changes only when Edit is pressed.
				pack.setActive(0);
				
				//Storing a preference of the selected/unselected team.
				PreferenceUtil.setInt(getApplicationContext(), pack.getId(), 0);
				
				holder.packName.setTextColor(getResources().getColor(R.color.grey)); 
			}
			else{
				holder.customCheckBox.setText("\u2022");
				pack.setActive(1);
				
				//Storing a preference of the selected/unselected team.
				PreferenceUtil.setInt(getApplicationContext(), pack.getId(), 1);
				
				holder.packName.setTextColor(getResources().getColor(R.color.theme_secondary_color));
			}

			
		}

		
	}

}
