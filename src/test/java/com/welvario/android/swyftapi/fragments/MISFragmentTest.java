/*
 * End-to-end tests of the make-it-say page and its editor. setUp starts StubServer, grants the
 * overlay permission, stores 0 for pack ids 101 to 103 and runs Splash until it finishes, so the
 * synced data is in place. openPage then launches HomeScreen on pack 104, takes the pager's first
 * child as the style list and polls until both rows show a given view. openEditor taps the first
 * style and builds CreateMisActivity from the intent HomeScreen started. The tests cover how
 * styles are bound and load, the editor's line limit, sharing and its failure, retries after an
 * error, tap listeners and row reuse.
 */
package com.welvario.android.swyftapi.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CreateMisActivity;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.Splash;
import com.welvario.android.swyftapi.adapter.MISRecyclerViewAdapter;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Make-it-say on the stub's MIS pack 104 (only that pack active), synced by Splash, shown by HomeScreen. */
@RunWith(RobolectricTestRunner.class)
public class MISFragmentTest {

    /**
     * The application context shared by the database, preferences and the files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openPage; item and the waits read it, so openPage must run first.
     */
    private HomeScreen home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        for (String pack : new String[]{"101", "102", "103"}) {
            // Written before Splash is built, so the sync sees these values.
            PreferenceUtil.setInt(context, pack, 0);
        }
        // setup() takes Splash through create, start and resume; it finishes once its sync is
        // done.
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
    }

    /**
     * Polls up to 200 times, idling the main looper so posted callbacks run and sleeping 50 ms
     * between checks, so roughly ten seconds at most; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * position is a child index of the RecyclerView, that is an on-screen row, not an adapter
     * position.
     */
    private View item(int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    /** Opens the MIS page and waits until each style shows the view with the given id. */
    private void openPage(final int shownId) throws Exception {
        // The clickedPackId extra picks pack 104 as the page HomeScreen opens.
        home = Robolectric.buildActivity(HomeScreen.class, new Intent().putExtra("clickedPackId", "104")).setup().get();
        // The pager's first child is taken to be the RecyclerView of the opened page.
        list = (RecyclerView) ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires exactly two rows, each showing the view, so a list still filling or
                // showing other views keeps the wait going.
                return list.getChildCount() == 2 && item(0, shownId).getVisibility() == View.VISIBLE
                        && item(1, shownId).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Taps the first style and opens the editor it asks for, once the editor has its style. */
    private CreateMisActivity openEditor() throws Exception {
        openPage(R.id.misStyleTextView);
        item(0, R.id.misStyleTextView).performClick();
        // getNextStartedActivity pops the intent the tap started, and the editor is built from
        // that same intent with its asset extra.
        final CreateMisActivity editor = Robolectric.buildActivity(CreateMisActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The edit field's background turns into a nine-patch only once the style has
                // loaded.
                return editor.findViewById(R.id.misEditText).getBackground() instanceof NinePatchDrawable;
            }
        });
        return editor;
    }

    /**
     * decodeByteArray returns null for bytes that are not an image, which the callers'
     * assertNotNull turns into a failure.
     */
    private static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Appends one character at a time so every keystroke passes through the field's text checks
     * separately, unlike one append of the whole string.
     */
    private static void type(EditText editText, String text) {
        for (char c : text.toCharArray()) {
            editText.getText().append(c);
        }
    }

    @Test
    public void pageFillsEachStyleAndATapOpensTheEditorWithTheAsset() throws Exception {
        openPage(R.id.misStyleTextView);
        for (int i = 0; i < 2; i++) {
            assertTrue(item(i, R.id.misStyleTextView).getBackground() instanceof NinePatchDrawable);
        }
        // Every stored asset of group 1041 must have a file at its asset path that decodes as an
        // image.
        for (Asset stored : DbUtil.getObjectListFromTable(SwyftDBManager.getInstance(context).getAssetsByGroupId("1041"), new Asset())) {
            assertNotNull(decode(new File(stored.getAsset_path())));
        }

        // The second row holds asset 5032, which the intent must carry.
        item(1, R.id.misStyleTextView).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateMisActivity.class.getName(), intent.getComponent().getClassName());
        Asset asset = (Asset) intent.getSerializableExtra("assetmodel");
        assertEquals("5032", asset.getAssetId());
        // The stored spec must equal the source spec file read as UTF-8 text.
        assertEquals(new String(Files.readAllBytes(new File("stubs/content/files/bubble_spec.json").toPath()), "UTF-8"), asset.getMisSpecsJson());
        // Only the sizes of the stored font and the source font are compared.
        assertEquals(new File("stubs/content/files/DejaVuSansMono.ttf").length(), new File(asset.getMisFontPath()).length());
    }

    @Test
    public void textPastTheStylesMaxLinesIsRefused() throws Exception {
        EditText editText = (EditText) openEditor().findViewById(R.id.misEditText);
        // With a limit of three lines, the third newline is refused, so "three" and "four" end up
        // joined on the third line.
        type(editText, "one\ntwo\nthree\nfour");
        assertEquals("one\ntwo\nthreefour", editText.getText().toString());
        assertEquals("Maximum line reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingBeforeTheStyleLoadsAndAFirstPasteTooLongAreHandled() throws Exception {
        openPage(R.id.misStyleTextView);
        item(0, R.id.misStyleTextView).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Asset asset = (Asset) intent.getSerializableExtra("assetmodel");
        // Port 1 on loopback refuses the connection, so this editor's style image never loads.
        asset.setAssetUrl("http://127.0.0.1:1/none.png");
        CreateMisActivity early = Robolectric.buildActivity(CreateMisActivity.class, intent.putExtra("assetmodel", asset)).setup().get();
        type((EditText) early.findViewById(R.id.misEditText), "Hi");
        // Typing while the style is still missing must still enable the share button.
        assertTrue(early.findViewById(R.id.shareMisBtn).isEnabled());

        EditText editText = (EditText) openEditor().findViewById(R.id.misEditText);
        // The whole four-line text arrives in one append as the first input; it is refused as a
        // whole, leaving the field empty.
        editText.getText().append("one\ntwo\nthree\nfour");
        assertEquals("", editText.getText().toString());
        assertEquals("Maximum line reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesThePngStartsTheChooserAndQueuesSendAssetWithTheLength() throws Exception {
        CreateMisActivity editor = openEditor();
        type((EditText) editor.findViewById(R.id.misEditText), "Hello");
        // The shared queue is cleared so the first event queued after the tap belongs to this
        // share.
        AnalyticsUtil.analyticsList.clear();
        editor.findViewById(R.id.shareMisBtn).performClick();

        assertNotNull(decode(new File(context.getFilesDir(), "mis.png")));
        // The chooser is started from the application, so it is read from the application's
        // shadow, not the editor's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/mis.png"));
        final ArrayList<RegAnalytics> queued = AnalyticsUtil.analyticsList;
        // The event is queued asynchronously, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queued.size() > 0;
            }
        });
        JSONObject event = new JSONObject(queued.get(0).getJSON_COLOUMN());
        assertEquals("sendAsset", event.getString("eventName"));
        // "Hello" has five characters, so charLength is "5".
        assertEquals("5", new JSONObject(event.getString("meta")).getString("charLength"));
    }

    @Test
    public void aShareWhoseImageCannotBeSavedSaysSoAndStartsNoChooser() throws Exception {
        CreateMisActivity editor = openEditor();
        type((EditText) editor.findViewById(R.id.misEditText), "Hello");
        // a folder where the PNG goes makes the save fail as a full disk would
        assertTrue(new File(context.getFilesDir(), "mis.png").mkdirs());
        // Drains every activity started so far so the null check after the tap sees only what the
        // share started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before the editor
        }
        editor.findViewById(R.id.shareMisBtn).performClick();

        assertEquals("Oops something went wrong! Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUnreachableSpecShowsTheErrorImageAndATapRetries() throws Exception {
        SwyftDBManager db = SwyftDBManager.getInstance(context);
        for (Asset asset : DbUtil.getObjectListFromTable(db.getAssetsByGroupId("1041"), new Asset())) {
            // Each style's spec now points at a port that refuses connections; updateAsset stores
            // that before the page loads.
            asset.setMisSpecsUrl("http://127.0.0.1:1/specs/bubble_spec.json");
            db.updateAsset(asset);
        }
        // Waits until both rows show the error image instead of a style.
        openPage(R.id.errorImageView);
        assertEquals(View.GONE, item(0, R.id.misStyleTextView).getVisibility());

        // A tap on the error image starts a retry at once: loading shows and the error hides,
        // until the retry fails and the error image returns.
        item(0, R.id.errorImageView).performClick();
        assertEquals(View.VISIBLE, item(0, R.id.loadingImageView).getVisibility());
        assertEquals(View.GONE, item(0, R.id.errorImageView).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(0, R.id.errorImageView).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void theLastBoundRowsTapsCanBeRemovedAndSetAgain() throws Exception {
        openPage(R.id.misStyleTextView);
        MISRecyclerViewAdapter adapter = (MISRecyclerViewAdapter) list.getAdapter();
        // After removal the second row has no tap listener; setting them again restores it, and a
        // tap opens the editor with asset 5032.
        adapter.removeOnClickListeners();
        assertFalse(item(1, R.id.misStyleTextView).hasOnClickListeners());
        adapter.setOnClickListeners();
        item(1, R.id.misStyleTextView).performClick();
        assertEquals("5032", ((Asset) shadowOf(home).getNextStartedActivity().getSerializableExtra("assetmodel")).getAssetId());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewStylesOutcome() throws Exception {
        SwyftDBManager db = SwyftDBManager.getInstance(context);
        // Only the second style's spec is made unreachable; the first stays loadable.
        Asset second = DbUtil.getObjectListFromTable(db.getAssetsByGroupId("1041"), new Asset()).get(1);
        second.setMisSpecsUrl("http://127.0.0.1:1/specs/bubble_spec.json");
        db.updateAsset(second);
        // The wait only needs both rows to exist; the wait below checks their outcomes.
        openPage(R.id.misItemContainer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(0, R.id.misStyleTextView).getVisibility() == View.VISIBLE
                        && item(1, R.id.errorImageView).getVisibility() == View.VISIBLE;
            }
        });
        // the first row loads its style again and is reused for the second style before that ends
        MISRecyclerViewAdapter adapter = (MISRecyclerViewAdapter) list.getAdapter();
        MISRecyclerViewAdapter.ViewHolder row = (MISRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // Binding the row to position 0 starts a new style load, and binding it to position 1
        // before that load ends must leave only position 1's outcome.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // About one second of idling gives the position 0 load time to finish; the row must still
        // show position 1's error, not a style.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, item(0, R.id.errorImageView).getVisibility());
        assertEquals(View.GONE, item(0, R.id.misStyleTextView).getVisibility());
    }
}
