/*
 * Feeds a grid that mixes GIF stickers with native ads. Each list element is either an Asset,
 * loaded as an animated GIF through Glide, or a HashMap whose "addType" picks a Facebook ad cell
 * ("fb") or an AdMob app-install cell (any other value). getItemViewType decides the cell kind,
 * and getView reuses a recycled view only when its tag is null or of that kind's holder class,
 * otherwise it inflates the kind's layout. One Facebook ad and one AdMob ad are held in fields,
 * replaced through the two setters, and every ad cell of a kind binds the current object.
 */
package com.welvario.android.swyftapi.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.fragments.GifFragment;
import com.welvario.android.swyftapi.lazy.ImageLoader;
import com.welvario.android.swyftapi.model.dbmodels.Asset;

import java.util.ArrayList;
import java.util.HashMap;

public class GifImageAdapter<T> extends BaseAdapter {
	SimpleDraweeView mSimpleDraweeView;
	private AdChoicesView adChoicesView;
	private Activity mActivity;
	private int mItemHeight = 0;
	private int mNumColumns = 0;
	private int mActionBarHeight = 0;

	/**
	 * getViewTypeCount returns this, so the list keeps separate recycle pools for the three types
	 * numbered 0 to 2 below.
	 */
	private final int VIEW_TYPE_MAX_COUNT = 3;
	private final int STICKER_VIEW = 0;
	private final int FBAD_VIEW = 1;
	private final int ADMOB_VIEW = 2;
	private ImageLoader imageLoader;
	private ArrayList<T> assetList;
	LayoutInflater inflater;
	int columnWidth;
	private AbsListView.LayoutParams mImageViewLayoutParamsForGifs;
	private AbsListView.LayoutParams mImageViewLayoutParamsForads;
	private NativeAd nativeAd;
	private NativeAppInstallAd nativeAppInstallAd;

	public GifImageAdapter(Activity activity, ArrayList<T> assetList, NativeAd nativeAd) {
		this.mActivity = activity;
		imageLoader = new ImageLoader(activity);
		this.assetList = assetList;
		this.nativeAd = nativeAd;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		columnWidth = (int) activity.getResources().getDimension(
				R.dimen.imageview_height);
		// getDimension gives pixels as a float, and the cast truncates it; GIF and ad cells both
		// become squares of that size.
		mImageViewLayoutParamsForGifs = new AbsListView.LayoutParams(columnWidth, columnWidth);
		mImageViewLayoutParamsForads = new AbsListView.LayoutParams(columnWidth, columnWidth);

	}
	public void setUpdatedNativeAdd(NativeAd nativeAd){
		this.nativeAd = nativeAd;
	}
	public void setUpdatedAdMobNativeAdd(NativeAppInstallAd nativeAppInstallAd){
		this.nativeAppInstallAd = nativeAppInstallAd;
	}
	@Override
	public int getCount() {
		return assetList.size();
	}

