/*
 * Stand-in for the Urban Airship push library (not served by any registry). No push messages
 * arrive; it keeps whether push is on, and the push id (APID) made once per install, in the
 * shared preferences "com.urbanairship.push".
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

	private static final PushManager shared = new PushManager();

	public static PushManager shared() {
		return shared;
	}

	private static SharedPreferences preferences() {
		return UAirship.shared().getApplicationContext().getSharedPreferences("com.urbanairship.push",
				Context.MODE_PRIVATE);
	}

	public static void enablePush() {
		preferences().edit().putBoolean("pushEnabled", true).commit();
	}

	public static void disablePush() {
		preferences().edit().putBoolean("pushEnabled", false).commit();
	}

	public String getAPID() {
		String apid = preferences().getString("apid", null);
		if (apid == null) {
			// Made locally on first call, so never null here; the real library gets the APID from
			// registration.
			apid = UUID.randomUUID().toString();
			preferences().edit().putString("apid", apid).commit();
		}
		return apid;
	}
}
