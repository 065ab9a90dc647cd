/*
 * Shows FragmentProfilePage full-screen in a FrameLayout built in code, with no window title, and
 * closes with a slide-down exit animation.
 */
package com.welvario.android.swyftapi.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.fragments.FragmentProfilePage;

public class NFLLegal extends FragmentActivity {

    Typeface custom_font;
    /**
     * Fixed id given to the code-built frame so the fragment transaction can target it as its
     * container.
     */
    private static final int CONTENT_VIEW_ID = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On recreation the fragment manager restores the fragment itself; adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment newFragment = new FragmentProfilePage();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(CONTENT_VIEW_ID, newFragment).commit();
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_in_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
