/*
 * An IntentService whose worker thread obtains the InstanceID for this context;
 * startRegistrationService is how R1GCMManager and the token-refresh listener trigger it.
 */
package com.valdedex.emitter.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Any exception here is swallowed, so a failure ends the intent silently.
            InstanceID.getInstance(this);
        }catch(Exception e){

        }
    }

    public static void startRegistrationService(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }
}
