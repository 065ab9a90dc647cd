/*
 * Subclasses supply only the text for each index. getItem turns that text into a centred
 * single-line TextView and reuses the cached view when one is passed. getEmptyItem gives blank
 * filler views. Observers are kept in a DataSetObservable, which the wheel registers with.
 */
package com.welvario.android.swyftapi.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred one-line TextViews showing getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private Context context;
	// text size in sp
	private int textSize = 24;
	private DataSetObservable observers = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Takes effect only when items are next fetched through getItem, and no observer is notified.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * cachedView must be null or a TextView, because it is cast without a check. A reused view
	 * gets its text and style set again.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) cachedView;
		if (view == null) {
			view = new TextView(context);
			// TextView.setText reads its layout params once it has been laid out.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		// Styling runs on every fetch, so reused views pick up a changed text size.
		configureTextView(view);
		return view;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	protected void configureTextView(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
