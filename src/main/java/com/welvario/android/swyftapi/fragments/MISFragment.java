/*
 * Loads the assets of one group from the local database and shows them in a grid RecyclerView. The
 * hosting activity receives taps by implementing OnListFragmentInteractionListener. onAttach
 * captures that listener and onCreateView hands it to MISRecyclerViewAdapter, and the fragment
 * lifecycle runs onAttach before the view is built. The group comes from the "group_id" string
 * argument, and the grid width comes from the column-count argument.
 */
package com.welvario.android.swyftapi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.adapter.MISRecyclerViewAdapter;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;

import java.util.ArrayList;

/**
 * A page listing the MIS styles of its group (the "group_id" argument); taps go to the
 * {@link OnListFragmentInteractionListener} the hosting activity implements.
 */
public class MISFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private OnListFragmentInteractionListener mListener;

    public MISFragment() {
    }

    /**
     * Stores only the column count; the group_id that onCreateView reads must come from arguments
     * set elsewhere.
     */
    public static MISFragment newInstance(int columnCount) {
        MISFragment fragment = new MISFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_mis_list, container, false);
        // The pager replaces the arguments, so the column count falls back to one.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getArguments().getInt(ARG_COLUMN_COUNT, 1)));

        ArrayList<Asset> assets = new ArrayList<Asset>();
        try {
            // DbUtil maps the rows from getAssetsByGroupId into Asset objects, using the empty
            // Asset as a template. If one of these reflection exceptions is thrown, the list stays
            // empty and the grid shows nothing.
            assets = DbUtil.getObjectListFromTable(SwyftDBManager.getInstance(getActivity()).getAssetsByGroupId(getArguments().getString("group_id")), new Asset());
        } catch (IllegalAccessException | IllegalArgumentException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        // mListener is null here when the host activity does not implement the interface, and the
        // adapter receives that null.
        recyclerView.setAdapter(new MISRecyclerViewAdapter(getActivity(), assets, mListener));
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment drops its reference to the activity once it is detached.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(View v, Asset item);
    }
}
