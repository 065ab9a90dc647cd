package com.welvario.android.swyftapi.network;

import android.content.Context;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The app's own downloader for MIS styles. Each call runs on its own background thread, and the
 * callback is called on that thread.
 */
public class ApiNetworkManager {

    private static ApiNetworkManager instance;

    /**
     * Synchronized, so two threads cannot create two instances.
     */
    public static synchronized ApiNetworkManager getInstance() {
        if (instance == null) {
            instance = new ApiNetworkManager();
        }
        return instance;
    }

    /**
     * Answers the spec JSON at url as a String.
     */
    public void getSpecs(Context context, final CallBack callBack, final String url, Asset asset) {
        // Each call starts a new thread. The callback runs on it, so UI work must be posted to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    download(url, out);
                    // The downloaded bytes are decoded as UTF-8.
                    callBack.onSuccess(out.toString("UTF-8"));
                } catch (Exception e) {
                    callBack.onError(e);
                }
            }
        }).start();
    }

    /**
     * Saves the font at url in the app's files, one file per asset, and answers its path.
     */
    public void getFont(Context context, final CallBack callBack, final String url, Asset asset) {
        // These characters are removed from the asset id, so "a.b-c" gives the file "abc_font".
        // The same asset id always writes over the same file.
        final File fontFile = new File(context.getFilesDir(), asset.getAssetId().replaceAll("[-+.^:,!\\s]", "") + "_font");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // download closes this stream whether or not the copy succeeds.
                    download(url, new FileOutputStream(fontFile));
                    callBack.onSuccess(fontFile.getAbsolutePath());
                } catch (Exception e) {
                    callBack.onError(e);
                }
            }
        }).start();
    }

    private void download(String url, OutputStream out) throws IOException {
        // out is always closed here, so callers hand ownership of the stream to download.
        try {
            InputStream in = new URL(url).openStream();
            Util.copyStream(in, out);
            in.close();
        } finally {
            out.close();
        }
    }
}
