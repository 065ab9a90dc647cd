/*
 * Drives the pack list screens and the home pager in Robolectric against a database seeded with
 * two active packs and four groups. setUp stores the rows through the database manager. Each test
 * builds activities, taps list rows through their adapter views and clicks buttons. It then
 * follows the intent an activity recorded as started by building the next activity from that
 * intent. The save checks count home's pager pages before and after a pack is turned off, once for
 * the app's screens and once for their keyboard versions.
 */
package com.welvario.android.swyftapi.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.keyboard.ActivePackListActivityKB;
import com.welvario.android.swyftapi.keyboard.AllPackListActivityKB;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Packs p1 (groups a, b) and p2 (groups d, c by display order), both on: four pages. */
@RunWith(RobolectricTestRunner.class)
public class PackListTest {

    /**
     * Set in setUp from getInstance; the warning test reads it again to count the packs still
     * active.
     */
    private SwyftDBManager db;

    @Before
    public void setUp() throws Exception {
        db = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Each pack's id doubles as its name suffix and created date, and every pack starts
        // active, so tapping a row turns it off.
        for (String id : new String[]{"p1", "p2"}) {
            Pack pack = new Pack();
            pack.setId(id);
            pack.setName("pack " + id);
            pack.setCreated_date(id);
            pack.setPackType("Sticker");
            pack.setActive(1);
            // CONFLICT_REPLACE replaces a conflicting row instead of failing, so seeding again
            // over rows left by an earlier test does not throw.
            db.addRowsInTable(SwyftDBManager.PACK_TABLE, pack, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Each entry is pack id, group id, display order; p2's groups are stored c first, but d
        // carries order 1, so the pages run a, b, d, c at indexes 0 to 3.
        String[][] groups = {{"p1", "a", "1"}, {"p1", "b", "2"}, {"p2", "c", "2"}, {"p2", "d", "1"}};
        for (String[] g : groups) {
            Group group = new Group();
            group.setPackId(g[0]);
            group.setGroupId(g[1]);
            group.setGroupName("group " + g[1]);
            // The display order is kept as text in the table above and parsed here.
            group.setDisplay_order(Integer.parseInt(g[2]));
            group.setType("Free");
            db.addRowsInTable(SwyftDBManager.GROUP_TABLE, group, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Test
    public void packTurnedOffAndSavedLeavesHome() {
        assertSavingWithSecondPackOffLeavesTwoPages(HomeScreen.class, AllPackListActivity.class, ActivePackListActivity.class);
    }

    @Test
    public void packTurnedOffAndSavedLeavesKeyboardPanel() {
        assertSavingWithSecondPackOffLeavesTwoPages(HomeScreenforKB.class, AllPackListActivityKB.class, ActivePackListActivityKB.class);
    }

    @Test
    public void savingWithEveryPackOffWarnsAndChangesNothing() {
        // Rows 0 and 1 are both tapped, turning off every pack. Save must then show the warning,
        // start nothing, leave both packs active in the database and leave the dataset-changed
        // preference reading back as its own key.
        for (Class<? extends Activity> list : new Class[]{AllPackListActivity.class, AllPackListActivityKB.class}) {
            Activity all = saveWithRowsTapped(list, 0, 1);
            assertEquals("Please select at least one team", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(all).getNextStartedActivity());
            assertEquals(2, db.getActivePacks().getCount());
            assertEquals(Prefrences.KEY_DATASET_CHANGED, Prefrences.get(all, Prefrences.KEY_DATASET_CHANGED));
        }
    }

    @Test
    public void rowOpensHomeOnItsPacksFirstPage() {
        // The active list shows p1 and p2 in that order, so row 1 is p2.
        Activity active = Robolectric.buildActivity(ActivePackListActivity.class).setup().get();
        tapRow(active, 1);
        HomeScreen home = next(active, HomeScreen.class);
        // p2's first page by display order is d, which comes after p1's a and b: index 2, titled
        // "GROUP D".
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("GROUP D", ((TextView) home.findViewById(R.id.pagerTitle)).getText().toString());
    }

    @Test
    public void keyboardListsTurnedWhileHandlingTheChangeKeepTheirRowsAndButtons() {
        for (Class<? extends Activity> list : new Class[]{AllPackListActivityKB.class, ActivePackListActivityKB.class}) {
            // setup runs the create, start and resume steps, so the list is filled before the
            // change.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(list).setup();
            // The copy keeps every field of the current configuration, so orientation is the only
            // thing that differs.
            Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // as the platform calls an activity that handles the change itself
            controller.get().onConfigurationChanged(turned);
            // Runs work the change posted to the main looper before the list and button are
            // checked.
            shadowOf(getMainLooper()).idle();
            assertEquals(2, ((ListView) controller.get().findViewById(R.id.list)).getAdapter().getCount());
            // If the change had dropped the button's listener, the click would start nothing and
            // the next assertion would fail.
            controller.get().findViewById(R.id.buttonEdit).performClick();
            assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    /** Home open, the pack lists save with p2 off, the active list's Close brings the intent home. */
    private void assertSavingWithSecondPackOffLeavesTwoPages(Class<? extends Activity> homeClass,
            Class<? extends Activity> allList, Class<? extends Activity> activeList) {
        // The controller is kept, not just the activity, so a new intent can be delivered to this
        // same home later.
        ActivityController<? extends Activity> home = Robolectric.buildActivity(homeClass).setup();
        // Two packs with two groups each give four pages.
        assertEquals(4, pages(home.get()));

        // Tapping row 1 turns off p2; saving must lead to the active list, which next asserts
        // before building it.
        Activity active = next(saveWithRowsTapped(allList, 1), activeList);
        active.findViewById(R.id.buttonClose).performClick();
        // the keyboard list opens the panel 500 ms after Close
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Delivers the intent Close started to the home already open, so the page count shows
        // whether home reloads its pages when handed a new intent: p1's two groups remain.
        home.newIntent(shadowOf(active).getNextStartedActivity());
        assertEquals(2, pages(home.get()));
    }

    /** Opens the all-packs list, taps the given rows and taps Save. */
    private Activity saveWithRowsTapped(Class<? extends Activity> list, int... rows) {
        Activity all = Robolectric.buildActivity(list).setup().get();
        for (int row : rows) {
            tapRow(all, row);
        }
        // buttonEdit is the Save button. The list activity is returned so callers can check its
        // toast and the intent it started.
        all.findViewById(R.id.buttonEdit).performClick();
        return all;
    }

    private static void tapRow(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // getView with a null convertView builds a fresh row view, and performClick fires only a
        // click listener set on that view, not the ListView's item listener.
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** The activity that from started next, started with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a NullPointerException when from started nothing, and with an assertion error
        // when it started some other activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built with the recorded intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static int pages(Activity home) {
        // The adapter's count is the number of pages, whichever page is current.
        return ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount();
    }
}
