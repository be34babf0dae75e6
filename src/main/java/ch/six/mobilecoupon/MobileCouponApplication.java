/*
 * Keeps process-wide static state: the Preferences built in onCreate, whether an app screen is
 * visible, and two widget counters. It also starts UAirship. All accessors are static and reflect
 * whatever the last caller set, and getPreferences returns null until onCreate has run.
 */
package ch.six.mobilecoupon;

import android.app.Application;

import ch.six.mobilecoupon.beans.Coupons;

import com.urbanairship.UAirship;

/**
 * Application class. Holds the preferences used before the module is initialised (and by the
 * widget), the visibility flag of the app's screens and the widget counters.
 */
public class MobileCouponApplication extends Application {

	private static Preferences preferences;
	private static boolean activityVisible;
	/**
	 * counter only ever grows; updateCouponFromWidgetCounter can be reset to zero with
	 * setToZeroUpdateCouponFromWidgetCounter.
	 */
	private static int counter = 0;
	private static int updateCouponFromWidgetCounter = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new Preferences(this);
		UAirship.takeOff(this);
	}

	public static Preferences getPreferences() {
		return preferences;
	}

	public static Coupons getCoupons() {
		// Goes through the module singleton, creating it if no one has yet.
		return MobileCouponModule.getInstance().getCoupons();
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public static int getCounter() {
		return counter;
	}

	public static void incrementCounter() {
		counter++;
	}

	public static int getUpdateCouponFromWidgetCounter() {
		return updateCouponFromWidgetCounter;
	}

	public static void incrementUpdateCouponFromWidgetCounter() {
		updateCouponFromWidgetCounter++;
	}

	public static void setToZeroUpdateCouponFromWidgetCounter() {
		updateCouponFromWidgetCounter = 0;
	}
}
