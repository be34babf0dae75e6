/*
 * Finds the device's position and measures straight-line distances from it to coupon locations.
 * getUserLocation tries a GPS fix first, then a network fix, then the position last stored in the
 * module preferences, and writes any fresh fix back there; getActualUserLocation does the same
 * without the stored fallback. The distance, nearest-location and list methods all start from
 * getUserLocation. They turn each location's microdegree geo point into degrees before calling
 * getDistance, which gives kilometres cut to two decimals, or 0 when there is no position.
 */
package ch.six.mobilecoupon.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.beans.LocationDistance;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MapUtils.
 */
public class MapUtils {

    /**
	 * Gets the user location.
	 * 
	 * @param context
	 *            the context
	 * 
	 * @return the user location
	 */
    public static Location getUserLocation(Context context) {

	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	Location location = null;

	// getLastKnownLocation is called twice per provider, once to test and once to read. The stored
	// preference is read only when neither provider has a fix, and the result is null when nothing
	// was ever stored.
	if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
	    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    MobileCouponModule.getInstance().getPreferences().setLocation(location);

	}
	else
	    if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		MobileCouponModule.getInstance().getPreferences().setLocation(location);
	    }
	    else {
		if (MobileCouponModule.getInstance().getPreferences().getLocation() != null) {
		    location = MobileCouponModule.getInstance().getPreferences().getLocation();
		}
	    }

	return location;
    }

    /**
	 * Gets the actual user location.
	 * 
	 * @param context
	 *            the context
	 * 
	 * @return the actual user location
	 */
    public static Location getActualUserLocation(Context context) {
	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	Location location = null;

	// There is no fallback to the stored preference here, so null means neither provider has a
	// last-known fix right now, even if an older position was saved.
	if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
	    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    MobileCouponModule.getInstance().getPreferences().setLocation(location);

	}
	else
	    if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		MobileCouponModule.getInstance().getPreferences().setLocation(location);
	    }

	return location;
    }

    /**
	 * Gets the distance.
	 * 
	 * @param context
	 *            the context
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * 
	 * @return the distance
	 */
    public static double getDistance(Context context, double latitude, double longitude) {

	Location location = MapUtils.getUserLocation(context);
	return getDistance(location, latitude, longitude);
    }

    /**
	 * Gets the distance.
	 * 
	 * @param location
	 *            the location
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * 
	 * @return the distance
	 */
    public static double getDistance(Location location, double latitude, double longitude) {
	// Stays 0 when location is null or the computation throws, so callers cannot tell a failure
	// from a zero distance.
	double doubleDistance = 0;

	if (location != null) {
	    try {
		// distanceBetween writes the distance in metres into element 0 of this array.
		float[] result = new float[] { 0 };
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, result);

		// meters to kilometers
		doubleDistance = result[0] / 1000;

		// truncating double value to two decimal places
		int intDist = (int) (doubleDistance * 100);
		// The int cast cuts off rather than rounds: 1234.5 m gives 1.2345 km, times 100 is 123.45,
		// cut to 123, divided back to 1.23.
		doubleDistance = (double) intDist / 100;
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	}

	return doubleDistance;
    }

    /**
	 * Gets the nearest location.
	 * 
	 * @param context
	 *            the context
	 * @param locationIds
	 *            the location ids
	 * 
	 * @return the nearest location
	 */
    public static LocationDistance getNearestLocation(Context context, List<String> locationIds) {
	LocationDistance locationDistance = null;
	double distance = 0;
	Location location = MapUtils.getUserLocation(context);

	if (location != null) {
	    ch.six.mobilecoupon.beans.Location nearestLocation = null;
	    double currentDistance = 0;

	    for (int i = 0; i < locationIds.size(); ++i) {
		ch.six.mobilecoupon.beans.Location couponLocation = MobileCouponModule.getInstance().getLocations()
			.getLocationById(locationIds.get(i));

		if (couponLocation.isValid()) {

		    // The first valid location sets the starting minimum. Later ones replace it only when
		    // strictly closer, so on a tie the earlier id wins.
		    if (nearestLocation == null) {
			nearestLocation = couponLocation;

			// Geo points hold microdegrees, so dividing by 1E6 gives degrees: 47376900 becomes
			// 47.3769.
			final double latitude = nearestLocation.getGeoPoint().getLatitudeE6() / 1E6;
			final double longitude = nearestLocation.getGeoPoint().getLongitudeE6() / 1E6;
			distance = getDistance(location, latitude, longitude);
		    }
		    else {
			final double latitude = couponLocation.getGeoPoint().getLatitudeE6() / 1E6;
			final double longitude = couponLocation.getGeoPoint().getLongitudeE6() / 1E6;
			currentDistance = getDistance(location, latitude, longitude);

			if (currentDistance < distance) {
			    nearestLocation = couponLocation;
			    distance = currentDistance;
			}
		    }
		}
	    }

	    // If no id leads to a valid location, this wraps a null location and a distance of 0.
	    locationDistance = new LocationDistance(nearestLocation, distance);
	}

	return locationDistance;
    }

    /**
	 * Gets the location distances.
	 * 
	 * @param context
	 *            the context
	 * @param locations
	 *            the locations
	 * 
	 * @return the location distances
	 */
    public static List<LocationDistance> getLocationDistances(Context context,
	    List<ch.six.mobilecoupon.beans.Location> locations) {
	List<LocationDistance> locationDistances = new ArrayList<LocationDistance>();
	Location userLocation = MapUtils.getUserLocation(context);

	// Returns null rather than an empty list when there is no position at all. An empty list means
	// a position exists but no location was valid.
	if (userLocation == null) {
	    locationDistances = null;
	}
	else {
	    for (int i = 0; i < locations.size(); ++i) {
		ch.six.mobilecoupon.beans.Location location = locations.get(i);
		if (location.isValid()) {
		    final double latitude = location.getGeoPoint().getLatitudeE6() / 1E6;
		    final double longitude = location.getGeoPoint().getLongitudeE6() / 1E6;
		    double distance = getDistance(userLocation, latitude, longitude);
		    locationDistances.add(new LocationDistance(location, distance));
		}
	    }
	}

	return locationDistances;
    }
}
