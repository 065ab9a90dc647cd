/*
 * Feeds an AbsListView with sticker cells, mixed with Facebook or AdMob native ad cells, from a
 * list whose items are either Asset objects or HashMap ad markers. getItemViewType picks one of
 * three cell kinds for each position. getView then reuses or inflates a holder-tagged view of that
 * kind and fills it: stickers load through Glide, Facebook cells get an AdChoicesView, and AdMob
 * cells get their app-install fields. No item is reported until setNumColumns gets a nonzero
 * value, and setItemHeight sizes every cell as a square.
 */
package com.welvario.android.swyftapi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.lazy.ImageLoader;
import com.welvario.android.swyftapi.model.dbmodels.Asset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Items are read as Asset for sticker cells and as HashMap, keyed by "addType", for ad cells, so
 * each item must be one of the two.
 */
public class ImageAdapter<T> extends BaseAdapter {

    /**
     * Cell side length last passed to setItemHeight; zero until then, and compared there to skip a
     * repeated size.
     */
    private int mItemHeight = 0;
    /**
     * Stays zero until setNumColumns runs, which keeps getCount at zero.
     */
    private int mNumColumns = 0;
    /**
     * One params object shared by every cell; MATCH_PARENT on both axes until setItemHeight
     * replaces it with a square.
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;
    /**
     * Pixel size of the imageview_height dimension; only the Facebook-ad constructor sets it, so
     * it stays zero in the AdMob variant.
     */
    int columnWidth;
    /**
     * Held by reference, so the caller's edits to this list show after notifyDataSetChanged.
     */
    private ArrayList<T> regStickersArrayList;
    private Activity mActivity;
    /**
     * Ad shown in Facebook cells; while it is null, getItemViewType reports every position as a
     * sticker cell.
     */
    private NativeAd nativeAd;
    ImageLoader imageLoader;
    LayoutInflater inflater;


