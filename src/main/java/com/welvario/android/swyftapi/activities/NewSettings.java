/*
 * Shows a grid of app keys from Util that the user switches on or off one by one, or all at once
 * with a button that reads SELECT ALL or CLEAR ALL. onCreate builds the adapter from getData, then
 * calls onNewIntent, which reads the "from" extra and wires every listener; later intents rewire
 * them the same way. A "from" value of "kb" makes close and back send the task to the background,
 * while other callers go back to HomeScreen. The button label is worked out off the UI thread by
 * runThread after each change.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.adapter.AppGridViewAdapter;
import com.welvario.android.swyftapi.model.AppItem;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;

public class NewSettings extends Activity {

    Typeface avenirfont;
    private Typeface custom_font;
    private GridView gridView;
    private AppGridViewAdapter customGridAdapter;
    private ArrayList<AppItem> data;
    private ArrayList<AppItem> appItems;
    private Button buttonselectAll;
    private String SELECTALL = "SELECT ALL";
    private String CLEARALL = "CLEAR ALL";
    Button buttonClose;
    private TextView textView1;
    String from;

    @Override
    public void onBackPressed() {

        finish();
        // A caller of "kb" also gets the whole task moved to the back, not just this screen
        // closed.
        if (from.equals("kb")) {
            finish();
            this.moveTaskToBack(true);
        } else {
            finish();
        }
        overridePendingTransition(0, R.anim.slide_in_down);
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        from = intent.getStringExtra("from");

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard caller is left by sending the task to the back; any other caller is
                // sent to HomeScreen.
                if (from.equals("kb")) {
                    finish();
                    NewSettings.this.moveTaskToBack(true);
                    overridePendingTransition(0, R.anim.slide_in_down);
                } else {
                    finish();
                    Intent homeScreen = new Intent(getApplicationContext(), HomeScreen.class);
                    startActivity(homeScreen);
                    overridePendingTransition(0, R.anim.slide_in_down);
                }

            }
        });
        // Sets the initial label from the current Util state.
        runThread(buttonselectAll);
        textView1.setTypeface(avenirfont);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(customGridAdapter);
        gridView.setDrawingCacheEnabled(true);
        gridView.setFastScrollEnabled(true);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setPersistentDrawingCache(ViewGroup.PERSISTENT_SCROLLING_CACHE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            gridView.setScrollBarSize(0);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // appItems is the list getData built, the same list passed to the adapter, so
                // position indexes both. A selected item is disabled in Util, an unselected one
                // enabled, and the adapter's flag is updated to match.
                if (appItems.get(position).getselected()) {
                    customGridAdapter.changeItemSelection(position, false);
                    Util.disableapp(getApplicationContext(), appItems.get(position).getappKey());
                    customGridAdapter.notifyDataSetChanged();

                } else {
                    int color = getResources().getColor(R.color.background_holo_dark);

                    customGridAdapter.changeItemSelection(position, true);
                    Util.enableapp(getApplicationContext(), appItems.get(position).getappKey());
                    customGridAdapter.notifyDataSetChanged();

                }
                final Button buttonselectAll = (Button) findViewById(R.id.buttonselectAll);
                // One toggle can complete or break the all-enabled state, so the label is
                // recomputed.
                runThread(buttonselectAll);

            }
        });

        buttonselectAll.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                Button btn = ((Button) v);
                // The current label decides the action, so CLEAR ALL disables every app and SELECT
                // ALL enables every app; invalidateViews then redraws all cells.
                if (btn.getText().equals(CLEARALL)) {
                    Util.disableAllapps(getApplicationContext());
                    customGridAdapter.disableAll();
                } else {
                    Util.enableAllapps(getApplicationContext());
                    customGridAdapter.enableAll();
                }
                gridView.invalidateViews();
                runThread(buttonselectAll);
            }
        });

        System.gc();
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_settings);
        avenirfont = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirLTStd-Book.otf");
        int textColor = this.getResources().getColor(R.color.theme_text_color_tab);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setTypeface(custom_font);

        buttonselectAll = (Button) findViewById(R.id.buttonselectAll);
        buttonselectAll.setTypeface(avenirfont);
        // The same dimension is passed for both size arguments of the adapter.
        int height = (int) (getResources().getDimension(R.dimen.size_100));

        // getData must run before onNewIntent, because the item click listener reads appItems,
        // which getData fills.
        data = getData(getApplicationContext());
        customGridAdapter = new AppGridViewAdapter(this, data, height, height);
        gridView = (GridView) findViewById(R.id.gridView);
        textView1 = (TextView) findViewById(R.id.textView1);
        onNewIntent(getIntent());

    }

    /**
     * Applies the same label rule as runThread, but on the calling thread.
     */
    protected void changeButtonMode() {
        Button buttonselectAll = (Button) findViewById(R.id.buttonselectAll);
        if (Util.checkIfAllAppsEnabled(getApplicationContext())) {
            buttonselectAll.setText(CLEARALL);
        } else {
            buttonselectAll.setText(SELECTALL);
        }
    }

    /**
     * Util is checked on a new thread and only the setText is posted to the UI thread. text is
     * written before the Runnable is posted, so the UI side reads the finished value. Any
     * exception is printed and leaves the label unchanged.
     */
    private void runThread(final Button buttonselectAll) {
        new Thread() {
            private String text;

            public void run() {
                try {
                    if (Util.checkIfAllAppsEnabled(getApplicationContext())) {
                        text = CLEARALL;
                    } else {
                        text = SELECTALL;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonselectAll.setText(text);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Builds one item per key from Util. Items that are not installed keep a null icon and are
     * not selected.
     */
    public ArrayList<AppItem> getData(Context context) {

        ArrayList<AppItem> appItems = new ArrayList<AppItem>();

        Drawable appIcon = null;
        boolean selected = false;
        String key = null;
        // The key list is read with the application context, while install and enabled checks use
        // the context passed in.
        String[] apps = Util.getAllInstalledApps(getApplicationContext());
        for (int i = 0; i < apps.length; i++) {
            key = apps[i];
            boolean installedApp = Util.isInstalled(context, key);
            if (installedApp) {
                try {
                    // If the icon lookup fails, the icon stays null but the enabled state is still
                    // read.
                    appIcon = getBaseContext().getPackageManager().getApplicationIcon(key);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                selected = Util.isappEnabled(context, key);
            }
            appItems.add(new AppItem(key, appIcon, selected));
            // The icon and the selected flag are reset for each key so an earlier key's are not
            // reused.
            appIcon = null;
            selected = false;

        }

        this.appItems = appItems;
        return appItems;
    }

}
