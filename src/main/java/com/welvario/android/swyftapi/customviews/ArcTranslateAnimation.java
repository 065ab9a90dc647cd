package com.welvario.android.swyftapi.customviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from its start to its end point along an arc: a quadratic curve whose control
 * point is (end x, start y). The arguments are those of TranslateAnimation (type and value for
 * each coordinate; ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT).
 */
public class ArcTranslateAnimation extends Animation {

    private int mFromXType, mToXType, mFromYType, mToYType;
    private float mFromXValue, mToXValue, mFromYValue, mToYValue;
    private float mFromX, mToX, mFromY, mToY;

    public ArcTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue) {
        mFromXType = fromXType;
        mFromXValue = fromXValue;
        mToXType = toXType;
        mToXValue = toXValue;
        mFromYType = fromYType;
        mFromYValue = fromYValue;
        mToYType = toYType;
        mToYValue = toYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Each type and value pair becomes pixels. For example, RELATIVE_TO_PARENT 0.5 with
        // parentWidth 400 gives 200.
        mFromX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
        mToX = resolveSize(mToXType, mToXValue, width, parentWidth);
        mFromY = resolveSize(mFromYType, mFromYValue, height, parentHeight);
        mToY = resolveSize(mToYType, mToYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // Worked example from (0, 0) to (100, 100) at t = 0.5: x = 0 + 50 + 25 = 75, y = 0 + 0 +
        // 25 = 25. So x runs ahead of y and the path bows.
        float u = 1 - t;
        // the control point is (mToX, mFromY)
        float x = u * u * mFromX + 2 * u * t * mToX + t * t * mToX;
        float y = u * u * mFromY + 2 * u * t * mFromY + t * t * mToY;
        // setTranslate replaces the matrix, so each frame sets an absolute offset.
        transformation.getMatrix().setTranslate(x, y);
    }
}
