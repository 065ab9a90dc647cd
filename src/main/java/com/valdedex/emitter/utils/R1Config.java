/*
 * Holds one shared set of push settings: sender id, app id, client key, push registration id,
 * device identifier and notification icon. String settings other than the identifier are mirrored
 * into named rows of the parameters table. getInstance must be called first with a non-null
 * Context. It keeps the application context, opens the preferences file, loads default properties
 * once and gets the database helper that the getters and setters rely on. Getters prefer a
 * non-empty stored value over the cached field. Setters cache the value and, unless it came from
 * properties, write it back, flagging the row changed when it differs from what was stored.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valdedex.emitter.R1ConnectService;
import com.valdedex.emitter.R1Emitter;

public class R1Config {
    public static final String PREFS_NAME = "r1_push_prefs";

    // Read through the setting r1.api_server; runs and tests point it at the stub server.
    public static final String API_SERVER = System.getProperty("r1.api_server", "https://api.mobileconnect.example");
    public static final String REDIRECT_API_SERVER = "https://redirect.pixel.example/pixel/x00000";
    public static final String DEVICES = "/devices/";

    /**
     * Static state filled lazily by getInstance; until the first call, helper is null and the
     * getters that check applicationContext return only their cached fields.
     */
    private static Context applicationContext;
    private static SharedPreferences sharedPreferences;
    private static R1DBHelper helper;

    /**
     * Set before loading starts, so a getInstance call made while defaults are loading does not
     * start loading again.
     */
    private static boolean inited;
    private static R1Config config = new R1Config();

    private String identifier;
    private String appId;
    private String clientKey;
    private String gcmRegistrationId;
    private String senderId;

    /**
     * -1 means no notification icon has been set.
     */
    private int resId = -1;

    private boolean defaultLoaded;

    public static R1Config getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context MUST BE not null");
        }
        // Only the first context is kept, as its application context; later calls with other
        // contexts reuse it.
        if (R1Config.applicationContext == null) {
            R1Config.applicationContext = context.getApplicationContext();
        }
        if (R1Config.sharedPreferences == null && R1Config.applicationContext != null) {
            R1Config.sharedPreferences = R1Config.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        if (!inited) {
            inited = true;
            config.loadDefaultIfNeed(context);
        }

        // The helper is obtained only after the defaults are loaded, so code run during that first
        // load still sees helper as null.
        if (helper == null) {
            helper = R1DBHelper.getDBHelper(applicationContext);
        }

        return config;
    }

    /**
     * A null value or one from properties only updates the field. Otherwise the stored row is
     * updated and marked changed when it differs. A differing sender id also resets the push
     * registration id to an empty string.
     */
    public void setSenderId(String senderId, boolean fromProperties) {
        this.senderId = senderId;
        if (senderId == null || fromProperties) {
            return;
        }
        R1DBParameter parameter = Utils.getParameter(helper, null, "sender_id", null);
        if (parameter != null) {
            String v = parameter.getParameterValue();
            parameter.setParameterValue(senderId);
            if (!senderId.equals(v)) {
                parameter.setChanged(true);
                getInstance(applicationContext).setGCMRegistrationId("");
            }
            parameter.insertOrUpdate(helper);
        }
    }

    /**
     * A non-empty stored value wins and overwrites the field; an empty or absent row returns the
     * field as last set, for example a value from properties.
     */
    public String getSenderId() {
        R1DBParameter parameter = Utils.getParameter(helper, null, "sender_id", null);
        if (parameter != null && !TextUtils.isEmpty(parameter.getParameterValue())) {
            this.senderId = parameter.getParameterValue();
        }
        return senderId;
    }

    private void setAppId(String appId, boolean fromProperties) {
        this.appId = appId;
        if (appId == null || fromProperties) {
            return;
        }
        R1DBParameter emitterId = Utils.getParameter(helper, null, "app_id", null);
        if (emitterId != null) {
            String v = emitterId.getParameterValue();
            emitterId.setParameterValue(appId);
            if (!appId.equals(v)) {
                emitterId.setChanged(true);
            }
            emitterId.insertOrUpdate(helper);
        }
    }

    /**
     * The stored row is consulted only once getInstance has set the application context.
     */
    public String getAppId() {
        if (applicationContext != null) {
            R1DBParameter emitterId = Utils.getParameter(helper, null, "app_id", null);
            if (emitterId != null && !TextUtils.isEmpty(emitterId.getParameterValue())) {
                this.appId = emitterId.getParameterValue();
            }
        }
        return appId;
    }

    /**
     * The old values are read before the setters overwrite them. The emitter is started even when
     * the ids are empty or came from properties. Example: old app id "a", new "b", client key
     * unchanged: both are saved, every parameter is marked changed, then the service is started
     * with the send-parameters action.
     */
    public void setCredentials(Context context, String appId, String clientId, boolean fromProp) {
        String oldAppId = getAppId();
        String oldClientId = getClientKey();
        setAppId(appId, fromProp);
        setClientId(clientId, fromProp);
        R1Emitter.getInstance().startWithEmitterId(context, appId, fromProp);
        // Empty ids or values from properties stop here: nothing is marked changed and no service
        // is started.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientId) || fromProp) {
            return;
        }
        // Every parameter is marked changed when the app id or the client id differs from its old
        // value.
        if (!appId.equals(oldAppId) || !clientId.equals(oldClientId)) {
            Utils.setAllChanged(context);
        }
        R1ConnectService.startService(context, "com.valdedex.r1connect.SEND_PARAMETERS");
    }

    private void setClientId(String clientKey, boolean fromProp) {
        this.clientKey = clientKey;
        if (clientKey == null || fromProp) {
            return;
        }
        R1DBParameter clientId = Utils.getParameter(helper, null, "client_key", null);
        if (clientId != null) {
            String v = clientId.getParameterValue();
            clientId.setParameterValue(clientKey);
            if (!clientKey.equals(v)) {
                clientId.setChanged(true);
            }
            clientId.insertOrUpdate(helper);
        }
    }

    public String getClientKey() {
        if (applicationContext != null) {
            R1DBParameter clientId = Utils.getParameter(helper, null, "client_key", null);
            if (clientId != null && !TextUtils.isEmpty(clientId.getParameterValue())) {
                this.clientKey = clientId.getParameterValue();
            }
        }
        return clientKey;
    }

    /**
     * The defaultLoaded flag keeps the properties from being loaded more than once per instance.
     */
    public void loadDefaultIfNeed(final Context context) {
        if (!defaultLoaded) {
            PropertiesLoader.loadDefaultProperties(context);
            defaultLoaded = true;
        }
    }

    public void setNotificationIconResourceId(int resId) {
        this.resId = resId;
    }

    public int getNotificationResourceId() {
        return resId;
    }

    /**
     * Synchronized so concurrent callers compute the identifier once; it stays null while no
     * application context is set.
     */
    public synchronized String getIdentifier() {
        if (applicationContext != null && identifier == null) {
            identifier = R1ConnectIdHelper.getR1Daid(applicationContext);
        }
        return identifier;
    }

    /**
     * Unlike the other getters, the stored row is read only while the field is null. After
     * setGCMRegistrationId("") the field is "", so this returns "" without reading the database.
     */
    public String getGCMRegistationId() {
        if (applicationContext != null && gcmRegistrationId == null) {
            R1DBParameter pushId = Utils.getParameter(helper, null, "push_id", null);
            if (pushId != null && !TextUtils.isEmpty(pushId.getParameterValue())) {
                this.gcmRegistrationId = pushId.getParameterValue();
            }
        }
        return gcmRegistrationId;
    }

    /**
     * A null argument leaves the stored row untouched but still clears the field, so the next
     * getter call reads from the database again.
     */
    public void setGCMRegistrationId(String gcmRegistrationId) {
        if (applicationContext != null && gcmRegistrationId != null) {
            R1DBParameter pushId = Utils.getParameter(helper, null, "push_id", null);
            if (pushId != null) {
                String v = pushId.getParameterValue();
                pushId.setParameterValue(gcmRegistrationId);
                if (!gcmRegistrationId.equals(v)) {
                    pushId.setChanged(true);
                }
                pushId.insertOrUpdate(helper);
            }
        }
        this.gcmRegistrationId = gcmRegistrationId;
    }
}
