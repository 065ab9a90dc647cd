/*
 * Callback that receives a WebView together with a parsed R1Command.
 */
package com.valdedex.emitter;

import android.webkit.WebView;

public interface R1CommandListener {
    public void onCommand(WebView view, R1Command cmd);
}
