/*
 * Animates ring views by stepping the shared RingViewUtil angles each frame, then asking the given
 * view for a layout pass.
 */
package com.welvario.android.swyftapi.customviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.welvario.android.swyftapi.util.RingViewUtil;

public class SweepAndStartAngleAnimation extends Animation {

    private AnimatedRingView circle;

    public SweepAndStartAngleAnimation(AnimatedRingView circle) {
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Each frame adds a fixed step, ignoring interpolatedTime, so the total depends on the
        // frame count.
        RingViewUtil.START_ANGLE += RingViewUtil.CHANGE_IN_START_SWEEP_ANGLE;
        RingViewUtil.SWEEP_ANGLE += RingViewUtil.CHANGE_IN_START_SWEEP_ANGLE;
        circle.requestLayout();
    }

}
