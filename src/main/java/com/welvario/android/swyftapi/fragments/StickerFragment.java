/*
 * Shows the sticker assets of one group in a grid and shares the sticker a user taps. onCreate
 * loads the group's assets from the database into filteredData and wraps that list in an
 * ImageAdapter; onCreateView sizes the grid columns after the first layout and handles taps. A tap
 * computes a vertical pixel band (mPagerLowerBound to mPagerUpperBound), scrolls the grid so the
 * tapped cell lies inside it, and passes the cell's window position through performStickerClick to
 * shareAssets. shareAssets downloads the asset with Glide, saves it to disk, and opens either the
 * system share chooser (activity type "KB") or a popup overlay owned by HomeScreen. When a native
 * ad loads, placeholder maps are spliced into the same list the adapter shows.
 */
package com.welvario.android.swyftapi.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CustomShareView;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.adapter.ImageAdapter;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * T is the element type of the grid list: Asset rows, plus HashMap placeholders once an ad loads,
 * which is why the list casts are unchecked.
 */
public class StickerFragment<T> extends Fragment implements AdapterView.OnItemClickListener, AdListener {

    public static final String ARG_PAGE = "page";

    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String ARGS_TYPE = "TYPE";
    private static final String TAG = "ImageGridFragment";
    /**
     * Read from the arguments in setArguments; groupId selects which assets load, type marks paid
     * packs, and activityType chooses between the chooser and the overlay share paths.
     */
    private String packID, packName, assetType, groupId,activityType,sku;
    private Glide glide;
    private ArrayList<T> data;
    private NativeAd nativeAd;
    /**
     * Epoch-millisecond click times; lastClicktime gives the grid tap handler its 500 ms debounce.
     */
    long earlierClicked = 0, lastClicktime = 0, currentClicktime;
    private SwyftDBManager dbManager;
    private int pageNo = -1;
    private ImageAdapter mAdapter;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private String mPackageName;
    /**
     * Together with mPagerUpperBound, the vertical band in window pixels a tapped cell must sit
     * in; the upper bound is the device height and this lower bound is recomputed on every tap.
     */
    private int mPagerLowerBound;
    private int mPagerUpperBound;
    private String type;
    ArrayList<T> filteredData;
    private ActivityManager am;
    private UsageStatsManager usm;
    private String packId;
    protected int result;

    /**
     * Returns a bare fragment; setArguments must be called before onCreate, because onCreate
     * queries the database by groupId.
     */
    public static StickerFragment create() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    public ArrayList<T> getData() {
        return filteredData;
    }

    public void setData(ArrayList<T> filteredData) {
        this.filteredData = filteredData;
    }

