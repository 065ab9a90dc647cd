/*
 * Runs Splash, the age gate and the tutorial in Robolectric against the stub server, which setUp
 * starts before each test with overlay drawing allowed. The Splash tests build the activity, then
 * call await to pump the main looper until Splash finishes. They then check the intent it started,
 * the toast it showed and what it stored in the database and preferences. Other tests set
 * preferences, the network state, the stub's client data or the static Calendar factory before
 * building a screen, and undo shared changes in finally blocks.
 */
package com.welvario.android.swyftapi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

import stubserver.StubServer;

/** The start against the stub content service: Splash's routes, the age gate and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application context, used by the database and preference helpers.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Granted by default; the first-start test turns it off to walk the permission request.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void firstStartAsksOverlayStoresStubContentAndOpensAgeGate() {
        // With overlay drawing refused, Splash shows its dialog, and OK leads to the settings
        // request.
        ShadowSettings.setCanDrawOverlays(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textViewOK).performClick();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Granted before the result arrives, as the host would after the user allows it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, null);

        // After the grant Splash syncs with the stub and opens the age gate; the counts that
        // follow are the packs, groups and assets it stored from the stub's content.
        assertEquals(AgeGateActivity.class.getName(), await(splash).getComponent().getClassName());
        SwyftDBManager db = SwyftDBManager.getInstance(context);
        assertEquals(4, db.getAllPacks().getCount());
        assertEquals(6, db.getAllGroups().getCount());
        assertEquals(12, db.getAllAssets().getCount());
        // The stored map of earlier packs marks pack 104 as untraversed.
        assertEquals("untraversed", Util.getPrevPacksFromSharedPref(context).get("104"));
    }

    @Test
    public void sameVersionWithAgeGatePassedOpensHome() {
        PreferenceUtil.set(context, "KEY_AGEGATECROSSED", "true");
        // With the gate already passed and the stored version equal to the running one, Splash
        // goes straight to home.
        Prefrences.set(context, "APP_VERSION", Util.getAppCurrentVersion(context));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeScreen.class.getName(), await(splash).getComponent().getClassName());
    }

    @Test
    public void wrongClientSecretShowsAuthenticationFailed() throws Exception {
        // The stub's client is given another secret for this test, so the app's secret is wrong.
        Method data = Class.forName("stubserver.ContentHandler").getDeclaredMethod("data");
        // The method is reached by reflection and made accessible. The first client's secret is
        // kept so finally can put it back for later tests.
        data.setAccessible(true);
        JsonObject client = ((JsonObject) data.invoke(null)).getAsJsonArray("clients").get(0).getAsJsonObject();
        String secret = client.get("client_secret").getAsString();
        client.addProperty("client_secret", "another");
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            await(splash);
            // With a rejected secret Splash finishes rather than starting a screen.
            assertTrue(splash.isFinishing());
            assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast());
        } finally {
            client.addProperty("client_secret", secret);
        }
    }

    @Test
    public void offlineGoesOnOnlyWithStoredPacks() throws Exception {
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With no packs stored, Splash gives up during setup itself, so no await is needed.
        assertTrue(splash.isFinishing());
        assertEquals("No internet connection.Please try again.", ShadowToast.getTextOfLatestToast());

        Pack pack = new Pack();
        pack.setId("101");
        // A single bare pack row is enough for Splash to carry on offline.
        SwyftDBManager.getInstance(context).addRowsInTable(SwyftDBManager.PACK_TABLE, pack, SQLiteDatabase.CONFLICT_REPLACE);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // This intent is already recorded when setup returns, so it is read directly.
        assertEquals(AgeGateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ageGateLetsTwentyYearOldOnAndKeepsTenYearOld() {
        AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
        // Item 60 - 10 is the ten-year-old choice named by the test.
        gate.year.setCurrentItem(60 - 10);
        gate.btn_continue.performClick();
        assertFalse(gate.isFinishing());
        // The gate stays open and shows its age message.
        assertEquals(context.getString(R.string.agegate_messsage), ShadowToast.getTextOfLatestToast());

        gate.year.setCurrentItem(60 - 20);
        gate.btn_continue.performClick();
        // The gate finishes, records that it was passed and starts the tutorial.
        assertTrue(gate.isFinishing());
        assertEquals("true", PreferenceUtil.get(context, "KEY_AGEGATECROSSED"));
        assertEquals(TutorialScreen.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ageGateOnTheThirtyFirstGivesFebruaryItsOwnDays() {
        // Today, as the gate's calendars read it, is 31 January 2026.
        MockedStatic<Calendar> today = Mockito.mockStatic(Calendar.class, new Answer<Object>() {
            public Object answer(InvocationOnMock call) throws Throwable {
                return call.getMethod().getName().equals("getInstance")
                        ? new GregorianCalendar(2026, Calendar.JANUARY, 31, 12, 0) : call.callRealMethod();
            }
        });
        try {
            AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
            // February is chosen from a 31 January start, then item 30, the 31st.
            gate.year.setCurrentItem(60 - 21);
            gate.month.setCurrentItem(Calendar.FEBRUARY);
            gate.day.setCurrentItem(30);
            // The wheel ends on item 27 rather than 30, having been cut to February's days for the
            // chosen year.
            assertEquals(27, gate.day.getCurrentItem());
        } finally {
            // Closing the static mock makes Calendar real again for the tests that follow.
            today.close();
        }
    }

    @Test
    public void tutorialStartOpensHome() {
        // The openText extra becomes the Start button's label.
        Intent intent = new Intent(context, TutorialScreen.class).putExtra("openText", "Start using the app");
        TutorialScreen tutorial = Robolectric.buildActivity(TutorialScreen.class, intent).setup().get();
        // Start is on the last page, so the pager is moved there first.
        tutorial.mPager.setCurrentItem(tutorial.mAdapter.getCount() - 1);
        assertEquals("Start using the app", tutorial.textViewStart.getText().toString());
        tutorial.textViewStart.performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until Splash starts a screen or ends (up to 10 s); the screen's intent or null. */
    private Intent await(Splash splash) {
        // Up to 500 passes with 20 ms sleeps, about 10 s. Only Splash finishing ends the wait
        // early.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked, because the helper declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
        // Null when Splash started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }
}
