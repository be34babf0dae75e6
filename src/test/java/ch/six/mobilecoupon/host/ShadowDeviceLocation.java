/*
 * Shadows LocationManager so that getLastKnownLocation can fall back on the one static fix that
 * Phone.setLocation stores. The fallback applies only to the GPS provider, and only when
 * Robolectric's own per-context state has no location.
 */
package ch.six.mobilecoupon.host;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's GPS: every context's LocationManager knows the phone's one fix (Robolectric keeps
 * a separate one per context).
 */
@Implements(LocationManager.class)
public class ShadowDeviceLocation extends ShadowLocationManager {

	static Location fix;

	@Implementation
	@Override
	protected Location getLastKnownLocation(String provider) {
		Location location = super.getLastKnownLocation(provider);
		// A location simulated on this manager, as NearbyTest does, wins over the shared fix.
		return location == null && LocationManager.GPS_PROVIDER.equals(provider) ? fix : location;
	}
}
