package com.dorvivio.swyftapisdk.network;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Base of the SDK's network managers: the executor their requests run on.
 */
public class NetworkManager {

	/* The shared normal priority pool */
	protected ExecutorService mExecutorService;

	/**
	 * The context is neither kept nor read.
	 */
	public NetworkManager(Context context) {
		mExecutorService = ApiExecutors.normPrio();
	}
}