    public ImageAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Copies each key into a field when the arguments are set; KEY_PACKAGE_NAME is assigned only
     * if present, so a missing key leaves the earlier value in place.
     */
    @Override
    public void setArguments(Bundle args) {
        pageNo = args.getInt("page_no");
        packID = args.getString("pack_id");
        groupId = args.getString("group_id");
        packName = args.getString("pack_name");
        assetType = args.getString("asset_type");
        activityType = args.getString("activity_type");
        if (args.containsKey("KEY_PACKAGE_NAME")) {
            mPackageName = args.getString("KEY_PACKAGE_NAME");
        }
        sku = args.getString("sku");

        type = args.getString("type");
        super.setArguments(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state, written by onSaveInstanceState under the same keys, takes precedence over
        // the values copied in setArguments.
        if (savedInstanceState != null) {
            pageNo = savedInstanceState.getInt("page_no");
            packID = savedInstanceState.getString("pack_id");
            groupId = savedInstanceState.getString("group_id");
            packName = savedInstanceState.getString("pack_name");
            assetType = savedInstanceState.getString("asset_type");
            activityType = savedInstanceState.getString("activity_type");
            type = savedInstanceState.getString("type");

            if (savedInstanceState.containsKey("KEY_PACKAGE_NAME")) {
                mPackageName = savedInstanceState.getString("KEY_PACKAGE_NAME");
            }
        }

        am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // UsageStatsManager exists only from API 21, so on older devices usm stays null and is
        // passed as null to Util.getBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            usm = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
        }

        mImageThumbSize = (int) getResources().getDimension(R.dimen.imageview_height);
        mImageThumbSpacing = 0;

        mPagerUpperBound = Util.getDeviceHeight(getActivity());
        // Example: device height 1920 and action bar 112 give a pager height of (1920-112)/2 = 904
        // and a top of 1920-904 = 1016; the lower bound is 1016 plus the title bar height.
        int ViewPagerWithTitleHeight = (Util.getDeviceHeight(getActivity()) - (int) getResources().getDimension(R.dimen.action_bar_height)) / 2;
        int ViewPagerWithTitleY = Util.getDeviceHeight(getActivity()) - ViewPagerWithTitleHeight;
        mPagerLowerBound = (int) (ViewPagerWithTitleY + getResources().getDimension(R.dimen.pager_title_bar_height));
        dbManager = SwyftDBManager.getInstance(getActivity());
        // The cursor holds this group's asset rows; DbUtil turns them into objects, and that
        // mapping can throw the reflective exceptions caught below.
        Cursor c = dbManager.getAssetsByGroupId(groupId);

        try {
            data = DbUtil.getObjectListFromTable(c, (T) new Asset());
            filteredData = new ArrayList<T>();
            // Copies the mapped rows into filteredData, which becomes the adapter's list; any
            // element that is not an Asset is added unconditionally.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof Asset) {

                    Asset regSticker = (Asset) data.get(i);
                    if (!filteredData.contains(regSticker.getAssetId())) {
                        filteredData.add(data.get(i));
                    }


                } else {
                    filteredData.add(data.get(i));
                }
            }

