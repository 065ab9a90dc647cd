package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welvario.android.swyftapi.util.Util;

/**
 * GuidePopup's base: holds the popup window and its content view. A touch outside the popup
 * dismisses it.
 */
public class GuidePopupWindow {

    protected View mRootView;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;

    public GuidePopupWindow(Context context) {
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Every construction overwrites the shared Util.displayWidth with the current screen
        // width.
        Util.displayWidth = mWindowManager.getDefaultDisplay().getWidth();
    }

    /**
     * Sets the window up before each show: wrap-content size, a transparent background (needed
     * for outside touches to dismiss), focusable.
     */
    protected void preShow() {
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, together with outside-touchable, lets the popup receive the outside touch
        // that dismisses it.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        // Kept so that subclasses can reach the content view after it is set.
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }
}
