package com.welvario.android.swyftapi.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.welvario.android.swyftapi.BaseActivity;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsEvent;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.customviews.GuidePopup;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.GifFragment;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.fragments.MISFragment.OnListFragmentInteractionListener;
import com.welvario.android.swyftapi.fragments.SlidingDrawerFragment;
import com.welvario.android.swyftapi.fragments.StickerFragment;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.IABPurchaseStatusNotifier;
import com.welvario.android.swyftapi.iab.IABSetupNotifier;
import com.welvario.android.swyftapi.iab.Inventory;
import com.welvario.android.swyftapi.iab.Purchase;
import com.welvario.android.swyftapi.iab.SkuDetails;
import com.welvario.android.swyftapi.model.PageData;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The app's main screen: one page per group of each active pack in a panel that slides up, the
 * group's name as title and its pack's icon, the purchase overlay on locked groups and the side
 * menu. HomeScreenforKB is its keyboard-side twin.
 */
public class HomeScreen extends BaseActivity implements SlidingDrawerFragment.StartCommunication,
		IABPurchaseStatusNotifier, IABSetupNotifier, OnClickListener, AdListener,
		OnListFragmentInteractionListener {

	/**
	 * Static, so other classes reach the panel of the latest HomeScreen. Each onCreate replaces
	 * it.
	 */
	public static SlidingUpPanelLayout rootLayout;
	public static CustomShareView customShareView;
	/**
	 * Kept current by the panel listener in onCreate.
	 */
	public PanelState slideState = PanelState.COLLAPSED;
	public SensorManager sensorManager;

	private ViewPager mPager;
	private ArrayList<PageData> pagedataList;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Index of the page shown. showPages first sets it to the page it wants to open.
	 */
	private int pageSelectionValue;
	/**
	 * x where the last touch on the overlay began.
	 */
	private int startX;
	private String clickedPackId;
	private String sku;
	private TextView textViewPagerTitle, buttonLeft, buttonRight;
	private ImageButton buttonTeamIcon;
	private View mTransparentOverlay, ad_divider;
	private TableRow adContainer;
	private NativeAd nativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		// Events the last session stored, unsent, go with the next batch.
		AnalyticsUtil.restoreAnalyticsInArrayList(getApplicationContext());
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		rootLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		rootLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				slideState = newState;
			}
		});
		mPager = (ViewPager) findViewById(R.id.pager);
		textViewPagerTitle = (TextView) findViewById(R.id.pagerTitle);
		buttonLeft = (TextView) findViewById(R.id.buttonLeft);
		buttonRight = (TextView) findViewById(R.id.buttonRight);
		buttonTeamIcon = (ImageButton) findViewById(R.id.buttonTeamIcon);
		// INVISIBLE, not GONE, so the icon keeps its space in the layout.
		buttonTeamIcon.setVisibility(GlobalUtil.getInstance().isMultiPackVisible(getApplicationContext()) ? View.VISIBLE : View.INVISIBLE);
		mTransparentOverlay = findViewById(R.id.rl_transparent);
		adContainer = (TableRow) findViewById(R.id.adContainer);
		ad_divider = findViewById(R.id.ad_divider);
		// btn_getPack opens the same purchase flow as a tap on the overlay.
		for (int id : new int[] {R.id.buttonMenu, R.id.buttonTeamIcon, R.id.buttonLeft, R.id.buttonRight, R.id.btn_getPack}) {
			findViewById(id).setOnClickListener(this);
		}

		// The overlay over a locked page takes every touch: a tap opens the purchase flow, a move
		// of more than 100 px goes to the page on the side it came from.
		mTransparentOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Worked example: a touch going down at 300 and up at 150 gives moved = -150,
					// which opens the next page. A move between 10 and 100 px does nothing.
					int moved = (int) event.getX() - startX;
					if (Math.abs(moved) < 10) {
						showPurchaseDialog();
					} else if (Math.abs(moved) > 100) {
						// setCurrentItem clamps to the pager's range, so a swipe past either end
						// stays on the current page.
						mPager.setCurrentItem(pageSelectionValue - Integer.signum(moved));
					}
				}
				// Returning true on ACTION_DOWN is what brings the matching ACTION_UP here. It
				// also keeps every touch from the locked page beneath.
				return true;
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});

		// Home has been reached once: from now on the age gate leads here, not to the tutorial.
		Prefrences.set(getApplicationContext(), Prefrences.KEY_HOMEPAGE_APP_FIRSTTIME, "true");
		// onCreate takes the same path as a later intent. pagedataList is still null, so the pages
		// are always built.
		onNewIntent(getIntent());
	}

	/**
	 * "clickedPackId" opens that pack's first page (without it, the pack last shown). Back from a
	 * pack list with "isCloseButtonPressed", the pages stay unless KEY_DATASET_CHANGED says the
	 * active packs changed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Falls back to the pack showPage saved last.
		clickedPackId = intent.getStringExtra("clickedPackId");
		if (clickedPackId == null) {
			clickedPackId = Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId);
		}
		if (pagedataList != null && intent.getBooleanExtra("isCloseButtonPressed", false)
				&& !Prefrences.get(getApplicationContext(), Prefrences.KEY_DATASET_CHANGED).equals("true")) {
			return;
		}
		// Reset before rebuilding, so the next close from a pack list keeps these pages.
		Prefrences.set(getApplicationContext(), Prefrences.KEY_DATASET_CHANGED, "false");
		showPages();
	}

	/**
	 * The page for a group of a pack of this type: MIS packs get a MISFragment, GIF packs a
	 * GifFragment, the others a StickerFragment. HomeScreenforKB makes its pages with it too.
	 */
	public static Fragment newPage(String packType) {
		// Case is ignored. A null packType throws.
		if (packType.equalsIgnoreCase("MIS")) {
			return MISFragment.newInstance(1);
		}
		return packType.equalsIgnoreCase("GIF") ? GifFragment.create() : StickerFragment.create();
	}

	/**
	 * Builds one page per group of each active pack, groups in their order, and shows the first
	 * page of the pack clickedPackId names, or the first page.
	 */
	private void showPages() {
		// Both lists grow together, so index i of each matches the other and the page_no argument.
		pagedataList = new ArrayList<PageData>();
		fragmentList = new ArrayList<Fragment>();
		pageSelectionValue = 0;
		SwyftDBManager db = SwyftDBManager.getInstance(getApplicationContext());
		try {
			for (Pack pack : DbUtil.getObjectListFromTable(db.getActivePacks(), new Pack())) {
				// Set before the pack's groups are added, so it is that pack's first page; e.g.
				// with packs of 3 and 2 groups, the second pack starts at page 3. A clicked pack
				// with no groups points at the next pack's first page.
				if (pack.getId().equals(clickedPackId)) {
					pageSelectionValue = pagedataList.size();
				}
				ArrayList<Group> groups = DbUtil.getObjectListFromTable(db.getGroupByPackId(pack.getId()), new Group());
				// Group order comes from Group's compareTo.
				Collections.sort(groups);
				for (Group group : groups) {
					Bundle args = new Bundle();
					args.putInt("page_no", pagedataList.size());
					args.putString("pack_id", pack.getId());
					args.putString("pack_name", group.getPackName());
					args.putString("asset_type", group.getGroupName());
					args.putString("group_id", group.getGroupId());
					args.putString("activity_type", "APP");
					args.putString("sku", group.getSKU());
					args.putString("type", group.getType());
					Fragment page = newPage(pack.getPackType());
					page.setArguments(args);
					fragmentList.add(page);
					pagedataList.add(new PageData(pack.getId(), group.getPackName(), group.getGroupName(), pack.getIconUrl(), null,
							group.getGroupId(), group.getGroupHeroAssetUrl(), group.getSKU(), group.getType()));
				}
			}
		} catch (Exception e) {
			// The pages built before the failure are still shown.
			e.printStackTrace();
		}
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Returns the stored instance, so each page fragment is made once per showPages.
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		mPager.setCurrentItem(pageSelectionValue);
		// A new adapter starts on the first page, so only another page calls onPageSelected; with
		// no active pack there is no page.
		if (pageSelectionValue == 0 && !pagedataList.isEmpty()) {
			showPage(0);
		}
	}

	/**
	 * Shows the page's title, pack icon, arrows, purchase overlay and ad banner, remembers its pack
	 * for the next start, and the first time a new pack's page is shown, the guide at the pack icon.
	 */
	private void showPage(int position) {
		// Stored first: the arrows, overlay swipes and unpackAssets all read it.
		pageSelectionValue = position;
		// position must be inside pagedataList.
		PageData page = pagedataList.get(position);
		sku = page.getSku();
		Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, page.getPackId());
		// The title is the group name, upper-cased in the device's default locale.
		textViewPagerTitle.setText(page.getAssetType().toUpperCase());
		if (page.getIconUrl() != null && page.getIconUrl().length() != 0) {
			Util.loadImageByGlide(this, page.getIconUrl(), buttonTeamIcon, "stickers", R.drawable.icon, (int) getResources().getDimension(R.dimen.pack_icon_width), (int) getResources().getDimension(R.dimen.pack_icon_height));
		} else {
			buttonTeamIcon.setImageResource(R.drawable.icon);
		}
		// With a single page both arrows are hidden.
		buttonLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		buttonRight.setVisibility(position == pagedataList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		// Free and Free_With_Ad groups are open; with billing on, the others wait for a purchase.
		boolean locked = GlobalUtil.getInstance().isInAppBilling(getApplicationContext()) && !page.getType().startsWith("Free");
		mTransparentOverlay.setVisibility(locked ? View.VISIBLE : View.GONE);
		// Any _With_Ad type shows the banner, locked or not.
		if (page.getType().endsWith("_With_Ad")) {
			showAd();
		} else {
			Util.hideFbAdBanner(adContainer, ad_divider);
		}
		// Each page view logs a viewTab event on its own thread.
		new Thread(new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, page.getAssetType(), "APP", page.getPackName(), page.getPackId(), "viewTab")).start();

		// Splash marks the packs a sync brings first as "untraversed".
		HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
		// Marked and saved before the popup, so the guide shows once per pack.
		if (packMap != null && "untraversed".equals(packMap.get(page.getPackId()))) {
			packMap.put(page.getPackId(), "traversed");
			Util.savePacksInSharedPref(getApplicationContext(), packMap);
			final GuidePopup guide = new GuidePopup(this);
			guide.setmGuideText("New pack: " + page.getPackName() + "\nTap the icon to see your packs");
			// The popup needs the icon's window, which it has once attached.
			buttonTeamIcon.post(new Runnable() {

				@Override
				public void run() {
					guide.show(buttonTeamIcon);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonMenu:
			toggle();
			break;
		case R.id.buttonTeamIcon:
			startActivity(new Intent(getApplicationContext(), ActivePackListActivity.class));
			break;
		case R.id.buttonLeft:
			mPager.setCurrentItem(pageSelectionValue - 1);
			break;
		case R.id.buttonRight:
			mPager.setCurrentItem(pageSelectionValue + 1);
			break;
		case R.id.btn_getPack:
			showPurchaseDialog();
			break;
		}
	}

	/**
	 * The side menu's Home item: closes the menu.
	 */
	@Override
	public void setComm(String msg) {
		// msg is not read.
		toggle();
	}

	/**
	 * True while the ad banner is shown.
	 */
	public boolean isAddVisible() {
		return adContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Needs a network connection. Without a billing helper this sets billing up, and successIAB
	 * goes on once it is.
	 */
	private void showPurchaseDialog() {
		if (!Util.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
		} else if (IABManager.getInstance().getmHelper() == null) {
			IABManager.getInstance().setupIAB(this, false);
		} else {
			successIAB();
		}
	}

	/**
	 * Stores the currency of the registered product, then opens the page's group when its product
	 * is owned (purchase state 0 or 2) or offers to buy it.
	 */
	@Override
	public void successIAB() {
		Inventory inventory = IABManager.getInstance().getInventory();
		SkuDetails registered = inventory.getSkuDetails(getString(R.string.sku_registered));
		// "DEFAULT" is stored when the registered product has no details.
		GlobalUtil.getInstance().setmCurrencyCode(registered != null ? registered.getCurrencyCode() : "DEFAULT");
		Purchase purchase = inventory.getPurchase(sku);
		// A product the store does not list can be neither bought nor opened.
		if (inventory.getSkuDetails(sku) == null) {
			// The "not available" dialog is suppressed when test_sku is "none".
			if (!getString(R.string.test_sku).equals("none")) {
				IABManager.getInstance().skuNotAvailableDialog(this, "iab");
			}
		} else if (purchase != null && (purchase.getPurchaseState() == 0 || purchase.getPurchaseState() == 2)) {
			unpackAssets();
		} else {
			IABManager.getInstance().purchaseDialog(this, sku, "iab");
		}
	}

	@Override
	public void failIAB() {
		IABManager.getInstance().complain("Oops! Something went wrong. Please try again.");
	}

	@Override
	public void successPurchase() {
		// The toast and the page rebuild touch views, so they run on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Pack Unlocked Successfully.", Toast.LENGTH_LONG).show();
				unpackAssets();
			}
		});
	}

	@Override
	public void failPurchase(String message) {
		IABManager.getInstance().complainPurchaseFailure(message);
	}

	/**
	 * Opens the page's group for good (Paid becomes Free, Paid_With_Ad Free_With_Ad) and rebuilds
	 * the pages on the same page.
	 */
	private void unpackAssets() {
		SwyftDBManager db = SwyftDBManager.getInstance(getApplicationContext());
		// Read before showPages, which resets pageSelectionValue.
		int position = pageSelectionValue;
		try {
			// Only the first matching group is changed. With no match this throws and the group
			// stays locked, but the pages are still rebuilt.
			Group group = DbUtil.getObjectListFromTable(db.getGroup(pagedataList.get(position).getGroupId()), new Group()).get(0);
			// Worked example: Paid_With_Ad becomes Free_With_Ad. A type without "Paid" is left
			// unchanged.
			group.setType(group.getType().replace("Paid", "Free"));
			new Thread(new AnalyticsThread(getApplicationContext(), "downloadPack", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", group.getGroupName(), group.getGroupId(), null)).start();
			// The new type is kept in three places: the database, the preferences and GlobalUtil's
			// lock status.
			db.updateGroup(group);
			PreferenceUtil.set(getApplicationContext(), group.getGroupId(), group.getType());
			GlobalUtil.getInstance().savePackLockStatus(getApplicationContext(), group.getGroupId(), group.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showPages();
		// Returns to the unlocked page. If it differs from the page showPages chose,
		// onPageSelected refreshes it.
		mPager.setCurrentItem(position);
	}

	/**
	 * Ends the analytics session: the queued events are sent, or stored until the next home.
	 */
	@Override
	protected void onDestroy() {
		// Uses the application context, so the thread does not hold this activity.
		new Thread(new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)).start();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase flow's result goes to the billing helper.
		if (IABManager.getInstance().getmHelper() == null
				|| !IABManager.getInstance().getmHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Loads a native ad for the banner, shown once onAdLoaded has it.
	 */
	private void showAd() {
		// Each _With_Ad page shown loads a fresh ad and replaces nativeAd.
		nativeAd = new NativeAd(this, getString(R.string.PLACEMENT_ID));
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
	}

	@Override
	public void onError(Ad ad, AdError error) {
		Util.hideFbAdBanner(adContainer, ad_divider);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// An ad of a page shown before is dropped.
		if (ad != nativeAd) {
			return;
		}
		nativeAd.unregisterView();
		Util.inflateAd(this, nativeAd, adContainer, null);
		Util.showFbAdBanner(adContainer, ad_divider);
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	/**
	 * A make-it-say style: CreateMisActivity opens over a picture of this screen.
	 */
	@Override
	public void onListFragmentInteraction(View v, Asset item) {
		View root = findViewById(R.id.drawer_layout);
		// The cache is on only long enough to take the picture for CreateMisActivity's background.
		root.setDrawingCacheEnabled(true);
		GlobalUtil.getInstance().setHomeBackground(Bitmap.createBitmap(root.getDrawingCache()));
		root.setDrawingCacheEnabled(false);
		Intent intent = new Intent(this, CreateMisActivity.class);
		intent.putExtra("assetmodel", item);
		intent.putExtra("activity_type", "APP");
		// The tapped view and transition_string name the shared element of the transition.
		ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, getString(R.string.transition_string)).toBundle());
	}
}
