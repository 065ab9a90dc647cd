/*
 * Tests how analytics events are queued and batched. send runs AnalyticsThread jobs one after
 * another. The tests then compare three things against THRESHOLD: the static queue
 * AnalyticsUtil.analyticsList, the analytics rows in the database and the batches the stub
 * collector recorded. setUp clears that queue and stores pack 101 with a Paid group. Other tests
 * check the events the Kochava Tracker class records and the price an event reports after Splash's
 * sync.
 */
package com.welvario.android.swyftapi.analytics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kochava.tracker.Tracker;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.Splash;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import stubserver.AnalyticsHandler;
import stubserver.StubServer;

/** Events through AnalyticsThread against the stub collector (analytics_url), with a Paid group stored as after a sync. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsThreadTest {

    /**
     * The application context, used by the database, the threads and the connectivity service.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The queue is static and outlives each test, so it is emptied before each one.
        AnalyticsUtil.analyticsList.clear();
        SwyftDBManager db = SwyftDBManager.getInstance(context);
        Pack pack = new Pack();
        pack.setId("101");
        pack.setActive(1);
        pack.setPackType("Sticker");
        db.addRowsInTable(SwyftDBManager.PACK_TABLE, pack, SQLiteDatabase.CONFLICT_REPLACE);
        Group group = new Group();
        group.setPackId("101");
        group.setGroupId("1012");
        group.setType("Paid");
        group.setGroupName("Paid");
        group.setSKU("sku_1012");
        db.addRowsInTable(SwyftDBManager.GROUP_TABLE, group, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sends count viewTab events, each on its own thread as the screens do. */
    private void send(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread thread = new Thread(new AnalyticsThread(context, "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, "Sticker", "APP", "Shapes", "101", "viewTab"));
            thread.start();
            // Waits up to 10 s for each thread, so events are queued in order and each one is
            // handled before the next starts.
            thread.join(10000);
        }
    }

    @Test
    public void tenEventsMakeOneBatchAndFewerSendNothing() throws Exception {
        // The collector's list grows across tests, so counts are taken relative to this baseline.
        int before = AnalyticsHandler.batches().size();
        // With THRESHOLD at 10, as the test name says, nine events stay queued and nothing is
        // sent.
        send(AnalyticsConst.THRESHOLD - 1);
        assertEquals(before, AnalyticsHandler.batches().size());
        assertEquals(AnalyticsConst.THRESHOLD - 1, AnalyticsUtil.analyticsList.size());

        // The tenth event sends one batch of all ten and empties the queue.
        send(1);
        List<String> batches = AnalyticsHandler.batches();
        assertEquals(before + 1, batches.size());
        JSONObject batch = new JSONObject(batches.get(before));
        assertEquals("Stickers", batch.getString("appName"));
        JSONArray events = batch.getJSONArray("events");
        assertEquals(AnalyticsConst.THRESHOLD, events.length());
        // meta is a JSON string inside each event, so it is parsed again; index 9 is the tenth
        // event.
        assertEquals("viewTab", new JSONObject(events.getJSONObject(9).getString("meta")).getString("interactionType"));
        assertEquals(0, AnalyticsUtil.analyticsList.size());
    }

    @Test
    public void eventsQueuedWhileCollectorIsDownGoWithTheNextBatch() throws Exception {
        // With the collector down, the send at the threshold fails and all ten events stay queued.
        // The server restarts in finally so other tests still have it.
        StubServer.stop();
        try {
            send(AnalyticsConst.THRESHOLD);
        } finally {
            StubServer.start();
        }
        assertEquals(AnalyticsConst.THRESHOLD, AnalyticsUtil.analyticsList.size());
        int before = AnalyticsHandler.batches().size();

        send(1);
        assertEquals(before + 1, AnalyticsHandler.batches().size());
        // The next event sends the ten held back and itself together: THRESHOLD + 1 events in one
        // batch.
        assertEquals(AnalyticsConst.THRESHOLD + 1, new JSONObject(AnalyticsHandler.batches().get(before)).getJSONArray("events").length());
        assertEquals(0, AnalyticsUtil.analyticsList.size());
    }

    @Test
    public void eventsQueuedOfflineOutliveHomeAndGoWithTheNextBatch() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        queued(1); // home's viewTab
        send(3);
        // Destroying home moves the queued events into the database. The loop polls for up to 5 s.
        home.destroy();
        for (int i = 0; i < 100 && stored() < 5; i++) {
            Thread.sleep(50);
        }
        // the four events and the endSession one
        assertEquals(5, stored());
        assertEquals(0, AnalyticsUtil.analyticsList.size());

        // Back online, a new home loads the five stored events into the queue and adds its own
        // viewTab: six queued and none left stored.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        int before = AnalyticsHandler.batches().size();
        Robolectric.buildActivity(HomeScreen.class).setup();
        queued(6);
        assertEquals(0, stored());
        // Adding THRESHOLD - 6 more makes exactly THRESHOLD, sent as one batch.
        send(AnalyticsConst.THRESHOLD - 6);
        assertEquals(before + 1, AnalyticsHandler.batches().size());
        JSONArray events = new JSONObject(AnalyticsHandler.batches().get(before)).getJSONArray("events");
        assertEquals(AnalyticsConst.THRESHOLD, events.length());
        // The order is home's viewTab, the three sent events, then endSession, so endSession is at
        // index 4.
        assertEquals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION, new JSONObject(events.getJSONObject(4).getString("meta")).getString("interactionType"));
    }

    /** Waits for the queue to reach count (home's events go on threads of their own). */
    private static void queued(int count) throws InterruptedException {
        // Polls for up to 5 s, then requires the exact count.
        for (int i = 0; i < 100 && AnalyticsUtil.analyticsList.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, AnalyticsUtil.analyticsList.size());
    }

    /** The events stored in the database. */
    private int stored() {
        Cursor cursor = SwyftDBManager.getInstance(context).getAllAnalytics();
        int count = cursor.getCount();
        // The cursor is closed once counted, so it is not left open between polls.
        cursor.close();
        return count;
    }

    @Test
    public void sendAssetReachesKochava() throws Exception {
        int before = Tracker.getEvents().size();
        // run is called on this thread, so the event is recorded before the count is read.
        new AnalyticsThread(context, AnalyticsEvent.SEND_ASSET, "1011", AnalyticsConst.SEND_BATCH_ANALYTICS, "Sticker", "APP", "Shapes", "101", null).run();
        List<String[]> events = Tracker.getEvents();
        assertEquals(before + 1, events.size());
        assertArrayEquals(new String[]{"asset_sent", "true"}, events.get(before));
    }

    @Test
    public void anEventReportsThePriceOfItsOwnPack() throws Exception {
        // Splash's sync stores the stub's packs and fetches the store's prices for their paid groups.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(Splash.class).setup();
        // Waits up to about 10 s for the store inventory that Splash's sync loads.
        for (int i = 0; i < 500 && IABManager.getInstance().getInventory() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        String[] prices = new String[2];
        for (int i = 0; i < 2; i++) {
            // pack 101 has a paid group, the make-it-say pack 104 only a free one
            JSONObject event = AnalyticsUtil.createDataObject(context, "interaction", null, null, "APP", null, i == 0 ? "101" : "104", null, "viewTab");
            // The price is read from the event's meta JSON string.
            prices[i] = new JSONObject(event.getString("meta")).getString("price");
        }
        // Pack 101 reports its paid group's store price, and pack 104 reports "0".
        assertArrayEquals(new String[]{"$0.99", "0"}, prices);
    }
}
