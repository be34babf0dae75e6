/*
 * Stand-in for the Urban Airship push library (not served by any registry): holds the application
 * context the push service runs in.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static final UAirship shared = new UAirship();
	private Context applicationContext;

	public static void takeOff(Application application) {
		// Only keeps the context; the real takeOff also loads config.
		shared.applicationContext = application.getApplicationContext();
	}

	public static UAirship shared() {
		return shared;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
