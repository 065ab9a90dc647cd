/*
 * Exercises the emitter library under Robolectric against a local stub HTTP server, checking each
 * emitted event both in the local event table and in the raw request text the stub records. Events
 * enter through the share utility, the JavaScript bridge and the emitter itself. Other tests cover
 * command URI parsing, the request queue's listener callbacks, and how changing the app id flags
 * stored parameters. setUp starts the stub and then the emitter on every test. The helpers poll
 * because sending happens off the test thread.
 */
package com.valdedex.emitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valdedex.emitter.dbmobileconnect.R1PushDBEvent;
import com.valdedex.emitter.javascript.R1ConnectJSInterface;
import com.valdedex.emitter.network.OnRequestFinishListener;
import com.valdedex.emitter.network.Request;
import com.valdedex.emitter.network.RequestQueryHandler;
import com.valdedex.emitter.utils.PropertiesLoader;
import com.valdedex.emitter.utils.R1Config;
import com.valdedex.emitter.utils.R1DBHelper;
import com.valdedex.emitter.utils.R1DBParameter;
import com.welvario.android.swyftapi.util.R1Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.R1Handler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
// The app's Application (App) is still held out of the build; see pom.xml's excludes.
@Config(application = android.app.Application.class)
public class R1EmitterTest {

    /**
     * The Robolectric application of the current test; the database helper and config are looked
     * up with it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // onStart is handed an activity that has gone through Robolectric's full create, start and
        // resume setup.
        R1Emitter.getInstance().onStart(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Polls the stub's received requests for up to 100 rounds of 50 ms, about five seconds, and
     * returns the first request containing the fragment, or null when none arrives in time. The
     * whole list is rescanned each round, so a request recorded earlier in the test also matches.
     */
    private static String received(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String request : R1Handler.received()) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Looks up one stored event by exact name through a parameterized where clause; the tests
     * treat a null result as no such row being stored.
     */
    private R1PushDBEvent stored(String name) {
        return R1PushDBEvent.getMobileConnectDBEvent(R1DBHelper.getDBHelper(app), "event_name=?", new String[]{name}, 1);
    }

    @Test
    public void shareEventReachesTheR1EndpointThroughTheService() throws Exception {
        // SendShareEvent posts nothing itself: it starts the connect service with SEND_EVENTS, and
        // Robolectric only records that start. The test therefore runs the service's intent by
        // hand to drive the actual send.
        R1Utilities.SendShareEvent(app);

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(R1ConnectService.SEND_EVENTS, intent.getAction());
        Robolectric.buildIntentService(R1ConnectService.class, intent).handleIntent();

        // The quotes make the fragment match the name as a JSON string value, not any occurrence
        // of the word.
        String request = received("\"share\"");
        assertNotNull(request);
        // A recorded request is the method, the path, a space and then the raw body, so the body
        // parses as JSON once that prefix is cut off.
        assertTrue(request, request.startsWith("POST /r1/events "));
        JSONObject body = new JSONObject(request.substring("POST /r1/events ".length()));
        assertEquals("stickers-r1", body.getString("app_id"));
        JSONArray events = body.getJSONArray("events");
        JSONObject params = null;
        // Several events may share one request, so the share event is picked out by name; a later
        // match overwrites an earlier one.
        for (int i = 0; i < events.length(); i++) {
            if ("share".equals(events.getJSONObject(i).getString("name"))) {
                params = events.getJSONObject(i).getJSONObject("params");
            }
        }
        assertEquals("Stickers", params.getString(R1Utilities.BRAND_NAME));
        assertEquals("http://127.0.0.1:8642/stickers", params.getString(R1Utilities.CLICK_URL));
    }

