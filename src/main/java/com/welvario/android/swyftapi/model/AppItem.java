/*
 * Plain mutable holder that pairs an app key string with its icon Drawable and a selected flag.
 * The constructor sets all three, and the lower-camel getters and setters expose them without
 * validation.
 */
package com.welvario.android.swyftapi.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    private  String appKey;
    private Drawable appIcon;
    /**
     * Starts from the constructor argument, and setselected changes it in place, so every holder
     * of this same object sees the new value.
     */
    private boolean selected;

    public AppItem(String appKey, Drawable appIcon, boolean selected) {
        this.appKey = appKey;
        this.appIcon = appIcon;
        this.selected = selected;
    }

    public String getappKey() {
        return appKey;
    }

    public void setappKey(String appKey) {
        this.appKey = appKey;
    }

    public Drawable getappIcon() {
        return appIcon;
    }

    public void setappIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean getselected() {
        return selected;
    }

    public void setselected(boolean selected) {
        this.selected = selected;
    }
}
