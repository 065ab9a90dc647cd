package com.welvario.android.swyftapi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Packs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers used across the app: flags from resources, files, sharing, the chat head's app list and
 * ads.
 */
public class Util {

    public static boolean isKochavaEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.isKochava);
    }

    public static String getKochavaID(Context context) {
        return context.getString(R.string.kochava_app_guid);
    }

    /** Drops the last character of str when it is c (the CREATE TABLE's dangling comma). */
    public static String removeLastChar(String str, char c) {
        // An empty string comes back as it is, and only one c is dropped: "a,," becomes "a,".
        if (str.length() > 0 && str.charAt(str.length() - 1) == c) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** The package of the app in front, as getBackground last found it ("" when unknown). */
    private static String ottPackage = "";

    /**
     * The density name that replaces "Original" in MIS URLs. It follows the floored density, as
     * the MIS spec multiplier does, so the image and its insets are at the same scale.
     */
    public static String getDensity(Context context) {
        // The cast floors the density: 1.5 gives 1 and so mdpi, 2.75 gives xhdpi, and 0.75 falls
        // to 0, also mdpi.
        switch ((int) context.getResources().getDisplayMetrics().density) {
            case 0:
            case 1:
                return "mdpi";
            case 2:
                return "xhdpi";
            case 3:
                return "xxhdpi";
            default:
                return "xxxhdpi";
        }
    }

    /** The app ships no MIS pack of its own, so the server's list is kept as it is. */
    public static Packs[] addMisPack(Context context, Packs[] packs) {
        return packs;
    }

    /** The packs map (pack id to "untraversed" or "traversed") kept by savePacksInSharedPref. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getPrevPacksFromSharedPref(Context context) {
        // A copy, so changes to the map are not written back; a stored value that is not a String
        // fails only when read as one.
        return new HashMap<>((Map<String, String>) context.getSharedPreferences(Prefrences.KEY_PACKIDS, Context.MODE_PRIVATE).getAll());
    }

    public static void savePacksInSharedPref(Context context, HashMap<String, String> packMap) {
        // Cleared first so ids missing from packMap are removed; commit writes before it returns.
        SharedPreferences.Editor editor = context.getSharedPreferences(Prefrences.KEY_PACKIDS, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> entry : packMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static String getAppCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The advertising id the platform keeps in its settings, or null where it keeps none. */
    public static String getAdvertisingId(Context context) {
        return NetworkUtil.getAdvertisingId(context);
    }

    /** Saves a sticker as <assetName>.png in the files folder; null when it cannot be written. */
    public static String saveAssetToDisk(Context context, Bitmap bitmap, String assetName) {
        try {
            return savePng(new File(context.getFilesDir(), assetName + ".png"), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves a GIF's bytes as <assetName>.gif in the files folder; null when it cannot be written. */
    public static String saveGifToDisk(Context context, InputStream is, String assetName) {
        // FileOutputStream truncates, so a later save of the same name replaces the file.
        File file = new File(context.getFilesDir(), assetName + ".gif");
        try {
            FileOutputStream out = new FileOutputStream(file);
            copyStream(is, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Copies what is left of in to out; neither is closed. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Read in 8 KB pieces until read gives -1 at the end of the stream; a short read writes
        // just the bytes read.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Saves a make-it-say image as mis.png in the files folder. */
    public static String saveBitmapToDisk(Context context, Bitmap bitmap) throws IOException {
        // Every make-it-say image goes to the same file, so each save replaces the last.
        return savePng(new File(context.getFilesDir(), "mis.png"), bitmap);
    }

    private static String savePng(File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even if compress throws; PNG is lossless, so the quality of 100 has
        // no effect.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Puts the image of a file Uri on a white background, so apps that show transparency as black
     * show the sticker as drawn, and returns the path of that copy (same name, in the cache
     * folder). A GIF's path is returned as it is, since drawing it would keep only its first frame.
     */
    public static String addwhiteToBg(Activity activity, Uri uri) {
        // Only the Uri's path is read, so it must be a file Uri.
        File file = new File(uri.getPath());
        if (file.getName().endsWith(".gif")) {
            return file.getPath();
        }
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        // The white fill is drawn before the sticker, so its transparent pixels end up white.
        Bitmap white = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(image, 0, 0, null);
        try {
            // Same name in the cache folder, so a later sticker of that name replaces it; when it
            // cannot be written, the original path is returned.
            return savePng(new File(activity.getCacheDir(), file.getName()), white);
        } catch (IOException e) {
            e.printStackTrace();
            return file.getPath();
        }
    }

    public static int getDeviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of a sticker cell, as StickerFragment gives it to the adapter. */
    public static int getGridItemSize(Activity activity) {
        // getDimension gives pixels; the cast drops the fraction, so 100.8 px becomes 100.
        return (int) activity.getResources().getDimension(R.dimen.grid_sticker_column_width);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looked up by name in the platform's resources; getIdentifier gives 0 when there is none,
        // and then the height is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The package of the app in front: the one used last in the usage stats, or, without usage
     * stats, the top of the running tasks. It is also kept for getOTTPackage.
     */
    public static String getBackground(ActivityManager am, UsageStatsManager usm) {
        String packageName = null;
        if (usm != null) {
            long now = System.currentTimeMillis();
            long lastUsed = 0;
            // Only apps used in the last minute count, and the latest last-used time wins; without
            // usage access the list is empty and the running tasks decide.
            for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now)) {
                if (stats.getLastTimeUsed() > lastUsed) {
                    lastUsed = stats.getLastTimeUsed();
                    packageName = stats.getPackageName();
                }
            }
        }
        if (packageName == null) {
            // Asks for the top task only; from API 21 the platform lists only the caller's own
            // tasks here.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty() && tasks.get(0).topActivity != null) {
                packageName = tasks.get(0).topActivity.getPackageName();
            }
        }
        // A null result is stored as "", so getOTTPackage never returns null.
        ottPackage = packageName == null ? "" : packageName;
        return ottPackage;
    }

    /** The app in front when getBackground last looked. */
    public static String getOTTPackage() {
        return ottPackage;
    }

    public static void shareViaWhatsApp(Context context, Uri uri) {
        Intent share = getShareIntent(context, "image/png", uri);
        // WhatsApp must be installed; otherwise startActivity throws ActivityNotFoundException.
        share.setPackage("com.whatsapp");
        context.startActivity(share);
    }

    /** Opens the system chooser to send the file of a file Uri, served through the FileProvider. */
    public static void showShareChooser(Context context, String type, Uri uri) {
        // NEW_TASK lets a context that is not an activity, such as a service, start the chooser.
        context.startActivity(Intent.createChooser(getShareIntent(context, type, uri), "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent getShareIntent(Context context, String type, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        // Other apps cannot open file Uris, so the file is served as a content Uri of the
        // <package>.provider authority; a file outside that provider's paths makes getUriForFile
        // throw IllegalArgumentException.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath())));
        // The read grant goes to whichever app receives the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return share;
    }

    /** Loads an image into the view at the given size, showing the placeholder until it arrives. */
    public static void loadImageByGlide(Activity activity, String url, ImageView imageView, String type, int placeholder, int width, int height) {
        // override fixes the decoded size at width x height rather than the view's size.
        Glide.with(activity).load(url).placeholder(placeholder).override(width, height).into(imageView);
    }

    /** The supported apps (R.array.supported_apps) that are installed. */
    public static String[] getAllInstalledApps(Context context) {
        ArrayList<String> apps = new ArrayList<>();
        // The result keeps the order of the resource array.
        for (String app : context.getResources().getStringArray(R.array.supported_apps)) {
            if (isInstalled(context, app)) {
                apps.add(app);
            }
        }
        return apps.toArray(new String[apps.size()]);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the chat head serves the app: a supported app, not turned off in settings (the
     * choice is kept in the default preferences under the package name; apps start on).
     */
    public static boolean isappEnabled(Context context, String packageName) {
        // An app missing from supported_apps is off whatever is stored; a choice never stored
        // counts as on.
        return Arrays.asList(context.getResources().getStringArray(R.array.supported_apps)).contains(packageName)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(packageName, true);
    }

    public static void enableapp(Context context, String packageName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(packageName, true).commit();
    }

    public static void disableapp(Context context, String packageName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(packageName, false).commit();
    }

    public static void enableAllapps(Context context) {
        // Only installed supported apps change; the stored choice of an uninstalled one keeps its
        // last value.
        for (String app : getAllInstalledApps(context)) {
            enableapp(context, app);
        }
    }

    public static void disableAllapps(Context context) {
        for (String app : getAllInstalledApps(context)) {
            disableapp(context, app);
        }
    }

    /**
     * True when no supported app is installed, as none is off.
     */
    public static boolean checkIfAllAppsEnabled(Context context) {
        for (String app : getAllInstalledApps(context)) {
            if (!isappEnabled(context, app)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideFbAdBanner(TableRow adContainer, View adDivider) {
        adContainer.setVisibility(View.GONE);
        adDivider.setVisibility(View.GONE);
    }

    /** Shows the ad row, and the divider when one is given. */
    public static void showFbAdBanner(TableRow adContainer, View adDivider) {
        adContainer.setVisibility(View.VISIBLE);
        // The divider may be null here, while hideFbAdBanner needs both views.
        if (adDivider != null) {
            adDivider.setVisibility(View.VISIBLE);
        }
    }

    /** Fills the keyboard panel's ad row with a loaded ad, in the fb_ad_unit layout. */
    public static void inflateAd(Activity activity, NativeAd nativeAd, TableRow adContainer, AdChoicesView adChoicesView) {
        // The earlier ad is removed first, so the row holds one ad only.
        adContainer.removeAllViews();
        // Inflated against the row for its layout params, but attached by the addView below.
        View adView = activity.getLayoutInflater().inflate(R.layout.fb_ad_unit, adContainer, false);
        adContainer.addView(adView);
        ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdTitle());
        ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBody());
        TextView callToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
        callToAction.setText(nativeAd.getAdCallToAction());
        callToAction.setVisibility(View.VISIBLE);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), (ImageView) adView.findViewById(R.id.native_ad_icon));
        // A given AdChoicesView must have no parent yet, or addView throws; it goes at index 0 of
        // the ad unit.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(activity, nativeAd, true);
        }
        ((ViewGroup) adView.findViewById(R.id.facebook_ad_unit)).addView(adChoicesView, 0);
        // Done once the views are filled, so the whole ad view takes the ad's clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    public static void setFirstTimeOpened(Context context, boolean firstTime) {
        // Stored as the string "true" or "false".
        Prefrences.set(context, Prefrences.KEY_firstTime, String.valueOf(firstTime));
    }

    public static void startChatHeadService(Context context) {
        context.startService(new Intent(context, ServiceFloating.class));
    }

    /** The MIS pack's font: the first of the pack's fonts, stored on the asset. */
    public static String getFontUrl(Asset asset) {
        return asset.getMisFontUrl();
    }

    /**
     * A nine-patch of the MIS style image that stretches the column at insets.left and the row at
     * insets.top (the two insets the callers scale to the screen).
     */
    public static NinePatchDrawable getNinePathBitmap(Context context, Bitmap bitmap, Rect insets) {
        // Header of 4 bytes, 7 ints, 4 div ints and 9 colour ints: 4 + 28 + 16 + 36 = 84 bytes, in
        // the order the platform reads in memory.
        ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        // The header bytes: deserialized flag, two x divs, two y divs, nine colours.
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        // offsets, padding and the colour offset, unused here
        for (int i = 0; i < 7; i++) {
            chunk.putInt(0);
        }
        // Each stretch region is one pixel: with insets.left 16 only pixel column 16 stretches,
        // and likewise for the row at insets.top.
        chunk.putInt(insets.left).putInt(insets.left + 1).putInt(insets.top).putInt(insets.top + 1);
        // 9 regions, none of a single colour (NO_COLOR)
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        // An empty padding rect, so the drawable adds no padding to its view.
        return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), new Rect(), null);
    }

    /** The screen width in pixels; GuidePopupWindow sets it, as the screen is known there. */
    public static int displayWidth;

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 5 (4.5
        // rounds up).
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
