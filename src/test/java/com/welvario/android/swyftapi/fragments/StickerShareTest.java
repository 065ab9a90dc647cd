/*
 * Tests of the sticker and GIF pages and of the share overlay, run on the packs Splash stores from
 * StubServer. Before each test StubServer is started, the overlay permission granted, Splash run
 * until it starts its next screen, a WhatsApp share activity registered and the main looper's
 * clock moved two seconds ahead. Helpers find a group's StickerFragment by its group_id argument
 * and tap its first cell, wait for the activity a screen starts and unwrap a chooser's share
 * intent. Native graphics mode lets the images really decode and their drawables be compared.
 */
package com.welvario.android.swyftapi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CustomShareView;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.Splash;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;
import com.welvario.android.swyftapi.model.dbmodels.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Sticker and GIF pages on the packs Splash stores from the stub content service. The device's
 * part: the overlay permission, an app that takes shared images, and a clock past boot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerShareTest {

    /**
     * The eight share targets of the overlay; shareIcon searches all of them because the icons
     * they show are shuffled.
     */
    private static final int[] TARGETS = {R.id.imagefb, R.id.imagetwitter, R.id.imagekik, R.id.imageWhtsApp,
            R.id.imageWechat, R.id.imageViber, R.id.imagemessage, R.id.fbMsg};

    @Before
    public void syncFromStub() throws Exception {
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        // Waiting for Splash to start its next screen serves only as a barrier: by then its data
        // is stored.
        started(Robolectric.buildActivity(Splash.class).setup().get());
        // WhatsApp is registered for every test; other apps are added by the tests that need them.
        install(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        // the pages drop taps within a second of boot (SystemClock.elapsedRealtime)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void freeStickerInAppSavesPngOpensOverlayAndMoreStartsChooser() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        GridView grid = tap(home, "1011");
        assertEquals(Color.WHITE, ((ColorDrawable) grid.getBackground()).getColor());
        // The saved image is named after asset id 5001 in the files directory.
        final File png = new File(home.getFilesDir(), "5001.png");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return png.isFile();
            }
        });
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
        // The overlay the tap opened is read from HomeScreen's static field.
        CustomShareView overlay = HomeScreen.customShareView;
        assertTrue(overlay.isShowing());
        for (int id : TARGETS) {
            assertNotNull(((ImageView) overlay.getContentView().findViewById(id)).getDrawable());
        }

        overlay.getContentView().findViewById(R.id.imageMore).performClick();
        Intent share = chooserTarget(home);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI from the app's provider, with a read grant on the
        // intent.
        assertEquals("content", stream.getScheme());
        assertEquals("com.welvario.android.swyftapi.provider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void paidStickerWithBillingIsLockedAndSharesNothing() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        tap(home, "1012");
        // The locked group must neither start an activity nor save any file, so the files
        // directory stays empty.
        assertEquals("Pack is locked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, home.getFilesDir().list().length);
    }

    @Test
    public void keyboardPanelTapStartsChooserAndFinishesPanel() throws Exception {
        HomeScreenforKB panel = Robolectric.buildActivity(HomeScreenforKB.class).setup().get();
        tap(panel, "1011");
        Intent share = chooserTarget(panel);
        assertEquals("image/png", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // From the keyboard panel a tap goes straight to the chooser, and the panel finishes.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void gifPageListsItsOwnPackAndSharesAsGif() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as in HomeScreen.showPages, every page has its arguments before any page is created
        Fragment gifs = gifPage("103");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gifs)
                .add(android.R.id.content, gifPage("102")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) gifs.getView().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("5021", ((Asset) grid.getAdapter().getItem(0)).getAssetId());
        assertEquals("5022", ((Asset) grid.getAdapter().getItem(1)).getAssetId());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = chooserTarget(host);
        assertEquals("image/gif", share.getType());
        // The stream's path names a file that exists.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void wechatTargetSendsToWechatOnlyWhenInstalled() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shareIcon(home, R.drawable.wechat_small).performClick();
        // WeChat is not registered yet, so the tap only shows the toast and starts nothing.
        assertEquals("Not Installed on your device, Please install from playstore!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        install(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        Thread.sleep(600); // the page drops a tap within 500 ms of the last one
        shareIcon(home, R.drawable.wechat_small).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Once WeChat can take images, the send goes directly to its package.
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aCellReusedBeforeItsLoadEndsKeepsItsNewSticker() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        GridView grid = tap(home, "1011");
        final ImageView second = (ImageView) grid.getChildAt(1).findViewById(R.id.stickerImageView);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The second sticker's bitmap has loaded, so binding its cell later can show it at
                // once.
                return second.getDrawable() instanceof BitmapDrawable;
            }
        });
        // the first sticker's load is a fresh one when its cell is reused for the second
        Asset first = (Asset) grid.getAdapter().getItem(0);
        // Changing the URL makes the first sticker's load a fresh one instead of a cached result.
        first.setAssetUrl(first.getAssetUrl() + "?again");
        View cell = grid.getChildAt(0);
        // The cell is bound to sticker 0, starting that load, and then reused for sticker 1 before
        // the load ends.
        grid.getAdapter().getView(0, cell, grid);
        grid.getAdapter().getView(1, cell, grid);
        ImageView image = (ImageView) cell.findViewById(R.id.stickerImageView);
        Drawable shown = image.getDrawable();
        // About a second of idling lets the stale load finish; the cell must still show the
        // drawable it got for sticker 1.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void whatsappWithTwoShareScreensIsStartedOnce() throws Exception {
        // A second WhatsApp activity with the same filter gives two matches, yet the tap must
        // start exactly one activity.
        install(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shareIcon(home, R.drawable.whtsapp_small).performClick();
        assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getPackage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** An app with an activity that takes shared images. */
    private static void install(ComponentName app) throws Exception {
        // The activity is added first and then given an ACTION_SEND filter for image types, so
        // queries for an image share find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Taps pack 101's first Free sticker and finds the overlay's target that shows the icon (their order is shuffled). */
    private static ImageView shareIcon(HomeScreen home, int icon) throws Exception {
        // Cleared so the wait below only ends on the overlay opened by this tap.
        HomeScreen.customShareView = null;
        tap(home, "1011");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return HomeScreen.customShareView != null && HomeScreen.customShareView.isShowing();
            }
        });
        for (int id : TARGETS) {
            ImageView target = (ImageView) HomeScreen.customShareView.getContentView().findViewById(id);
            // Comparing constant states matches a target drawn from the same resource as the icon.
            if (target.getDrawable().getConstantState().equals(home.getDrawable(icon).getConstantState())) {
                return target;
            }
        }
        throw new AssertionError("no target shows the icon");
    }

    /** A page's arguments as HomeScreen gives them. */
    private static Fragment gifPage(String packId) {
        // Arguments are set before the page is added to any host.
        Fragment page = HomeScreen.newPage("gif");
        Bundle args = new Bundle();
        args.putString("pack_id", packId);
        args.putString("asset_type", "Free");
        args.putString("activity_type", "APP");
        args.putString("type", "Free");
        page.setArguments(args);
        return page;
    }

    /** Taps the first sticker of the group's page. */
    private static GridView tap(FragmentActivity host, String groupId) {
        // Idling first lets pending fragment transactions and layouts run, so the pages and their
        // grids exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof StickerFragment && groupId.equals(page.getArguments().getString("group_id"))) {
                GridView grid = (GridView) page.getView().findViewById(R.id.gridView);
                grid.performItemClick(grid.getChildAt(0), 0, 0);
                return grid;
            }
        }
        throw new AssertionError("no page for group " + groupId);
    }

    /** The share the chooser the activity starts carries. */
    private static Intent chooserTarget(Activity activity) throws Exception {
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The next activity the activity starts (Splash's data is stored by then). */
    private static Intent started(final Activity activity) throws Exception {
        // peek leaves the intent in place while polling; getNextStartedActivity then pops it.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps; unlike a wait that asserts, it just returns,
     * leaving the caller's next assertion to fail.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
