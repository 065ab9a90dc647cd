package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap by scaling it down and back up with filtering.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.1f;

    /** Returns a new blurred bitmap of the image's size; the image itself is left as it is. */
    public static Bitmap blur(Context context, Bitmap image) {
        // One tenth of each side, but at least 1 pixel, since createScaledBitmap refuses 0; a
        // 1080x1920 image is blurred through 108x192.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }
}
