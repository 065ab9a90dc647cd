/*
 * Backs a grid of AppItem entries, where each cell shows the app icon at the size passed to the
 * constructor, plus a check mark that appears only when the item is selected. enableAll,
 * disableAll and changeItemSelection change only the selected flags in the list. The grid shows
 * those changes the next time getView runs for the affected cells.
 */
package com.welvario.android.swyftapi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.model.AppItem;

import java.util.ArrayList;

public class AppGridViewAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<AppItem> data = new ArrayList<AppItem>();
	private Context context;

	/**
	 * Both defaults are replaced by the constructor's width and height, which become the icon's
	 * layout size in pixels.
	 */
	private int m_width = 100; // default value
	private int m_height = 100;// default value

	public AppGridViewAdapter(Activity a, ArrayList<AppItem> d, int width,
			int heigth) {
		activity = a;
		context = a;
		// The caller's list object itself is kept, so selection changes made here are visible
		// through the caller's reference too.
		data = d;
		m_height = heigth;
		m_width = width;
	}

	public void enableAll() {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setselected(true);
		}
	}

	public void disableAll() {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setselected(false);
		}
	}

	public int getCount() {
		return data.size();
	}

	public void changeItemSelection(int index, boolean value) {
		AppItem item = data.get(index);

		item.setselected(value);
	}

	public Object getItem(int position) {
		// Returns the position index rather than the AppItem at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// The icon size is applied only when a cell is inflated; recycled cells keep it, which
		// holds because every cell uses the same size.
		if (convertView == null) {

			vi = ((Activity) context).getLayoutInflater().inflate(
					R.layout.app_list_item, parent, false);

			ImageView image_view = (ImageView) vi.findViewById(R.id.image);
			ImageView view = (ImageView) vi
					.findViewById(R.id.imageViewCheckBox);

			image_view.getLayoutParams().height = m_height;
			image_view.getLayoutParams().width = m_width;

			holder = new ViewHolder();

			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.imageViewCheckBox = (ImageView) vi
					.findViewById(R.id.imageViewCheckBox);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		AppItem item = data.get(position);

		holder.image.setImageDrawable(item.getappIcon());

		// Change images according color white,black
		if (context.getResources().getBoolean(
				R.bool.isWhiteSelectIconInSettings)) {
			// A boolean resource chooses a white or black check mark, so resource variants can
			// switch the colour without code changes.
			holder.imageViewCheckBox.setImageResource(R.drawable.select);
		} else {
			holder.imageViewCheckBox.setImageResource(R.drawable.select_black);
		}

		// INVISIBLE keeps the check mark's space, so cell layouts stay the same whether or not the
		// item is selected.
		if (item.getselected()) {
			holder.imageViewCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewCheckBox.setVisibility(View.INVISIBLE);
		}
		return vi;
	}

	static class ViewHolder {
		ImageView image;
		TextView imageTitle;
		ImageView imageViewCheckBox;

	}
}
