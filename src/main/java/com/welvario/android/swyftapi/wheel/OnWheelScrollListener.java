package com.welvario.android.swyftapi.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts scrolling,
 * onScrollingFinished() when it has finished scrolling.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Counterpart of onScrollingStarted. Both receive the wheel that scrolled.
	 */
	void onScrollingFinished(WheelView wheel);
}