	@Override
	public Object getItem(int position) {
		return assetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_MAX_COUNT;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which point at different items once ads are inserted into or
		// removed from the list.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Ad rows are detected only while a Facebook ad is set; with nativeAd null, every position
		// reports STICKER_VIEW.
		if (nativeAd != null && assetList.get(position) instanceof HashMap) {
			if(((HashMap) assetList.get(position)).get("addType").equals("fb")){
				return FBAD_VIEW;
			} else{
				return ADMOB_VIEW;
			}
		}
		return STICKER_VIEW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolderForSticker holderForSticker;
		ViewHolderForFBAd holderForAds;
		ViewHolderForAdMob holderForAdmob;
		int type = getItemViewType(position);
		switch (type) {
		case STICKER_VIEW:
			
			// Holder classes are compared by simple name, and an untagged view is also accepted as
			// a sticker cell.
			if (view != null && (view.getTag() == null || view.getTag().getClass().getSimpleName().equals(ViewHolderForSticker.class.getSimpleName()))) {
				view.setLayoutParams(mImageViewLayoutParamsForGifs);
				holderForSticker = (ViewHolderForSticker) view.getTag();
			} else {
				holderForSticker = new ViewHolderForSticker();
			    view = inflater.inflate(R.layout.gridview_item_fresco, parent, false);
				// The root of gridview_item_fresco is itself the SimpleDraweeView, so the inflated
				// view is used directly as the image target.
				holderForSticker.gifImageView = (SimpleDraweeView) view;
				view.setLayoutParams(mImageViewLayoutParamsForGifs);
			}

			Asset item = (Asset) getItem(position);
			// Glide first shows a half-size thumbnail, cross-fades to the full GIF, caches on disk
			// with DiskCacheStrategy.ALL, uses the app icon as placeholder and on error, and
			// centre-crops the result.
			Glide
			.with(mActivity)
			.load(item.getAssetUrl())
			.asGif()
			.thumbnail(0.5f)
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.icon)
			.error(R.drawable.icon)
			.centerCrop()
			.into(holderForSticker.gifImageView);
			break;
		case FBAD_VIEW:
			if (view != null && (view.getTag() == null || view.getTag().getClass().getSimpleName().equals(ViewHolderForFBAd.class.getSimpleName()))) {
				view.setLayoutParams(mImageViewLayoutParamsForads);
				holderForAds = (ViewHolderForFBAd) view.getTag();
			} else {
				holderForAds = new ViewHolderForFBAd();
				view = inflater.inflate(R.layout.fb_ad_unit,parent, false);
				view.setLayoutParams(mImageViewLayoutParamsForads);
				holderForAds.facebook_ad_unit = (RelativeLayout)view.findViewById(R.id.facebook_ad_unit);
				view.setTag(holderForAds);
			}

			// A new AdChoicesView is created and inserted at index 0 of the ad unit every time
			// this cell is bound.
			adChoicesView = new AdChoicesView(mActivity, nativeAd, true);

			adChoicesView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

			holderForAds.facebook_ad_unit.addView(adChoicesView, 0);


			/*binding the Facebook native ad to the row*/
			try {
				// Any exception while binding is printed, and the cell is still returned.
				GifFragment.inflateAd(nativeAd, view, mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case ADMOB_VIEW:
			if (view != null && (view.getTag() == null || view.getTag().getClass().getSimpleName().equals(ViewHolderForAdMob.class.getSimpleName()))) {
				view.setLayoutParams(mImageViewLayoutParamsForads);
				holderForAdmob = (ViewHolderForAdMob) view.getTag();
			} else {
				holderForAdmob = new ViewHolderForAdMob();
				view = inflater.inflate(R.layout.admob_adunit,
						parent, false);
				view.setLayoutParams(mImageViewLayoutParamsForads);
				holderForAdmob.admob_nativeAdView= (NativeAppInstallAdView) view.findViewById(R.id.admob_ad_unit);
				view.setTag(holderForAdmob);
			}

			try {

				// A fresh NativeAppInstallAdView is created on each bind and filled from views
				// found inside the row's own ad view.
				NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(mActivity);
				populateAppInstallAdView(nativeAppInstallAd, nativeAppInstallAdView,holderForAdmob.admob_nativeAdView);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			// Not reached, because getItemViewType returns only the three types handled above.
			System.out.print(view);
			break;
		}
		return view;
	}


	/**
	 * Registers the row's headline, icon and call-to-action views with adView, fills them from the
	 * ad, and calls setNativeAd only after these assets are set.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, View rowview) {

		adView.setHeadlineView(rowview.findViewById(R.id.appinstall_headline));
		adView.setIconView(rowview.findViewById(R.id.appinstall_app_icon));
		adView.setCallToActionView(rowview.findViewById(R.id.appinstall_call_to_action));

		// Some assets are guaranteed to be in every NativeAppInstallAd.
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

		// This method tells the Google Mobile Ads SDK that you have finished populating your
		// native ad view with this native ad.
		adView.setNativeAd(nativeAppInstallAd);

	}
	/**
	 * Sets the item height and refreshes the grid when it changes.
	 * 
	 * @param height
	 *            Desired item height.
	 */

	public void setItemHeight(int height) {
		// An unchanged height returns early, which avoids redrawing the whole grid.
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;	
		notifyDataSetChanged();
	}

	/**
	 * Sets the number of columns in the GridView.
	 * 
	 * @param numColumns
	 *            Desired number of columns.
	 */

	public void setNumColumns(int numColumns) {
		// Only stores the value; unlike setItemHeight, it does not refresh the grid.
		mNumColumns = numColumns;
	}

	/**
	 * @return The number of columns.
	 */

	public int getNumColumns() {
		return mNumColumns;
	}
	/**
	 * This is tag use for FbAds.
	 */
	 class ViewHolderForFBAd{
		RelativeLayout facebook_ad_unit;
	}

	class ViewHolderForAdMob {
		NativeAppInstallAdView admob_nativeAdView;
	}

	class ViewHolderForSticker{
	 SimpleDraweeView gifImageView;
    }

}
