/*
 * Shows the map for one coupon's locations, whose comma-separated ids arrive in the DATA intent
 * extra. onCreate turns the ids into overlay items with distances and draws them. It centres the
 * map on the nearest one at ZOOM and fills a collapsible list of the other branches, with a header
 * that follows the chosen location; with no locations the list and header are removed. updateMap
 * repeats the id-to-overlay steps when the module reports new data and refreshes the existing
 * adapter. The inner click listener slides the branch list open and closed, using the shared
 * isOpen flag and a height measured from the list rows.
 */
package ch.six.mobilecoupon.maps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.adapters.LocationListAdapter;
import ch.six.mobilecoupon.beans.Location;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.controls.SlideAnimation;
import ch.six.mobilecoupon.maps.MapUtils;
import ch.six.mobilecoupon.maps.overlay.LocationOverlayItem;
import ch.six.mobilecoupon.maps.overlay.NearbyPlacesOverlay;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;
import ch.six.mobilecoupon.utils.ResourceUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CouponMapActivity.
 */
public class CouponMapActivity extends MainMapActivity {

    /** The Constant DATA. */
    public static final String DATA = "data";

    /** The Constant ZOOM. */
    public static final int ZOOM = 14;

    /** The is open. */
    private boolean isOpen = false;

    /** The location container. */
    private LinearLayout locationContainer;

    /** The default locations height. */
    private int defaultLocationsHeight = 200;

