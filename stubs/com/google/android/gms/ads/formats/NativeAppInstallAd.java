package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Play services' ads (an ad service): an app-install native ad. No ad is ever
 * loaded here, so none of these is made by the stand-ins.
 */
public abstract class NativeAppInstallAd {

    public abstract CharSequence getHeadline();

    public abstract Image getIcon();

    public abstract CharSequence getCallToAction();

    /** An ad image. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
