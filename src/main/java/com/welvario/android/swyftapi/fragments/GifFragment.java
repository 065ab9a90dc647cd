/*
 * Shows a grid of one pack's assets read from the local database, mixes native ad slots into that
 * grid, and shares a tapped asset as an image. setArguments copies the pack id and mode into
 * fields, and onCreate then queries the assets for that pack id, turns the cursor rows into Asset
 * objects and builds the adapter on that list. onCreate also starts an ad request, and when it
 * loads, onAdLoaded inserts HashMap markers into the same list the adapter reads. A tap downloads
 * the asset with Glide, saves it to disk and passes its file URI to shareAsset, which logs
 * analytics and opens a share chooser.
 */
package com.welvario.android.swyftapi.fragments;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.adapter.GifImageAdapter;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * T stands for the element type of the grid list, which holds both Asset rows and HashMap ad
 * markers, so the code tells them apart with instanceof and unchecked casts.
 */
public class GifFragment<T> extends Fragment implements AdapterView.OnItemClickListener, AdListener {

    private static final String ARGS_TYPE = "TYPE";
    protected int result;
    private String mPackageName;
    private ActivityManager am;
    private UsageStatsManager usm;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String TAG = "ImageGridFragment";
    public static final String ARG_PAGE = "page";
    private NativeAd nativeAd;
    private String assetType;
    private String packID;
    private String packName;
    private GifImageAdapter mAdapter; // Gridview adapter for gifs and images

    private int pageNo = -1;
    String activityType;

    private String sku;
    private String type;
    /**
     * This same list instance is handed to the adapter, so the ad markers that onAdLoaded adds or
     * removes in place are what the grid shows after notifyDataSetChanged.
     */
    private ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public GifFragment() {
    }

    /**
     * Returns a fragment with no arguments; onCreate reads the pack id that setArguments stores.
     */
    public static GifFragment create() {
        GifFragment fragment = new GifFragment();
        return fragment;
    }

    public GifImageAdapter getmAdapter() {
        return mAdapter;
    }

