/*
 * Holds the misStyleTextView child of an inflated cell, looked up once when the holder is built so
 * binding need not search again.
 */
package com.welvario.android.swyftapi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

public class MisViewHolder extends RecyclerView.ViewHolder {
    public final TextView mMISTextView;

    public MisViewHolder(View view) {
        super(view);

        mMISTextView = (TextView) view.findViewById(R.id.misStyleTextView);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