            // The adapter is given the filteredData instance itself, so onAdLoaded's edits to that
            // list reach the grid after notifyDataSetChanged; nativeAd is still null unless showAd
            // ran earlier.
            mAdapter = new ImageAdapter(getActivity(),filteredData,nativeAd);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.sticker_fragment, container, false);
        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);

        mGridView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The grid's width is zero until it has been laid out, so the column count is computed in
        // a global layout callback.
        final ViewTreeObserver observer = mGridView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // A column count of 0 means not yet computed; once a positive count is set the
                // listener removes itself, and while the width gives zero columns it simply waits
                // for the next layout pass.
                if (mAdapter.getNumColumns() == 0) {
                    // Integer division happens before floor, e.g. width 1080 and thumb size 300
                    // give 3 columns and a column width of 360; item height comes from the
                    // grid_sticker_column_width dimension.
                    final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                    if (numColumns > 0) {
                        final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                        mAdapter.setNumColumns(numColumns);
                        try {

                            int size = (int) getResources().getDimension(R.dimen.grid_sticker_column_width);
                            mAdapter.setItemHeight(size);

                            // removeOnGlobalLayoutListener exists from API 16; older devices use
                            // the deprecated removeGlobalOnLayoutListener.
                            if (Util.hasJellyBean()) {
                                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            long mLastClickTime = 0;
            private FileInputStream fileInputStream;
            Asset asset;


            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When no type arrived in the arguments, the group's row is read and its type
                // cached in the field, so later taps skip the query and onSaveInstanceState saves
                // it.
                if(type == null){
                    SwyftDBManager swyftDBManager = SwyftDBManager.getInstance(getActivity());
                    Cursor c = swyftDBManager.getGroup(groupId);
                    List<?> groups = null;
                    try {
                        groups = DbUtil.getObjectListFromTable(c, new Group());
                        Group group = (Group) groups.get(0);
                        type = group.getType();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                }



                currentClicktime = System.currentTimeMillis();
                try {
                    // With the HomeScreen panel expanded, the band starts below the status bar and
                    // expanded toolbar; when the pack is not locked it is moved up by the buy
                    // button height and top margin.
                    if ((((getActivity() instanceof HomeScreen))) && (((HomeScreen) getActivity()).slideState == SlidingUpPanelLayout.PanelState.EXPANDED)) {

                        if ((GlobalUtil.getInstance().isInAppBilling(getActivity())) && (type.equals("Paid") || type.equals("Paid_With_Ad"))) {
                            mPagerLowerBound = (int) (Util.getStatusBarHeight(getActivity()) + getResources().getDimension(R.dimen.toolbarExpandedHeight));

                        } else {

                            mPagerLowerBound = (int) (Util.getStatusBarHeight(getActivity()) + getResources().getDimension(R.dimen.toolbarExpandedHeight) -
                                    getResources().getDimension(R.dimen.buyBtnHeight) -
                                    getResources().getDimension(R.dimen.marginTop));

                        }
                    } else {
                        // Otherwise the band starts at the device height minus the sliding panel's
                        // height.
                        mPagerLowerBound = (mPagerUpperBound - HomeScreen.rootLayout.getPanelHeight());

                    }

                }catch(Exception e){
                    // If anything above throws, mPagerLowerBound keeps the value it had from
                    // before.
                    e.printStackTrace();

                }

                if(getActivity() instanceof HomeScreen && ((HomeScreen) getActivity()).isAddVisible()){
                    // A visible ad banner pushes the band's top edge down by the banner height.
                    mPagerLowerBound = (int) (mPagerLowerBound + getResources().getDimension(R.dimen.fan_ad_banner_height));
                }

                // A tap within 500 ms of the previous one is ignored but still refreshes
                // lastClicktime, so steady rapid tapping stays blocked until a 500 ms pause.
                if (currentClicktime - lastClicktime > 500) {
                    lastClicktime = currentClicktime;
                    // A pack is locked when billing is enabled and its type is Paid or
                    // Paid_With_Ad; locked packs show a toast and share nothing.
                    if ((GlobalUtil.getInstance().isInAppBilling(getActivity())) && (type.equals("Paid") || type.equals("Paid_With_Ad"))) {
                        Toast.makeText(getActivity(), "Pack is locked", Toast.LENGTH_SHORT).show();
                    } else {
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // A window position of (0,0) is treated as missing, so the position falls
                        // back to the cell's offset in the grid plus the band's top edge.
                        if (location[0] == 0 && location[1] == 0) {
                            location[0] = (int) view.getX();
                            location[1] = (int) (mPagerLowerBound + view.getY());
                        }
                        int gridSize = Util.getGridItemSize(getActivity());
                        // Scrolls only when the cell sticks out of the band at the bottom (top
                        // plus grid item size beyond the upper bound) or at the top (top above the
                        // lower bound).
                        if ((location[1] + gridSize > mPagerUpperBound) || (location[1] < mPagerLowerBound)) {

                            if ((location[1] + gridSize) > mPagerUpperBound) {

                                // Example: upper bound 1920, cell top 1800 and item size 300 give
                                // 1800+300-1920 = 180, plus the vertical spacing, scrolled
                                // downward.
                                int scrollY = location[1] + gridSize - mPagerUpperBound;

                                scrollY += (int) getResources().getDimension(R.dimen.grid_sticker_vertical_spacing);

                                try {
                                    boolean canScrollDown = mGridView.canScrollVertically(1);
                                    if (canScrollDown) {
                                        mGridView.scrollListBy(scrollY);
                                        // The position is read again after the scroll so the share
                                        // overlay is anchored where the cell now is.
                                        view.getLocationInWindow(location);
                                        if (location[0] == 0 && location[1] == 0) {
                                            location[0] = (int) view.getX();
                                            location[1] = (int) (mPagerLowerBound + view.getY());
                                        }
                                    }
                                } catch (Error e) {
                                    // scrollListBy exists only from API 19; catching Error also
                                    // covers a missing-method error on older devices, leaving the
                                    // grid unscrolled.
                                    e.printStackTrace();
                                }
                            } else {
                                // The cell's top is above the band here, so this value is negative
                                // and scrollListBy scrolls the list back up.
                                int scrollY = location[1] - mPagerLowerBound;
                                try {
                                    boolean canScrollUp = mGridView.canScrollVertically(-1);
                                    if (canScrollUp) {
                                        mGridView.scrollListBy(scrollY);
                                        view.getLocationInWindow(location);
                                        if (location[0] == 0 && location[1] == 0) {
                                            location[0] = (int) view.getX();
                                            location[1] = (int) (mPagerLowerBound + view.getY());
                                        }
                                    }
                                } catch (Error e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Each coordinate is reduced by the divider height; the compound
                        // assignment casts the float result back to int.
                        location[0] -= getResources().getDimension(R.dimen.divider_height);
                        location[1] -= getResources().getDimension(R.dimen.divider_height);
                        performStickerClick(parent, view, position, location);
                    }
                } else {
                    lastClicktime = currentClicktime;
                }

            }

        });

        return v;
    }

    /**
     * Looks up the tapped Asset by its adapter position and forwards it, with the window position,
     * to shareAssets when at least 500 ms have passed since earlierClicked.
     */
    @SuppressWarnings("unchecked")
    private void performStickerClick(AdapterView<?> parent, View view, int position, int[] location) {

        View stickerImageView = view.findViewById(R.id.stickerImageView);
        Bitmap bms = stickerImageView.getDrawingCache();
        System.out.print(bms);

        long currentClicked = System.currentTimeMillis();
        if ((currentClicked - earlierClicked) >= 500) {
            long mLastClickTime = 0;
            Asset item = (Asset) parent.getAdapter().getItem(position);
            shareAssets(mLastClickTime, view, item, location);
        }

    }

    /**
     * mLastClickTime is a parameter, so the assignment after the threshold check changes only this
     * call's copy.
     */
    private void shareAssets(long mLastClickTime, final View view, final Asset item, final int[] location) {
        // Mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Records in preferences that a share was started, before the asset is downloaded.
        PreferenceUtil.set(getActivity(), "KEY_SHARE_CLICKED", "true");
        mLastClickTime = SystemClock.elapsedRealtime();


        Util.getBackground(am, usm);
        // A one-element array lets the anonymous Glide callbacks store the Uri, since captured
        // locals must be effectively final.
        final Uri[] uri = new Uri[1];
        // Any URL containing ".gif" takes the GIF path, which saves the raw GIF bytes under the
        // asset name; all others are decoded to a bitmap and saved under a cleaned asset id.
        if (item.getAssetUrl().contains(".gif")) {

            Glide.with(getActivity()).load(item.getAssetUrl())
                    .asGif()
                    .into(new SimpleTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {

                            InputStream is = new ByteArrayInputStream(resource.getData());
                            String assetPath = Util.
                                    saveGifToDisk(getActivity().getApplicationContext(), is, item.getAssetName());
                            item.setAsset_path(assetPath);
                            uri[0] = Uri.fromFile(new File(item.getAsset_path()));
                            // "KB" hosts get the system chooser; any other host gets the overlay,
                            // which casts the activity to HomeScreen.
                            if(activityType.equals("KB")){
                                showShareChooser("image/gif", uri[0]);

                            }else{
                                showCustomShareOverlay(view, uri[0], false, item, location);

                            }
                        }
                    });
        } else {
            Glide.with(getActivity()).load(item.getAssetUrl())
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                    // Strips -, +, ., ^, :, comma, ! and whitespace from the id, e.g. "ab-12.c d"
                    // becomes "ab12cd".
                    final String assetId = item.getAssetId().replaceAll("[-+.^:,!\\s]", "");
                    String assetPathLocal = Util.
                            saveAssetToDisk(getActivity(), resource, assetId);
                    item.setAsset_path(assetPathLocal);
                    uri[0] = Uri.fromFile(new File(assetPathLocal));

                    if(activityType.equals("KB")){
                        showShareChooser("image/png", uri[0]);

                    }else{
                        showCustomShareOverlay(view, uri[0], true, item, location);
                    }
                }
            });
        }

        // The analytics event is started on a new thread right away, without waiting for Glide's
        // callbacks, so it is sent even if the download never finishes.
        Runnable r = new AnalyticsThread(getActivity(),"sendAsset",
                item.getAssetId(), AnalyticsConst.SEND_BATCH_ANALYTICS, assetType, activityType,
                item.getPackName(),item.getPackId(),null);
        new Thread(r).start();
    }


    /**
     * Above KitKat, shares straight to WhatsApp when Util.getOTTPackage reports it; in every other
     * case it falls back to the chooser with a PNG type.
     */
    private void showNativeShareView(Uri uri) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            final String name = Util.getOTTPackage();
            if(name.equals("com.whatsapp")){
                Util.shareViaWhatsApp(getActivity().getApplicationContext(), uri);
            }else{
                showShareChooser("image/png", uri);
            }
        }

        else{
            showShareChooser("image/png", uri);
        }
    }

    /**
     * The overlay is stored in HomeScreen's static field so the activity can reach it; the cast
     * requires the host to be a HomeScreen.
     */
    private void showCustomShareOverlay(View view, Uri uri, boolean isImage, Asset item, int[] location) {
        HomeScreen.customShareView = new CustomShareView(view, getActivity(), uri, item, location, isImage,((HomeScreen) getActivity()).sensorManager);
        // PopupWindow honours outside touches only when it has a background, so an empty
        // BitmapDrawable is set to let outside taps dismiss it.
        HomeScreen.customShareView.setBackgroundDrawable(new BitmapDrawable());
        HomeScreen.customShareView.setOutsideTouchable(true);
        HomeScreen.customShareView.setFocusable(true);
        HomeScreen.customShareView.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Set after showAtLocation, so the animation style applies to later show or update calls
        // rather than this opening.
        HomeScreen.customShareView.setAnimationStyle(R.style.popup_animation_style);

        HomeScreen.customShareView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


    }

    /**
     * The assetType parameter is the MIME type and shadows the field of the same name; the shared
     * file is whatever path Util.addwhiteToBg returns.
     */
    private void showShareChooser(String assetType, Uri uri) {

        // Get system chooser Intent
        String filename = Util.addwhiteToBg(getActivity(), uri);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        // The authority "<package>.provider" must match the FileProvider declared for the app, and
        // the read-grant flag lets the receiving app open the content Uri.
        Uri uriFromFile = FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", new File(filename));

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType(assetType);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uriFromFile);

        if(GlobalUtil.getInstance().isClickableSticker(getActivity())){
            share.putExtra(Intent.EXTRA_TEXT,
                    getActivity().getString(R.string.clickable_url));
        }

        share.setAction(Intent.ACTION_SEND);
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share,  PackageManager.MATCH_DEFAULT_ONLY);
        // The chooser opens only when some activity can take the intent; launching it also
        // finishes the keyboard HomeScreen activity when that is active.
        if (resInfo.size() > 0) {
            Intent chooser = Intent.createChooser(share, "Share");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(chooser);
            if(HomeScreenforKB.active)
            HomeScreenforKB.activity.finish();
        }else{
            Toast.makeText(getActivity(), "Oops something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
        }
        // Asks the media scanner to index the shared file whether or not the chooser opened.
        getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(filename))));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid on return, so list changes made while the fragment was paused become
        // visible.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys onCreate restores; the package name is written only when non-empty,
        // so onCreate's containsKey check skips it otherwise.
        outState.putInt("page_no", pageNo);
        outState.putString("pack_id", packID);
        outState.putString("group_id", groupId);
        outState.putString("pack_name", packName);
        outState.putString("asset_type", assetType);
        outState.putString("activity_type", activityType);
        outState.putString("type", type);
        if (!TextUtils.isEmpty(mPackageName)) {
            outState.putString("KEY_PACKAGE_NAME", mPackageName);
        }
    }

    /**
     * Left empty; grid taps are handled by the listener installed in onCreateView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Fills an ad layout from a loaded NativeAd and sizes its media view to the cover image's
     * aspect ratio, capped at a third of the screen height.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) throws Exception {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);


        // Create native UI using the ad metadata.
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdTitle.setSelected(true);
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();

        // Get the current display info
        android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int viewWidth;
        // Before the ad view is laid out its width is 0, so the screen width is used instead.
        if (adView.getWidth() > 0) {
            viewWidth = adView.getWidth();
        } else {
            viewWidth = displayMetrics.widthPixels;
        }

        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);

        // Set the Autoplay according to current user settings.
        nativeAdMedia.setAutoplay(AdSettings.isVideoAutoplay());


        // Now work out the height for the new aspect ratio
        double viewHeight = (double) viewWidth / width * height;

        // Set the height of the window with in some max (a 3rd of the height of the screen)
        int adHeight;
        int maxHeight = displayMetrics.heightPixels / 3;

        if ((int) viewHeight < maxHeight) {
            adHeight = (int) viewHeight;
        } else {
            adHeight = maxHeight;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                viewWidth,
                adHeight);
        nativeAdMedia.setLayoutParams(layoutParams);
        // Add the Media View.
        nativeAdMedia.setNativeAd(nativeAd);
        // Registers the whole ad layout, so a tap anywhere in it counts as an interaction with the
        // ad.
        nativeAd.registerViewForInteraction(adView);

    }

    /**
     * Creates a NativeAd for the placement id in resources, registers test devices and starts an
     * asynchronous load; the result arrives in onAdLoaded or onError on this fragment.
     */
    public void showAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(getActivity(), getString(R.string.PLACEMENT_ID));
        // Set an AdListener.
        nativeAd.setAdListener(this);
        // Add the test device IDs
        AdSettings.addTestDevice("6edd783a9acc4da6ae6a56570dcb2e61");
        AdSettings.addTestDevice("da462faac53e42192409c5579c61187f");
        AdSettings.addTestDevice("6e95aca0af55c8537310bb2b3652f7e8");
        AdSettings.addTestDevice("29128d5b077fe590e9ebae8f272ab49e");
        AdSettings.addTestDevice("fa2efa1863f556daa9cab2cf793b60dc");
        AdSettings.addTestDevice("1d4f8408698d31541624b8f255f3db93");
        AdSettings.addTestDevice("39fe16a3a0cdfec0c5c5a4ce12e80fda");
        AdSettings.addTestDevice("81caa343fde3e43aae65482e196c9ac7");
        AdSettings.addTestDevice("f480f29f9825508b1aa56ff5726d5467");

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Ignores callbacks for any ad object other than the current one, e.g. after showAd has
        // replaced it.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }
        // Detaches the ad from any earlier view before the adapter binds it to new cells.
        nativeAd.unregisterView();

        try {

            mAdapter.setUpdatedNativeAdd(nativeAd);

            // Drop earlier ad placeholders before inserting new ones
            Iterator<T> iterator = filteredData.iterator();
            while (iterator.hasNext()) {
                Object value = iterator.next();
                if (value instanceof HashMap) {

                    HashMap<String, String> aditem = (HashMap<String, String>) value;
                    if (aditem.get("addType").equals("fb")) {
                        iterator.remove();
                    }
                }
            }

            HashMap<String, String> addItem = new HashMap<String, String>();
            addItem.put("addType", "fb");
            // Inserts one shared placeholder map at index 2 and every 12th index after it,
            // re-checking the size as the list grows; with 25 stickers ads land at 2, 14 and 26.
            for (int adPos = 2; adPos < filteredData.size(); adPos += 12) {
                filteredData.add(adPos, (T) addItem);
            }
            mAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wire up the touch listener.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        case R.id.native_ad_call_to_action:
                            Log.d(TAG, "Call to action button clicked");
                            break;
                        default:
                            Log.d(TAG, "Other ad component clicked");
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Only logs; the grid keeps whatever ad placeholders it already had.
        Log.e(TAG, error.getErrorMessage());
    }


}
