/*
 * An unbound service driven by two intent actions. startService and stopService both deliver an
 * intent through Context.startService. onStartCommand then either starts updates in
 * LocationHelper, or stops them and ends the service. The updates themselves live in the
 * LocationHelper singleton, not in this service.
 */
package com.valdedex.emitter.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valdedex.emitter.utils.R1Preferences;

public class LocationService extends Service {

    private static final String LOCATION_UPDATES = "com.valdedex.mobileconnect.START_UPDATES";
    private static final String STOP_SERVICE = "com.valdedex.mobileconnect.STOP_SERVICE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Exceptions from LocationHelper are caught, so stopSelf always runs for this action.
            if (STOP_SERVICE.equals(action)) {
                try {
                    LocationHelper.getInstance(this).stopLocationUpdates(this);
                } catch (Exception ex) {

                }
                stopSelf();
            } else if (LOCATION_UPDATES.equals(action)) {
                // Updates start only when the R1Preferences location switch is on and
                // LocationPreferences has not been permanently stopped.
                if(R1Preferences.getInstance(this).isLocationEnable() && LocationPreferences.getLocationPreferences(this).isSDKLocationOn()) {
                    LocationHelper.getInstance(this).startLocationUpdates(this);
                }
            }
        }

        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    public static void startService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LocationService.class);
            intent.setAction(LOCATION_UPDATES);
            try {
                // Any failure to start is swallowed, so callers never see an exception.
                context.startService(intent);
            } catch (Throwable ex) {
            }
        }
    }

    public static void stopService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LocationService.class);
            intent.setAction(STOP_SERVICE);
            try {
                context.startService(intent);
            } catch (Throwable ex) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
