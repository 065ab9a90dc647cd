/*
 * Shows each Asset as a text cell in a RecyclerView whose look comes from the network. Binding
 * starts a chain that downloads the asset image, stores it once on disk and in the database,
 * fetches style specs and a font, and then applies colour, size, padding and an image-based
 * background to the text view. Results can arrive off the main thread, so every view change is
 * posted to the main looper and first checks that the text view's tag is still the same asset.
 * Text clicks report the asset to the listener; error-icon clicks retry the chain, both only when
 * a listener is set.
 */
package com.welvario.android.swyftapi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.network.ApiNetworkManager;
import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.welvario.android.swyftapi.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.welvario.android.swyftapi.model.dbmodels.Asset} and makes a call to the
 * specified {@link com.welvario.android.swyftapi.fragments.MISFragment.OnListFragmentInteractionListener}.
 */
public class MISRecyclerViewAdapter extends RecyclerView.Adapter<MISRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference; the positions captured at bind time index into it.
     */
    private final List<Asset> assetList;
    private final Context mContext;
    /**
     * May be null; then text clicks do nothing and the error icon does not retry.
     */
    private final MISFragment.OnListFragmentInteractionListener mListener;
    /**
     * The holder bound last; removeOnClickListeners and setOnClickListeners act on it.
     */
    private ViewHolder holder;
    /**
     * Keys and flags are chosen by the caller; this adapter only stores them.
     */
    private HashMap<Integer, Boolean> assetDownloadStatusMap = new HashMap<Integer, Boolean>();

    public MISRecyclerViewAdapter(Context context, List<Asset> items, MISFragment.OnListFragmentInteractionListener listener) {
        mContext = context;
        assetList = items;
        mListener = listener;
    }

    /**
     * viewType is ignored; every cell uses item_mis_style.
     */
    @Override
    public MISRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mis_style, parent, false);

        return new ViewHolder(view);
    }

    /**
     * These listeners capture position as bound; the setOnClickListeners versions read
     * getAdapterPosition at click time instead.
     */
    @Override
    public void onBindViewHolder(final MISRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Stays null until the first bind, so removeOnClickListeners and setOnClickListeners throw
        // if called before then.
        this.holder = holder;
        // Each bind restarts the full chain, even for an asset that was loaded before.
        setMisProperties(holder.mMISTextView, holder.loadingImageView, holder.errorImageView, position, assetList.get(position));

        holder.mMISTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(v, assetList.get(position));
                }
            }
        });

        // Retries the whole chain for this position.
        holder.errorImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    setMisProperties(holder.mMISTextView, holder.loadingImageView, holder.errorImageView, position, assetList.get(position));
                }
            }
        });

    }

    /**
     * Chain: image loads, is saved, specs are fetched, then the font; the view shows only after
     * all succeed, and any failure shows the error icon. The text view's tag names the asset it
     * shows, so a chain whose view has been bound to another asset since leaves the view alone.
     */
    private void setMisProperties(final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView, final int position, final Asset asset) {

        // Set before the chain starts, so even a load that fails at once finds its own asset in
        // the tag.
        misTextView.setTag(asset);
        // Runs directly on the binding thread: shows the loader and hides the text and error
        // views.
        startAssetLoading(misTextView, loadingImageView, errorImageView);

        // SOURCE keeps the downloaded bytes on disk, so a retry after a later step fails can reuse
        // them.
        Glide.with(mContext).
                load(asset.getAssetUrl()).
                asBitmap().
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // errorAssetLoading posts its own work to the main looper.
                        errorAssetLoading(misTextView, loadingImageView, errorImageView, asset);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {

                        // Writes the file only when the asset has no local path yet, then the
                        // specs are requested.
                        saveBitmapAsPng(mContext, resource, asset);

                        ApiNetworkManager.getInstance().getSpecs(mContext, new CallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                String misSpecsInJson = (String) data;
                                // Stored on the asset for setMisDataToView to parse.
                                asset.setMisSpecsJson(misSpecsInJson);

                                if (resource != null) {

                                    // The font is requested only after the specs arrive, from the
                                    // URL Util.getFontUrl derives from the asset.
                                    ApiNetworkManager.getInstance().getFont(mContext, new CallBack() {
                                        @Override
                                        public void onSuccess(Object data) {

                                            // Posted before setMisDataToView posts the styling, so
                                            // on the main looper the text becomes visible before
                                            // it is styled.
                                            endAssetLoading(misTextView, loadingImageView, errorImageView, asset);

                                            String fontPath = (String) data;
                                            // setMisDataToView reads this path from the asset, so
                                            // it is set first.
                                            asset.setMisFontPath(fontPath);
                                            setMisDataToView(misTextView, asset, resource);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    errorAssetLoading(misTextView, loadingImageView, errorImageView, asset);
                                                }
                                            });//running on main thread

                                            e.printStackTrace();
                                        }
                                    }, Util.getFontUrl(asset), asset);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        errorAssetLoading(misTextView, loadingImageView, errorImageView, asset);
                                    }
                                });//running on main thread

                                e.printStackTrace();
                            }
                        }, asset.getMisSpecsUrl(), asset);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return this.assetList.size();
    }

    /**
     * Finds the container, text, loader and error views once per inflated cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout misItemContainer;
        public final TextView mMISTextView;
        public final ImageView loadingImageView;
        public final ImageView errorImageView;

        public ViewHolder(View view) {
            super(view);

            misItemContainer = (FrameLayout) view.findViewById(R.id.misItemContainer);
            mMISTextView = (TextView) view.findViewById(R.id.misStyleTextView);
            loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
            errorImageView = (ImageView) view.findViewById(R.id.errorImageView);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Acts only on the last bound holder; other cells keep their listeners.
     */
    public void removeOnClickListeners() {
        holder.mMISTextView.setOnClickListener(null);
        holder.errorImageView.setOnClickListener(null);
    }

    /**
     * Positions are read through getAdapterPosition when clicked, so the listeners follow the
     * holder if it moves.
     */
    public void setOnClickListeners() {
        holder.mMISTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(v, assetList.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.errorImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    setMisProperties(holder.mMISTextView, holder.loadingImageView, holder.errorImageView, holder.getAdapterPosition(), assetList.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    /**
     * Parses the spec JSON and loads the Typeface from the font file on the calling thread, then
     * applies them on the main looper.
     */
    private void setMisDataToView(final TextView misTextView, final Asset asset, final Bitmap resource) {

        final Gson gson = new Gson();
        final MisSpecs misSpecs = gson.fromJson(asset.getMisSpecsJson(), MisSpecs.class);

        final Typeface typeface = Typeface.createFromFile(asset.getMisFontPath());
        // The density is floored to a whole multiplier: 2.625 becomes 2 and 1.5 becomes 1.
        final float specMultiplier = (float) Math.floor(mContext.getResources().getDisplayMetrics().density);

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (misTextView.getTag() != asset) {
                    return;
                }
                // scaledDensity is floored the same way; it differs from density when the user's
                // font scale is not 1.
                double scale = Math.floor(mContext.getResources().getDisplayMetrics().scaledDensity);

                misTextView.setTypeface(typeface);
                // parseColor reads #AARRGGBB, so B3 is the alpha byte and getFontColor must give
                // six hex digits; e.g. FF0000 gives #B3FF0000.
                misTextView.setTextColor(Color.parseColor("#B3" + misSpecs.getFontColor()));
                // Spec sizes are four times the sp size: a font size of 64 gives 16sp.
                misTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, misSpecs.getFontSize() / 4);

                // Only top and left are scaled, in place on the freshly parsed spec, so scaling
                // does not build up across calls. Example: an inset of 40 at density 2.625 gives
                // 40/4*2 = 20.
                misSpecs.getMisInsets().top = (int) (((misSpecs.getMisInsets().top / 4) * specMultiplier));
                misSpecs.getMisInsets().left = (int) (((misSpecs.getMisInsets().left / 4) * specMultiplier));


                // Example: a padding of 48 at scaledDensity 3.0 gives 48/4*3 = 36 pixels.
                int left = (int) (((misSpecs.getTextAreaPadding().left / 4) * scale));
                int top = (int) (((misSpecs.getTextAreaPadding().top / 4) * scale));
                int right = (int) (((misSpecs.getTextAreaPadding().right / 4) * scale));
                int bottom = (int) (((misSpecs.getTextAreaPadding().bottom / 4) * scale));

                misTextView.setPadding(left, top, right, bottom);

                misTextView.setBackground(Util.getNinePathBitmap(mContext, resource, misSpecs.getMisInsets()));
                misTextView.setEnabled(true);
            }
        });
    }

    /**
     * Nothing happens once the asset has a stored path. The file name is the asset id with - + . ^
     * : , ! and whitespace removed, so "ab-1.c" becomes "ab1c"; the resulting path is kept on the
     * asset and written to the database.
     */
    private void saveBitmapAsPng(Context mContext, Bitmap resource, Asset asset) {
        if (asset.getAsset_path() == null) {
            String assetId = asset.getAssetId().replaceAll("[-+.^:,!\\s]", "");
            String assetPathLocal = Util.saveAssetToDisk(mContext, resource, assetId);
            asset.setAsset_path(assetPathLocal);

            SwyftDBManager.getInstance(mContext).updateAsset(asset);
        }
    }

    /**
     * Has no tag check: it always resets the cell to the loading state.
     */
    private void startAssetLoading(TextView misTextView, ImageView loadingImageView, ImageView errorImageView) {
        Glide.with(mContext).
                load(R.drawable.loader).
                asGif().
                into(loadingImageView);

        misTextView.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.VISIBLE);
        errorImageView.setVisibility(View.GONE);
    }

    /**
     * Shows the text and hides the loader and error views, on the main looper.
     */
    private void endAssetLoading(final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView, final Asset asset) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (misTextView.getTag() != asset) {
                    return;
                }
                misTextView.setVisibility(View.VISIBLE);

                loadingImageView.clearAnimation();
                loadingImageView.setVisibility(View.GONE);
                errorImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the text and loader and shows the error icon, whose click handler retries the chain.
     */
    private void errorAssetLoading(final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView, final Asset asset) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (misTextView.getTag() != asset) {
                    return;
                }
                misTextView.setVisibility(View.GONE);

                loadingImageView.clearAnimation();
                loadingImageView.setVisibility(View.GONE);
                errorImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A repeated key overwrites the earlier flag.
     */
    public void setAssetDownloadStatusMap(int key, boolean value)
    {
        assetDownloadStatusMap.put(key, value);
    }

    /**
     * Returns the adapter's own map, so the caller's edits change its state.
     */
    public HashMap<Integer, Boolean> getAssetDownloadStatusMap () { return assetDownloadStatusMap; }
}
