/*
 * Index i shows minValue + i, so the indexes run from 0 to maxValue - minValue.
 */
package com.welvario.android.swyftapi.wheel;

import android.content.Context;

/**
 * Wheel adapter of the whole numbers minValue..maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Both ends count, so 5..9 gives 5 items. Index 4 shows "9", and index 5 returns null.
	 */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
