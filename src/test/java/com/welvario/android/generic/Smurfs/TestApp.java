package com.welvario.android.generic.Smurfs;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part for App under Robolectric, which picks up a Test-prefixed subclass of the
 * manifest's Application by itself: a JVM has no native library folder (SoLoader.init, called
 * from Fresco.initialize, fails on the null nativeLibraryDir), so SoLoader runs in its own test mode.
 * Every test is a fresh start of the app, as a new process would be: the singletons that hold the
 * previous test's context or database are dropped first, and FileProvider forgets the previous
 * test's data folder.
 */
public class TestApp extends App {

    /**
     * Each pair is a class name and one of its static fields. A rename in the app makes onCreate
     * throw, so every test fails at start.
     */
    private static final String[][] SINGLETONS = {
            {"com.welvario.android.swyftapi.db.SwyftDBManager", "_instance"},
            {"com.welvario.android.swyftapi.db.SwyftDBManager$DatabaseHelper", "instance"},
            {"com.dorvivio.swyftapisdk.SwyftSDKManager", "_instance"},
            {"com.dorvivio.swyftapisdk.network.ApiNetworkManager", "instance"},
            {"com.welvario.android.swyftapi.network.ApiNetworkManager", "instance"},
            {"com.welvario.android.swyftapi.iab.IABManager", "instance"},
            {"com.welvario.android.swyftapi.util.GlobalUtil", "instance"},
    };

    @Override
    public void onCreate() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The fields are static, hence the null target.
                field.set(null, null);
            }
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must precede super.onCreate, where Fresco initializes SoLoader.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
