package com.welvario.android.generic.Smurfs;

import com.facebook.soloader.SoLoader;

/**
 * The host's part for App under Robolectric, which picks up a Test-prefixed subclass of the
 * manifest's Application by itself: a JVM has no native library folder (SoLoader.init, called
 * from Fresco.initialize, fails on the null nativeLibraryDir), so SoLoader runs in its own test mode.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
