package com.welvario.android.swyftapi.util;

import android.os.Environment;

/**
 * Paths shared by the app.
 */
public class Const {

    /** Folder of the crash log. */
    public static String savedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Stickers";
}