    @Override
    public void setArguments(Bundle args) {
        // Arguments are copied into fields as soon as they are set, so onCreate can use packID
        // before any view exists.
        this.pageNo = args.getInt("page_no");
        this.packID = args.getString("pack_id");
        this.packName = args.getString("pack_name");
        this.assetType = args.getString("asset_type");
        activityType = args.getString("activity_type");
        // The package name is optional; without it mPackageName keeps its earlier value, which is
        // null on a fresh fragment.
        if (args.containsKey("KEY_PACKAGE_NAME")) {
            this.mPackageName = args.getString("KEY_PACKAGE_NAME");
        }
        this.sku = args.getString("sku");
        this.type = args.getString("type");
        super.setArguments(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values restored from saved state replace the ones copied from the arguments.
        if (savedInstanceState != null) {
            this.pageNo = savedInstanceState.getInt("page_no");
            this.packID = savedInstanceState.getString("pack_id");
            this.packName = savedInstanceState.getString("pack_name");
            this.assetType = savedInstanceState.getString("asset_type");
            activityType = savedInstanceState.getString("activity_type");
            if (savedInstanceState.containsKey("KEY_PACKAGE_NAME")) {
                this.mPackageName = savedInstanceState.getString("KEY_PACKAGE_NAME");
            }
        }

        am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // UsageStatsManager exists only from API 21 (Lollipop), so the lookup is guarded and usm
        // stays null on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            usm = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
        }
        Cursor allAssets = SwyftDBManager.getInstance(getActivity()).getAssets(this.packID);
        try {
            // A fresh Asset acts as the template that DbUtil fills for each cursor row.
            data = DbUtil.getObjectListFromTable(allAssets, (T) new Asset());
            // The adapter gets the nativeAd field before showAd assigns it; a loaded ad reaches
            // the adapter later through setUpdatedNativeAdd in onAdLoaded.
            mAdapter = new GifImageAdapter<T>(getActivity(), data, nativeAd);
            showAd();
        } catch (IllegalAccessException | IllegalArgumentException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.gif_fragment, container, false);
        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);
        // The grid uses the adapter built in onCreate, so onCreate must have run before this.
        mGridView.setAdapter(mAdapter);
        mGridView.setBackgroundColor(getResources().getColor(android.R.color.white));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             // Timestamp per listener for debouncing: a tap at 5000 ms is handled, and a second
             // tap at 5600 ms is ignored because 600 is less than 1000.
             long mLastClickTime = 0;
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                // Ignore clicks that come within a second of the last one
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // && binds tighter than ||, so a pack counts as locked when the billing check is
                // true and the type is "Paid" or "Paid_With_Ad".
                if (GlobalUtil.getInstance().isInAppBilling(getActivity())
                        && GifFragment.this.type.equals("Paid") ||
                        GlobalUtil.getInstance().isInAppBilling(getActivity()) && GifFragment.this.type.equals("Paid_With_Ad")) {
                    Toast.makeText(getActivity(), "Pack is locked", Toast.LENGTH_SHORT).show();
                } else {


                // Ad slots are HashMaps, so tapping one of them starts no share.
                if (data.get(position) instanceof Asset) {
                    final Asset asset = (Asset) data.get(position);

                    // Glide loads the asset URL as a Bitmap in the background, and onResourceReady
                    // runs once it has been decoded.
                    Glide.with(getActivity())
                            .load(asset.getAssetUrl())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    // Strips - + . ^ : , ! and whitespace to form the file name,
                                    // so "Happy Cat!" becomes "HappyCat".
                                    String assetName = asset.getAssetName().replaceAll("[-+.^:,!\\s]", "");
                                    String assetPathLocal = Util.saveAssetToDisk(getActivity(), resource, assetName);
                                    Uri uri = Uri.fromFile(new File(assetPathLocal));
                                    shareAsset(uri, asset);
                                }
                            });
                }
                }
            }
        });
        return v;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void shareAsset(Uri uri, Asset asset) {
        // Analytics run on their own thread so the share does not wait on them.
        Runnable r = new AnalyticsThread(getActivity(), "sendAsset", asset.getAssetId(), AnalyticsConst.SEND_BATCH_ANALYTICS , assetType, activityType, asset.getPackName(), asset.getPackId(), null);
        new Thread(r).start();
        // Asks the media scanner to index the saved file.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");
        // NEW_TASK lets the target app open in its own task.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // In "KB" mode the share is limited to the app named by mPackageName, so only that app is
        // offered.
        if (activityType.equals("KB")) {
            share.setPackage(mPackageName);
        }
        share.setAction(Intent.ACTION_SEND);
        // Checks that at least one activity can take the intent; with an empty list a toast is
        // shown instead of the chooser.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList.size() > 0) {
            startActivity(Intent.createChooser(share, "Share"));
        } else {
            Toast.makeText(getActivity(), "Oops something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid on return, because the list may have gained or lost ad markers while
        // the fragment was paused.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_no", pageNo);
        outState.putString("pack_id", packID);
        outState.putString("pack_name", packName);
        outState.putString("asset_type", assetType);
        outState.putString("activity_type", activityType);
        // An empty name is not saved, which matches the containsKey check used when restoring.
        if (!TextUtils.isEmpty(mPackageName)) {
            outState.putString("KEY_PACKAGE_NAME", mPackageName);
        }
    }

    /**
     * Fills a native ad layout from the ad's metadata, sizes its media view and registers the view
     * so it responds to clicks.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) throws Exception {

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        nativeAdMedia.setAutoplay(AdSettings.isVideoAutoplay());
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdTitle.setSelected(true);
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Size the media view from the cover image's proportions.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int bannerWidth = adCoverImage.getWidth();
        int bannerHeight = adCoverImage.getHeight();

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width;
        // A width of 0 means the view has not been laid out yet, so the screen width is used
        // instead.
        if (adView.getWidth() > 0) { // if set on the layout, use that one
            width = adView.getWidth();
        }
        else {
            width = metrics.widthPixels;
        }

        // Height is the width scaled by the cover image's aspect ratio, capped at a third of the
        // screen height. With width 1080 and a 1200×627 cover, the scaled height is 564, under a
        // 1920/3 = 640 cap; a 600×600 cover would give 1080, which is capped to 640.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Math.min((int) (((double) width / bannerWidth) * bannerHeight), metrics.heightPixels / 3));

        nativeAdMedia.setLayoutParams(params);
        nativeAdMedia.setNativeAd(nativeAd);

        // Wire up our listener to the native ad
        nativeAd.registerViewForInteraction(adView);
    }


    /**
     * Each call creates a new ad and requests it, with this fragment as the listener, so the
     * result arrives in onAdLoaded or onError.
     */
    public void showAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(getActivity(), getString(R.string.PLACEMENT_ID));
        nativeAd.setAdListener(this);
        // When testing on a device, add its hashed ID to force test ads.
        AdSettings.addTestDevice("6edd783a9acc4da6ae6a56570dcb2e61");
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

    @SuppressWarnings("unchecked")
    @Override
    public void onAdLoaded(Ad ad) {
        // Ignores a callback for any ad other than the one most recently requested, since showAd
        // replaces the field on each call.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }
        // Unregister last ad
        nativeAd.unregisterView();
        try {
            mAdapter.setUpdatedNativeAdd(nativeAd);
            // Removes earlier markers first, so a repeated load does not add duplicate ad slots.
            for (Iterator<?> iterator = data.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                if(object  instanceof HashMap && ((HashMap<String, String>) object).get("addType").equals("fb")) {
                    iterator.remove();
                }
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("addType", "fb");
            // Markers go at 2, 14, 26 and so on, checked against the list as it grows. With 20
            // assets, markers go in at 2 and 14, and the loop stops when the list reaches 22
            // items. All slots share one map instance.
            for (int adPos = 2; adPos < data.size(); adPos += 12) {
                data.add(adPos, (T) hashMap);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only logs which part of the ad was pressed; returning false lets the touch carry on to
        // normal click handling.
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
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Ad error callback
        Log.e(TAG, error.getErrorMessage());
    }
}
