/*
 * Draws a white stroked arc around a centred, scaled icon, with the view's size fixed by
 * RingViewUtil statics. Paint, bounds and bitmap are all made once in the constructor. Each draw
 * takes the start from the shared START_ANGLE but the sweep from this view's own field, so
 * stepping that static elsewhere turns this arc as well.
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

public class RingView extends View{

    private final Paint paint;
    private final RectF rect;
    /**
     * Set from SWEEP_ANGLE only at construction; it changes afterwards only through setAngle.
     */
    private float sweep_angle;
    Bitmap bitmap;

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        RingViewUtil ringViewUtil = new RingViewUtil(context, false);
        ringViewUtil.initRingViewStates();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(RingViewUtil.STROKE_WIDTH);
        this.paint.setColor(getResources().getColor(R.color.white));

        // The arc's box starts one stroke width in from the top-left corner and is
        // CENTER_IMAGE_SIZE on each side.
        this.rect = new RectF(RingViewUtil.STROKE_WIDTH, RingViewUtil.STROKE_WIDTH, RingViewUtil.CENTER_IMAGE_SIZE
                + RingViewUtil.STROKE_WIDTH, RingViewUtil.CENTER_IMAGE_SIZE + RingViewUtil.STROKE_WIDTH);
        this.sweep_angle = RingViewUtil.SWEEP_ANGLE;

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

        // Half the leftover space on each side: a 120-pixel view and an 80-pixel bitmap give 20.
        float boardPosX = (canvasx - bitmapx) / 2;
        float boardPosY = (canvasy - bitmapy) / 2;

        canvas.drawArc(this.rect, RingViewUtil.START_ANGLE, this.sweep_angle, false, paint);
        canvas.drawBitmap(bitmap, boardPosX, boardPosY, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fixed size wins whatever the parent offers.
        setMeasuredDimension(RingViewUtil.WIDTH, RingViewUtil.HEIGHT);
    }

    public float getAngle() {
        return sweep_angle;
    }

    public void setAngle(float angle) {
        // Shows up on the next draw only.
        this.sweep_angle = angle;
    }

}
