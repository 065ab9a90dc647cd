/*
 * Shows a swipeable tutorial in a ViewPager with one page per drawable, taken from one of two icon
 * arrays chosen by SDK level, and then opens HomeScreen. onCreate picks the array, wires the Next
 * and Start buttons, registers a page listener, and only then sets the adapter and the indicator.
 * updateTutorialUI shows Start on the last page and Next on every other page; it runs from the
 * page listener and once by hand for page 0. Lifecycle data collection follows onResume and
 * onPause, and a background thread sends one analytics interaction at creation.
 */
package com.welvario.android.swyftapi.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

public class TutorialScreen extends FragmentActivity {

	/**
	 * Label for the Start button, read from the "openText" intent extra and applied when the last
	 * page is shown.
	 */
	String openText;

	TestFragmentAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	TextView textViewNext;
	Typeface avenirfont;
	TextView textViewStart;

	/**
	 * This integer stores number of tutorials that are there in Tutorial
	 * screens.
	 */
	private int mTutorialPageCount;

	/* Add tutorial images starting from index 0 */
	/* Add Icons for pre Lollypop devices */
	protected static final int[] ICONS_beforeLollypop = new int[] {
			R.drawable.welcome };

	/* Add Icons for Post Lollypop devices */
	protected static final int[] ICONS_afterLollypop = new int[] {
			R.drawable.chathead, R.drawable.welcome };

	@Override
	protected void onPause() {
		// Collection is paused before super.onPause and restarted after super.onResume, so it
		// spans only the time the activity is in front.
		Config.pauseCollectingLifecycleData();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.collectLifecycleData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the title is
		// removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Config.collectLifecycleData();
		setContentView(R.layout.simple_circles);
		openText=getIntent().getStringExtra("openText");
		avenirfont = Typeface.createFromAsset(getAssets(),
				"fonts/AvenirLTStd-Book.otf");
		// Lollipop and later devices get the extra tutorial page
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// API 21 and later get two pages (chathead, then welcome); earlier versions get only
			// welcome, so the page count is 1 and the indicator is hidden further down.
			mAdapter = new TestFragmentAdapter(getSupportFragmentManager(),
					ICONS_afterLollypop);
			mTutorialPageCount = ICONS_afterLollypop.length;
		} else {
			mAdapter = new TestFragmentAdapter(getSupportFragmentManager(),
					ICONS_beforeLollypop);
			mTutorialPageCount = ICONS_beforeLollypop.length;
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		textViewNext = (TextView) findViewById(R.id.nextTextView);
		textViewStart = (TextView) findViewById(R.id.textViewStart);
		textViewStart.setTypeface(avenirfont);
		textViewNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page forward with a smooth scroll; ViewPager clamps an index past the
				// end to the last page.
				int currentItem = mPager.getCurrentItem();
				if (currentItem <= mPager.getAdapter().getCount()
						- 1)
					mPager.setCurrentItem(++currentItem, true);
			}
		});
		textViewStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start opens HomeScreen and finishes this activity so it leaves the back stack,
				// then reports an intro_completed event with value "true".
				Intent in = new Intent(getApplicationContext(),
						HomeScreen.class);
				startActivity(in);
				TutorialScreen.this.finish();
				// An enter animation of 0 means HomeScreen appears without one, while this screen
				// leaves with slide_in_down.
				overridePendingTransition(0, R.anim.slide_in_down);
				KochavaUtilities.SendEvent(getApplicationContext(),"intro_completed","true");
			}
		});
		// The listener is added before setAdapter, and each newly selected page refreshes which of
		// Start or Next is visible.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				default:
					updateTutorialUI(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});

		mPager.setAdapter(mAdapter);
		textViewNext.setTypeface(avenirfont);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// With a single page the indicator is made INVISIBLE rather than GONE, so it still takes
		// up its space in the layout.
		if (mTutorialPageCount <= 1) {
			mIndicator.setVisibility(View.INVISIBLE);
		}

		textViewNext.requestFocus();

		// Sets the buttons for the first page directly rather than waiting for a page change; with
		// one page, page 0 is also the last, so Start shows at once.
		updateTutorialUI(0);
		
		HashMap<String, String> contextData = new HashMap<String, String>();
		contextData.put("source", "APP");
		Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", null,
				AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null,
				"viewInstructions");
		// The analytics runnable runs on its own thread so the send stays off the UI thread.
		Thread newAnalyticsThread = new Thread(r);
		newAnalyticsThread.start();
	}

	/**
	 * Tutorial action bar UI modification depending upon view pager. i.e.
	 * update Open button while last tutorial page.
	 * 
	 * @param position
	 *            index of the selected tutorial page
	 */
	private void updateTutorialUI(int position) {
		/**
		 * Update the Start Button on the Last Tutorial dialog.
		 */
		if (position == mPager.getAdapter().getCount() - 1) {
			// The last page is index count - 1; with two pages, position 1 shows Start with
			// openText and hides Next.
			textViewStart.setVisibility(View.VISIBLE);
			textViewStart.setText(openText);
			textViewNext.setVisibility(View.INVISIBLE);
		} else {
			textViewStart.setVisibility(View.INVISIBLE);
			textViewNext.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onBackPressed() {
		// Back also starts HomeScreen before super.onBackPressed finishes this activity, so
		// leaving the tutorial either way lands on the home screen.
		Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
		startActivity(intent);
		overridePendingTransition(0, R.anim.slide_in_down);
		super.onBackPressed();
	}
}
