/*
 * Records the time of each uncaught exception under "last_crash" in the "app_rate_prefs"
 * preferences, then hands the exception to the handler it wraps.
 */
package com.lormerel;

import android.content.Context;
import android.content.SharedPreferences;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	private final SharedPreferences settings;

	public ExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler,
			Context pContext) {
		settings = pContext.getSharedPreferences("app_rate_prefs",
				Context.MODE_PRIVATE);
		this.defaultExceptionHandler = pDefaultExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// commit writes synchronously, so the timestamp is stored before the wrapped handler runs.
		settings.edit()
				.putLong("last_crash", System.currentTimeMillis())
				.commit();
		defaultExceptionHandler.uncaughtException(thread, exception);
	}
}
