/*
 * Seeds the app database with two active sticker packs and three groups, then drives the floating
 * chat head service and the HomeScreenforKB panel under Robolectric. The service test fakes the
 * app in front through the usage stats shadow and reads the head back from the window manager
 * shadow. The panel tests build the activity through controllers and press its arrows, share and
 * settings buttons. Each panel test relies on the seeded order: pages Faces, Hearts, then Cats,
 * titled in capitals. Saved state, a rotation handled in place and a pack switched off between two
 * instances are all checked against that same data.
 */
package com.welvario.android.swyftapi.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.NewSettings;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chat head over a chosen app in front, and the keyboard panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

    /**
     * Robolectric's application for the current test; every faked service is taken from it so the
     * code under test sees the same shadows.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SwyftDBManager db = SwyftDBManager.getInstance(app);
        // Both packs are stored active with 1; the restore test later rewrites p2 and expects it
        // to drop out.
        for (String id : new String[]{"p1", "p2"}) {
            Pack pack = new Pack();
            pack.setId(id);
            pack.setActive(1);
            pack.setPackType("Sticker");
            db.addTable(SwyftDBManager.PACK_TABLE, pack);
        }
        // Each row is pack, group id, name: p1 holds Faces and Hearts and p2 holds Cats, so the
        // panel tests expect 3 pages in that order.
        String[][] groups = {{"p1", "g1", "Faces"}, {"p1", "g2", "Hearts"}, {"p2", "g3", "Cats"}};
        for (String[] g : groups) {
            Group group = new Group();
            group.setPackId(g[0]);
            group.setGroupId(g[1]);
            group.setGroupName(g[2]);
            group.setType("Free");
            db.addTable(SwyftDBManager.GROUP_TABLE, group);
        }
    }

    /** Puts the given app in front, as the usage stats service reports it. */
    private void inFront(String packageName) {
        // Each call adds a daily stat whose last use is the current time; stats are added, not
        // replaced, so apps set earlier stay recorded with older times.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /**
     * The views added through the window manager, as its shadow records them; the chat head shows
     * up here as a single view.
     */
    private List<View> overlay() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void headFloatsOnlyWhileAChosenAppIsInFrontAndATapOpensThePanel() {
        inFront("com.whatsapp");
        Robolectric.buildService(ServiceFloating.class).create();
        // Runs whatever the service posted to the main looper before the overlay is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlay().size());

        overlay().get(0).performClick();
        // The service starts the panel, so the intent is read from the application's shadow rather
        // than an activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreenforKB.class.getName(), opened.getComponent().getClassName());

        // Under Robolectric this moves the simulated clock on a second instead of blocking the
        // thread.
        SystemClock.sleep(1000);
        Util.disableapp(app, "com.facebook.orca");
        inFront("com.facebook.orca");
        // Runs main-looper work due within one simulated second; the head must be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, overlay().size());
    }

    @Test
    public void panelShowsAPagePerGroupAndItsArrowsMoveThePageAndTitle() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        HomeScreenforKB panel = Robolectric.buildActivity(HomeScreenforKB.class).setup().get();
        ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
        TextView title = (TextView) panel.findViewById(R.id.pagerTitle);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("FACES", title.getText().toString());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.buttonLeft).getVisibility());

        panel.findViewById(R.id.buttonRight).performClick();
        panel.findViewById(R.id.buttonRight).performClick();
        // Two taps step 0 to 1 to 2, the last of the 3 pages, where the right arrow is hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("CATS", title.getText().toString());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.buttonRight).getVisibility());

        panel.findViewById(R.id.buttonLeft).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("HEARTS", title.getText().toString());
    }

    @Test
    public void panelTurnedWhileHandlingTheChangeKeepsItsPagesAndArrows() {
        ActivityController<HomeScreenforKB> controller = Robolectric.buildActivity(HomeScreenforKB.class).setup();
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // as the platform calls an activity that handles the change itself
        controller.get().onConfigurationChanged(turned);
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance is read back: calling onConfigurationChanged does not recreate the
        // activity, so it must keep its pager and arrows wired.
        HomeScreenforKB panel = controller.get();
        assertEquals(3, ((ViewPager) panel.findViewById(R.id.pager)).getAdapter().getCount());
        panel.findViewById(R.id.buttonRight).performClick();
        assertEquals("HEARTS", ((TextView) panel.findViewById(R.id.pagerTitle)).getText().toString());
    }

    @Test
    public void panelRestoredOnAPageOfAPackSinceTurnedOffOpensTheFirstPage() {
        ActivityController<HomeScreenforKB> first = Robolectric.buildActivity(HomeScreenforKB.class).setup();
        // Two right taps leave the first panel on page 2, Cats of p2, before its state is saved.
        first.get().findViewById(R.id.buttonRight).performClick();
        first.get().findViewById(R.id.buttonRight).performClick();
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle that the second activity is restored from; the first
        // is then taken down fully.
        first.saveInstanceState(state).pause().stop().destroy();
        Pack off = new Pack();
        off.setId("p2");
        off.setPackType("Sticker");
        // p2 is written again without setActive; the test expects this to leave it off, so its
        // Cats group disappears.
        SwyftDBManager.getInstance(app).updatePack(off);

        HomeScreenforKB again = Robolectric.buildActivity(HomeScreenforKB.class).setup(state).get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
        // The saved page index 2 no longer exists with 2 pages, so the panel is expected to fall
        // back to page 0.
        assertEquals("FACES", ((TextView) again.findViewById(R.id.pagerTitle)).getText().toString());
    }

    @Test
    public void walkthroughShowsOnceAndIsDismissed() {
        ActivityController<HomeScreenforKB> first = Robolectric.buildActivity(HomeScreenforKB.class).setup();
        View walkthrough = first.get().findViewById(R.id.fullFrame);
        assertEquals(View.VISIBLE, walkthrough.getVisibility());
        walkthrough.performClick();
        assertEquals(View.GONE, walkthrough.getVisibility());
        first.pause().stop().destroy();

        // A fresh activity without saved state still hides the walkthrough, so the dismissal must
        // be kept outside the activity instance.
        HomeScreenforKB again = Robolectric.buildActivity(HomeScreenforKB.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.fullFrame).getVisibility());
    }

    @Test
    public void shareAppSharesToTheAppInFrontAndClosesThePanel() {
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "Share";
        // Lets the package manager resolve a plain-text send aimed at WhatsApp, so the panel finds
        // a share target there.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), whatsapp);
        inFront("com.whatsapp");
        HomeScreenforKB panel = Robolectric.buildActivity(HomeScreenforKB.class).setup().get();
        panel.findViewById(R.id.ImageButtonShare).performClick();
        Intent share = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // Only the tail of the shared text is checked: it must end with id= and this app's package
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void settingsOpensNewSettingsFromTheKeyboard() {
        HomeScreenforKB panel = Robolectric.buildActivity(HomeScreenforKB.class).setup().get();
        panel.findViewById(R.id.ImageButonSettings).performClick();
        Intent settings = shadowOf(panel).getNextStartedActivity();
        assertEquals(NewSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals("kb", settings.getStringExtra("from"));
        assertTrue(panel.isFinishing());
    }
}
