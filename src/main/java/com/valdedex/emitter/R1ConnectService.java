/*
 * Background worker that sends queued events by calling R1Emitter's send on the IntentService
 * worker thread when it receives the SEND_EVENTS action. startService builds an explicit intent
 * for this class and starts the service only after confirming that the app manifest declares it.
 */
package com.valdedex.emitter;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class R1ConnectService extends IntentService {

    public static final String SEND_EVENTS = "com.valdedex.r1connect.SEND_EVENTS";
    public static final String SEND_PARAMETERS = "com.valdedex.r1connect.SEND_PARAMETERS";

    public R1ConnectService() {
        super("R1ConnectService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null){
            final String action = intent.getAction();
            if (SEND_EVENTS.equals(action)){
                R1Emitter.getInstance().send();
            }
        }

    }

    /**
     * The intent carries intentAction; onHandleIntent acts only on SEND_EVENTS.
     */
    public static boolean startService(Context context, String intentAction){
        boolean result = false;
        // A null context or a null action returns false without building an intent.
        if (context != null && intentAction != null){
            Intent intent = new Intent();
            intent.setAction(intentAction);
            intent.setClass(context, R1ConnectService.class);
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                String packageName = context.getPackageName();
                ComponentName cmp = new ComponentName(packageName, R1ConnectService.class.getCanonicalName());
                try {
                    // getServiceInfo throws NameNotFoundException when the component is not
                    // declared. That skips startService, logs a hint and leaves the result false,
                    // so true means only that startService was called.
                    pm.getServiceInfo(cmp, PackageManager.GET_META_DATA);
                    context.startService(intent);
                    result = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d("{R1Emitter}","AndroidManifest.xml must contain service "+R1ConnectService.class.getCanonicalName());
                }

            }
        }
        return result;
    }
}
