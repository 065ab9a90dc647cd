/*
 * Checks the settings grid of supported chat apps under Robolectric. Two apps installed through
 * the package manager shadow appear as grid items, and tapping an item or the select-all button
 * changes which apps Util reports enabled. The button's label is computed off the main thread, so
 * each step waits for it through awaitLabel.
 */
package com.welvario.android.swyftapi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewSettingsTest {

    /**
     * The test expects grid position 0 to hold the first of these packages, as the item tap shows.
     */
    private static final String[] APPS = {"com.whatsapp", "kik.android"};

    @Test
    public void tapsAndSelectAllChooseTheAppsTheChatHeadServes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: two supported apps are installed on the device.
        for (String name : APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(name, new ColorDrawable(Color.GREEN));
        }
        NewSettings settings = Robolectric.buildActivity(NewSettings.class, new Intent().putExtra("from", "app")).setup().get();
        GridView grid = (GridView) settings.findViewById(R.id.gridView);
        Button selectAll = (Button) settings.findViewById(R.id.buttonselectAll);
        assertEquals(2, grid.getAdapter().getCount());
        // Both apps start enabled, so the button offers CLEAR ALL.
        awaitLabel(selectAll, "CLEAR ALL");

        // Tapping the first item disables only that app; with one app off, the label goes back to
        // SELECT ALL.
        shadowOf(grid).performItemClick(0);
        awaitLabel(selectAll, "SELECT ALL");
        assertFalse(Util.isappEnabled(app, APPS[0]));
        assertTrue(Util.isappEnabled(app, APPS[1]));

        // Select all enables every app again, and the label returns to CLEAR ALL.
        selectAll.performClick();
        awaitLabel(selectAll, "CLEAR ALL");
        assertTrue(Util.isappEnabled(app, APPS[0]) && Util.isappEnabled(app, APPS[1]));
    }

    /** The label is worked out on a background thread and posted back to the main looper. */
    private static void awaitLabel(Button button, String label) throws InterruptedException {
        // Waits up to 100 rounds of 100 ms, about ten seconds, running posted main-looper tasks
        // each round. The final assertEquals reports the last label if the label never matches.
        for (int i = 0; i < 100 && !label.equals(button.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(label, button.getText().toString());
    }
}
