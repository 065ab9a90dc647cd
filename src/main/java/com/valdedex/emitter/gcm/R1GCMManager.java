/*
 * Schedules push registration on a single background thread. getGcmManager stores the application
 * context once and returns the shared instance. register checks Play Services, then queues a job
 * that starts RegistrationIntentService when push is enabled in R1Preferences. getGcmManager must
 * be called before register, because register reads the context it stores.
 */
package com.valdedex.emitter.gcm;

import android.content.Context;

import com.valdedex.emitter.utils.R1Preferences;
import com.valdedex.emitter.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class R1GCMManager {

    private static Context applicationContext;
    private static R1GCMManager gcmManager = new R1GCMManager();

    ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Future<?> task;


    public static R1GCMManager getGcmManager(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }

        return gcmManager;
    }

    public void register() {

        if (Utils.checkPlayServices(applicationContext)) {
            // While an earlier job is still pending, further register calls return without queuing
            // another, so a burst of calls produces one registration.
            if(task == null || task.isDone()) {
                task = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (R1Preferences.getInstance(applicationContext).isPushEnabled())
                                RegistrationIntentService.startRegistrationService(applicationContext);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