    @Test
    public void eventsEmittedWhileTheEndpointIsDownAreKeptAndSentLater() throws Exception {
        // With the stub stopped the send fails, and the event must stay in the local table; the
        // 300 ms sleep gives the background send time to fail before the check.
        StubServer.stop();
        R1Emitter.getInstance().emitEvent("while_down");
        R1Emitter.getInstance().send();
        Thread.sleep(300);
        assertNotNull(stored("while_down"));

        // After the restart the same queued event goes out. Its row is expected to vanish only
        // after that, hence the poll of up to about five seconds.
        StubServer.start();
        R1Emitter.getInstance().send();
        assertNotNull(received("while_down"));
        for (int i = 0; i < 100 && stored("while_down") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(stored("while_down"));
    }

    @Test
    public void javascriptEmitBecomesAnEventWithTheJsonAsParameters() throws Exception {
        R1ConnectJSInterface js = new R1ConnectJSInterface();
        // The JSON nests an object and an array; the assertions show the nested object is kept as
        // a parameter while the array is dropped.
        js.emit("js_event", "{\"count\":2,\"page\":{\"id\":\"p1\"},\"list\":[1]}");
        // An empty event name must store no row, as the final assertion checks.
        js.emit("", "{\"count\":3}");

        JSONObject params = new JSONObject(stored("js_event").geteventValue());
        assertEquals(2, params.getInt("count"));
        assertEquals("p1", params.getJSONObject("page").getString("id"));
        assertFalse(params.has("list"));
        assertNull(stored(""));
    }

    @Test
    public void propertiesFileTurnsAnalyticsBackOnAndStartsTheEmitter() {
        // With analytics off, emitEvent stores nothing. Loading the default properties turns
        // analytics back on and sets the app id, so the next event is stored.
        R1Emitter.getInstance().setAnalyticsEnabled(false);
        R1Emitter.getInstance().emitEvent("while_off");
        assertNull(stored("while_off"));

        PropertiesLoader.loadDefaultProperties(app);
        R1Emitter.getInstance().emitEvent("after_load");
        assertNotNull(stored("after_load"));
        assertEquals("stickers-r1", R1Config.getInstance(app).getAppId());
    }

    @Test
    public void commandUriGivesNameAndDecodedParameters() {
        // Only "url" survives: the key with no value ("flag") and the pair with an empty key
        // ("=v") are both left out, leaving one entry.
        R1Command cmd = R1Command.parse("r1connect://open?url=http%3A%2F%2Fa.example%2Fx&flag&=v");
        assertEquals("open", cmd.getCommandName());
        assertEquals("http://a.example/x", cmd.getParameters().get("url"));
        assertEquals(1, cmd.getParameters().size());
        // A string with no scheme and host parses to null rather than to a command.
        assertNull(R1Command.parse("no-host"));
        // Escapes are decoded after splitting on & and =, so an encoded & and = stay inside the
        // value; '+' becomes a space, while %25 and %2B become a literal percent sign and plus.
        assertEquals("a&b=c 1%+", R1Command.parse("r1connect://open?q=a%26b%3Dc+1%25%2B").getParameters().get("q"));
    }

    @Test
    public void queuedRequestsTellTheirListenerHowTheyEnded() throws Exception {
        // The listener is called from the queue's background work, so the outcome list is
        // synchronized.
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        OnRequestFinishListener listener = new OnRequestFinishListener() {
            @Override
            public void onFinsihOk() {
                outcomes.add("ok");
            }

            @Override
            public void onFinsihError() {
                outcomes.add("error");
            }
        };
        // The GET to the devices path succeeds on the stub, and the POST to an unknown path fails.
        // The ordered expectation requires the queue to finish them in the order they were sent.
        Request get = new Request(app, Request.GET, R1Config.API_SERVER + "/devices/");
        get.setEntity("{}");
        RequestQueryHandler.getRequestHandler().send(app, get, listener);
        Request missing = new Request(app, Request.POST, StubServer.URL + "/missing");
        missing.setEntity("{}");
        RequestQueryHandler.getRequestHandler().send(app, missing, listener);
        for (int i = 0; i < 100 && outcomes.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("ok", "error"), outcomes);
        // API_SERVER resolves to the stub's /r1 prefix, as the recorded request line shows.
        assertNotNull(received("GET /r1/devices/ "));
    }

    @Test
    public void newAppIdWithTheSameClientKeyMarksTheOtherParametersChanged() {
        R1DBHelper helper = R1DBHelper.getDBHelper(app);
        // The parameter row is stored while a different app id with the same key is set. Switching
        // back to the original app id must then flag that row as changed.
        R1Config.getInstance(app).setCredentials(app, "other-app", "key", false);
        R1DBParameter country = new R1DBParameter();
        country.setParameterName("country");
        country.insertOrUpdate(helper);

        R1Config.getInstance(app).setCredentials(app, "stickers-r1", "key", false);
        assertTrue(R1DBParameter.getMobileConnectDBParameter(helper, "parameter_name=?", new String[]{"country"}, 0).isChanged());
    }
}
