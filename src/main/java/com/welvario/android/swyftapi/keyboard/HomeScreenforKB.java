/*
 * Shows the keyboard's pack browser: a full-screen pager with one page for each group of each
 * active pack, plus share, settings, arrow and pack-list controls. onCreate wires the views and
 * gestures, then calls onNewIntent, which rebuilds pagedataList and fragmentList from the database
 * in doAllCalculation, picks the starting page from clickedPackId, installs a fresh
 * ScreenSlidePagerAdapter and attaches the page listeners. pageSelectionValue is the current index
 * into both lists, and the page listener, arrows and overlay swipes all move it. updateGetPackUI
 * uses it to cover locked pages with a transparent overlay and to record sku for the purchase path
 * through IABManager. A completed or already owned purchase rewrites the group's type to a free
 * one and rebuilds the pages.
 */
package com.welvario.android.swyftapi.keyboard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CreateMisActivity;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.NewSettings;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.fragments.MISFragment.OnListFragmentInteractionListener;
import com.welvario.android.swyftapi.fragments.StickerFragment;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.IABPurchaseStatusNotifier;
import com.welvario.android.swyftapi.iab.IABSetupNotifier;
import com.welvario.android.swyftapi.model.PageData;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.AppRater;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HomeScreenforKB extends FragmentActivity implements
		IABPurchaseStatusNotifier, IABSetupNotifier, OnClickListener,
		AdListener,OnListFragmentInteractionListener {

	/**
	 * X positions, in whole pixels, of the last ACTION_DOWN and ACTION_UP on the transparent
	 * overlay; both are reset to 0 after a tap or swipe is recognised.
	 */
	private int startX, endX;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private static final String KEY_PAGER_INDEX = "KEY_PAGER_INDEX";
	public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
	private String mPackageName;
	private RelativeLayout rlBlank;
	public  static Activity activity;
	String clickedPackId;
	/**
	 * Index of the shown page in pagedataList and fragmentList. It is saved in
	 * onSaveInstanceState, chosen in doAllCalculation and moved by the page listener, showLeft and
	 * showRight.
	 */
	int pageSelectionValue;
	/**
	 * Parallel to fragmentList: entry i of both lists describes the same page, and
	 * doAllCalculation always replaces the two lists together.
	 */
	private ArrayList<PageData> pagedataList;
	private ArrayList<Fragment> fragmentList;
	private TextView textViewPagerTitle;
	private Button btn_getPack;
	/**
	 * True from onResume until onPause or onDestroy; it is static, so it reflects the most recent
	 * instance.
	 */
	public static boolean active = false;
	ImageButton buttonTeamIcon;
	private View mShareAndSettingLayout;
	private FrameLayout mFullFrameLayout;
	private Button ImageButtonShare;
	private TextView mShareStatus;
	private boolean isCloseButtonPressed;
	private TextView textViewNoInternet;
	Typeface avenirfont,custom_font;
	/**
	 * Static so the event throttle in handleMultipleCalls keeps its state when the activity is
	 * recreated, e.g. after the recreate() in onConfigurationChanged.
	 */
	static int previousPage = 0;
	static long logTime = 0;
	private NativeAd nativeAd;
	private TableRow adContainer;
	private View ad_divider;
	AdChoicesView adChoicesView;
	private TextView buttonLeft,buttonRight;

	UsageStatsManager usm;
	ActivityManager am;

	private RelativeLayout mTransparentOverlay;
	/**
	 * SKU of the last page that updateGetPackUI handled with in-app billing on; showPurchaseDialog
	 * and successIAB look up inventory and purchases with it.
	 */
	private String sku;
	private RelativeLayout homeKbRoot;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The activity is made again for the new configuration, so onCreate finds and sets up every
		// view of the layout.
		super.onConfigurationChanged(newConfig);
		// Both branches call recreate(), so every configuration change rebuilds the activity;
		// recreate() only schedules the rebuild, so the banner lookup below still runs on this
		// instance.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			recreate();
			
		} else {

		
			recreate();

		}
		adContainer = (TableRow)findViewById(R.id.adContainer);
		ad_divider = findViewById(R.id.ad_divider);
		Util.hideFbAdBanner(adContainer,ad_divider);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("TAG, onSavedInstanceState");
		// onCreate reads these two keys back, but the onNewIntent call at the end of onCreate can
		// replace both values.
		outState.putInt(KEY_PAGER_INDEX, pageSelectionValue);
		outState.putString(KEY_PACKAGE_NAME, mPackageName);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		System.out.println("TAG, onRestoreInstanceState");

		// The launching intent is replayed, so the pages and pageSelectionValue are recomputed
		// from the database and clickedPackId, unless the close-button early return in onNewIntent
		// applies.
		onNewIntent(getIntent());

	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		// Refreshes the overlay and sku for the current page; pagedataList must already hold an
		// entry at pageSelectionValue, so an empty page list fails here.
		updateGetPackUI(pageSelectionValue);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which is why it sits above every view
        // lookup.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Only a toast is shown; the screen is still built and used normally after it.
		if(GlobalUtil.getInstance().isAgeGate(getApplicationContext()) && !PreferenceUtil.get(getApplicationContext(), "KEY_AGEGATECROSSED").equals("true")){
			Toast.makeText(getApplicationContext(), "Please open the App first", Toast.LENGTH_SHORT).show();
		}

		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// UsageStatsManager exists from API 21 on; on older devices usm stays null and
		// Util.getBackground receives null for it.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)usm= (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

		custom_font = Typeface.createFromAsset(getAssets(),"fonts/zz_gizmo.ttf");
		avenirfont =  Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

		setContentView(R.layout.home_screenfor_kb);
		activity=this;
		homeKbRoot = (RelativeLayout)findViewById(R.id.linearLayoutMain);

		adContainer = (TableRow)findViewById(R.id.adContainer);
		ad_divider = findViewById(R.id.ad_divider);
		Util.hideFbAdBanner(adContainer,ad_divider);

		mTransparentOverlay = (RelativeLayout) findViewById(R.id.rl_transparent);
		// Setting a click listener, even null, makes the overlay clickable, and the touch listener
		// returns true for every event, so a visible overlay keeps all touches from the page
		// beneath it.
		mTransparentOverlay.setOnClickListener(null);
		mTransparentOverlay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("Event", "" + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startX = (int) event.getX();
					break;
				}
				case MotionEvent.ACTION_UP: {
					endX = (int) event.getX();
					// Up-minus-down distance decides the gesture. Down at 300 and up at 305 gives
					// 5, a tap that starts the unlock flow. Down at 200 and up at 320 gives 120,
					// so showLeft runs. Down at 300 and up at 150 gives -150, so showRight runs. A
					// distance between 10 and 100 either way is ignored.
					if (endX - startX < 10 && endX - startX > -10) {
						startX=0;
						endX =0;
						unlockDialog();

					} else if (endX - startX > 100) {
						startX=0;
						endX =0;
						showLeft();
					} else if (endX - startX < -100) {
						startX=0;
						endX =0;
						showRight();
					}

				}
				}
				return true;
			}

		});

		btn_getPack = (Button) findViewById(R.id.btn_getPack);
		btn_getPack.setOnClickListener(this);

		buttonLeft = (TextView) findViewById(R.id.buttonLeft);
		buttonRight = (TextView) findViewById(R.id.buttonRight);

		rlBlank = (RelativeLayout) findViewById(R.id.rlBlank);
		buttonTeamIcon = (ImageButton) findViewById(R.id.buttonTeamIcon);
		// The pack-list button is hidden but still takes up its layout space when GlobalUtil
		// reports multi-pack as off.
		if(GlobalUtil.getInstance().isMultiPackVisible(getApplicationContext()))
		{
			buttonTeamIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonTeamIcon.setVisibility(View.INVISIBLE);
		}
		ImageButtonShare = (Button) findViewById(R.id.ImageButtonShare);
		ImageButtonShare.setTypeface(custom_font);

		Button imgSettings = (Button) findViewById(R.id.ImageButonSettings);
		imgSettings.setTypeface(custom_font);

		buttonLeft.setTypeface(custom_font);
		buttonRight.setTypeface(custom_font);

		textViewPagerTitle = (TextView) findViewById(R.id.pagerTitle);
		textViewPagerTitle.setTypeface(avenirfont);
		mFullFrameLayout = (FrameLayout) findViewById(R.id.fullFrame);
		mShareStatus = (TextView) findViewById(R.id.openCloseButton);
		mShareStatus.setTypeface(avenirfont);

		mShareAndSettingLayout = findViewById(R.id.rl3);

		// In landscape the share and settings row starts hidden behind an open/close text;
		// toggleShareAndSettingOption switches them by comparing that text with the open string.
		if(Util.isLandscape(getApplicationContext())){
			mShareStatus.setVisibility(View.VISIBLE);
			mShareStatus.setText(getString(R.string.open));
			mShareAndSettingLayout.setVisibility(View.GONE);
		}

		mShareStatus.setOnClickListener(mOncliclListener);

		// These restored values only hold if the onNewIntent call below returns early; otherwise
		// doAllCalculation resets pageSelectionValue and mPackageName is read again.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_PAGER_INDEX)) {
				pageSelectionValue = savedInstanceState.getInt(KEY_PAGER_INDEX);
			}

			if (savedInstanceState.containsKey(KEY_PACKAGE_NAME)) {
				mPackageName = savedInstanceState.getString(KEY_PACKAGE_NAME);
			}
		}

		// Fresco is initialised before onNewIntent, at the end of this method, builds the pages.
		Fresco.initialize(getApplicationContext());


		// The event goes out only while the stored value still equals the key's own name; storing
		// "true" afterwards keeps it from being sent again.
		if (Prefrences.get(this,
				"KEY_KEYBOARD_ACTIVE_EVENT_FIRSTTIME").equals(
				"KEY_KEYBOARD_ACTIVE_EVENT_FIRSTTIME")) {
			KochavaUtilities.SendEvent(getApplicationContext(),
					"keyboard_active", "true");
			Prefrences.set(this,"KEY_KEYBOARD_ACTIVE_EVENT_FIRSTTIME",	"true");
		}

		rlBlank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the blank area closes the screen with the slide-down exit animation,
				// like the back key.
				finish();
				overridePendingTransition(0, R.anim.slide_in_down);

			}
		});

		buttonTeamIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// prepare the event for Active Pack Selected
				HashMap<String, String> dict = new HashMap<String, String>();
				dict.put("source", "APP");

				// Analytics events are handed to an AnalyticsThread on a new thread, so the click
				// handler does not wait for them.
				Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "KB", null, null, null);
				Thread thread = new Thread(runnable);
				thread.start();

				Intent goToActivePackListKb = new Intent(getApplicationContext(),ActivePackListActivityKB.class);
				// The current page's icon URL goes to the pack list, so this needs a non-empty
				// pagedataList.
				goToActivePackListKb.putExtra("icon", pagedataList.get(pageSelectionValue).getIconUrl());
				startActivity(goToActivePackListKb);
				overridePendingTransition(0, R.anim.slide_in_down);

			}
		});

		ImageButtonShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The package name from Util.getBackground goes to AppRater.shareApp, and the
				// keyboard screen then closes.
				String packageName = Util.getBackground(am,usm);

				HashMap<String, String> dict = new HashMap<String, String>();
				dict.put("source", "KB");

				Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "KB", null, null, "shareClicked");
				Thread thread = new Thread(runnable);
				thread.start();

				AppRater.shareApp(HomeScreenforKB.this, packageName);
				finish();
				overridePendingTransition(0, R.anim.slide_in_down);
			}
		});
		imgSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent launchSettings = new Intent(HomeScreenforKB.this
						.getBaseContext(), NewSettings.class);
				launchSettings.putExtra("from", "kb");
				launchSettings.putExtra("keyboardHelp", true);
				// The platform applies FLAG_ACTIVITY_CLEAR_TASK only together with
				// FLAG_ACTIVITY_NEW_TASK.
				launchSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "KB", null, null, "settingsOpen");
				Thread thread = new Thread(runnable);
				thread.start();

				// Settings opens with extras that mark the keyboard as its source, and this screen
				// then finishes.
				startActivity(launchSettings);
				finish();
				overridePendingTransition(0, R.anim.slide_in_down);
			}
		});

		textViewNoInternet = (TextView) findViewById(R.id.textViewNoInternet);
		textViewNoInternet.setVisibility(View.GONE);

		// The pager must be found before onNewIntent, which gives it an adapter and listeners.
		mPager = (ViewPager) findViewById(R.id.pager);
		onNewIntent(getIntent());

		Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "KB", null, null, "openKeyboard");
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// This method serves the first launch (called from onCreate and onRestoreInstanceState) as
		// well as later intents to the running activity.
		isCloseButtonPressed = intent.getBooleanExtra(
				"isCloseButtonPressed", false);
		
		if (getString(R.string.need_walk_through).equals("true")
				&& Prefrences.get(getApplicationContext(),"KEY_HOMEPAGE_KB_FIRSTTIME").equals("KEY_HOMEPAGE_KB_FIRSTTIME"))
			{
			// The walkthrough layer shows only when the need_walk_through resource is "true" and
			// the first-time preference is still unset; its click handler stores "true" so it
			// stays hidden afterwards.
			mFullFrameLayout.setVisibility(View.VISIBLE);
			}
		else{
			mFullFrameLayout.setVisibility(View.GONE);
			}

		mFullFrameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFullFrameLayout.setVisibility(View.GONE);
				Prefrences.set(getApplicationContext(), "KEY_HOMEPAGE_KB_FIRSTTIME","true");
			}
		});

		// An id in the intent is stored for later launches; without one, the last stored id is
		// used. The page listener and showLeft/showRight update the same preference.
		clickedPackId = intent.getStringExtra("clickedPackId");
		if (clickedPackId == null) {
			clickedPackId = Prefrences.get(getApplicationContext(),Prefrences.KEY_clickedPackId);
		} else {
			Prefrences.set(getApplicationContext(),Prefrences.KEY_clickedPackId, clickedPackId);
		}

		// When the close button launched this intent, the pages are rebuilt only if
		// KEY_DATASET_CHANGED is "true"; otherwise the method returns early and the pager, adapter
		// and listeners stay as they were.
		if (isCloseButtonPressed) {
			String status = Prefrences.get(getApplicationContext(),"KEY_DATASET_CHANGED");
			if (status.equals("true")) {
				doAllCalculation();
				Prefrences.set(getApplicationContext(),"KEY_DATASET_CHANGED", "false");
			} else {
				return;
			}
		} else {
			doAllCalculation();
			Prefrences.set(getApplicationContext(),"KEY_DATASET_CHANGED", "false");
		}

		mPackageName = Util.getBackground(am,usm);

		// A new adapter is made for every rebuild so the pager reads the new fragmentList and
		// pagedataList.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(pageSelectionValue);
		updateGetPackUI(pageSelectionValue);

		// The page listener is attached only further down, so this method sends the first viewTab
		// event for page 0 itself; other starting pages send none from here.
		if(pageSelectionValue == 0){
			Map<String, String> dict = new HashMap<String, String>();
			dict.put("source", "KB");
			dict.put("tabType", pagedataList.get(pageSelectionValue).getAssetType());
			Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(pageSelectionValue).getAssetType(), "KB", pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), "viewTab");
			Thread thread = new Thread(runnable);
			thread.start();
		}

		// Title and icon are set directly because the listener below is not attached yet when
		// setCurrentItem runs.
		textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getAssetType().toUpperCase());

		// A non-empty icon URL is loaded through Util.loadImageByGlide at the pack icon size; a
		// null or empty one falls back to the default icon.
		if(pagedataList.get(pageSelectionValue).getIconUrl()!=null && pagedataList.get(pageSelectionValue).getIconUrl().length()!=0)
		{
			Util.loadImageByGlide(HomeScreenforKB.this, pagedataList.get(pageSelectionValue).getIconUrl(), buttonTeamIcon, "stickers", R.drawable.icon, (int)getResources().getDimension(R.dimen.pack_icon_width),(int)getResources().getDimension(R.dimen.pack_icon_height));
		}
		else
		{
			buttonTeamIcon.setImageResource(R.drawable.icon);
		}

		checkArrowVisibility();


		// The listener of an earlier call that rebuilt the pages is removed first, so one handler
		// runs per page change.
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				
				// Pages typed "Paid_With_Ad" or "Free_With_Ad" request a fresh native ad; every
				// other type hides the banner.
				if(pagedataList.get(position).getType().equals("Paid_With_Ad") || pagedataList.get(position).getType().equals("Free_With_Ad")){
				    showAd();
				}
				else{
					Util.hideFbAdBanner(adContainer,ad_divider);
				}
								
				// Called before pageSelectionValue changes; the throttle keeps its own static
				// previousPage.
				boolean sendEvent = handleMultipleCalls(position);

				// Store the Current Pack FOR Active Feature
				Prefrences.set(getApplicationContext(),Prefrences.KEY_clickedPackId, pagedataList.get(position).getPackId());

				textViewPagerTitle.setText(pagedataList.get(position).getAssetType().toUpperCase());

				pageSelectionValue = position;

				if(pagedataList.get(position).getIconUrl()!=null && pagedataList.get(position).getIconUrl().length()!=0)
				{
					Util.loadImageByGlide(HomeScreenforKB.this, pagedataList.get(position).getIconUrl(), buttonTeamIcon, "stickers", R.drawable.icon, (int)getResources().getDimension(R.dimen.pack_icon_width),(int)getResources().getDimension(R.dimen.pack_icon_height));
				}
				else
				{
					buttonTeamIcon.setImageResource(R.drawable.icon);
				}
				checkArrowVisibility();

				if(sendEvent)
				{
					Map<String, String> dict = new HashMap<String, String>();
					dict.put("source", "KB");
					dict.put("tabType", pagedataList.get(pageSelectionValue).getAssetType());
					Runnable runnable = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(position).getAssetType(), "KB", pagedataList.get(position).getPackName(), pagedataList.get(position).getPackId(), "viewTab");
					Thread thread = new Thread(runnable);
					thread.start();
				}
				updateGetPackUI(pageSelectionValue);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});


		// Returning false leaves every touch to the pager, so swiping between pages works as
		// usual.
		mPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		buttonLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLeft();
				
			}
		});

		buttonRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRight();
				
			}
		});
		
		super.onNewIntent(intent);
	}

	
	/**
	 * Steps one page back and saves that pack id; at index 0 nothing happens. setCurrentItem also
	 * triggers the page listener, which repeats these updates and refreshes the arrows.
	 */
	private void showLeft() {
		if (pageSelectionValue > 0) {

			--pageSelectionValue;
			Prefrences.set(getApplicationContext(),Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
			textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getAssetType().toUpperCase());
			if(pagedataList.get(pageSelectionValue).getIconUrl()!=null && pagedataList.get(pageSelectionValue).getIconUrl().length()!=0)
			{
				Util.loadImageByGlide(HomeScreenforKB.this, pagedataList.get(pageSelectionValue).getIconUrl(), buttonTeamIcon, "stickers", R.drawable.icon, (int)getResources().getDimension(R.dimen.pack_icon_width),(int)getResources().getDimension(R.dimen.pack_icon_height));
			}
			else
			{
				buttonTeamIcon.setImageResource(R.drawable.icon);
			}
			mPager.setCurrentItem(pageSelectionValue);
			updateGetPackUI(pageSelectionValue);

		}
	
		
	}
	/**
	 * Steps one page forward; with 5 pages, index 4 fails 4 < 4, so nothing happens on the last
	 * page.
	 */
	private void showRight() {
		if (pageSelectionValue < pagedataList.size() - 1) {

			++pageSelectionValue;
			Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
			textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getAssetType().toUpperCase());
			mPager.setCurrentItem(pageSelectionValue);
			updateGetPackUI(pageSelectionValue);


		}
	
	}
	
	/**
	 * Hides the right arrow on the last page and the left arrow on the first; with one page, index
	 * 0 is both, so both arrows hide.
	 */
	protected void checkArrowVisibility() {

		if(pageSelectionValue == pagedataList.size() - 1)
		{
		  buttonRight.setVisibility(View.INVISIBLE);	
		}
		else
		{
		  buttonRight.setVisibility(View.VISIBLE);
		}
		
		if(pageSelectionValue == 0)
		{
			buttonLeft.setVisibility(View.INVISIBLE);	
		}
		else
		{
			buttonLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one page per group: for each active pack its groups are read and sorted by Group's
	 * natural order, and each group adds a PageData and a fragment for the pack's type. A pack
	 * with three groups therefore gives three consecutive pages that share its icon and pack id.
	 */
	private void doAllCalculation() {
		pagedataList = new ArrayList<PageData>();
		fragmentList = new ArrayList<Fragment>();
		Cursor cursorAllPacks = SwyftDBManager.getInstance(getApplicationContext()).getActivePacks();
		SwyftDBManager.getInstance(getApplicationContext()).getAllGroups();
		try {

			ArrayList<Group> arrayList = null;
			ArrayList<Pack> packList = DbUtil.getObjectListFromTable(cursorAllPacks, new Pack());
			for (int i = 0; i < packList.size(); i++) {
				arrayList = new ArrayList<Group>();

				Cursor cursorGroups = SwyftDBManager.getInstance(getApplicationContext()).getGroupByPackId(packList.get(i).getId());
				arrayList = DbUtil.getObjectListFromTable(cursorGroups,new Group());
				Collections.sort(arrayList);

				for (int j = 0; j < arrayList.size(); j++) {
					pagedataList.add(new PageData(arrayList.get(j).getPackId(), arrayList.get(j).getPackName(),arrayList.get(j).getGroupName(), packList.get(i).getIconUrl(),null, arrayList.get(j).getGroupId(),arrayList.get(j).getGroupHeroAssetUrl(),arrayList.get(j).getSKU(),arrayList.get(j).getType()));

					// MIS packs get a MISFragment page, GIF packs a GifFragment, the others a sticker page.
					fragmentList.add(HomeScreen.newPage(packList.get(i).getPackType()));
				}
			}

			// If clickedPackId matches no page, the first page is selected.
			if(clickedPackId!=null)
			{
				pageSelectionValue = 0;
				// The first matching page wins, so a pack with several groups opens at its first
				// group in sorted order.
				for (int j = 0; j < pagedataList.size(); j++) 
				{
					if(clickedPackId.equals(pagedataList.get(j).getPackId()))
					{
						pageSelectionValue = j;
						break;
					}
				}
			}
			else
			{
				pageSelectionValue = 0;
			}
			
			

		} catch (InstantiationException e1) {
			// On these reflection failures the pages added so far stay in the lists and
			// pageSelectionValue keeps its previous value.
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		// Reached after either caught exception too, so the pack cursor is closed on those paths.
		if (cursorAllPacks != null)
			cursorAllPacks.close();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private TextView.OnClickListener mOncliclListener = new TextView.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the open/close text uses this listener; other ids fall through the switch with
			// no effect.
			switch (v.getId()) {
			case R.id.openCloseButton:
				toggleShareAndSettingOption((TextView) v);
				break;
			}

		}
	};

	private void toggleShareAndSettingOption(TextView v) {

		// The text alternates between the open and close strings, and the row is shown while the
		// text reads close.
		if (v.getText().equals(getString(R.string.open))) {
			mShareStatus.setText(getString(R.string.close));
			mShareAndSettingLayout.setVisibility(View.VISIBLE);
		} else {
			mShareStatus.setText(getString(R.string.open));
			mShareAndSettingLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void successPurchase() {
	   // Billing reports success through this callback; the work runs on the UI thread because it
	   // shows a toast and rebuilds the pager.
	   runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(),"Pack Unlocked Successfully.", Toast.LENGTH_LONG).show();	
			Util.setFirstTimeOpened(HomeScreenforKB.this, false);
			
			// Unlocks the group of the page shown at the time of the callback.
			unpackAssets(pageSelectionValue);
		}
	});	
		
	}

	@Override
	public void failPurchase(String message) {
		IABManager.getInstance().complainPurchaseFailure(message);
		
	}

	

	@Override
	public void successIAB() {
		// The currency code comes from the sku_registered product when the inventory has it,
		// otherwise "DEFAULT".
		if (IABManager.getInstance().getInventory().getSkuDetails(getResources().getString(R.string.sku_registered))!=null) {
			GlobalUtil.getInstance().setmCurrencyCode(
					IABManager.getInstance().getInventory().getSkuDetails(
							getResources().getString(R.string.sku_registered)).getCurrencyCode());

		} else {
			GlobalUtil.getInstance().setmCurrencyCode("DEFAULT");
		}
		// Same choice as showPurchaseDialog: a purchase of the page's SKU in state 0 or 2 unlocks
		// the group straight away; otherwise the purchase dialog opens when the network is up.
		if (IABManager.getInstance().getInventory().getSkuDetails(sku) != null) {
			
			if (IABManager.getInstance().getInventory().getPurchase(sku) != null) {
				if (IABManager.getInstance().getInventory()
						.getPurchase(
								pagedataList.get(pageSelectionValue)
										.getSku()).getPurchaseState() == 0
						|| IABManager
								.getInstance()
								.getInventory()
								.getPurchase(
										pagedataList.get(pageSelectionValue)
												.getSku())
								.getPurchaseState() == 2) {
					unpackAssets(pageSelectionValue);
				} else {
					if (Util
							.isNetworkAvailable(getApplicationContext())) {
						IABManager.getInstance().purchaseDialog(this, sku, "iab");
					} else {
						Toast.makeText(getApplicationContext(),
								"No Internet Connection!", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				if (Util.isNetworkAvailable(getApplicationContext())) {
					IABManager.getInstance().purchaseDialog(this, sku, "iab");
				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection!", Toast.LENGTH_LONG)
							.show();
				}
			}
		} else {
			
			// A SKU missing from the inventory shows the not-available dialog unless the test_sku
			// resource is "none".
			if(!getResources().getString(R.string.test_sku).equals("none"))
				IABManager.getInstance().skuNotAvailableDialog(this, "iab");
		}
		
	}

	@Override
	public void failIAB() {
		IABManager.getInstance().complain(
				"Oops! Something went wrong. Please try again.");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getPack:
			// The Get Pack button and a tap on the overlay both reach the same purchase flow
			// through unlockDialog.
			unlockDialog();
			break;
		}

	}

	private void unlockDialog() {

		// Unlock Functionality

		
		showPurchaseDialog();

	}

	/**
	 * Without network only a toast is shown. Without a billing helper, setup starts and this
	 * activity, which implements IABSetupNotifier, is passed in, so the flow goes on in successIAB
	 * or failIAB.
	 */
	private void showPurchaseDialog() {

		if (Util.isNetworkAvailable(getApplicationContext())) {
			if (IABManager.getInstance().getmHelper() != null) {
				
				if (IABManager.getInstance().getInventory()
						.getSkuDetails(sku) != null) {
					
					if (IABManager.getInstance().getInventory()
							.getPurchase(sku) != null) {
						if (IABManager
								.getInstance()
								.getInventory()
								.getPurchase(
										pagedataList
												.get(pageSelectionValue)
												.getSku())
								.getPurchaseState() == 0
								|| IABManager
										.getInstance()
										.getInventory()
										.getPurchase(
												pagedataList
														.get(pageSelectionValue)
														.getSku())
										.getPurchaseState() == 2) {
							unpackAssets(pageSelectionValue);
						} else {
						    IABManager.getInstance().purchaseDialog(this, sku, "iab");
						}
					} else {
						IABManager.getInstance().purchaseDialog(this, sku, "iab");
					}
				} else {
					
					if(!getResources().getString(R.string.test_sku).equals("none"))
						IABManager.getInstance().skuNotAvailableDialog(this, "iab");
				}
			} else {
				IABManager.getInstance().setupIAB(this,false);

			}
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection!",
					Toast.LENGTH_LONG).show();
		}
	}

	

    @Override
	public void onError(Ad ad, AdError error) {
		Util.hideFbAdBanner(adContainer,ad_divider);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// showAd replaces nativeAd on each ad page, so callbacks for any other ad are dropped and
		// only the latest one is shown.
		if (nativeAd == null || nativeAd != ad) {
		      return;
		    }
		    // Unregister last ad
		 nativeAd.unregisterView();
		 try{
		  // Inflation errors are caught and printed, so a bad ad leaves the banner in whatever
		  // state it had.
		  Util.inflateAd(HomeScreenforKB.this,nativeAd,adContainer,adChoicesView);
		  Util.showFbAdBanner(adContainer,null);
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}

	@Override
	public void onAdClicked(Ad ad) {
		
	}

	
	
		
	/**
	 * Each call makes a new NativeAd for the PLACEMENT_ID resource and loads it; the result comes
	 * back in onAdLoaded or onError.
	 */
	public void showAd(){
		nativeAd = new NativeAd(this, getString(R.string.PLACEMENT_ID));
		nativeAd.setAdListener(HomeScreenforKB.this);

		AdSettings.addTestDevice("a5bf651506a60c0a22ec98d70d4d00fe");
		AdSettings.addTestDevice("6edd783a9acc4da6ae6a56570dcb2e61");
		AdSettings.addTestDevice("da462faac53e42192409c5579c61187f");
		AdSettings.addTestDevice("6e95aca0af55c8537310bb2b3652f7e8");
		AdSettings.addTestDevice("3cdcec1fe1c018b1c8541ea23c486f73");
		AdSettings.addTestDevice("fa2efa1863f556daa9cab2cf793b60dc");
		AdSettings.addTestDevice("1d4f8408698d31541624b8f255f3db93");
		AdSettings.addTestDevice("39fe16a3a0cdfec0c5c5a4ce12e80fda");
		AdSettings.addTestDevice("81caa343fde3e43aae65482e196c9ac7");
		AdSettings.addTestDevice("f480f29f9825508b1aa56ff5726d5467");
		
		nativeAd.loadAd();
	}
	
	
	@Override
	public void onListFragmentInteraction(View v,final Asset item) {
		
        /*
         * taking screenshot of complete background
         */
		
        homeKbRoot.setDrawingCacheEnabled(true);
		// The root view is captured into a bitmap before the drawing cache is turned off again;
		// GlobalUtil keeps it as the background for CreateMisActivity.
		Bitmap homeKbBg = Bitmap.createBitmap(homeKbRoot.getDrawingCache());
		homeKbRoot.setDrawingCacheEnabled(false);
		GlobalUtil.getInstance().setHomeBackground(homeKbBg);
		Intent intent = new Intent(this, CreateMisActivity.class);
		intent.putExtra("assetmodel", item);
		intent.putExtra("activity_type", "KB");

		// The tapped view is the shared element, matched in the next screen by the
		// transition_string name.
		String aniName = getString(R.string.transition_string);
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(this, v, aniName);
		ActivityCompat.startActivity(this, intent, options.toBundle());
		
	}
	
/**
 * Serves the fragments already built in doAllCalculation and gives each one the arguments for its
 * page.
 */
private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pagedataList.get(position).getAssetType();
		}

		@Override
		public Fragment getItem(int position) {

			// The fragment at position comes from fragmentList, and its arguments are copied from
			// the PageData at the same index.
			Fragment returnFragment = fragmentList.get(position);
			Bundle args = new Bundle();
			args.putInt("page_no", position);
			args.putString("pack_id", pagedataList.get(position).getPackId());
			args.putString("pack_name", pagedataList.get(position).getPackName());
			args.putString("asset_type", pagedataList.get(position).getAssetType());
			args.putString("group_id",pagedataList.get(position).getGroupId());
			args.putString("activity_type","KB");
			args.putString("sku", pagedataList.get(position).getSku());
			args.putString("type", pagedataList.get(position).getType());
			// Passes the package name from the last rebuild; it is null when no rebuild has set
			// it.
			args.putString(KEY_PACKAGE_NAME, mPackageName);
			returnFragment.setArguments(args);
			
			return returnFragment;
		}

		@Override
		public int getCount() {
			// Page count follows fragmentList, which always has as many entries as pagedataList.
			return fragmentList.size();
		}
	}
	
	
	public void checkInternetandDisplayBar() {
		// The network check runs off the UI thread, and the banner visibility is changed back on
		// the UI thread.
		new Thread() {
			public void run() {
				final Boolean isNetworkAvail = Util.isNetworkAvailable(getApplicationContext());
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isNetworkAvail) {
									textViewNoInternet.setVisibility(View.VISIBLE);
								} else {
									textViewNoInternet.setVisibility(View.GONE);
								}
							}
						});
			}
		}.start();
	}

	

	@Override
	protected void onDestroy() {
		// Called before the activity is destroyed
		Config.pauseCollectingLifecycleData();
		active = false;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	/**
	 * Decides whether a tab view event should be sent; repeated selections
	 * of the same page within 10 seconds are suppressed.
	 *
	 * @param page selected page
	 * @return sendEvent
	 */
	protected boolean handleMultipleCalls(int page)
	{
		boolean sendEvent = true;
		long timeDiff = 0;

		timeDiff = System.currentTimeMillis() - logTime;

		if(previousPage != page){
			previousPage = page;
			sendEvent = true;
			logTime = System.currentTimeMillis();
			System.out.println("onPageSelected take event");
		}
		else{
			if(timeDiff < 10000){
				System.out.println("onPageSelected dont take event");
				logTime = System.currentTimeMillis();
				sendEvent = false;
			}
			else{

				sendEvent = true;
				logTime = System.currentTimeMillis();
				System.out.println("onPageSelected take event");

			}
		}
		return sendEvent;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish after super keeps the slide-down exit animation on the back key as well.
		finish();
		overridePendingTransition(0, R.anim.slide_in_down);
	}
	
	
	private void showOverlay(int position){   
		// Free and Free_With_Ad pages drop the overlay; any other type, such as Paid, covers the
		// page so taps start the purchase flow.
		if(pagedataList.get(position).getType().equals("Free") || pagedataList.get(position).getType().equals("Free_With_Ad")){
			disableGetPackUI();
		}
		else{
			enableGetPackUI();
		}
		
	}
	
	private void disableGetPackUI() {

		if(mTransparentOverlay!=null)mTransparentOverlay.setVisibility(View.GONE);
	}
	
	private void enableGetPackUI() {

		if(mTransparentOverlay!=null)mTransparentOverlay.setVisibility(View.VISIBLE);
	}
	
	
	private void updateGetPackUI(int page){
	     // A page with a null SKU leaves the overlay and sku as they were; with billing off, the
	     // overlay is hidden whatever the type.
	     if (pagedataList.get(page).getSku() != null) {


				if(GlobalUtil.getInstance().isInAppBilling(getApplicationContext())){
					// init get pack button
					showOverlay(page);
					sku = pagedataList.get(page).getSku();
				}else{
					disableGetPackUI();
			    }
			}
	}
	
	/**
	 * Rebuilds only the adapter and selection; the page and arrow listeners attached in
	 * onNewIntent stay in place.
	 */
	public void setAdapter(){
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(pageSelectionValue);
		updateGetPackUI(pageSelectionValue);
	}
	

	private void unpackAssets(int position) {
		SwyftDBManager mDBManager = SwyftDBManager.getInstance(this);
		ArrayList<Group> arrayListGroup = new ArrayList<Group>();
		// Groups are read for the pack of the current page, and the one whose id matches the page
		// at position is changed.
		Cursor cursorGroups = SwyftDBManager.getInstance(getApplicationContext()).getGroupByPackId(pagedataList.get(pageSelectionValue).getPackId());
		try {
			arrayListGroup = DbUtil.getObjectListFromTable(cursorGroups,new Group());

			for (Group object : arrayListGroup) {

				if(object.getGroupId().equals(pagedataList.get(position).getGroupId())){

					// Paid becomes Free and Paid_With_Ad becomes Free_With_Ad; any other type is
					// saved unchanged.
					if (object.getType().equals("Paid"))
						object.setType("Free");
					else if (object.getType().equals("Paid_With_Ad"))
						object.setType("Free_With_Ad");

					Runnable runnable = new AnalyticsThread(getApplicationContext(), "downloadPack", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", object.getGroupName(), object.getGroupId(), null);
					Thread thread = new Thread(runnable);
					thread.start();

					// The new type is written to the database and preferences, then the pages are
					// rebuilt, so pageSelectionValue is recomputed from clickedPackId.
					mDBManager.updateGroup(object);
					PreferenceUtil.set(getApplicationContext(), object.getGroupId(), object.getType());
					GlobalUtil.getInstance().savePackLockStatus(getApplicationContext(), object.getGroupId(), object.getType());
					doAllCalculation();
					setAdapter();
					break;
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("IAB_HomeScreenKb", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Without a billing helper the method returns before super.onActivityResult.
		if (IABManager.getInstance().getmHelper() == null) return;
		// Pass on the activity result to the helper for handling
		if (!IABManager.getInstance().getmHelper().handleActivityResult(
				requestCode, resultCode, data)) {
			// not handled by the billing helper, so handle it here
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("IAB_HomeScreenKb", "onActivityResult handled by IABUtil.");
		}
	}	


	

}
