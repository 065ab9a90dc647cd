/*
 * Singleton that stores emitted events in a local table and posts them in batches. emit writes an
 * R1PushDBEvent and asks R1ConnectService to send. send walks the table by rising _id and builds
 * one JSON body from the app, the device, the optional location and the events. It deletes just
 * those rows when the request finishes OK. init runs from startWithEmitterId or onStart and
 * supplies the context, and until then emit and send return at once. The session id is made on
 * demand and cleared in onStop.
 */
package com.valdedex.emitter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.valdedex.emitter.dbmobileconnect.R1PushDBEvent;
import com.valdedex.emitter.gcm.R1GCMManager;
import com.valdedex.emitter.location.LocationHelper;
import com.valdedex.emitter.location.LocationPreferences;
import com.valdedex.emitter.network.OnRequestFinishListener;
import com.valdedex.emitter.network.Request;
import com.valdedex.emitter.network.RequestQueryHandler;
import com.valdedex.emitter.utils.R1Config;
import com.valdedex.emitter.utils.R1DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's core: keeps emitted events in the events table and posts them to the API server,
 * deleting those the server took.
 */
public class R1Emitter {

    /**
     * Appended to R1Config.API_SERVER to form the URL that batches are posted to.
     */
    private static final String EVENTS = "/events";

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final R1Emitter instance = new R1Emitter();

    /**
     * Null until init runs; emit and send both check it first.
     */
    private Context applicationContext;
    private String applicationName;
    private String appId;
    /**
     * Null means no session is running; getSessionId then starts a new one.
     */
    private String sessionId;
    /**
     * When set, the next batch carries its lat and lon.
     */
    private Location lastKnownLocation;
    /**
     * Only emit checks it; events already stored are still sent while it is off.
     */
    private boolean analyticsEnabled = true;
    private boolean engageEnabled;
    private boolean mediationEnabled;
    private boolean advertisingIdsDisabled;
    private String defferedDeepLinkScheme;

    public static R1Emitter getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and loads the config, whose properties file calls
     * startWithEmitterId once.
     */
    private void init(Context context) {
        // The application context is kept instead of the Activity, since the singleton lives as
        // long as the process.
        applicationContext = context.getApplicationContext();
        R1Config.getInstance(applicationContext);
    }

    public void startWithEmitterId(Context context, String emitterId, boolean fromProperties) {
        // Set before init; every batch sends it as app_id.
        appId = emitterId;
        init(context);
        R1GCMManager.getGcmManager(applicationContext).register();
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void onStart(Activity activity) {
        init(activity);
        // Starts a session if none is running, so events emitted while the activity is shown share
        // one id.
        getSessionId();
        if (LocationPreferences.getLocationPreferences(applicationContext).isSDKLocationOn()) {
            LocationHelper.getInstance(applicationContext).connect();
        }
    }

    /**
     * Ends the session and starts sending what was kept.
     */
    public void onStop(Activity activity) {
        // Events emitted after this get a new session id from getSessionId.
        sessionId = null;
        // Location updates continue only when background location is enabled.
        if (!LocationPreferences.getLocationPreferences(applicationContext).isBackgroundEnabled()) {
            LocationHelper.getInstance(applicationContext).disconnect();
        }
        R1ConnectService.startService(applicationContext, R1ConnectService.SEND_EVENTS);
    }

    /**
     * Synchronized so that concurrent first callers all get the same id rather than two different
     * ones.
     */
    public synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public void emitEvent(String name) {
        emitEvent(name, null);
    }

    public void emitEvent(String name, Map<String, Object> parameters) {
        emit(name, parameters, System.currentTimeMillis(), getSessionId());
    }

    /**
     * Keeps the event and asks the service to send; nothing is kept before a context is known or
     * while analytics is off.
     */
    public void emit(String name, Map<String, Object> args, long localTimeStamp, String localSessionId) {
        // TextUtils.isEmpty rejects both a null and an empty name.
        if (applicationContext == null || !analyticsEnabled || TextUtils.isEmpty(name)) {
            return;
        }
        R1PushDBEvent event = new R1PushDBEvent();
        event.setEventName(name);
        if (args != null) {
            // The map is stored as JSON text, e.g. {"level":3}; with null args no value is set,
            // and send then leaves out "params".
            event.setEventValue(new JSONObject(args).toString());
        }
        event.setEventTime(localTimeStamp);
        event.setId(localSessionId);
        event.insertOrUpdate(R1DBHelper.getDBHelper(applicationContext));
        // Every stored event triggers a send request to the service.
        R1ConnectService.startService(applicationContext, R1ConnectService.SEND_EVENTS);
    }

    /**
     * Posts up to LIMIT kept events, oldest first; they are deleted only when the server answers
     * 2xx, so after an error they stay for the next send.
     */
    public void send() {
        if (applicationContext == null) {
            return;
        }
        final R1DBHelper helper = R1DBHelper.getDBHelper(applicationContext);
        final List<R1PushDBEvent> batch = new ArrayList<R1PushDBEvent>();
        try {
            JSONArray events = new JSONArray();
            R1PushDBEvent event;
            // A cursor on _id: each step fetches a row above the last one taken. For example, with
            // rows 3, 5 and 9 and a LIMIT of 2, it takes 3, then 5, and stops.
            long lastId = 0;
            while (batch.size() < R1PushDBEvent.LIMIT
                    && (event = R1PushDBEvent.getMobileConnectDBEvent(helper, "_id>?", new String[]{String.valueOf(lastId)}, 1)) != null) {
                batch.add(event);
                lastId = event._id;
                JSONObject item = new JSONObject();
                item.put("name", event.getEventName());
                item.put("session_id", event.getLocalId());
                item.put("time", event.getEventTime());
                if (event.geteventValue() != null) {
                    // The stored text is parsed back so that "params" nests as a JSON object, not
                    // as a string.
                    item.put("params", new JSONObject(event.geteventValue()));
                }
                events.put(item);
            }
            if (batch.isEmpty()) {
                return;
            }
            JSONObject body = new JSONObject();
            // org.json's put with a null value removes the key, so a null appId or applicationName
            // leaves that field out.
            body.put("app_id", appId);
            body.put("app_name", applicationName);
            body.put("device_id", R1Config.getInstance(applicationContext).getIdentifier());
            if (lastKnownLocation != null) {
                body.put("lat", lastKnownLocation.getLatitude());
                body.put("lon", lastKnownLocation.getLongitude());
            }
            body.put("events", events);

            Request request = new Request(applicationContext, Request.POST, R1Config.API_SERVER + EVENTS);
            request.setEntity(body.toString());
            // The answer arrives through the listener; batch and helper are final so the callbacks
            // can use them.
            RequestQueryHandler.getRequestHandler().send(applicationContext, request, new OnRequestFinishListener() {
                @Override
                public void onFinsihOk() {
                    // Deletes exactly the rows in this batch; rows emitted meanwhile are not in
                    // the batch and stay in the table.
                    for (R1PushDBEvent sent : batch) {
                        sent.delete(helper);
                    }
                }

                @Override
                public void onFinsihError() {
                }
            });
        } catch (JSONException e) {
            // A JSONException ends this send before any request is made, so no row is deleted.
            e.printStackTrace();
        }
    }

    public void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
    }

    public void disableAllAdvertisingIds(boolean disable) {
        advertisingIdsDisabled = disable;
    }

    public void setEngageEnabled(boolean enabled) {
        engageEnabled = enabled;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    public void setEnableDefferedDeepLinkScheme(String scheme) {
        defferedDeepLinkScheme = scheme;
    }
}
