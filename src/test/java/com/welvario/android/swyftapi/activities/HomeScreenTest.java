/*
 * Drives the home screen's pack pager under Robolectric with native graphics, after a Splash run
 * has synced the stub's packs into the app. setUp marks pack 103 off in preferences before the
 * sync so the sync applies it. It then builds Home and draws frames so that images and animations
 * settle. Tests read pages from the pager adapter, titles from the title view, and the pack icon's
 * colour from a drawn pixel. Every step to the right goes through right(), which clicks and then
 * draws frames again.
 */
package com.welvario.android.swyftapi.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import stubserver.StubServer;

/** Home on the stub's packs, stored by Splash's first sync; pack 103 is switched off, so it gets no pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * Kept so a test can deliver a new intent to the same Home instance.
     */
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Makes overlay-permission checks in the app see the permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // A value of 0 under a pack id's key switches that pack off. It must be stored before
        // sync(), since the sync is what applies the stored on/off.
        PreferenceUtil.setInt(RuntimeEnvironment.getApplication(), "103", 0);
        sync();
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
        frames();
    }

    /** Starts the app at Splash until its sync, which applies the packs' stored on/off, opens the next page. */
    private static void sync() throws InterruptedException {
        // Waits up to 500 rounds of 20 ms, about ten seconds, running main-looper tasks each
        // round, until Splash starts its next activity. It never fails by itself; later assertions
        // catch a sync that did not finish.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        for (int i = 0; i < 500 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Draws frames for a second, as a device does, so image loads and the drawer's slide settle. */
    private void frames() throws InterruptedException {
        // Draws the whole window into an off-screen bitmap of its own size. The window must
        // already be laid out, because createBitmap rejects a zero width or height.
        View root = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Each of the 50 rounds sleeps 20 ms of real time so background image loads can finish. It
        // also advances the looper clock by 20 ms and draws one frame, which is what moves
        // animations on.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.pagerTitle)).getText().toString();
    }

    /**
     * Renders the team icon view into a bitmap and returns its centre pixel's ARGB value as hex
     * text, compared as a string in the test.
     */
    private String iconColor() {
        View icon = home.findViewById(R.id.buttonTeamIcon);
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        return Integer.toHexString(bitmap.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    private void right() throws InterruptedException {
        home.findViewById(R.id.buttonRight).performClick();
        frames();
    }

    @Test
    public void aPagePerGroupOfTheActivePacksTitledByGroupAndAPackListPickOpensItsPack() throws Exception {
        // Each page fragment carries pack_id and asset_type arguments. Listed in order, they show
        // one page per group of each active pack, with 103 absent because it was switched off.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        String pages = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            pages += adapter.getItem(i).getArguments().getString("pack_id") + ":" + adapter.getItem(i).getArguments().getString("asset_type") + " ";
        }
        assertEquals("101:Free 101:Paid 102:Free_With_Ad 102:Paid_With_Ad 104:Free", pages.trim());
        // The title is the current page's group type in upper case, so Free shows as FREE and
        // Free_With_Ad as FREE_WITH_AD.
        assertEquals("FREE", title());

        // A new intent with clickedPackId moves the same Home to pack 102's first page, index 2,
        // whose title is FREE_WITH_AD.
        controller.newIntent(new Intent(home, HomeScreen.class).putExtra("clickedPackId", "102"));
        frames();
        assertEquals("FREE_WITH_AD", title());
    }

    @Test
    public void withEveryPackOffHomeOpensWithoutAPage() throws Exception {
        // With the other three packs also switched off and synced again, no pack is active, so
        // Home must still open with zero pages.
        for (String pack : new String[]{"101", "102", "104"}) {
            PreferenceUtil.setInt(RuntimeEnvironment.getApplication(), pack, 0);
        }
        sync();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        frames();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void movingRightChangesTitleAndPackIcon() throws Exception {
        // Pack 101's icon is the stub's red circle, pack 102's its blue square.
        assertEquals("ffdc2828", iconColor());
        // The first step goes from 101:Free to 101:Paid, the same pack, so the icon stays. The
        // second crosses into 102, and the icon changes.
        right();
        assertEquals("PAID", title());
        assertEquals("ffdc2828", iconColor());
        right();
        assertEquals("FREE_WITH_AD", title());
        assertEquals("ff2850dc", iconColor());
    }

    @Test
    public void aPaidPageShowsTheOverlayAndATapOnItOrGetPackOpensThePurchaseDialog() throws Exception {
        // The transparent overlay is hidden on the Free page and shown on the Paid page.
        View overlay = home.findViewById(R.id.rl_transparent);
        assertEquals(View.GONE, overlay.getVisibility());
        right();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A down and an up 4 px apart at the same moment make a tap, not a drag, which must open
        // the purchase dialog.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 104, 100, 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Do you want to buy this pack?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Clearing the recorded dialogs ensures the next check sees the dialog from Get Pack, not
        // the earlier one.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.btn_getPack).performClick();
        assertEquals("Do you want to buy this pack?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void toggleOpensTheSideMenuAndItsHomeItemClosesIt() throws Exception {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Both the toggle and the Home item only start a drawer slide, which completes as frames
        // are drawn.
        home.toggle();
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.textViewHome).performClick();
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void anUntraversedPackShowsTheGuideAndIsTraversedOnceItsPageIsShown() throws Exception {
        // Right after setup the guide popup is showing, 101, the pack on screen, is traversed, and
        // 102 is not.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals("New pack: Shapes\nTap the icon to see your packs",
                ((TextView) guide.getContentView().findViewById(R.id.guide_text)).getText().toString());
        assertEquals("traversed", Util.getPrevPacksFromSharedPref(home).get("101"));
        assertEquals("untraversed", Util.getPrevPacksFromSharedPref(home).get("102"));
        // Two steps right reach 102's first page; showing it marks 102 traversed, and a different
        // popup becomes the latest.
        right();
        right();
        assertEquals("traversed", Util.getPrevPacksFromSharedPref(home).get("102"));
        assertFalse(guide == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
