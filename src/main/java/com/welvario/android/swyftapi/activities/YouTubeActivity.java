/*
 * Shows a title-less screen whose web view loads the URL in the video_url string resource.
 * JavaScript is on so that a web video player can run in the page.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvario.android.swyftapi.R;

/**
 * Plays the app's video (the video_url string) in a web view.
 */
public class YouTubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        WebView webView = (WebView) findViewById(R.id.webViewVideo);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this web view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getString(R.string.video_url));
    }

}
