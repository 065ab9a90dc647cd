/*
 * String keys that name stored parameters; R1Helper looks up its tag row by matching INNER_TAGS
 * against parameter_name.
 */
package com.valdedex.emitter.dbmobileconnect;

/**
 * Simple class wrapper for "known" parameters keeping.
 */
public class KnownParameters {

    public final static String APP_ID = "app_id";
    public final static String ADVERTISER_ID = "advertiser_id";
    public final static String USER_ID = "user_id";
    public final static String PUSH_ENABLED = "push_enabled";
    public final static String PUSH_ID = "push_id";
    public final static String COUNTRY = "country";
    public final static String LOCATION = "location";
    public final static String BUNDLE_ID = "bunble_id";
    public final static String SDK_VER = "sdk_ver";
    public final static String PTYPE = "ptype";
    public final static String OS = "os";
    public final static String OS_VER = "os_ver";
    public final static String LANGUAGE = "language";
    public final static String TAGS = "tags";
    public final static String SENDER_ID = "sender_id";
    public final static String TIME_ZONE = "timezone";
    public final static String MODEL = "model";
    public final static String LIMIT_TRACKING = "limit_tracking";
    public final static String CLIENT_KEY = "client_key";
    public final static String RICH_PUSH = "rich_push";
    /**
     * The string value is what gets matched against parameter_name, so changing it stops lookups
     * from finding tags saved under the old value.
     */
    public final static String INNER_TAGS = "inner_tags";
}
