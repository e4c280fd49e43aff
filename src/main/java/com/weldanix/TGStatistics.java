/*
 * Lazily created, lock-guarded singleton for the whole process. It is built on the application
 * context rather than the caller's context, and it forwards app launch and terminate to its single
 * SessionTracker.
 */
package com.weldanix;

import android.content.Context;

/**
 * Entry point of the TG statistics: one SessionTracker per process, to which app launch and
 * termination are handed.
 */
public final class TGStatistics {

	private static TGStatistics instance = null;

	private final SessionTracker sessionTracker;

	private TGStatistics(final Context context) {
		sessionTracker = new SessionTracker(context);
	}

	public static synchronized TGStatistics getInstance(final Context context) {
		if (instance == null) {
			instance = new TGStatistics(context.getApplicationContext());
		}
		return instance;
	}

	public final void onAppLaunch(final String appKey) {
		sessionTracker.onAppLaunch(appKey);
	}

	public final void onAppTerminate() {
		sessionTracker.onAppTerminate();
	}
}
