/*
 * Lets the user type text over an image asset and share the rendered text field as a PNG. onCreate
 * reads the Asset and activity type from the intent, blurs the shared home background into the
 * root view, then starts an asynchronous image load and attaches a text watcher. The Glide
 * callback parses misSpecs from the asset's JSON and styles the EditText from it. The watcher
 * toggles the share button, and checkForTextLimit rolls the text back to previousMisText once the
 * line count passes the spec's maximum. Sharing snapshots the EditText's drawing cache, saves it
 * to disk, opens a share chooser and starts an analytics thread.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.util.BlurBuilder;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.File;
import java.io.IOException;

public class CreateMisActivity extends Activity implements View.OnClickListener {

    private EditText misEditText;
    /**
     * Last text accepted within the line limit, stored trimmed; checkForTextLimit restores it when
     * a change goes over the limit.
     */
    private String previousMisText = "";

    private Button shareBtn;
    private Toast toast;
    private float mEnabledShareBtnAlpha = 1.0f;
    private final float mDisabledShareBtnAlpha = 0.3f;

    private Asset assetModel;
    private String activityType;
    private ScrollView scrollView;
    private MisSpecs misSpecs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_mis);

        assetModel = (Asset) getIntent().getSerializableExtra("assetmodel");
        activityType = getIntent().getStringExtra("activity_type");

        LinearLayout root = (LinearLayout) this.findViewById(R.id.root);
        // The shared home bitmap is blurred into the root background and then recycled and
        // cleared, so it serves this screen once and nothing later draws the recycled bitmap.
        root.setBackground(new BitmapDrawable(this.getResources(), BlurBuilder.blur(getApplicationContext(), GlobalUtil.getInstance().getHomeBackground())));
        GlobalUtil.getInstance().getHomeBackground().recycle();
        GlobalUtil.getInstance().setHomeBackground(null);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        misEditText = (EditText) findViewById(R.id.misEditText);
        setPropertiesToMisEditText();
        setTextWatcherToMisEditText();

        shareBtn = (Button) findViewById(R.id.shareMisBtn);

        shareBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.mis_ui_textfont)));

        // Share stays disabled and dimmed until the watcher sees non-empty text.
        shareBtn.setEnabled(false);
        shareBtn.setAlpha(mDisabledShareBtnAlpha);

        shareBtn.setOnClickListener(this);

        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    /*
     * This is the main method which is responsible for setting the MIS scrollable background on Edittext based on the given parameter
     */
    @SuppressWarnings("deprecation")
    private void setPropertiesToMisEditText() {

        // The callback runs after onCreate has returned, so the field keeps its default look and
        // misSpecs stays null until the image arrives; SOURCE caches the downloaded original on
        // disk.
        Glide.with(this.getApplicationContext()).load(assetModel.getAssetUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                Gson gson = new Gson();
                // misSpecs is filled only here; until then the text watcher checks no line limit.
                misSpecs = gson.fromJson(assetModel.getMisSpecsJson(), MisSpecs.class);
                // The font comes from a file path held by the asset, not from the app's assets.
                Typeface typeface = Typeface.createFromFile(assetModel.getMisFontPath());

                /*
                 * The spec values are divided by 4 and then scaled by the floored screen density.
                 */
                float specMultiplier = (float) Math.floor(getResources().getDisplayMetrics().density);
                // Only the top and left insets are scaled, in place on misSpecs; for example, top
                // 48 at density 2.625 floors to 2, giving 48 / 4 * 2 = 24.
                misSpecs.getMisInsets().top = (int) (misSpecs.getMisInsets().top / 4 * specMultiplier);
                misSpecs.getMisInsets().left = (int) (misSpecs.getMisInsets().left / 4 * specMultiplier);

                // The nine-patch is built from the downloaded bitmap with the scaled insets and
                // becomes the field's background below.
                NinePatchDrawable ninePatchDrawable = Util.getNinePathBitmap(getApplicationContext(), resource, misSpecs.getMisInsets());

                misEditText.setTypeface(typeface);
                misEditText.setHintTextColor(Color.GRAY);
                misEditText.setSingleLine(false);
                misEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                misEditText.requestFocus();

                // Padding uses the floored scaledDensity; for example, left 40 at scaledDensity
                // 3.0 gives 40 / 4 * 3 = 30 pixels.
                double scale = Math.floor(getResources().getDisplayMetrics().scaledDensity);

                int leftPad = (int) (misSpecs.getTextAreaPadding().left / 4 * scale);
                int topPad = (int) (misSpecs.getTextAreaPadding().top / 4 * scale);
                int rightPad = (int) (misSpecs.getTextAreaPadding().right / 4 * scale);
                int bottomPad = (int) (misSpecs.getTextAreaPadding().bottom / 4 * scale);

                // The spec holds the colour without its leading '#'; Color.parseColor throws
                // IllegalArgumentException if the result is not a valid colour string.
                misEditText.setTextColor(Color.parseColor("#" + misSpecs.getFontColor()));

                // The spec's size is divided by 4 and applied in sp, so 64 becomes 16sp.
                misEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, misSpecs.getFontSize() / 4);

                misEditText.setPadding(leftPad, topPad, rightPad, bottomPad);

                misEditText.setBackground(ninePatchDrawable);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                e.printStackTrace();
            }
        });
    }

    /**
     * Cancelling the previous toast makes a new message replace it at once instead of queueing
     * behind it.
     */
    public void displayToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
     * This TextWatcher is responsible for capping the input to a specific number of lines fetched from misSpecs also for showing the Shareable button. This method
     * only allow text to achieve maxLine specified for the input.
     */
    private void setTextWatcherToMisEditText() {

        misEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each non-empty edit scrolls to the bottom, enables share and then applies the
                // line limit; an empty field disables share again.
                if (s != null && s.length() > 0) {
                    scrollView.scrollTo(0, scrollView.getBottom());
                    shareBtn.setEnabled(true);
                    shareBtn.setAlpha(mEnabledShareBtnAlpha);
                    shareBtn.setBackgroundColor(getResources().getColor(R.color.mis_share_btn_bg));
                    checkForTextLimit();
                } else {
                    if (misSpecs != null && misEditText.getLineCount() > misSpecs.getMaxLines()) {
                        displayToast("Maximum line reached.");
                    }
                    shareBtn.setEnabled(false);
                    shareBtn.setAlpha(mDisabledShareBtnAlpha);
                }
            }
        });

    }

    /**
     * Called only from afterTextChanged. setText("") re-enters the watcher through its empty
     * branch, which disables share, and setText(previousMisText) re-enables it if the restored
     * text is non-empty. For example, with maxLines 3, typing a fourth line reverts to the
     * three-line text with the cursor at its end.
     */
    private void checkForTextLimit() {
        if (misSpecs != null && misEditText.getLineCount() > misSpecs.getMaxLines()) {
            misEditText.setText("");
            misEditText.setText(previousMisText);
            misEditText.setSelection(previousMisText.length());
            displayToast("Maximum line reached.");
        } else {
            // Text is stored trimmed, so a rollback drops any trailing spaces or newlines the user
            // had typed.
            previousMisText = misEditText.getText().toString().trim();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.shareMisBtn) {

            String misText = misEditText.getText().toString();

            if (misText != null && misText.length() > 0) {
                // Focus and cursor are removed first so the caret does not appear in the captured
                // bitmap.
                misEditText.clearFocus();
                misEditText.setCursorVisible(false);

                misEditText.setText(misText);
                misEditText.setDrawingCacheEnabled(true);
                // The cache is copied with createBitmap before caching is turned off, so the
                // shared image does not depend on the cache bitmap.
                Bitmap b = Bitmap.createBitmap(misEditText.getDrawingCache());
                misEditText.setDrawingCacheEnabled(false);

                String path;
                try {
                    path = Util.saveBitmapToDisk(this.getApplicationContext(), b);
                    Uri uri = Uri.fromFile(new File(path));
                    // The saved PNG is offered through a chooser; an IOException from saving or
                    // sharing only shows a retry toast.
                    Util.showShareChooser(this.getApplicationContext(), "image/png", uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    displayToast("Oops something went wrong! Please try again.");
                }

                // Cursor and focus are restored after the snapshot so the user can keep editing.
                misEditText.setSelection(misEditText.getText().toString().length());
                misEditText.setCursorVisible(true);
                misEditText.requestFocus();
            }
            // misText comes from toString and is never null; this length is stored and the
            // analytics thread starts even when the text is empty.
            GlobalUtil.getInstance().setMisCharLength(String.valueOf(misText.length()));

            Runnable r = new AnalyticsThread(this.getApplicationContext(), "sendAsset", assetModel.getAssetId(), AnalyticsConst.SEND_BATCH_ANALYTICS, assetModel.getAssetType(),
                    activityType, assetModel.getPackName(), assetModel.getPackId(), null);
            new Thread(r).start();

        } else if (v.getId() == R.id.backBtn) {
            // The keyboard is hidden using the focused view's window token before leaving; with no
            // focused view it is skipped.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            onBackPressed();

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Nothing installs this filter.
     */
    private void setFilterToMisEditText() {
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (misEditText.getLineCount() > 6) {
                        return "robin";
                    }
                }
                return null;
            }
        };

        misEditText.setFilters(new InputFilter[] { filter });
    }

}
