/*
 * main starts the stub server, sets two system properties to its URL and runs the class through
 * JUnitCore. It exits with 0 only when run passes. run walks a chain of activities. Each pass
 * idles the looper, renders the activity and any showing dialog through show, and acts for the
 * user on known screens. It then polls for the next started intent and builds that activity from
 * it. show prints visible texts through the recursive print and writes a numbered PNG; the screens
 * counter orders the file names across the whole walk.
 */
package com.welvario.android.swyftapi.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

/**
 * README's run command: starts the stub server, points the app's URL settings at it and runs the
 * app in Robolectric from App and the launcher activity Splash, doing the host's part: it grants
 * the overlay permission when the app asks, runs the main looper, waits for background work and
 * follows each activity the app starts (playing the user's part on the permission dialog, the age
 * gate and the tutorial), printing each screen's texts and buttons and saving a PNG
 * of it under target/screens/. Not a test (surefire's name patterns skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    /**
     * Incremented before use, so the first PNG is numbered 1 and the numbers follow the order in
     * which screens were shown.
     */
    private int screens;

    public static void main(String[] args) throws IOException {
        StubServer.start();
        // Both properties are set before JUnitCore runs the class, so they are already in place
        // when the test creates the app.
        System.setProperty("swyftapi.content_url", StubServer.URL);
        System.setProperty("r1.api_server", StubServer.URL + "/r1");
        // runClasses prints nothing by itself, so each failure's trace is printed here.
        Result result = JUnitCore.runClasses(ScreenRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        StubServer.stop();
        // The exit code gives a calling script the outcome, and System.exit also ends the JVM even
        // if threads started during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        // The walk ends on the first pass that finds no next intent.
        while (activity != null) {
            // Runs work posted to the main looper, so the screen is rendered in its settled state.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // getLatestDialog can return a dialog from an earlier screen or one already dismissed,
            // hence the isShowing checks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
            }
            // Only on Splash is a showing dialog taken to be the permission prompt and confirmed
            // with OK.
            if (activity instanceof Splash && dialog != null && dialog.isShowing()) {
                System.out.println("user: taps OK");
                dialog.findViewById(R.id.textViewOK).performClick();
            }
            if (activity instanceof AgeGateActivity) {
                // Item 60 - 20 is the same choice StartTest uses for a twenty-year-old.
                System.out.println("user: picks a year of birth 20 years back and taps Continue");
                ((AgeGateActivity) activity).year.setCurrentItem(60 - 20);
                ((AgeGateActivity) activity).btn_continue.performClick();
            }
            if (activity instanceof TutorialScreen) {
                System.out.println("user: swipes to the last page and taps Start");
                TutorialScreen tutorial = (TutorialScreen) activity;
                // Start is tapped from the last page, as a user would reach it.
                tutorial.mPager.setCurrentItem(tutorial.mAdapter.getCount() - 1);
                tutorial.textViewStart.performClick();
            }
            // Baseline, so that only a toast raised while waiting below is reported.
            int toasts = ShadowToast.shownToastCount();
            Intent next = null;
            // Up to 500 passes with 20 ms sleeps, about 10 s plus idle time. The loop stops at the
            // first started intent or when the activity finishes.
            for (int i = 0; i < 500 && next == null && !activity.isFinishing(); i++) {
                next = shadowOf(activity).getNextStartedActivity();
                // The overlay settings request is answered rather than followed as a screen: the
                // permission is granted, an OK result is fed back and next is cleared so the wait
                // goes on.
                if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                    System.out.println("host: grants the overlay permission");
                    ShadowSettings.setCanDrawOverlays(true);
                    shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
                    next = null;
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The looper idle handles results posted to the main thread; the sleep gives
                // background threads time to post them.
                Thread.sleep(20);
            }
            if (next == null) {
                // Catches an intent started during the last idle. For example, if Splash starts a
                // screen and finishes in the same pass, the loop exits on isFinishing before
                // reading it.
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The class comes from the intent's component, and the intent is passed on so its
            // extras reach the new screen; a null next ends the walk.
            activity = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Prints the screen's texts and buttons and saves its PNG. */
    private void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        print(root);
        // A window not yet laid out has width 0, and createBitmap rejects a zero size. The root is
        // measured to exactly the screen width and at most the screen height, then laid out at its
        // measured size.
        if (root.getWidth() == 0) {
            DisplayMetrics metrics = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas the views leave transparent come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // Spaces become dashes, so the third screen shown, if it is "Splash dialog", is saved as
        // target/screens/3-Splash-dialog.png.
        File file = new File("target/screens", ++screens + "-" + name.replace(' ', '-') + ".png");
        // mkdirs creates target/screens on the first save and does nothing once it exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   png " + file.getPath());
    }

    private void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // A TextView with text is printed by its text, marked as a button when clickable. Any
        // other view with a click listener is printed by its id's entry name, or by its class name
        // when it has no id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + (view.isClickable() ? "button" : "text") + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.hasOnClickListeners()) {
            System.out.println("   button " + (view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId())));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
