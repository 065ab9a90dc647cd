/*
 * Checks Home's side menu and the pages it leads to under Robolectric. Each menu entry must be
 * visible and start the expected activity or intent, and the legal, feedback, rating, web and
 * video pages must behave as expected. Most tests build one activity and read what it started from
 * the shadow's started-activity queue through assertStarted. The feedback test reads the static
 * analytics queue instead, and the video test fetches from the stub server over real HTTP. The
 * drawer's slide is run by settle, which advances the main looper and calls computeScroll by hand.
 */
package com.welvario.android.swyftapi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RatingBar;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    @Test
    public void eachMenuItemStartsItsPage() throws Exception {
        // Home needs at least one active pack with a group, so one is written straight into the
        // pack and group tables; CONFLICT_REPLACE overwrites any row with the same key.
        SwyftDBManager db = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication());
        Pack pack = new Pack();
        pack.setId("101");
        pack.setActive(1);
        pack.setPackType("Sticker");
        db.addRowsInTable(SwyftDBManager.PACK_TABLE, pack, SQLiteDatabase.CONFLICT_REPLACE);
        Group group = new Group();
        group.setPackId("101");
        group.setGroupId("g1");
        group.setGroupName("Free");
        group.setType("Free");
        db.addRowsInTable(SwyftDBManager.GROUP_TABLE, group, SQLiteDatabase.CONFLICT_REPLACE);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The menu button must open the drawer and the Home item close it; settle reports whether
        // the slide ends open.
        home.findViewById(R.id.buttonMenu).performClick();
        assertTrue(settle(drawer));
        home.findViewById(R.id.textViewHome).performClick();
        assertFalse(settle(drawer));

        // Each row pairs a menu view id with what its click must start: an activity class, a view
        // URI, or the chooser action, which assertStarted tells apart.
        Object[][] items = {
                {R.id.textViewShare, Intent.ACTION_CHOOSER},
                {R.id.textViewRateUs, "market://details?id=" + home.getPackageName()},
                {R.id.textViewFeedback, Feedback.class},
                {R.id.textViewLegal, NFLLegal.class},
                {R.id.textTutorial, TutorialScreen.class},
                {R.id.textViewVideo, YouTubeActivity.class},
                {R.id.textViewSettings, NewSettings.class},
                {R.id.textViewContactUs, WebViewCommon.class},
                {R.id.textViewPoweredby, WebViewCommon.class},
        };
        for (Object[] item : items) {
            View view = home.findViewById((Integer) item[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            // Each check consumes the next started activity, so every assertion sees only the
            // intent its own click started.
            view.performClick();
            assertStarted(home, item[1]);
        }
    }

    @Test
    public void legalPagesContactFormLoadsOverHttps() {
        NFLLegal legal = Robolectric.buildActivity(NFLLegal.class).setup().get();
        legal.findViewById(R.id.buttonContactUs).performClick();
        // The contact button must start a page whose URL extra is an https address.
        assertEquals("https://vendor.example/keyboard-form-submit.php", shadowOf(legal).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void feedbackSendsOneEventOnlyWithText() throws Exception {
        // The analytics queue is static and outlives a test, so it is cleared first. The first
        // click, with the text field still empty, must add nothing.
        AnalyticsUtil.analyticsList.clear();
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        feedback.findViewById(R.id.button1).performClick();
        ((EditText) feedback.findViewById(R.id.editText1)).setText("More stickers please");
        feedback.findViewById(R.id.button1).performClick();
        // The event is queued in the background. The loop waits up to ten seconds for the first
        // one, then 300 ms more so that a second, unwanted event would also show up before the
        // exact-list assertion.
        for (int i = 0; i < 100 && feedbackEvents().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals("[More stickers please]", feedbackEvents().toString());
        // After a send with text, the page finishes.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void lowRatingOpensFeedbackAndHighOneTheStore() {
        RateMeNew rate = Robolectric.buildActivity(RateMeNew.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(2);
        assertStarted(rate, Feedback.class);
        rate = Robolectric.buildActivity(RateMeNew.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
        assertStarted(rate, "market://details?id=" + rate.getPackageName());
    }

    @Test
    public void highRatingWithNoStoreInstalledStillFinishes() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the store link fails; the page must still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateMeNew rate = Robolectric.buildActivity(RateMeNew.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void webViewCommonOfflineShowsNoNetworkPanel() {
        WebViewCommon page = Robolectric.buildActivity(WebViewCommon.class,
                new Intent().putExtra("URL", "http://127.0.0.1:8642/none").putExtra("TITLE", "Contact")).setup().get();
        View noNet = page.findViewById(R.id.RelativeLayoutNoNet);
        // The no-network panel stays hidden until the web client reports an error.
        assertEquals(View.GONE, noNet.getVisibility());
        // The host's part: the web engine reports that it has no network.
        WebView web = (WebView) page.findViewById(R.id.webview1);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1:8642/none");
        assertEquals(View.VISIBLE, noNet.getVisibility());
    }

    @Test
    public void videoPageLoadsTheTrailerTheStubServes() throws Exception {
        StubServer.start();
        YouTubeActivity video = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        // The page loads its URL from the video_url string resource. The test then follows it to
        // the stub and checks the HTML page and the first image it references.
        String url = shadowOf((WebView) video.findViewById(R.id.webViewVideo)).getLastLoadedUrl();
        assertEquals(video.getString(R.string.video_url), url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html", page.getContentType());
        // The \A delimiter makes the whole stream one token, so next() returns the entire body.
        String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        assertTrue(image.find());
        // The img src is resolved against the page URL, so a relative path works.
        HttpURLConnection animation = (HttpURLConnection) new URL(new URL(url), image.group(1)).openConnection();
        assertEquals(200, animation.getResponseCode());
        assertEquals("image/gif", animation.getContentType());
    }

    /** The texts of the queued feedback events (other tests' late events may share the queue). */
    private static List<String> feedbackEvents() throws Exception {
        List<String> texts = new ArrayList<>();
        // Iterates over a copy because background work may still add to the shared list. Each
        // event's "meta" field is a JSON string, so it is parsed a second time.
        for (RegAnalytics event : new ArrayList<>(AnalyticsUtil.analyticsList)) {
            JSONObject meta = new JSONObject(new JSONObject(event.getJSON_COLOUMN()).getString("meta"));
            if ("feedback".equals(meta.optString("interactionType"))) {
                texts.add(meta.getString("feedback"));
            }
        }
        return texts;
    }

    /** The next started activity is the given class, the given data URI, or the given action. */
    private static void assertStarted(Activity from, Object page) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The class case compares the component's class name. The chooser constant is tested
        // before the general string case, so it is matched by action rather than as a URI.
        if (page instanceof Class) {
            assertEquals(((Class<?>) page).getName(), started.getComponent().getClassName());
        } else if (Intent.ACTION_CHOOSER.equals(page)) {
            assertEquals(page, started.getAction());
        } else {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(page, started.getDataString());
        }
    }

    /** Runs the drawer's slide frame by frame (the host's drawing) and answers whether it ends open. */
    private static boolean settle(DrawerLayout drawer) {
        // Runs 50 steps of 16 ms, about 800 ms. Each step runs due main-looper work and then
        // advances the drawer's scroller one frame.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }
}
