package com.welvario.android.swyftapi.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app's store link.
 */
public class AppRater {

    /**
     * Sends the link to packageName when one is given and it takes text, otherwise through the
     * system chooser.
     */
    public static void shareApp(Activity activity, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        if (packageName != null && packageName.length() > 0) {
            share.setPackage(packageName);
            // An app that is missing or takes no text would make startActivity throw, so the
            // intent is checked first.
            if (share.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(share);
                return;
            }
            // Cleared so the chooser lists every app that takes text.
            share.setPackage(null);
        }
        activity.startActivity(Intent.createChooser(share, "Share"));
    }
}
