/*
 * Builds a WheelView by hand, then measures, lays out and draws it off screen. It feeds a raw drag
 * and checks where the wheel settles and what the change listener heard. Last, it swaps in a
 * numeric adapter and jumps to its final index.
 */
package com.welvario.android.swyftapi.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app's Application (App) is still held out of the build; see pom.xml's excludes.
@Config(application = android.app.Application.class)
public class WheelTest {

    @Test
    public void dragStopsAtTheLastItemAndTellsEachChange() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
                new ArrayList<String>(Arrays.asList("January", "February", "March"))));
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // A zero spec is UNSPECIFIED with size 0, so the wheel picks its own size.
        wheel.measure(0, 0);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        int height = wheel.getMeasuredHeight();
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), height, Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);

        // Four rows up on three items.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height, 0));
        // The move runs 4/5 of the wheel's height upward in 100 ms; the index is expected to clamp
        // at 2, the last month, not wrap.
        wheel.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, height / 5f, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, height / 5f, 0));
        assertEquals(2, wheel.getCurrentItem());
        // One change, straight from 0 to 2, is expected for the whole drag.
        assertEquals("[0>2]", changes.toString());
        wheel.draw(canvas);

        NumericWheelAdapter years = new NumericWheelAdapter(context, 1990, 2000);
        wheel.setViewAdapter(years);
        // The 1990 to 2000 range has 11 items, so index 10 is the last, 2000.
        wheel.setCurrentItem(10, true);
        assertEquals("2000", ((TextView) years.getItem(wheel.getCurrentItem(), null, null)).getText().toString());
    }
}
