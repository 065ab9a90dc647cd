package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

/**
 * Full-screen WebView for the "URL" intent extra, with the "TITLE" extra shown as the back label.
 */
public class WebViewCommon extends Activity {

	private WebView browser;

	/**
	 * This string stores the URL.
	 */
	private String url = null;
	
	/**
	 * This string stores the Title of activity.
	 */
	private String title;

	/**
	 * This is used to show progress of webview.
	 */
	private ProgressBar mPbar;
	private RelativeLayout rlNoNet;
	Typeface custom_font;
	private Typeface avenirfont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setProgressBarIndeterminateVisibility(true);
		super.onCreate(savedInstanceState);

		avenirfont = Typeface.createFromAsset(getAssets(),
				"fonts/AvenirLTStd-Book.otf");

		setContentView(R.layout.webview_common);
		mPbar = (ProgressBar) findViewById(R.id.web_view_progress);
		url = getIntent().getStringExtra("URL");
		title = getIntent().getStringExtra("TITLE");
		
		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.relativeViewMain);
		/* Color used for the relativelayout in webview_common.xml */
		rlMain.setBackgroundColor(getResources().getColor(
				R.color.theme_primary_color));

		/* Typeface used fot our application */
		custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/zz_gizmo.ttf");

		rlNoNet = (RelativeLayout) findViewById(R.id.RelativeLayoutNoNet);
		// The no-network panel starts out hidden and is shown only from onReceivedError.
		rlNoNet.setVisibility(View.GONE);

		/* This is for the font image */
		TextView textView = (TextView) findViewById(R.id.textView1);

		/* This is for the unicode sign @ */
		TextView textView01 = (TextView) findViewById(R.id.TextView01);

		/* Apply Font from assets to textView */
		textView.setTypeface(avenirfont);

		/* Apply font in action bar */
		textView01.setTypeface(avenirfont);

		TextView textBackIcon = (TextView) findViewById(R.id.textViewBackButton);
		textBackIcon.setTypeface(custom_font);

		TextView textBack = (TextView) findViewById(R.id.textViewBackButton2);
		textBack.setText(title);

		textBack.setTypeface(avenirfont);

		textBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_in_down);

			}
		});

		textBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_in_down);

			}
		});
		browser = (WebView) findViewById(R.id.webview1);
		browser.setWebViewClient(new MyBrowser());
		// This client is replaced inside open(); the progress callbacks come from the client set
		// there.
		browser.setWebChromeClient(new WebChromeClient());

		open();
	}

	public void open() {
		/* Webview starts here from xml file */

		browser.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript is turned on for every loaded page, including links followed inside the view.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		browser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The progress value runs from 0 to 100 and is multiplied by 100, so the bar only
				// covers the full range if its max is 10000.
				mPbar.setProgress(progress * 100); // Main Progress
				if (progress == 100) {
					mPbar.setVisibility(View.GONE); // Visible Progress
				}
			}
		});
		// A null "URL" extra reaches loadUrl unchanged.
		browser.loadUrl(url);
	}

	/* WebView code ends here */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_in_down);

	}

	private class MyBrowser extends WebViewClient {

		/**
		 * Every link is loaded inside this WebView instead of being handed to an external browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			setProgressBarIndeterminateVisibility(true);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mPbar.setVisibility(View.VISIBLE);
			// Each load starts without the panel; a failing one shows it again below.
			rlNoNet.setVisibility(View.GONE);
		}

		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			setProgressBarIndeterminateVisibility(false);
			mPbar.setVisibility(View.GONE);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			rlNoNet.setVisibility(View.VISIBLE);
		}
	}
}
