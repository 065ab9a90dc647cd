/*
 * Keeps shared push, location and cookie-mapping switches. Only the push switch is stored, as the
 * push_enabled parameter with value "true", "false" or "system". "system" is written when
 * Utils.checkPlayServices reports false. The location and cookie-mapping switches live only in
 * memory. getInstance must be called first to set the context, preferences and helper.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class R1Preferences {
    public static final String PREFS_NAME = "r1_mobile_connect_prefs";
    private static final String PUSH_ENABLED = "com.valdedex.mobileconnect.push_enabled";

    private static R1Preferences preferences = new R1Preferences();
    private static R1DBHelper helper;
    private static SharedPreferences sharedPreferences;
    private static Context applicationContext;

    private boolean locationEnable;
    private boolean cookieMapping;


    /**
     * Becomes true once pushEnable or pushDisable has run in this instance.
     */
    private boolean pushEnabledNotDefaultValue;

    /**
     * Static default of true, returned while no push_enabled row is found.
     */
    private static boolean pushEnabled = true;

    public static R1Preferences getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context MUST BE not null");
        }
        if (R1Preferences.applicationContext == null) {
            R1Preferences.applicationContext = context.getApplicationContext();
        }
        if (R1Preferences.sharedPreferences == null) {
            R1Preferences.sharedPreferences = R1Preferences.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        if (helper == null) {
            helper = R1DBHelper.getDBHelper(context);
        }
        return preferences;
    }

    /**
     * Example: old "false" with the check passing gives "true" marked changed. Old "system" with
     * the check failing stays "system", and the changed flag is first set and then cleared. Old
     * "true" keeps whatever changed flag was loaded.
     */
    public void pushEnable() {
        R1DBParameter parameter = Utils.getParameter(helper, null, "push_enabled", null);
        if (parameter != null) {
            String oldValue = parameter.getParameterValue();
            boolean playServiceIsPresent = Utils.checkPlayServices(applicationContext);
            if (oldValue == null || "false".equalsIgnoreCase(oldValue) || "system".equalsIgnoreCase(oldValue)) {
                parameter.setChanged(true);
            }
            if (playServiceIsPresent) {
                parameter.setParameterValue("true");
            } else {
                if ("system".equalsIgnoreCase(oldValue)) {
                    parameter.setChanged(false);
                }
                parameter.setParameterValue("system");
            }
            parameter.insertOrUpdate(helper);
        }
        pushEnabled = true;
        pushEnabledNotDefaultValue = true;
    }

    /**
     * Mirrors pushEnable: old null, "true" or "system" marks the row changed, except that "system"
     * staying "system" is cleared again.
     */
    public void pushDisable() {
        R1DBParameter parameter = Utils.getParameter(helper, null, "push_enabled", null);
        if (parameter != null) {
            String oldValue = parameter.getParameterValue();
            boolean playServiceIsPresent = Utils.checkPlayServices(applicationContext);
            if (oldValue == null || "true".equalsIgnoreCase(oldValue) || "system".equalsIgnoreCase(oldValue)) {
                parameter.setChanged(true);
            }
            if (playServiceIsPresent) {
                parameter.setParameterValue("false");
            } else {
                if ("system".equalsIgnoreCase(oldValue)) {
                    parameter.setChanged(false);
                }
                parameter.setParameterValue("system");
            }
            parameter.insertOrUpdate(helper);
        }
        pushEnabled = false;
        pushEnabledNotDefaultValue = true;
    }

    /**
     * A row with a null value reports true without touching the static field. "system" counts as
     * disabled. Without a row, the last static value is returned.
     */
    public boolean isPushEnabled() {
        R1DBParameter parameter = Utils.getParameter(helper, null, "push_enabled", null);
        if (parameter != null) {
            String v = parameter.getParameterValue();
            if (v == null) {
                return true;
            } else if ("false".equalsIgnoreCase(v) || "system".equalsIgnoreCase(v)) {
                pushEnabled = false;
            } else {
                pushEnabled = true;
            }
        }
        return pushEnabled;
    }

    public void setLocationEnable(boolean enable) {
        this.locationEnable = enable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public boolean isPushEnabledNotDefaultValue() {
        return pushEnabledNotDefaultValue;
    }

    public void setPushEnabledNotDefaultValue(boolean pushEnabledNotDefaultValue) {
        this.pushEnabledNotDefaultValue = pushEnabledNotDefaultValue;
    }

    public void cookieMappingEnable() {
        cookieMapping = true;
    }

    public void cookieMappingDisable() {
        cookieMapping = false;
    }

    public boolean isCookieMappingEnabled() {
        return cookieMapping;
    }
}
