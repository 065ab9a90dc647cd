/*
 * Lets the user choose which packs the keyboard shows by toggling each one between active and
 * inactive, then saves that choice to the database. onCreate starts the floating chat-head
 * service, finds the views and hands the launching intent to onNewIntent, which sets the team
 * icon, attaches the listeners and calls displayListView to load every pack. MyCustomAdapter works
 * on the same allPacks list, so row taps change the very Pack objects that the Edit button later
 * writes with SwyftDBManager.updatePack. Edit and Close both leave through
 * ActivePackListActivityKB and pass iconUrl along. The chat-head service is started again in
 * onResume, onStop and onBackPressed whenever the "isServiceOn" preference is true or unset.
 */
package com.welvario.android.swyftapi.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;

public class AllPackListActivityKB extends Activity{

	private Button buttonClose;
	private Button buttonEdit;
	private ImageButton buttonTeamIcon;

	RelativeLayout rlBlank;
	
	/**
	 * Every pack read from the database. It is shared with the adapter, so toggles in onClick
	 * change these objects in place.
	 */
	private ArrayList<Pack> allPacks;
	MyCustomAdapter dataAdapter = null;
	private Typeface custom_font;
	private Typeface gizmo_font;

	private SwyftDBManager manager;
	private ListView listView;
	private String iconUrl;
	/**
	 * Set to the default icon drawable only when iconUrl is null or empty.
	 */
	private int iconId;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The activity is made again for the new configuration, so onCreate finds the new views
		// and onNewIntent gives them their listeners and the list.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		
			recreate();
		} else {
			recreate();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("TAG, onSavedInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		System.out.println("TAG, onRestoreInstanceState");
		// Rebinds the listeners and reloads all packs from the launching intent once state has
		// been restored.
		onNewIntent(getIntent());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listfor_kb);
		// Runs before the views are set up. The "isServiceOn" preference defaults to true, so the
		// service starts unless it has been switched off.
		startChatHeadService();

		custom_font = Typeface.createFromAsset(this.getAssets(),
				"fonts/AvenirLTStd-Book.otf");
		
		gizmo_font = Typeface.createFromAsset(
				this.getAssets(), "fonts/zz_gizmo.ttf");

		manager = SwyftDBManager.getInstance(getApplicationContext());

		buttonEdit = (Button) findViewById(R.id.buttonEdit);
		buttonClose = (Button) findViewById(R.id.buttonClose);
		rlBlank = (RelativeLayout) findViewById(R.id.rlBlank);
		buttonTeamIcon = (ImageButton)findViewById(R.id.buttonTeamIcon);
		listView = (ListView) findViewById(R.id.list);

		buttonClose.setTypeface(gizmo_font);
		buttonEdit.setTypeface(custom_font);
		
		// The views must be found first, because onNewIntent attaches listeners to them and fills
		// the list.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
			iconUrl = intent.getStringExtra("icon");
			
			if(iconUrl == null || iconUrl.length() == 0){
				iconId = R.drawable.icon;
			}
			
			// A non-empty iconUrl is loaded into the button with the default icon as fallback;
			// otherwise the iconId set just above is shown.
			if(iconUrl != null && iconUrl.length() != 0){
				Util.loadImageByGlide(this, iconUrl, buttonTeamIcon, "stickers", R.drawable.icon,(int) getResources().getDimension(R.dimen.pack_icon_width), (int) getResources().getDimension(R.dimen.pack_icon_height));
				
			}else{
				buttonTeamIcon.setImageResource(iconId);
			}
			
			buttonClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Close returns to the active pack list after 500 ms, which lets the
					// slide-down exit play first. The application context lets the start happen
					// after finish, and nothing is saved to the database on this path.
					Prefrences.set(getApplicationContext(), "KEY_CLOSEBUTTON_CLICKED", "true");
					overridePendingTransition(0,R.anim.slide_in_down);
					finish();

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(getApplicationContext(),ActivePackListActivityKB.class);
							intent.putExtra("icon", iconUrl);
							startActivity(intent);
						}
					}, 500);
				}
			});

			buttonEdit.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {

					// at least one pack has to stay active before saving
					int count = 0;
					// Counts packs whose isActive is exactly 1. For example, states 1, 0, 0 give a
					// count of 1 and allow the save, while 0, 0, 0 give 0 and show the toast.
					for(Pack pack : allPacks)
					{
						if(pack.isActive() == 1)
						{
							count++;
						}
					}

					if(count > 0){
						for(Pack pack : allPacks)
						{
							// Writes every pack, active or not, so packs switched off on this
							// screen are stored as inactive too.
							manager.updatePack(pack);
						}

						// Flags in Prefrences that the pack choices changed.
						Prefrences.set(getApplicationContext(), "KEY_DATASET_CHANGED", "true");
						finish();

						Intent intent = new Intent(getApplicationContext(), ActivePackListActivityKB.class);
						intent.putExtra("icon",iconUrl);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please select at least one team", Toast.LENGTH_LONG).show();
					}
					
					// Runs on every Edit tap, whether or not the save went through.
					Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", null,
							AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
							null, null, null);
					Thread thread = new Thread(r);
					thread.start();
				}
			});
			
			// Closes without calling updatePack. Toggles already written through PreferenceUtil
			// remain, but the database is not written here.
			rlBlank.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					overridePendingTransition(0,R.anim.slide_in_down);
					finish();
				}
			});

			displayListView();

		super.onNewIntent(intent);
	}
	
	@Override
	public void onBackPressed() {
		
		// The default back handling finishes the screen, and then the chat-head service is
		// restarted if the preference allows it.
		super.onBackPressed();
		
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isServiceOn",true);
		
		if(isServiceOn){
			Intent chatHeadIntent = new Intent(getApplicationContext(), ServiceFloating.class);
			startService(chatHeadIntent);
		}
	}
	
	
	@Override
	protected void onResume(){
		
		// Starts the service before super.onResume; startService on a service that is already
		// running only delivers another start request.
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isServiceOn",true);
		
		if(isServiceOn){
			Intent chatHeadIntent = new Intent(getApplicationContext(), ServiceFloating.class);
			startService(chatHeadIntent);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		
		// Starts the service again on stop, so the floating head is present once this screen is
		// hidden.
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isServiceOn",true);
		
		if(isServiceOn){
			Intent chatHeadIntent = new Intent(getApplicationContext(), ServiceFloating.class);
			startService(chatHeadIntent);
		}
		
		super.onStop();
	}

	/** displays items in the listview*/
	private void displayListView() {

		// If DbUtil throws, allPacks stays null and the Edit button's loop fails on it.
		Cursor packCursor = manager.getAllPacks();

			try {
				allPacks = DbUtil.getObjectListFromTable(packCursor, new Pack());

				// The adapter gets allPacks itself, not a copy.
				dataAdapter = new MyCustomAdapter(AllPackListActivityKB.this,R.layout.checked_listitemfor_kb,allPacks);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			listView.setAdapter(dataAdapter);
		}

	public void startChatHeadService(){
		
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isServiceOn",true);
		
		if(isServiceOn){
			Intent chatHeadIntent = new Intent(getApplicationContext(), ServiceFloating.class);
			startService(chatHeadIntent);
		}
	}
	
	/**
	 * 
	 * A Custom adapter class for providing data to list
	 * 
	 */
	private class MyCustomAdapter extends ArrayAdapter<Pack> implements OnClickListener{

		private ArrayList<Pack> packs;

		public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<Pack> packs) {
			super(context, textViewResourceId, packs);
			// Keeps the caller's list instead of copying it, unlike the active list's adapter, so
			// Edit saves exactly what the rows show.
			this.packs = packs;
		}

		@Override
		public Pack getItem(int position) {
			return packs.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A row is inflated only when nothing is recycled; a recycled row carries its
			// ViewHolder in its tag.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.checked_listitemfor_kb, null);

				holder = new ViewHolder();
				holder.packName = (TextView) convertView.findViewById(R.id.packName);
				holder.customCheckBox = (TextView) convertView.findViewById(R.id.customCheckBox);

				holder.packName.setTypeface(custom_font);
				holder.customCheckBox.setTypeface(custom_font);


			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.packName.setTag(Integer.valueOf(position));
			// onClick reads this position back to find the pack, so it is set again on every bind
			// of a recycled row.
			holder.customCheckBox.setTag(Integer.valueOf(position));

			convertView.setTag(holder);
			convertView.setOnClickListener(this);

			initializeViews(getItem(position), (ViewHolder) convertView.getTag());

			return convertView;
		}

		private void initializeViews(Pack pack, ViewHolder holder) {

			holder.packName.setText(pack.getName().toUpperCase());

			// Any state other than 1, not just 0, draws the hollow bullet and a grey name.
			if(pack.isActive() != 1){
				holder.customCheckBox.setText("\u25E6");

				holder.packName.setTextColor(getResources().getColor(R.color.grey));

			}else if(pack.isActive() == 1){

				holder.customCheckBox.setText("\u2022");

				holder.packName.setTextColor(getResources().getColor(R.color.theme_keyboard_secondary_color));

			}
		}

		@Override
		public void onClick(View v) {

			// The row's tag holds the ViewHolder that getView set.
			ViewHolder holder = (ViewHolder) v.getTag();
			int index = (Integer)holder.customCheckBox.getTag();

			// The bullet text currently shown, not pack.isActive, decides which way the toggle
			// goes below.
			Pack pack = packs.get(index);

			// toggles the pack between active (filled bullet) and inactive (hollow bullet)
			if(holder.customCheckBox.getText().toString().equals("\u2022"))
			{
				holder.customCheckBox.setText("\u25E6");

				pack.setActive(0);

				// Stores the new state under the pack id right away, while the database write
				// waits for the Edit button.
				PreferenceUtil.setInt(getApplicationContext(), pack.getId(), 0);

				holder.packName.setTextColor(getResources().getColor(R.color.grey));

			}else
			{
				holder.customCheckBox.setText("\u2022");

				pack.setActive(1);

				PreferenceUtil.setInt(getApplicationContext(), pack.getId(), 1);

				holder.packName.setTextColor(getResources().getColor(R.color.theme_keyboard_secondary_color));
			}

			// Redraws the rows. initializeViews then draws each bullet from isActive, which was
			// just set to match the tap.
			notifyDataSetChanged();

		}

		private class ViewHolder {
			TextView packName;
			TextView customCheckBox;
		}

	}
}
