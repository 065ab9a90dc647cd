/*
 * Shows the keyboard's active packs as a slide-down panel and sends taps either back to the
 * keyboard home screen or on to the full pack editor. onCreate finds the fonts and views, then
 * hands the launching intent to onNewIntent, which reads the "icon" extra, attaches the button
 * listeners and calls displayListView to load the active packs from SwyftDBManager into
 * MyCustomAdapter. The clicked-pack id stored in Prefrences is shared state: displayListView may
 * reset it, and the adapter highlights the row that matches it. Every exit except a row tap or a
 * tap on the blank area passes iconUrl on, so the next screen can show the same icon.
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

import com.adobe.mobile.Config;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;

public class ActivePackListActivityKB extends Activity{

	private Button buttonClose;
	private Button buttonEdit;
	ImageButton buttonTeamIcon;

	MyCustomAdapter dataAdapter = null;
	private Typeface custom_font;
	private Typeface gizmo_font;

	private SwyftDBManager manager;
	private ListView listView;
	/**
	 * Team icon address taken from the "icon" extra; it is forwarded on navigation and loaded into
	 * buttonTeamIcon when it is non-empty.
	 */
	private String iconUrl;
	/**
	 * Set to the default icon drawable only when iconUrl is null or empty; in every other case it
	 * stays 0 and is not read.
	 */
	private int iconId;
	private RelativeLayout rlBlank;
	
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
		// Rebinds the listeners and reloads the list from the launching intent once state has been
		// restored.
		onNewIntent(getIntent());
	}
	

	
	@Override
	public void onBackPressed() {
		// Pauses the lifecycle data collection that onCreate turned on, then closes with the
		// slide-down exit animation.
		Config.pauseCollectingLifecycleData();
				overridePendingTransition(0,R.anim.slide_in_down);
				finish();
				
				// reopen the keyboard home screen after the slide-out animation
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						Intent intent = new Intent(getApplicationContext(),HomeScreenforKB.class);
						// Sent as true here, while the close button sends false, so the home
						// screen can tell a back press from a close tap.
						intent.putExtra("isCloseButtonPressed", true);
						intent.putExtra("icon", iconUrl);
						startActivity(intent);
					}
				}, 500);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listfor_kb);
		// Starts lifecycle data collection; onBackPressed pauses it again.
		Config.collectLifecycleData();

		custom_font = Typeface.createFromAsset(
				this.getAssets(), "fonts/AvenirLTStd-Book.otf");

		gizmo_font = Typeface.createFromAsset(
				this.getAssets(), "fonts/zz_gizmo.ttf");

		manager = SwyftDBManager.getInstance(getApplicationContext());

		buttonEdit = (Button) findViewById(R.id.buttonEdit);
		buttonClose = (Button) findViewById(R.id.buttonClose);
		rlBlank = (RelativeLayout) findViewById(R.id.rlBlank);
		buttonTeamIcon = (ImageButton) findViewById(R.id.buttonTeamIcon);
		listView = (ListView) findViewById(R.id.list);
		
		buttonEdit.setText("Edit");
		buttonClose.setTypeface(gizmo_font);
		buttonEdit.setTypeface(custom_font);
		
		// The views must be found before this call, because onNewIntent attaches listeners to them
		// and fills the list.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Re-read on each new intent, so a later launch without the extra clears the earlier icon.
		iconUrl = intent.getStringExtra("icon");
		
		if(iconUrl == null || iconUrl.length() == 0){
			iconId = R.drawable.icon;
		}
		
		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Records the close tap before leaving. The Runnable below uses the application
				// context, so it still starts the home screen after this activity has finished,
				// once the 500 ms delay has let the exit animation play.
				Prefrences.set(getApplicationContext(), "KEY_CLOSEBUTTON_CLICKED", "true");
				finish();
				overridePendingTransition(0,R.anim.slide_in_down);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						Intent intent = new Intent(getApplicationContext(),HomeScreenforKB.class);
						intent.putExtra("isCloseButtonPressed", false);
						intent.putExtra("icon", iconUrl);
						startActivity(intent);
					}
				}, 500);
			}
		});
		
		buttonEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Sends batched analytics on a background thread so the click handler is not held
				// up.
				Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
						null, null, null);
				Thread thread = new Thread(r);
				thread.start();
				Intent intent = new Intent(getApplicationContext(), AllPackListActivityKB.class);
				intent.putExtra("icon",iconUrl);
				overridePendingTransition(0,R.anim.slide_in_down);
				startActivity(intent);
				finish();
			}
		});
		
		// A tap on the blank area only closes the panel; it does not reopen the home screen.
		rlBlank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				overridePendingTransition(0,R.anim.slide_in_down);
				finish();
			}
		});
		
		// Opens the full pack list like Edit does, but without sending analytics.
		buttonTeamIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), AllPackListActivityKB.class);
				intent.putExtra("icon",iconUrl);
				overridePendingTransition(0,R.anim.slide_in_down);
				startActivity(intent);
				finish();
			}
		});
		
		// Runs after iconUrl and iconId are set, because displayListView draws the team icon from
		// them.
		displayListView();
		
		super.onNewIntent(intent);
	}
	
	/** displays items in the listview*/
	private void displayListView() {

		Cursor packCursor = SwyftDBManager.getInstance(this).getActivePacks();

			ArrayList<Pack> listArray;
			try {
				listArray = DbUtil.getObjectListFromTable(packCursor, new Pack());

				// Stays true only when the stored clicked-pack id matches none of the active
				// packs. For example, a stored "7" with active ids "3" and "5" gets reset to "3",
				// the first active pack.
				boolean isDataSetChanged = true;
				for(Pack pack : listArray){
					if(pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId))){
						isDataSetChanged = false;
						break;
					}
				}

				// With no active packs, get(0) throws, the catch shows the toast, and the adapter
				// is still built on the empty list.
				try{
					if(isDataSetChanged){
						Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, listArray.get(0).getId());
						String resName = "logo"+listArray.get(0).getId();
						int tempId = getResources().getIdentifier("icon", "drawable", getPackageName());
					}

					if(iconUrl != null && iconUrl.length() != 0){
						Util.loadImageByGlide(this, iconUrl, buttonTeamIcon, "stickers", R.drawable.icon,(int) getResources().getDimension(R.dimen.pack_icon_width), (int) getResources().getDimension(R.dimen.pack_icon_height));
						
					}else{
						buttonTeamIcon.setImageResource(iconId);
					}
				}catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Please open the app at least once to use the keyboard", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				dataAdapter = new MyCustomAdapter(ActivePackListActivityKB.this,R.layout.checked_listitemfor_kb,listArray);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// If DbUtil threw, dataAdapter keeps its earlier value (null on the first load), and
			// the list is given that.
			listView.setAdapter(dataAdapter);
		}

	/**
	 * 
	 * A Custom adapter class for providing data to list
	 * 
	 */
	private class MyCustomAdapter extends ArrayAdapter<Pack> implements OnClickListener{

		/**
		 * A separate copy of the list passed to the constructor; getItem and onClick read rows
		 * from this copy.
		 */
		private ArrayList<Pack> packs = new ArrayList<Pack>();

		public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<Pack> packs) {
			super(context, textViewResourceId, packs);
			this.packs.addAll(packs);
		}

		@Override
		public Pack getItem(int position) {
			return packs.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A row is inflated only when no recycled view is offered; a recycled row brings its
			// ViewHolder back through its tag.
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
			// onClick reads this position back to find the pack, so it has to be set again on each
			// bind of a recycled row.
			holder.customCheckBox.setTag(Integer.valueOf(position));
			// The check mark is hidden because this list only picks a pack and does not toggle
			// one.
			holder.customCheckBox.setVisibility(View.GONE);

			convertView.setTag(holder);
			convertView.setOnClickListener(this);

			initializeViews(getItem(position), (ViewHolder) convertView.getTag());

			return convertView;
		}

		private class ViewHolder {
			TextView packName;
			TextView customCheckBox;
		}

		private void initializeViews(Pack pack, ViewHolder holder) {

			// Highlights the row whose id equals the stored clicked-pack id, which displayListView
			// keeps pointing at an active pack.
			if(pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId))){
				holder.packName.setTextColor(getResources().getColor(R.color.theme_keyboard_secondary_color));
			}else{
				holder.packName.setTextColor(getResources().getColor(R.color.grey));
			}

			holder.packName.setText(pack.getName().toUpperCase());
		}

		@Override
		public void onClick(View v) {

			ViewHolder holder = (ViewHolder) v.getTag();
			int index = (Integer)holder.customCheckBox.getTag();

			Pack pack = packs.get(index);

			// Opens the home screen with the chosen pack id and closes this list; no icon extra is
			// sent on this path.
			Intent intent = new Intent(getApplicationContext(),HomeScreenforKB.class);
			intent.putExtra("clickedPackId", pack.getId());
			
			startActivity(intent);
			finish();
		}
	}

}
