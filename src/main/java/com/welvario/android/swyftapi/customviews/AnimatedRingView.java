/*
 * Draws a stroked arc with a scaled icon centred over it, at a fixed size from RingViewUtil
 * statics. The constructor builds the paint, arc bounds and bitmap once. onDraw reads the shared
 * START_ANGLE on every draw but takes the sweep from its own angle field, so
 * SweepAndStartAngleAnimation moves where the arc starts.
 */
package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.RingViewUtil;

public class AnimatedRingView extends View{

    private final Paint paint;
    private final RectF rect;
    /**
     * Sweep in degrees, copied from SWEEP_ANGLE only once, so later changes to that static do not
     * reach it.
     */
    private float angle;
    Bitmap bitmap;

    public AnimatedRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        RingViewUtil ringViewUtil = new RingViewUtil(context, true);
        ringViewUtil.initRingViewStates();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(RingViewUtil.STROKE_WIDTH);
        this.paint.setColor(getResources().getColor(R.color.theme_secondary_color));

        // Inset by the stroke width at the top and left, so the stroke, which straddles the
        // bounds, is not cut off at those edges.
        this.rect = new RectF(RingViewUtil.STROKE_WIDTH, RingViewUtil.STROKE_WIDTH,
                RingViewUtil.CENTER_IMAGE_SIZE + RingViewUtil.STROKE_WIDTH, RingViewUtil.CENTER_IMAGE_SIZE + RingViewUtil.STROKE_WIDTH);
        this.angle = RingViewUtil.SWEEP_ANGLE;

        bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.video_icon);

        bitmap = Bitmap
                .createScaledBitmap(
                        bitmap,
                        RingViewUtil.CENTER_IMAGE_SIZE,
                        RingViewUtil.CENTER_IMAGE_SIZE,
                        false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float canvasx = getWidth();
        float canvasy = getHeight();

        float bitmapx = bitmap.getWidth();
        float bitmapy = bitmap.getHeight();

        // Centres the bitmap: a 100-pixel-wide view with a 60-pixel bitmap gives x = 20.
        float boardPosX = (canvasx - bitmapx) / 2;
        float boardPosY = (canvasy - bitmapy) / 2;

        canvas.drawArc(this.rect, RingViewUtil.START_ANGLE, this.angle, false, paint);
        canvas.drawBitmap(bitmap, boardPosX, boardPosY, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the fixed RingViewUtil size.
        setMeasuredDimension(RingViewUtil.WIDTH, RingViewUtil.HEIGHT);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        // Used on the next draw; nothing here asks for one.
        this.angle = angle;
    }
}
