/*
 * Screen listing the active packs from the database, with the pack whose id is stored under
 * KEY_clickedPackId highlighted. onCreate sets up fonts and views and then routes through
 * onNewIntent, which wires the Close and Edit buttons and rebuilds the list, so an intent
 * delivered to an existing instance also refreshes it. Tapping a row, Close, Edit or Back each
 * starts another screen and finishes this one: Home with the tapped pack id, Home with a close
 * flag, the full pack list after sending an analytics batch, or plain Home.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;

import java.util.ArrayList;

public class ActivePackListActivity extends Activity {

    /**
     * Replaced on each displayListView call; keeps its earlier value, null at first, if reading
     * the packs fails.
     */
    MyCustomAdapter dataAdapter = null;
    private Typeface custom_font;
    private Typeface gizmo_font;
    private Button buttonEdit;
    private Button buttonClose;
    private SwyftDBManager manager;
    private ListView listView;

    public void onBackPressed() {
        // Pauses the lifecycle data collection that onCreate started before returning to the home
        // screen.
        Config.pauseCollectingLifecycleData();
        Intent i = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
        Config.collectLifecycleData();
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");
        gizmo_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
        manager = SwyftDBManager.getInstance(getApplicationContext());
        buttonEdit = (Button) findViewById(R.id.buttonEdit);
        buttonClose = (Button) findViewById(R.id.buttonClose);
        listView = (ListView) findViewById(R.id.list);
        buttonClose.setTypeface(gizmo_font);
        buttonEdit.setTypeface(custom_font);
        buttonEdit.setText("Edit");

        // Must follow the view lookups above, because onNewIntent attaches listeners to these
        // buttons and fills listView.
        onNewIntent(getIntent());

    }


    @Override
    protected void onNewIntent(Intent i) {
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the close tap in preferences before leaving; HomeScreen also receives
                // isCloseButtonPressed as an extra.
                Prefrences.set(getApplicationContext(), "KEY_CLOSEBUTTON_CLICKED", "true");
                Intent i = new Intent(getApplicationContext(), HomeScreen.class);
                i.putExtra("isCloseButtonPressed", true);
                startActivity(i);
                finish();
            }
        });
        buttonEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics batch runs on its own thread, so the click moves on to the full
                // pack list without waiting for it.
                Runnable analytics = new AnalyticsThread(getApplicationContext(),
                        "interaction",
                        null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, null);
                new Thread(analytics).start();


                Intent i = new Intent(getApplicationContext(), AllPackListActivity.class);

                startActivity(i);
                finish();
            }
        });
        displayListView();
        super.onNewIntent(i);
    }

    /**
     * Loads the active packs and ensures the stored selected pack id names one of them.
     */
    private void displayListView() {
        Cursor cursor = manager.getActivePacks();
        ArrayList<Pack> packs;

        try {
            packs = DbUtil.getObjectListFromTable(cursor, new Pack());
            boolean isPackIdAvailable = false;
            // The loop stops at the first pack whose id equals the stored id, so isPackIdAvailable
            // ends true only on a match; with no packs it stays false.
            for (Pack pack : packs) {
                if (pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId))) {
                    isPackIdAvailable = true;
                    break;
                } else
                    isPackIdAvailable = false;
            }
            // Fall back to the first active pack when the stored one is gone
            if (!isPackIdAvailable && !packs.isEmpty()) {
                // For example, if the stored id names a pack that is no longer active and the
                // packs are A and B, A's id is stored and A is highlighted. With no active packs,
                // the stored id is left unchanged.
                Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, packs.get(0).getId());
            }

            dataAdapter = new MyCustomAdapter(this, R.layout.checked_listitem, packs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Runs even after an exception, attaching whatever dataAdapter held at that point.
        listView.setAdapter(dataAdapter);
    }

    /**
     * Shows each pack name in upper case and acts as the click listener for every row it builds.
     */
    private class MyCustomAdapter extends ArrayAdapter<Pack> implements OnClickListener {

        private ArrayList<Pack> packs;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Pack> packs) {
            super(context, textViewResourceId, packs);
            // Keeps its own copy of the list; getItem and onClick read this copy, so later changes
            // to the caller's list do not reach them.
            this.packs = new ArrayList<Pack>();
            this.packs.addAll(packs);
        }

        private class ViewHolder {
            TextView packName;
            TextView customCheckBox;
        }

        public Pack getItem(int pos) {
            return packs.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Each row is inflated once and its ViewHolder cached in the view tag; recycled rows
            // reuse the cached holder.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.checked_listitem, null);

                holder = new ViewHolder();
                holder.packName = (TextView) convertView.findViewById(R.id.packName);
                holder.customCheckBox = (TextView) convertView.findViewById(R.id.customCheckBox);
                holder.packName.setTypeface(custom_font);
                holder.packName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.packName.setPadding(20, 0, 0, 0);
                holder.customCheckBox.setTypeface(custom_font);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row position is stored on both text views; onClick reads it back from
            // customCheckBox to find the pack.
            holder.packName.setTag(position);
            holder.customCheckBox.setTag(position);

            // The check box view is hidden in this list but still carries the position tag.
            holder.customCheckBox.setVisibility(View.GONE);


            convertView.setTag(holder);

            // Every row shares this adapter as its listener; the holder in the row's tag tells the
            // rows apart.
            convertView.setOnClickListener(this);

            initializeViews(getItem(position), (ViewHolder) convertView.getTag());

            return convertView;

        }

        /**
         * Colours the selected pack with the theme's secondary colour and all other packs grey,
         * comparing each pack id with the stored selection.
         */
        private void initializeViews(Pack pack, ViewHolder holder) {
            if (pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId))) {
                holder.packName.setTextColor(getResources().getColor(R.color.theme_secondary_color));
            } else {
                holder.packName.setTextColor(getResources().getColor(R.color.grey));
            }
            holder.packName.setText(pack.getName().toUpperCase());
        }

        @Override
        public void onClick(View v) {

            ViewHolder holder = (ViewHolder) v.getTag();
            int position = (Integer) holder.customCheckBox.getTag();  // Here we get the position that we have set for the checkbox using setTag.
            Pack pack = packs.get(position);

            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            intent.putExtra("clickedPackId", pack.getId());
            startActivity(intent);
            finish();

        }
    }

}
