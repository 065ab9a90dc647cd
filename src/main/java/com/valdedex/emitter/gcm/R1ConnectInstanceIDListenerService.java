package com.valdedex.emitter.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class R1ConnectInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = "MyInstanceIDLS";

	/**
	 * Called if InstanceID token is updated; restarts the registration service.
	 */
	@Override
	public void onTokenRefresh() {
		// Routes the refreshed token back through RegistrationIntentService so a new registration
		// runs on the service's worker thread.
		RegistrationIntentService.startRegistrationService(getApplicationContext());
	}
}
