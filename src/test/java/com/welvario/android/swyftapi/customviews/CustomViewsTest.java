/*
 * Exercises three custom views under a plain Application: the ring animation's effect on
 * RingViewUtil's static angles, MisTextView's typeface from its font attribute, and GuidePopup.
 * The popup checks lay out a frame with one anchor at the top and one at the bottom, then show a
 * popup on each. They compare the popup window's y with the anchor's screen position and check
 * which arrow is visible.
 */
package com.welvario.android.swyftapi.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.RingViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The app's Application (App) is still held out of the build; see pom.xml's excludes.
@Config(application = android.app.Application.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ringAnimationTurnsTheArcAndGrowsTheSweepEachFrame() {
        AnimatedRingView ring = new AnimatedRingView(context, null);
        SweepAndStartAngleAnimation animation = new SweepAndStartAngleAnimation(ring);
        animation.setDuration(1000);
        // The call at time 0 starts the animation's clock; the call at 100 ms, a tenth of the
        // duration, applies a frame.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(100, new Transformation());
        // The animation writes its results to RingViewUtil's static fields, so those are what is
        // checked.
        assertEquals(10, RingViewUtil.START_ANGLE);
        assertEquals(360, RingViewUtil.SWEEP_ANGLE);
    }

    @Test
    public void misTextViewTakesTheFontNamedByItsAttribute() {
        MisTextView text = new MisTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.font, "zz_gizmo").build());
        assertEquals(Typeface.createFromAsset(context.getAssets(), "fonts/zz_gizmo.ttf"), text.getTypeface());
    }

    @Test
    public void guidePopupGoesBelowAnAnchorAtTheTopAndAboveOneAtTheBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View top = new View(activity);
        View bottom = new View(activity);
        // Two 100 by 40 anchors, one pinned to the top of the frame and one to the bottom.
        frame.addView(top, new FrameLayout.LayoutParams(100, 40, Gravity.TOP));
        frame.addView(bottom, new FrameLayout.LayoutParams(100, 40, Gravity.BOTTOM));
        activity.setContentView(frame);
        // Lets the layout pass run, so the anchors have screen positions.
        shadowOf(Looper.getMainLooper()).idle();

        assertPlacement(activity, top, false);
        assertPlacement(activity, bottom, true);
    }

    @Test
    public void guideTextEndingInItsOnlyNewlineKeepsItsFirstLine() {
        GuidePopup popup = new GuidePopup(Robolectric.buildActivity(Activity.class).setup().get());
        // A single newline that ends the text must not cut it; the whole string, newline included,
        // stays in the view.
        popup.setmGuideText("New pack\n");
        assertEquals("New pack\n", ((TextView) popup.mRootView.findViewById(R.id.guide_text)).getText().toString());
    }

    private void assertPlacement(Activity activity, View anchor, boolean above) {
        GuidePopup popup = new GuidePopup(activity);
        popup.setmGuideText("New pack\nTap to see it");
        popup.show(anchor);
        // Runs work the show call posted, so the window's position is final.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup window's y comes from its root view's window layout params.
        int y = ((WindowManager.LayoutParams) popup.mRootView.getRootView().getLayoutParams()).y;
        assertTrue(popup.mWindow.isShowing());
        // A y smaller than the anchor's screen y places the popup above it.
        assertEquals(above, y < location[1]);
        // Above the anchor the down arrow shows; below it only the up arrow shows.
        assertEquals(above ? View.VISIBLE : View.GONE, popup.mRootView.findViewById(R.id.arrow_down).getVisibility());
        assertEquals(above ? View.GONE : View.VISIBLE, popup.mRootView.findViewById(R.id.arrow_up).getVisibility());
    }
}
