package com.dorvivio.swyftapisdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor services for running background network request in separate thread from UI
 * ExecutorService with fixed numbers of threads (Normal Priority).
 */

public final class ApiExecutors {

	/* number of threads */
	private static final int NORMPRIO_THREAD_COUNT = 6;

	/*
	 * Factory for the normal priority background threads
	 */
	private static final ThreadFactory normPrioThreadFactory =
			new ThreadFactory() {
				// Every pool thread gets the same name, so threads cannot be told apart by name in
				// a dump.
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ThreadFontSdk-NormPrio");
					// Explicit normal priority, so the threads do not inherit a raised or lowered
					// priority from whichever thread first creates them.
					t.setPriority(Thread.NORM_PRIORITY);
					return t;
				}
			};

	/**
	 * Created once when the class loads and never shut down; its six threads may stay alive for
	 * the whole process.
	 */
	private static final ExecutorService sNormPriorityExecutor =
			Executors.newFixedThreadPool(NORMPRIO_THREAD_COUNT, normPrioThreadFactory);

	/**
	 * Holds only static members, so no instances are made.
	 */
	private ApiExecutors() {}

	/**
	 * @return The singleton ExecutorService for normal priority tasks
	 */
	public static ExecutorService normPrio() {
		// Every caller shares this one pool, so at most six requests run at once and the rest
		// queue.
		return sNormPriorityExecutor;
	}
}
