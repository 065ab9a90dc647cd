/*
 * Shows a rating prompt and routes the user by the star value they pick. A rating of 3 or below
 * opens the Feedback screen sliding up, and any higher rating opens the store listing for this
 * app's package. Each path, including backing out through the image, the cancel row or the Back
 * key, starts an AnalyticsThread on a new thread and finishes the activity. The rating listener
 * finishes the activity directly, so that exit has no slide-down animation.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;

import java.util.HashMap;
import java.util.Map;

public class RateMeNew extends Activity {
	
	Typeface avenirfont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_me);
		
		// Loaded once from app assets and shared by the title and cancel labels.
		avenirfont = Typeface.createFromAsset(getAssets(),  "fonts/AvenirLTStd-Book.otf");
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(avenirfont);
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so tapping the image sends the same analytics and
				// uses the same exit animation as the Back key.
				onBackPressed();
			}
		});
		
		
		RatingBar ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				System.out.println(" done " + rating);
				// Low ratings open the feedback form, higher ones the store page
				if(rating<=3) {
					// At the boundary, a rating of 3.0 lands here and 3.5 goes to the store.
					Intent i = new Intent(getApplicationContext(), Feedback.class);
				
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_up, 0);
				
				}
				else {
					
					String APP_PNAME = getApplicationContext().getPackageName();
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW,
					            Uri.parse("market://details?id="+APP_PNAME)));
					} catch (ActivityNotFoundException e) {
						// No app store on the device: the prompt still finishes below.
						e.printStackTrace();
					}
				}
			    
				Map<String,String> dimensions = new HashMap<String,String>();		
				dimensions.put( "feedback value" ,Float.toString(rating));
				
				// The rating is passed as text, so 4.0f becomes "4.0", and the analytics work runs
				// off the UI thread.
				Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", Float.toString(rating), AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null, null, "ratingDone");
				new Thread(r).start();
				finish();
			}
		});
		
		TextView textViewCancel = (TextView) findViewById(R.id.textViewCancel);
		textViewCancel.setTypeface(avenirfont);
		
		RelativeLayout relativeLayoutAppCancel = (RelativeLayout) findViewById(R.id.relativeLayoutAppCancel);
		
		
		relativeLayoutAppCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same route as the image tap, so cancelling counts as a back press.
				onBackPressed();
			}
		});
		
		
	}

	@Override
	public void onBackPressed() {
		
		Map<String,String> dimensions = new HashMap<String,String>();		
		dimensions.put( "source" ,"APP");
		
		
		// The value argument is null here because no rating was chosen.
		Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null, null, "ratingDone");
		new Thread(r).start();
		finish();
		// Set right after finish so the closing screen slides down.
		overridePendingTransition(0, R.anim.slide_in_down);
		
		
	}
	

}