    /**
     * Facebook variant; the ad can be replaced later through setUpdatedNativeAdd.
     */
    public ImageAdapter(Activity activity, ArrayList<T> stickers, NativeAd nativeAd) {
        mActivity = activity;
        imageLoader = new ImageLoader(activity);
        regStickersArrayList = stickers;
        this.nativeAd = nativeAd;
        // getDimension returns pixels as a float; the cast drops the fraction.
        columnWidth = (int) mActivity.getResources().getDimension(R.dimen.imageview_height);
        mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity);

    }

    /**
     * AdMob variant; it leaves nativeAd null, so only sticker cells are reported until
     * setUpdatedNativeAdd supplies a Facebook ad.
     */
    public ImageAdapter(Activity activity, ArrayList<T> stickers, NativeAppInstallAd nativeAppInstallAd) {
        mActivity = activity;
        this.nativeAppInstallAd = nativeAppInstallAd;
        imageLoader = new ImageLoader(activity);
        regStickersArrayList = stickers;
        mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only cells bound afterwards use the new ad; no notifyDataSetChanged is issued here.
     */
    public void setUpdatedNativeAdd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Used by AdMob cells the next time they are bound.
     */
    public void setUpdatedAdMobNativeAdd(NativeAppInstallAd nativeAppInstallAd) {
        this.nativeAppInstallAd = nativeAppInstallAd;
    }

    @Override
    public int getCount() {
        // If columns have yet to be determined, return no items
        if (getNumColumns() == 0) {
            return 0;
        }

        return regStickersArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return regStickersArrayList.get(position);
    }

    /**
     * Must cover every value getItemViewType returns: 0, 1 and 2.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_MAX_COUNT;
    }

    /**
     * Assets give STICKER_VIEW. With nativeAd set, a HashMap whose addType is "fb" gives FBAD_VIEW
     * (1), and any other addType, e.g. "admob", gives ADMOB_VIEW (2).
     */
    @Override
    public int getItemViewType(int position) {
        if (nativeAd == null || !(regStickersArrayList.get(position) instanceof HashMap))
            return STICKER_VIEW;
        if (((HashMap) regStickersArrayList.get(position)).get("addType").equals("fb")) {
            return FBAD_VIEW;
        } else
            return ADMOB_VIEW;
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each branch reuses convertView only when its tag's class has the wanted holder's simple
     * name, and otherwise inflates that kind's layout. Both paths reapply the shared layout
     * params, so a setItemHeight change reaches recycled cells too.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderForSticker holder = null;
        ViewHolderForFBAd holderForFBAd = null;
        ViewHolderForAdMob holderForAdMob = null;

        int viewType = getItemViewType(position);
        switch(viewType) {

            case STICKER_VIEW:
                if ((convertView == null) || ((convertView != null) && ((convertView.getTag() != null) && !(convertView.getTag().getClass().getSimpleName().equals(ViewHolderForSticker.class.getSimpleName()))))) {
                    holder = new ViewHolderForSticker();

                    convertView = inflater.inflate(R.layout.sticker_item, parent, false);
                    convertView.setLayoutParams(mImageViewLayoutParams);
                    holder.stickerImageView = (ImageView) convertView.findViewById(R.id.stickerImageView);
                    holder.earnImageView = (ImageView) convertView.findViewById(R.id.earnLockImageView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderForSticker) (convertView.getTag());
                    convertView.setLayoutParams(mImageViewLayoutParams);

                }
                // A sticker position's item is cast to Asset here.
                Asset item = (Asset) getItem(position);
                String url = item.getAssetUrl();
                // The URL is stored on the holder so the non-GIF callback can tell whether the
                // cell still wants this image.
                holder.url = url;

                //Load placeholder image
                AnimationDrawable imageLoadingDrawable;
                // Context.getDrawable(int) exists from Lollipop on; older releases go through
                // Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    imageLoadingDrawable = (AnimationDrawable) mActivity.getDrawable(R.drawable.anim_image_placeholder);
                else
                    imageLoadingDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.anim_image_placeholder);
                // Started so the placeholder animates while Glide loads the GIF.
                imageLoadingDrawable.start();

                // Any URL containing "gif" anywhere takes the animated path, e.g. ".../gifs/a.png"
                // as well as "a.gif".
                if (url.contains("gif")) {
                    // Glide is bound to the ImageView here, caches the source data on disk, crops
                    // to fill and shows the icon on failure.
                    Glide.with(mActivity).
                            load(url).
                            asGif().
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            priority(Priority.HIGH).
                            placeholder(imageLoadingDrawable).
                            error(R.drawable.icon).
                            centerCrop().into(holder.stickerImageView);
                } else {
                    // The icon stays visible until the bitmap callback replaces it.
                    holder.stickerImageView.setImageResource(R.drawable.icon);
                    final ViewHolderForSticker finalHolder = holder;
                    // A SimpleTarget is not bound to the ImageView, so a load only fills the cell
                    // while the cell still shows its URL; an earlier load into a recycled cell is
                    // dropped.
                    Glide.with(mActivity).
                            load(url).
                            asBitmap().
                            into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                    if (!url.equals(finalHolder.url)) {
                                        return;
                                    }
                                    finalHolder.stickerImageView.setBackground(null);
                                    finalHolder.stickerImageView.setImageBitmap(bitmap);
                                }
                            });

                }
                break;

            case FBAD_VIEW:
                if ((convertView == null) || ((convertView != null) && ((convertView.getTag() != null) && !(convertView.getTag().getClass().getSimpleName().equals(ViewHolderForFBAd.class.getSimpleName()))))) {
                    holderForFBAd = new ViewHolderForFBAd();

                    convertView = inflater.inflate(R.layout.fb_ad_unit, parent, false);
                    convertView.setLayoutParams(mImageViewLayoutParams);
                    holderForFBAd.facebook_ad_unit = (RelativeLayout) convertView.findViewById(R.id.facebook_ad_unit);

                    convertView.setTag(holderForFBAd);
                } else {
                    holderForFBAd = (ViewHolderForFBAd) (convertView.getTag());
                    convertView.setLayoutParams(mImageViewLayoutParams);

                }
                /** AdChoices View **/
                adChoicesView = new AdChoicesView(mActivity, nativeAd, true);
                adChoicesView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                // Inserted at index 0, ahead of the views the fb_ad_unit layout holds; a new
                // AdChoicesView is made for the current nativeAd on every bind.
                holderForFBAd.facebook_ad_unit.addView(adChoicesView, 0);

                break;
            case ADMOB_VIEW:
                if ((convertView == null) || ((convertView != null) && ((convertView.getTag() != null) && !(convertView.getTag().getClass().getSimpleName().equals(ViewHolderForAdMob.class.getSimpleName()))))) {
                    holderForAdMob = new ViewHolderForAdMob();

                    convertView = inflater.inflate(R.layout.admob_adunit, parent, false);
                    convertView.setLayoutParams(mImageViewLayoutParams);
                    holderForAdMob.admob_nativeAdView = (NativeAppInstallAdView) convertView.findViewById(R.id.admob_ad_unit);

                    convertView.setTag(holderForAdMob);
                } else {
                    holderForAdMob = (ViewHolderForAdMob) (convertView.getTag());
                    convertView.setLayoutParams(mImageViewLayoutParams);
                }
                // Any exception while filling, e.g. from a null nativeAppInstallAd, is printed and
                // the cell is returned as inflated.
                try {

                    // A fresh ad view is built each bind, and its asset views are looked up inside
                    // the cell's own admob_ad_unit view.
                    NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(mActivity);

                    populateAppInstallAdView(nativeAppInstallAd, nativeAdView, holderForAdMob.admob_nativeAdView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

           // getItemViewType returns only 0, 1 or 2, so this branch is not reached.
           default:
               System.out.print(convertView);
                break;

        }
        return convertView;
    }

    /**
     * Facebook Audience Network AdChoices view shown on the ad
     */
    private AdChoicesView adChoicesView;

    /**
     * Set only by the AdMob constructor or setUpdatedAdMobNativeAdd.
     */
    private NativeAppInstallAd nativeAppInstallAd;

    /**
     * rootView must contain the three appinstall_ ids, or the text and image calls below throw.
     * The ad's headline, icon drawable and call-to-action text fill those views before the ad is
     * attached to adView.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView, View rootView) {
        adView.setHeadlineView(rootView.findViewById(R.id.appinstall_headline));
        adView.setIconView(rootView.findViewById(R.id.appinstall_app_icon));
        adView.setCallToActionView(rootView.findViewById(R.id.appinstall_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Zero makes getCount report no items; nothing is refreshed here, so the caller triggers the
     * redraw.
     */
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    /**
     * Example: setItemHeight(200) makes every cell 200 by 200 pixels and refreshes; a second call
     * with 200 returns at once.
     */
    public void setItemHeight(int height) {
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mImageViewLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight);
        notifyDataSetChanged();
    }

    /**
     * url holds the last URL bound to this cell and is compared in the bitmap callback.
     */
    static class ViewHolderForSticker {
        ImageView stickerImageView;
        ImageView earnImageView;
        String url;
    }

    /**
     * Facebook cell holder; the container receives the AdChoicesView.
     */
    static class ViewHolderForFBAd {
        /**
         * All the facebook ad views
         */
        RelativeLayout facebook_ad_unit;
    }

    /**
     * AdMob cell holder; its view is the root searched for headline, icon and call-to-action.
     */
    static class ViewHolderForAdMob {
        NativeAppInstallAdView admob_nativeAdView;
    }

    private final int AD_INDEX_FB = 0;
    private final int AD_INDEX_ADMOB = 1;
    private final int AD_INDEX_FB2 = 2;

    /**
     * Count of distinct cell kinds: STICKER_VIEW, FBAD_VIEW and ADMOB_VIEW.
     */
    private final int VIEW_TYPE_MAX_COUNT = 3;

    private final int STICKER_VIEW = 0;

    private final int FBAD_VIEW = 1;
    private final int ADMOB_VIEW = 2;


}
