/*
 * Pager adapter for the tutorial. It makes one ImageFragment per given drawable id, and each page
 * finds its id in its arguments.
 */
package com.welvario.android.swyftapi.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The tutorial's pages, one per drawable.
 */
public class TestFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept as given; its length is the page count, so three ids make three pages.
     */
    private int[] mIcons;

    public TestFragmentAdapter(FragmentManager fm, int[] icons) {
        super(fm);
        mIcons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call; the id goes in the arguments so that a page the
        // pager recreates still finds it.
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("icon", mIcons[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mIcons.length;
    }

    /** A page showing its "icon" drawable. */
    public static class ImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            // Reads the id that getItem stored under "icon".
            imageView.setImageResource(getArguments().getInt("icon"));
            return imageView;
        }
    }
}
