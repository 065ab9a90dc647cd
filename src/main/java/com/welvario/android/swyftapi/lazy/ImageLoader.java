package com.welvario.android.swyftapi.lazy;

import android.content.Context;

/**
 * The image loader the sticker adapters and the share overlay create; their images are loaded
 * through Glide and Fresco, so it does nothing more.
 */
public class ImageLoader {

    /**
     * The context is not stored, and constructing this has no effect.
     */
    public ImageLoader(Context context) {
    }
}
