/*
 * Reads key=value settings from the asset r1connect.properties at the assets root and applies each
 * recognised key at once to the emitter, location, preference and configuration singletons. Lines
 * are handled in file order, so a key that appears twice is applied twice and the later value
 * wins. The collected app ID and client key are stored together only after the last line. Unknown
 * keys, comments and malformed lines are ignored, and any exception ends the pass and is only
 * printed.
 */
package com.valdedex.emitter.utils;

import android.content.Context;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.location.LocationPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class PropertiesLoader {

    /**
     * Keys as they must appear to the left of '=' in the file; they are compared exactly, case
     * included, after trimming.
     */
    private static final String APP_ID_PROPERY = "app_id";
    private static final String APP_KEY_PROPERY = "push.client_key";
    private static final String SENDER_ID_PROPERY = "push.sender_id";
    private static final String LOCATION_DISABLE = "analytics.disable_sdk_location";
    private static final String LOCATION_ENABLE_GPS = "analytics.enable_gps";
    private static final String LOCATION_IN_BACKGROUND = "analytics.location_in_background";
    private static final String LOCATION_UPDATE_TIME = "analytics.location_update_time";
    private static final String LOCATION_UPDATE_DISTANCE = "analytics.location_update_distance";
    private static final String DISABLE_ALL_ADVERTISING_IDS = "disableAllAdvertisingIds";
    private static final String ENABLE_PUSH = "push.enable";
    private static final String ENABLE_COOKIE_MAPPING = "cookieMapping";
    private static final String ENABLE_DEFFERED_DEEPLINK_SCHEME = "deferred_deeplink_scheme";
    private static final String ENABLE_ENGAGE = "engage.enable";
    private static final String ENABLE_ANALYTICS = "analytics.enable";
    private static final String ENABLE_GEOFENCING = "geofencing.enable";
    private static final String ENABLE_MEDIATION = "mediation.enable";

    /**
     * Does nothing for a null context or when the assets root holds no r1connect.properties; the
     * file is not looked for in subfolders.
     */
    public static void loadDefaultProperties(Context context) {
        if (context == null) {
            return;
        }

        InputStream in = null;

        try {

            if (Arrays.asList(context.getResources().getAssets().list("")).contains("r1connect.properties")) {
                in = context.getAssets().open("r1connect.properties");
            }

            if (in == null) {
                return;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;

            // Kept until the end so that both credentials go to setCredentials in one call,
            // whatever order their lines came in.
            String appId = null;
            String appKey = null;

            // Listeners stay off while the properties are applied
            R1DBParameter.disableListeners();

            while ((line = reader.readLine()) != null) {
                // Only lines whose first non-blank character is '#' are comments; a '#' later in a
                // line stays part of the value.
                if (line.trim().startsWith("#")) {
                    continue;
                }
                // Splitting on every '=' means exactly one '=' is required. "app_id = abc" gives
                // "app_id" and "abc" after trimming. "a=b=c" gives three parts and is skipped.
                // "push.enable=" drops its empty trailing part, leaves one part and is skipped
                // too.
                String[] splitArray = line.split("=");
                if (splitArray.length == 2) {

                    String key = splitArray[0];
                    if (key != null) {
                        key = key.trim();
                    }
                    String value;
                    if (splitArray[1] != null) {
                        value = splitArray[1].trim();
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");
                        System.out.println(key);
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");
                        System.out.println("++++++++++++++++++++++");

                    } else {
                        continue;
                    }

                    if (APP_ID_PROPERY.equals(key)) {
                        appId = value;
                        // The emitter is started as soon as app_id is seen, before later lines
                        // such as push.client_key have been read.
                        R1Emitter.getInstance().startWithEmitterId(context, appId, true);
                    } else if (APP_KEY_PROPERY.equals(key)) {
                        appKey = value;
                    }
                    else if (DISABLE_ALL_ADVERTISING_IDS.equals(key)) {
                        // Only "true", in any letter case, has an effect here; any other value
                        // leaves the setting as it was.
                        if (value.equalsIgnoreCase("true")) {
                            R1Emitter.getInstance().disableAllAdvertisingIds(true);
                        }

                    }
                    else if (LOCATION_DISABLE.equals(key)) {

                        if (value.equalsIgnoreCase("true")) {
                            LocationPreferences.getLocationPreferences(context).stopAll(context);
                        }

                    } else if (LOCATION_ENABLE_GPS.equals(key)) {

                        // convertToBoolean gives true only for "true" in any case, so a value such
                        // as "yes" or "1" turns GPS off.
                        LocationPreferences.getLocationPreferences(context).setEnableGPSLocation(convertToBoolean(value));

                    } else if (LOCATION_IN_BACKGROUND.equals(key)) {

                        LocationPreferences.getLocationPreferences(context).setBackgroundEnabled(convertToBoolean(value));

                    } else if (LOCATION_UPDATE_TIME.equals(key)) {

                        // A non-numeric value such as "10min" becomes 100 through convertToInt,
                        // while "300" is used as 300.
                        LocationPreferences.getLocationPreferences(context).setUpdateLocationTimeout(convertToInt(value));

                    } else if (LOCATION_UPDATE_DISTANCE.equals(key)) {

                        LocationPreferences.getLocationPreferences(context).setUpdateLocationDistance(convertToInt(value));

                    } else if (ENABLE_PUSH.equals(key)) {

                        // Any value other than true or false, in any case, such as "yes", changes
                        // nothing for push.
                        if (value.equalsIgnoreCase("true")) {
                            R1Preferences.getInstance(context).pushEnable();
                            R1Preferences.getInstance(context).setPushEnabledNotDefaultValue(false);
                        } else if (value.equalsIgnoreCase("false")) {
                            R1Preferences.getInstance(context).pushDisable();
                            R1Preferences.getInstance(context).setPushEnabledNotDefaultValue(false);
                        }

                    }
                    else if (ENABLE_COOKIE_MAPPING.equals(key)) {

                        if (value.equalsIgnoreCase("true")) {
                            R1Preferences.getInstance(context).cookieMappingEnable();
                        } else if (value.equalsIgnoreCase("false")) {
                            R1Preferences.getInstance(context).cookieMappingDisable();
                        }
                    } else if (ENABLE_ENGAGE.equals(key)) {

                        // Unlike push and cookie mapping, any value other than "true" disables
                        // engage, so "yes" or a typo turns it off.
                        if (value.equalsIgnoreCase("true")) {
                            R1Emitter.getInstance().setEngageEnabled(true);
                        } else {
                            R1Emitter.getInstance().setEngageEnabled(false);
                        }
                    } else if (ENABLE_ANALYTICS.equals(key)) {

                        // Same rule as engage: anything but "true" disables analytics, and the
                        // mediation branch below works the same way.
                        if (value.equalsIgnoreCase("true")) {
                            R1Emitter.getInstance().setAnalyticsEnabled(true);
                        } else {
                            R1Emitter.getInstance().setAnalyticsEnabled(false);
                        }
                    }
                    else if (ENABLE_MEDIATION.equals(key)) {

                        if (value.equalsIgnoreCase("true")) {
                            R1Emitter.getInstance().setMediationEnabled(true);
                        } else {
                            R1Emitter.getInstance().setMediationEnabled(false);
                        }
                    }
                    else if (ENABLE_DEFFERED_DEEPLINK_SCHEME.equals(key)) {


                        // The trimmed value is passed through as written, with no checking here.
                        R1Emitter.getInstance().setEnableDefferedDeepLinkScheme(value);

                    }

                }
            }

            // Stores the credentials when at least one was found, passing the other as null; for
            // example, a file with only app_id sends a null key.
            if (appId != null || appKey != null) {
                R1Config.getInstance(context).setCredentials(context, appId, appKey, true);
            }
            // Listeners back on once the file has been read
            R1DBParameter.enableListeners();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the parsed number, 0 for null, and 100 when parsing fails. "45" gives 45, while
     * "4.5", "" or a value outside the int range gives 100.
     */
    private static int convertToInt(String value) {
        int d = 100;
        try {
            if (value != null) {
                d = Integer.parseInt(value);
            } else {
                d = 0;
            }
        } catch (NumberFormatException e) {

        }
        return d;
    }

    /**
     * Null gives false; otherwise the result is true only for "true", ignoring case.
     */
    private static boolean convertToBoolean(String value) {

        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return false;
        }

    }

    private static long convertToLong(String value) {
        long d = 600;
        try {
            if (value != null) {
                d = Long.parseLong(value);
            } else {
                d = 0;
            }
        } catch (NumberFormatException e) {

        }
        return d;
    }

}
