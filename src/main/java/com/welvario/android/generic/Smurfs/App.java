/*
 * Application start-up: initialises the Facebook and Fresco libraries, installs a process-wide
 * crash handler, and starts Kochava attribution when the configuration enables it. The crash
 * handler writes a readable form of the throwable to an error log file and then hands the crash on
 * to the handler installed before it, so the platform's normal crash handling still follows.
 */
package com.welvario.android.generic.Smurfs;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.util.Const;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public class App extends Application {

    public static SwyftDBManager myDBManager = null;
    private SharedPreferences prefs;

    public void onCreate() {

        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(getApplicationContext());
        // The previous default handler is captured before it is replaced, so the new handler can
        // chain to it.
        final Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Although it is called through the current thread, setDefaultUncaughtExceptionHandler is
        // static and applies to every thread that has no handler of its own.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                String stackTrace = throwableToString(ex);

                writeToFile(stackTrace);
                exceptionHandler.uncaughtException(thread, ex);
            }
        });

        //Implementing Kochava
        try {
            // Any exception from the attribution setup is caught and printed, so it cannot stop
            // start-up.
            if (Util.isKochavaEnabled(getApplicationContext())) {
                KochavaUtilities.KtrackerInitializeAttribution(getApplicationContext(), Util.getKochavaID(getApplicationContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the Const.savedPath directory if needed and overwrites ErrorLog.txt on each call, so
     * only the latest crash is kept. Failures are printed and swallowed.
     */
    private void writeToFile(String data) {

        File myDir = new File(Const.savedPath);
        myDir.mkdirs();
        File file = new File(myDir, "ErrorLog.txt");
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            OutputStreamWriter outdata = new OutputStreamWriter(out);
            outdata.append(data);
            outdata.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the class name, the message and each stack frame, then recurses into the cause chain,
     * appending each cause after "Caused By : ". Null gives an empty string.
     */
    protected String throwableToString(Throwable t) {
        if (t == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream printer = new PrintStream(baos);
        printer.println();
        printer.println("class : " + t.getClass().getName());
        printer.println(t.getMessage());
        StackTraceElement[] stacks = t.getStackTrace();
        for (StackTraceElement ste : stacks) {
            printer.println(ste);
        }
        Throwable cause = t.getCause();
        if (cause != null) {
            printer.println("Caused By : " + throwableToString(cause));
        }
        return new String(baos.toByteArray());

    }
}
