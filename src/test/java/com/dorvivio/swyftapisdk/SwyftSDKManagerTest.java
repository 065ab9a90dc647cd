package com.dorvivio.swyftapisdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.model.KeyValuePair;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Packs;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;
import stubserver.TokenHandler;

/** The SDK's calls against the stub content service (surefire sets swyftapi.content_url to it). */
@RunWith(RobolectricTestRunner.class)
public class SwyftSDKManagerTest {

    /**
     * Robolectric tests drive the SDK manager against a local stub HTTP server, which is started
     * before each test. The tests then run the main looper until a callback answers. A shared
     * one-slot array receives either onSuccess's data or onError's exception, and await polls it.
     * One test swaps the token endpoint for a handler that omits the access token. It puts the
     * usual handler back afterwards, so later tests see a normal endpoint.
     */
    private Context context;
    /**
     * A one-slot array lets the anonymous callback write to it. It starts as null, and await
     * treats any non-null value as the answer, so a callback that reports null looks the same as a
     * timeout.
     */
    private final Object[] result = new Object[1];
    /* Keeps what a callback reports in result */
    private final CallBack<Object> keep = new CallBack<Object>() {
        @Override
        public void onSuccess(Object data) {
            result[0] = data;
        }

        @Override
        public void onError(Exception exception) {
            result[0] = exception;
        }
    };

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void authenticateThenGetPacksFillsResponseAllPacks() {
        // getPacks is called only from the success callback, so the token exists before packs are
        // asked for. An authentication error is routed into keep so that await still returns.
        final SwyftSDKManager sdk = SwyftSDKManager.getInstance(context);
        sdk.authenticate(context.getString(R.string.client_id), context.getString(R.string.client_secret), new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                sdk.getPacks(keep, ResponseAllPacks.class);
            }

            @Override
            public void onError(Exception exception) {
                keep.onError(exception);
            }
        });
        // If an exception came back, the cast fails. After a timeout the value is null, and
        // getPacks throws a NullPointerException. Either case shows up as a test error rather than
        // a failed assertion.
        Packs[] packs = ((ResponseAllPacks) await()).getPacks();
        assertEquals(4, packs.length);
        assertEquals("Paid", packs[0].getGroups()[1].getType());
        assertEquals("Paid_With_Ad", packs[1].getGroups()[1].getGroup_name());
        assertEquals("gif", packs[2].getPack_type());
        assertEquals(16, packs[3].getGroups()[0].getAssets().getData()[0].getMisInsets().bottom);
        assertTrue(packs[3].getFonts().get(0).startsWith(StubServer.URL));
    }

    @Test
    public void wrongSecretReachesOnError() {
        SwyftSDKManager.getInstance(context).authenticate(context.getString(R.string.client_id), "wrong", keep);
        Object answer = await();
        // The message prints whatever came back when the type check fails.
        assertTrue(String.valueOf(answer), answer instanceof IOException);
    }

    @Test
    public void tokenReplyWithoutAccessTokenReachesOnError() throws IOException {
        // The running server is read back from the system properties under StubServer's class
        // name.
        HttpServer server = (HttpServer) System.getProperties().get(StubServer.class.getName());
        server.removeContext("/oauth/token");
        server.createContext("/oauth/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Answers 200 with an error body, so the HTTP exchange succeeds and the test
                // expects the failure from parsing, as a JSONException.
                byte[] body = "{\"error\":\"invalid_request\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        try {
            SwyftSDKManager.getInstance(context).authenticate(context.getString(R.string.client_id), context.getString(R.string.client_secret), keep);
            Object answer = await();
            assertTrue(String.valueOf(answer), answer instanceof JSONException);
        } finally {
            server.removeContext("/oauth/token");
            server.createContext("/oauth/token", new TokenHandler());
        }
    }

    @Test
    public void getWithoutTokenIsRefused() throws Exception {
        try {
            // Calls the network helper directly with no token. The test expects the stub's 401
            // reply to surface as an IOException whose message starts with the status. fail()
            // catches the case where the helper returns normally.
            NetworkUtil.sendGetRequest(StubServer.URL, new ArrayList<KeyValuePair>(),
                    new ArrayList<String>(Collections.singletonList("packs")), new JSONObject());
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("HTTP 401"));
        }
    }

    /** Runs the main looper until a callback has filled result. */
    private Object await() {
        // Allows up to 500 rounds of about 20 ms each, roughly ten seconds, before giving up with
        // null. idle runs queued main-thread callbacks, and the sleep gives background request
        // threads time to finish.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interruption, so await need not declare a checked exception.
                throw new RuntimeException(e);
            }
        }
        return result[0];
    }
}
