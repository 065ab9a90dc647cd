/*
 * Sets ring-drawing dimensions for the screen density. initRingViewStates picks a stroke width, a
 * center image size and an outer size, and stores them with the arc angles in static fields that
 * drawing code reads afterward. Because the fields are static, the most recent call from any
 * instance decides the values.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class RingViewUtil {

	public static int WIDTH;
	public static int HEIGHT;
	public static int STROKE_WIDTH;
	public static int CENTER_IMAGE_SIZE;
	public static int START_ANGLE;
	public static int SWEEP_ANGLE;
	public static int CHANGE_IN_START_SWEEP_ANGLE = 5;

	private Context mContext;
	private boolean mIsAnimated;
	private final String TAG = "RingViewUtil";
	
	public RingViewUtil(Context context, boolean isAnimated) {
		mContext = context;
		mIsAnimated = isAnimated;
	}

	public void initRingViewStates() {
		Log.i(TAG, "Screen Density Dpi: " + mContext.getResources().getDisplayMetrics().densityDpi);
		// An animated ring stops 10 degrees short of a full circle and leaves a gap, while a
		// static ring is drawn closed.
		if(mIsAnimated) {
			START_ANGLE = 0;
			SWEEP_ANGLE = 350;
		} else {
			START_ANGLE = 0;
			SWEEP_ANGLE = 360;
		}
		// Outer size is stroke plus image plus a small margin, so xhdpi gives 6 + 60 + 3 = 69.
		switch (mContext.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			Log.i(TAG, "ldpi screen");
			STROKE_WIDTH = 1;
			CENTER_IMAGE_SIZE = 15;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 1;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i(TAG, "mdpi screen");
			STROKE_WIDTH = 3;
			CENTER_IMAGE_SIZE = 30;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 2;
			break;
		case DisplayMetrics.DENSITY_TV:
			Log.i(TAG, "mdpi screen");
			STROKE_WIDTH = 4;
			CENTER_IMAGE_SIZE = 40;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 2;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			Log.i(TAG, "hdpi screen");
			STROKE_WIDTH = 4;
			CENTER_IMAGE_SIZE = 45;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 3;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			Log.i(TAG, "xhdpi screen");
			STROKE_WIDTH = 6;
			CENTER_IMAGE_SIZE = 60;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 3;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			Log.i(TAG, "xxhdpi screen");
			STROKE_WIDTH = 9;
			CENTER_IMAGE_SIZE = 100;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 5;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			Log.i(TAG, "xxhdpi screen");
			STROKE_WIDTH = 12;
			CENTER_IMAGE_SIZE = 130;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 5;
			break;
		// Any density without its own case, such as 400 or 560 dpi, gets 4 + 40 + 2 = 46.
		default:
			STROKE_WIDTH = 4;
			CENTER_IMAGE_SIZE = 40;
			WIDTH = STROKE_WIDTH + CENTER_IMAGE_SIZE + 2;
			break;
		}
		// The ring is square, so height mirrors the computed width.
		HEIGHT = WIDTH;
		
	}
			

}
