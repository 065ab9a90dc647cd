/*
 * Reports a share action to the R1Emitter analytics singleton, attaching brand and pack details
 * read from string resources.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;

import com.valdedex.emitter.R1Emitter;
import com.welvario.android.swyftapi.R;

import java.util.HashMap;

public class R1Utilities {

    public static final String SHARE_EVENT = "share";
    public static final String BRAND_NAME = "brand_name";
    public static final String PACK_CATEGORY = "pack_category";
    public static final String CLICK_URL = "click_url";

    public static void SendShareEvent(Context context) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(BRAND_NAME, context.getString(R.string.brand_name));
        parameters.put(PACK_CATEGORY, context.getString(R.string.pack_category));
        // The click URL is sent only when GlobalUtil reports a clickable sticker. Otherwise the
        // event carries just the brand and category fields.
        if (GlobalUtil.getInstance().isClickableSticker(context)) {
            parameters.put(CLICK_URL, context.getString(R.string.clickable_url));
        }
        R1Emitter.getInstance().emitEvent(SHARE_EVENT, parameters);
    }

}
