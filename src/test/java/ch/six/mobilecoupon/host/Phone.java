package ch.six.mobilecoupon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponApplication;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;

import couponserver.CouponServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as a phone does it: starts the app from its launcher intent with the manifest's
 * permissions granted, builds each activity the app starts, and runs the main looper while the
 * app's background tasks talk to the server stand-in.
 */
public class Phone {

	/** The phone's own id (Settings.Secure.ANDROID_ID), which the app registers with. */
	public static final String DEVICE_ID = "9774d56d682e549c";

	/**
	 * Controllers in the order their activities started; top and find search from the end, so the
	 * newest match wins.
	 */
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One controller per service class, so a later start of the same class reaches the same
	 * instance, as on a device.
	 */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** Intents the app sent to other apps (browser, mail, maps). */
	public final List<Intent> sent = new ArrayList<>();

	/** Starts a server stand-in on a free port and points the app at it. */
	public static CouponServer startServer() throws Exception {
		// Port 0 lets the server choose a free port. The data directory is resolved against the
		// working directory.
		CouponServer server = new CouponServer(0, new File("stubs/data"));
		server.start();
		// The app reads its server address from this property, so it must be set before the app is
		// launched.
		System.setProperty(DataLoader.SERVER_PROPERTY, server.getUrl());
		return server;
	}

	/** Points the app at a port where nothing answers. */
	public static void serverDown() {
		System.setProperty(DataLoader.SERVER_PROPERTY, "http://127.0.0.1:9/v1/RemoteServiceInterface/");
	}

	public Phone() {
		// A new process: no module state is left from an earlier start.
		ReflectionHelpers.setStaticField(MobileCouponModule.class, "instance", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "active", false);
		// The fix is static, so one left by an earlier Phone would otherwise leak into this one.
		ShadowDeviceLocation.fix = null;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
	}

	public void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, like a fresh reading.
		location.setTime(System.currentTimeMillis());
		ShadowDeviceLocation.fix = location;
	}

	/** Taps the app's icon: the launcher intent starts SplashActivity. */
	public Phone launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Phone start(Intent intent) {
		try {
			// Needs an intent with an explicit component: the class is loaded by the component's
			// name.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives the activity through create, start, resume and becoming visible before
			// returning.
			activities.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Starts the service the intent names, creating it first if it is not running. */
	public void startService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = services.get(type);
			if (service == null) {
				service = Robolectric.buildService(type, intent).create();
				services.put(type, service);
			}
			// The start id passed is the number of service classes known so far.
			service.withIntent(intent).startCommand(0, services.size());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the phone until the condition holds, starting the activities the app asks for. */
	public Phone until(BooleanSupplier condition) {
		// Gives up after 20 seconds of wall time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass drains the looper, then starts at most one pending service or activity and
			// loops again. The condition is only checked once nothing is pending.
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
				continue;
			} else if (next != null) {
				sent.add(next);
				continue;
			}
			if (condition.getAsBoolean()) {
				return this;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the phone waited in vain");
			}
			try {
				// A short sleep lets the app's background threads make progress between passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the phone a little while, for work that shows nothing to wait for. */
	public Phone settle() {
		long end = System.currentTimeMillis() + 300;
		// Runs the same loop for 300 ms, so pending activities and services are still started
		// during a settle.
		return until(() -> System.currentTimeMillis() > end);
	}

	/** The activity on top: the last one started that is not finishing. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			// Skips finishing and destroyed activities, unlike find, which returns them too.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> type) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (type.isInstance(activities.get(i).get())) {
				return (T) activities.get(i).get();
			}
		}
		return null;
	}

	/** Launches the app and waits until MainActivity shows the server's coupons. */
	public MainActivity startToMain() {
		// Done only when MainActivity exists and the app's coupon list has been loaded.
		launch().until(() -> find(MainActivity.class) != null && MobileCouponApplication.getCoupons().isListNotNull());
		return find(MainActivity.class);
	}

	/** Taps a menu item of the activity's action bar or overflow. */
	public Phone menu(Activity activity, int itemId) {
		// Performs the options-menu item through the window, as a tap on it would.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
		return settle();
	}

	/** Taps the list row at the adapter position. */
	public Phone tapRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection scrolls the position into view; the child index is then relative to the
		// first visible row.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** The view of the list row at the adapter position. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of every shown TextView under the view, in screen order. */
	public static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, List<String> result) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so positions in the result count only TextViews showing
		// something.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), result);
			}
		}
	}

	/** The list of the Coupons tab. */
	public static ListView couponsList(MainActivity main) {
		// The Coupons tab's fragment is found by its tag, which is the tab's label string.
		return ((ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.coupons_tab_label))).getListView();
	}
}
