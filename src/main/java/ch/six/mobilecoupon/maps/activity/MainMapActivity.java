/*
 * Base for the map screens, tying the Android lifecycle, GPS updates and the module's data
 * notifications to one map view with id mapview. Each instance registers as a module observer when
 * constructed and unregisters in onDestroy, and every updateData call is passed to the subclass's
 * updateMap. GPS updates and the shared my-location overlay run between onResume and onPause, and
 * every location change refreshes that overlay through displayLocation. countDistance fills in
 * distances for subclasses before they draw, and the options menu opens the vendor,
 * personal-details and about screens.
 */
package ch.six.mobilecoupon.maps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.six.mobilecoupon.MobileCouponApplication;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MobileAboutActivity;
import ch.six.mobilecoupon.activities.PersonalDetailsActivity;
import ch.six.mobilecoupon.activities.VendorDetailsActivity;
import ch.six.mobilecoupon.maps.MapUtils;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * The Class MainMapActivity.
 */
public abstract class MainMapActivity extends MapActivity implements Observer, LocationListener {

    private MyLocationOverlay myLocationOverlay;

    /**
     * Instantiates a new main map activity.
     */
    public MainMapActivity() {
	// Registration happens at construction, before onCreate, and lasts until onDestroy.
	MobileCouponModule.getInstance().registerObserver(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	MobileCouponModule.getInstance().removeObserver(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.six.mobilecoupon.Observer#updateData()
     */
    public void updateData() {
	// A data change from the module leads straight to the subclass rebuilding its overlays.
	updateMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
	super.onResume();

	MobileCouponApplication.activityResumed();
	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// GPS updates at most every 1000 ms or 1 m while in the foreground. onPause removes every
	// registration of this listener and stops the my-location overlay.
	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	// Null until displayLocation has created the overlay.
	if (myLocationOverlay != null) {
	    myLocationOverlay.enableMyLocation();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
	super.onPause();

	MobileCouponApplication.activityPaused();
	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// Removes every GPS registration of this listener, including the one made in a subclass's
	// onCreate.
	locationManager.removeUpdates(this);
	if (myLocationOverlay != null) {
	    myLocationOverlay.disableMyLocation();
	}
    }

    /**
	 * Update map.
	 */
    protected abstract void updateMap();

    /**
	 * Draw overlays.
	 * 
	 * @param mapLocations
	 *            the map locations
	 */
    public abstract void drawOverlays(List<OverlayItemIcon> mapLocations);

    /**
	 * Display user location.
	 */
    protected void displayLocation() {
	final MapView mapView = (MapView) findViewById(R.id.mapview);
	final List<Overlay> overlays = mapView.getOverlays();
	// The overlay is created once and reused, and added to the overlay list only when it is not
	// there yet.
	if (myLocationOverlay == null) {
	    // Created once and reused. It is added to the overlay list only when missing, so repeated
	    // calls do not stack copies.
	    myLocationOverlay = new MyLocationOverlay(this, mapView);

	}
	myLocationOverlay.enableMyLocation();
	if (!overlays.contains(myLocationOverlay)) {
	    overlays.add(myLocationOverlay);
	}
	mapView.postInvalidate();
	// The map is redrawn now and again when the first fix arrives, so the marker appears even if
	// no fix exists yet.
	myLocationOverlay.runOnFirstFix(new Runnable() {
	    public void run() {
		mapView.postInvalidate();
	    }
	});
    }

    /**
	 * Checks if is route displayed.
	 * 
	 * @return true, if is route displayed
	 */
    protected boolean isRouteDisplayed() {
	return false;
    }

    /**
	 * On my location menu item clicked.
	 */
    public void onMyLocationMenuItemClicked() {
	Location location = MapUtils.getUserLocation(this);

	if (location != null) {
	    final MapView mapView = (MapView) findViewById(R.id.mapview);
	    MapController mapController = mapView.getController();
	    // Degrees are scaled to integer microdegrees for GeoPoint: 47.3769 becomes 47376900, and
	    // the cast cuts off any further digits.
	    GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	    mapController.animateTo(point);
	}
    }

    /**
	 * Count distance.
	 * 
	 * @param mapLocations
	 *            the map locations
	 */
    protected void countDistance(List<OverlayItemIcon> mapLocations) {
	double latitude;
	double longitude;
	ch.six.mobilecoupon.beans.Location couponLocation;

	// This position is only checked for null. getDistance below looks the position up again for
	// each item, and each lookup may write a fresh fix into the preferences.
	Location location = MapUtils.getUserLocation(this);

	if (location != null) {
	    for (OverlayItemIcon item : mapLocations) {
		couponLocation = item.getLocation();
		latitude = couponLocation.getGeoPoint().getLatitudeE6() / 1E6;
		longitude = couponLocation.getGeoPoint().getLongitudeE6() / 1E6;
		double distance = MapUtils.getDistance(this, latitude, longitude);

		// A zero result leaves the item's distance unchanged.
		if (distance != 0) {
		    item.setDistance(distance);
		}
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.location.LocationListener#onLocationChanged(android.location.
     * Location)
     */
    public void onLocationChanged(Location location) {

	// Each fix only re-attaches and refreshes the my-location overlay; coupon distances are not
	// recomputed here.
	displayLocation();
    }

    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {

    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu, menu);
	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// The edit, search and my-location entries of the shared menu are hidden on map screens.
	menu.findItem(R.id.menu_edit).setVisible(false);
	menu.findItem(R.id.menu_search).setVisible(false);
	menu.findItem(R.id.menu_myLocation).setVisible(false);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	Intent intent;
	int itemId = item.getItemId();
	switch (itemId) {
	    // Each known item opens its screen and reports the event as handled; any other item goes
	    // to the superclass.
	    case R.id.menuMyVendors:
		intent = new Intent(this, VendorDetailsActivity.class);
		startActivity(intent);
		break;
	    case R.id.menuPersonalDetails:
		intent = new Intent(this, PersonalDetailsActivity.class);
		startActivity(intent);
		break;
	    case R.id.menuAboutMobileCoupon:
		intent = new Intent(this, MobileAboutActivity.class);
		startActivity(intent);
		break;
	    default:
		result = super.onOptionsItemSelected(item);
		break;
	}

	return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

	super.onConfigurationChanged(newConfig);
    }
}
