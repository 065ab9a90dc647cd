/*
 * Gives a second set of static helpers over the same default SharedPreferences, with overloaded
 * set and get for string and int values and its own list of key names, several of them matching
 * PreferenceUtil's. Writes commit synchronously before returning.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefrences {

	SharedPreferences preferences;
	
	public static String KEY_clickedPackId="KEY_clickedPackId";

    public static String KEY_firstTime = "KEY_firstTime";
    public static String KEY_download="KEY_download";


	public static final String KEY_NEEDS_UPDATION="KEY_NEEDS_UPDATION";
	public static final String KEY_DATASET_CHANGED="KEY_DATASET_CHANGED";
	public static final String KEY_PACKIDS = "packIds";

    public static final String KEY_PACK_VERSION="KEY_PACK_VERSION";
    public static final String KEY_PACK_FILENAME = "KEY_PACK_FILENAME";
    public static final String APP_VERSION="APP_VERSION";

    public static final String KEY_HOMEPAGE_KB_FIRSTTIME = "KEY_HOMEPAGE_KB_FIRSTTIME";

    public static final String KEY_HOMEPAGE_APP_FIRSTTIME = "KEY_HOMEPAGE_APP_FIRSTTIME";

	public static final String KEY_KEYBOARD_ACTIVE_EVENT_FIRSTTIME = "KEY_KEYBOARD_ACTIVE_EVENT_FIRSTTIME";

	public static final String KEY_VIDEOICONCLICKED_FIRSTTIME = "KEY_VIDEOICONCLICKED_FIRSTTIME";
    public static final String KEY_SHARE_CLICKED = "KEY_SHARE_CLICKED" ;

	public static final String KEY_CLOSEBUTTON_CLICKED = "KEY_CLOSEBUTTON_CLICKED" ;

	
	
	public static String KEY_PACK_COUNT = "packcount";
	public static String KEY_PACK_ID_VIEWED = "packviewed";
	
	public static void set(Context ctx,String Key,String value) {
		  PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Key, value).commit();
	 }
	
	/**
	 * Shares one key namespace with the string overload, and a key holds only one type, so reading
	 * an int entry through the string get throws ClassCastException.
	 */
	public static void set(Context ctx,String Key,int someValue) {
		  PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(Key, someValue).commit();
	 }
	
	/**
	 * Returns the key itself when nothing is stored, the same as PreferenceUtil.get.
	 */
	public static String get(Context ctx,String key) {
	  return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, key);
	 }
	
	
	/**
	 * The caller chooses the fallback here, whereas PreferenceUtil.getInt always falls back to 1.
	 * Passing 0 makes an absent count read as 0.
	 */
	public static int get(Context ctx,String key,int value) {
		  return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, value);
	}
}