    /** The duration. */
    private long duration = 500;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle icicle) {
	super.onCreate(icicle);

	setContentView(R.layout.coupon_map_activity);

	MapView mapView = (MapView) findViewById(R.id.mapview);
	String locationIds = getIntent().getStringExtra(CouponMapActivity.DATA);
	// Distances must be set before drawOverlays, which copies each item's distance into its
	// overlay label, and before getNearestLocation, which compares them.
	List<String> locationIdList = getLocationsIdsList(locationIds);
	List<OverlayItemIcon> mapLocations = getLocationPoints(locationIdList);
	countDistance(mapLocations);
	int locationsCount = mapLocations.size();
	final RelativeLayout mapHeaderLayout = (RelativeLayout) findViewById(R.id.mapHeaderLayout);
	drawOverlays(mapLocations);
	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	// Everything in this branch relies on at least one location, because getNearestLocation reads
	// element 0 without checking.
	if (locationsCount > 0) {
	    OverlayItemIcon nearestLocation = getNearestLocation(mapLocations);

	    final MapController mapController = mapView.getController();
	    mapController.animateTo(nearestLocation.getOverlayItem().getPoint());
	    mapController.setZoom(CouponMapActivity.ZOOM);

	    final ListView locationsList = (ListView) findViewById(R.id.locationList);
	    final LocationListAdapter adapter = new LocationListAdapter(this, R.layout.location_row, mapLocations);
	    adapter.setLocationInfoLayout(mapHeaderLayout);
	    adapter.setCurrentLocation(nearestLocation);
	    locationsList.setAdapter(adapter);

	    locationContainer = (LinearLayout) findViewById(R.id.locationListContainer);
	    final RelativeLayout toggleBranches = (RelativeLayout) findViewById(R.id.otherBranches);
	    ButtonClickListener buttonClickListener = new ButtonClickListener();
	    toggleBranches.setOnClickListener(buttonClickListener);

	    locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		    // The tapped row becomes the current location and the previous current one is passed
		    // to addItem. Then the map moves there and the list toggles through a simulated click
		    // on the header, which closes it when open.
		    OverlayItemIcon selectedItem = adapter.getItem(position);
		    Location location = selectedItem.getLocation();
		    adapter.addItem(adapter.getCurrentLocation());
		    adapter.setCurrentLocation(selectedItem);
		    GeoPoint geoPoint = location.getGeoPoint();
		    mapController.animateTo(geoPoint);
		    mapController.setZoom(CouponMapActivity.ZOOM);
		    adapter.notifyDataSetChanged();
		    toggleBranches.performClick();
		}
	    });

	    if (locationsCount > 1) {

		// One row is built off-screen and measured with unspecified specs to get its natural
		// height, which sets how tall the open list is.
		View childView = adapter.getView(0, null, locationsList);
		childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int childHeight = childView.getMeasuredHeight();
		// The open list shows at most three rows plus 15 pixels: with 40-pixel rows, two locations
		// give 95 and five give 135.
		if (mapLocations.size() > 3) {
		    defaultLocationsHeight = childHeight * 3 + 15;
		}
		else {
		    defaultLocationsHeight = mapLocations.size() * childHeight + 15;
		}
	    }

	    // A single location needs no list of other branches, so only its list layout is removed
	    // and the header stays.
	    if (locationsCount == 1) {
		LinearLayout locationListContainer = (LinearLayout) findViewById(R.id.locationListLayout);
		RelativeLayout parent = (RelativeLayout) locationListContainer.getParent();
		parent.removeView(locationListContainer);
	    }
	    OverlayItemIcon currentLocation = adapter.getCurrentLocation();
	    GeoPoint destLocation = currentLocation.getLocation().getGeoPoint();

	    // The user position and destination are captured here, so the route button keeps these
	    // values even after another branch is picked or the position changes.
	    android.location.Location location = MapUtils.getUserLocation(this);
	    setPlanRouteListener(location, destLocation);
	}
	else {
	    // With no valid location, both the branch list and the header are taken out of the layout.
	    LinearLayout locationListContainer = (LinearLayout) findViewById(R.id.locationListLayout);
	    RelativeLayout parent = (RelativeLayout) locationListContainer.getParent();
	    parent.removeView(locationListContainer);
	    parent.removeView(mapHeaderLayout);
	}
	displayLocation();

	// Starts GPS updates at most every second or every metre. onResume registers the same listener
	// again, and onPause removes all of its registrations.
	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ch.six.mobilecoupon.maps.activity.MainMapActivity#drawOverlays(java.util
     * .List)
     */
    @Override
    public void drawOverlays(List<OverlayItemIcon> mapLocations) {
	MapView mapView = (MapView) findViewById(R.id.mapview);
	List<Overlay> mapOverlays = mapView.getOverlays();
	// Clearing also drops the my-location overlay, which is why displayLocation is called at the
	// end to add it back.
	mapOverlays.clear();

	for (OverlayItemIcon item : mapLocations) {
	    NearbyPlacesOverlay mapOverlay = new NearbyPlacesOverlay(item.getIcon(), this);
	    LocationOverlayItem overlayItem = item.getOverlayItem();
	    // A distance of 0 counts as unknown and gives a null label instead of 0.0.
	    overlayItem.setDistance(item.getDistance() != 0 ? String.valueOf(item.getDistance()) : null);
	    mapOverlay.addOverlay(overlayItem);
	    mapOverlays.add(mapOverlay);
	}
	displayLocation();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.six.mobilecoupon.maps.activity.MainMapActivity#updateMap()
     */
    @Override
    protected void updateMap() {
	// Rebuilds from the same DATA extra as onCreate, so the ids stay fixed while positions,
	// validity and distances are read again.
	String locationIds = getIntent().getStringExtra(CouponMapActivity.DATA);
	List<String> locationIdList = getLocationsIdsList(locationIds);
	List<OverlayItemIcon> mapLocations = getLocationPoints(locationIdList);
	countDistance(mapLocations);
	drawOverlays(mapLocations);
	if (mapLocations.size() > 0) {
	    OverlayItemIcon nearestLocation = getNearestLocation(mapLocations);

	    final ListView locationsList = (ListView) findViewById(R.id.locationList);
	    // When no list view is found, only the overlays are refreshed.
	    if (locationsList != null) {
		LocationListAdapter adapter = (LocationListAdapter) locationsList.getAdapter();
		// The nearest location becomes current again here, replacing any branch the user picked.
		adapter.setCurrentLocation(nearestLocation);
		adapter.setData(mapLocations);

		if (mapLocations.size() > 1) {
		    View childView = adapter.getView(0, null, locationsList);
		    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		    int childHeight = childView.getMeasuredHeight();
		    if (mapLocations.size() > 3) {
			defaultLocationsHeight = childHeight * 3 + 15;
		    }
		    else {
			defaultLocationsHeight = mapLocations.size() * childHeight + 15;

		    }
		}
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
	// Back is handled by the parent activity, so this activity expects to run embedded in one.
	getParent().onBackPressed();
    }

    /**
	 * Gets the nearest location.
	 * 
	 * @param mapLocations
	 *            the map locations
	 * 
	 * @return the nearest location
	 */
    private OverlayItemIcon getNearestLocation(List<OverlayItemIcon> mapLocations) {
	// The caller must pass a non-empty list. Only a strictly smaller distance replaces the first
	// item, so ties keep the earlier one.
	OverlayItemIcon nearestLocation = mapLocations.get(0);

	for (int i = 1; i < mapLocations.size(); ++i) {
	    if (mapLocations.get(i).getDistance() < nearestLocation.getDistance()) {
		nearestLocation = mapLocations.get(i);
	    }
	}

	return nearestLocation;
    }

    /**
	 * Sets the plan route listener.
	 * 
	 * @param location
	 *            the location
	 * @param destLocation
	 *            the dest location
	 */
    private void setPlanRouteListener(final android.location.Location location, final GeoPoint destLocation) {

	final Button planRoute = (Button) findViewById(R.id.planRoute);

	planRoute.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View view) {
		// Without a position captured at creation time, the button only shows a message.
		if (location == null) {
		    Toast.makeText(CouponMapActivity.this, R.string.unavailable_user_location, Toast.LENGTH_LONG).show();
		    return;
		}

		// Start and end go into the saddr and daddr parameters of a maps URL as "lat,lng" in
		// degrees; the destination is first converted from microdegrees.
		String startPoint = String.format("%s,%s", location.getLatitude(), location.getLongitude());
		String endPoint = String.format("%s,%s", destLocation.getLatitudeE6() / 1E6,
			destLocation.getLongitudeE6() / 1E6);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("http://maps.google.com/maps?saddr=" + startPoint + "&daddr=" + endPoint));
		// Sets the target to the Google Maps app's activity class, so the URL opens in that app
		// directly.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	    }
	});

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ch.six.mobilecoupon.maps.activity.MainMapActivity#isRouteDisplayed()
     */
    @Override
    protected boolean isRouteDisplayed() {
	return false;
    }

    /**
	 * Gets the location points.
	 * 
	 * @param locationIdList
	 *            the location id list
	 * 
	 * @return the location points
	 */
    private List<OverlayItemIcon> getLocationPoints(List<String> locationIdList) {
	// Ids with no matching location, or with an invalid one, are skipped, so the result can be
	// shorter than the id list. If the module has no locations at all, the result is empty.
	Locations allLocatons = MobileCouponModule.getInstance().getLocations();
	List<OverlayItemIcon> result = new ArrayList<OverlayItemIcon>();

	if (allLocatons != null) {
	    for (String id : locationIdList) {
		Location location = allLocatons.getLocationById(id);
		if (location != null && location.isValid()) {
		    Drawable logo = ResourceUtils.getLogoByVendorId(location.getLicenceHolderId(), getResources());
		    // Each item pairs the location's point and name with the vendor logo looked up by
		    // licence holder id, and keeps the location itself for distance and list use.
		    LocationOverlayItem overlayItem = new LocationOverlayItem(location.getGeoPoint());
		    overlayItem.setLocationTitle(location.getName());
		    OverlayItemIcon itemIcon = new OverlayItemIcon(overlayItem, logo);
		    itemIcon.setLocation(location);
		    result.add(itemIcon);
		}
	    }
	}

	return result;
    }

    /**
	 * Gets the locations ids list.
	 * 
	 * @param locationIds
	 *            the location ids
	 * 
	 * @return the locations ids list
	 */
    public List<String> getLocationsIdsList(String locationIds) {
	List<String> result = new ArrayList<String>();
	if (locationIds != null) {
	    // Ids are split on commas and trimmed: "a, b ,c" gives a, b and c. An empty string gives
	    // one empty id, and null gives an empty list.
	    String[] array = locationIds.split(",");
	    for (int i = 0; i < array.length; i++) {
		result.add(array[i].trim());
	    }

	    return result;
	}
	else {
	    return result;
	}
    }

    /**
	 * Toggles the list of other branches with a slide animation.
	 */
    private class ButtonClickListener implements View.OnClickListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
	    final ImageView arrow = (ImageView) view.findViewById(R.id.otherBranchesArrow);

	    if (isOpen) {

		// Before closing, the container is set back to the measured height so the slide starts
		// from that height.
		locationContainer.getLayoutParams().height = defaultLocationsHeight;
		arrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_latch_arrow_close));
	    }
	    else {
		arrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_latch_arrow_open));
	    }

	    // The animation gets the inverted flag, the container and the target height. isOpen is
	    // flipped only afterwards, so here it still holds the state from before this click.
	    SlideAnimation animation = new SlideAnimation(!isOpen, locationContainer, defaultLocationsHeight);

	    animation.setDuration(duration);
	    locationContainer.startAnimation(animation);

	    LinearLayout locationListLayout = (LinearLayout) findViewById(R.id.locationListLayout);
	    locationListLayout.invalidate();

	    if (isOpen) {
		isOpen = false;
	    }
	    else {
		isOpen = true;
	    }
	}

    }
}
