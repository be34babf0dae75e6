/*
 * Shows coupons near the user both on a map and in an expandable list grouped into distance bands,
 * with a radio group switching which one is visible. onCreate builds the list data from the user's
 * location and the coupon and location store, binds it to a NearbyListAdapter and writes the
 * flattened result back as the module's nearby coupons. It also starts GetOverlaysAsyncTask and
 * centers the map. updateMap repeats the same refresh on the existing adapter. drawOverlays
 * rebuilds the map markers from the items it is given, and zoom and center are saved on detach and
 * restored on attach.
 */
package ch.six.mobilecoupon.maps.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.adapters.NearbyListAdapter;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.CouponDistance;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.maps.MapUtils;
import ch.six.mobilecoupon.maps.overlay.DetailPlaceOverlay;
import ch.six.mobilecoupon.maps.overlay.LocationOverlayItem;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;
import ch.six.mobilecoupon.services.GetOverlaysAsyncTask;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NearbyMapActivity extends MainMapActivity {

    private MapView mapView;
    private ExpandableListView nearbyCouponsList;

    /**
     * Zoom used until a user location is known; onCreate raises it to 12 when one is, and
     * onDetachedFromWindow overwrites it with the live map zoom.
     */
    private int zoom = 8;
    private GeoPoint center;
    /**
     * Fallback map center in microdegrees, used by onCreate only when no user location is
     * available.
     */
    private GeoPoint startPoint = new GeoPoint(46895800, 8626800);

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Upper bounds of the distance bands, ascending; each one is also the TreeMap key of its band,
     * so the list groups come out nearest band first.
     */
    private int[] nearbyDistance = new int[3];

    public NearbyMapActivity() {
        super();
        nearbyDistance[0] = 20;
        nearbyDistance[1] = 50;
        nearbyDistance[2] = 100;
    }

    @Override
    public void onAttachedToWindow() {
        // Restores the zoom and center saved by onDetachedFromWindow; center stays null until the
        // first detach, so the position chosen in onCreate is kept then.
        mapView.getController().setZoom(zoom);
        if (center != null)
            mapView.getController().setCenter(center);
    }

    @Override
    public void onDetachedFromWindow() {
        zoom = mapView.getZoomLevel();
        center = mapView.getMapCenter();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.nearby_map_activity);
        mapView = (MapView) findViewById(R.id.mapview);
        nearbyCouponsList = (ExpandableListView) findViewById(R.id.nearbyCouponsList);
        mapView.setBuiltInZoomControls(true);

        new GetOverlaysAsyncTask().execute(this);
        setUpBottomMenu();

        SortedMap<Integer, List<CouponDistance>> data = getNearbyCouponDistances();
        NearbyListAdapter adapter = new NearbyListAdapter(this, data);
        adapter.setActivity((MainActivity) getParent());
        nearbyCouponsList.setAdapter(adapter);
        setNearbyCoupons(data);

        // Opens the first group, which is the nearest non-empty band; the check avoids expanding a
        // group that doesn't exist when no coupon is in range.
        if (adapter.getGroupCount() > 0)
            nearbyCouponsList.expandGroup(0);

        // gps
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        displayLocation();
        // Passes this activity as the listener, with updates at most every 1000 ms and only after
        // a movement of at least 1 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1f, this);


        // zoom based on location
        Location location = MapUtils.getActualUserLocation(this);
        MapController mapController = mapView.getController();
        if (location != null) {
            zoom = 12;
            mapController.setZoom(zoom); // Fixed Zoom Level
            // Degrees are scaled to integer microdegrees and truncated, e.g. latitude 47.3769
            // becomes 47376900.
            GeoPoint point = new GeoPoint(
                    (int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6));
            mapController.setCenter(point); // Center on users location
        } else {
            mapController.setCenter(startPoint);
        }
    }

    @Override
    public void drawOverlays(List<OverlayItemIcon> mapLocations) {

        // The overlay list is cleared first so repeated calls replace the markers rather than
        // adding to them.
        List<Overlay> mapOverlays = mapView
                .getOverlays();
        mapOverlays.clear();
        // Sorting north to south fixes the order in which the overlays are added and therefore
        // drawn.
        Collections.sort(mapLocations, new PointsComparator());
        countDistance(mapLocations);

        for (OverlayItemIcon item : mapLocations) {
            DetailPlaceOverlay mapOverlay = new DetailPlaceOverlay(
                    item.getIcon(), this);
            mapOverlay.setMainActivity((MainActivity) getParent());
            mapOverlay.setLocation(item.getLocation());

            LocationOverlayItem overlayItem = item.getOverlayItem();
            // A distance of 0 is treated as "no distance", and the title is left without a suffix;
            // otherwise the value and the km string resource are appended after " - ".
            if (item.getDistance() != 0) {
                overlayItem.setDistance(String.valueOf(item.getDistance()));
                String title = String.format(" - %s %s", item.getDistance(),
                        getResources().getString(R.string.km));
                overlayItem.setCouponTitle(overlayItem.getCouponTitle()
                        + title);
            }

            mapOverlay.addOverlay(overlayItem);
            mapOverlays.add(mapOverlay);
        }

        // Called after the rebuild because clear() above also removed whatever displayLocation had
        // added.
        displayLocation();
    }

    private void setUpBottomMenu() {
        RadioGroup menuRadioGroup = (RadioGroup) findViewById(R.id.menuRadioGroup);
        menuRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the two menu buttons is ignored and leaves the
                        // current view visible.
                        switch (checkedId) {

                            case R.id.mapButton:
                                onMapChecked();
                                break;

                            case R.id.listButton:
                                onListChecked();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void onMapChecked() {
        mapView.setVisibility(View.VISIBLE);
        nearbyCouponsList.setVisibility(View.GONE);
    }

    private void onListChecked() {
        mapView.setVisibility(View.GONE);
        nearbyCouponsList.setVisibility(View.VISIBLE);
    }

    /**
     * Each coupon contributes one entry per resolvable, valid location, so a coupon with several
     * shops can appear several times in one band or across bands. Distances come from
     * MapUtils.getDistance with the stored microdegree point converted back to degrees. Without a
     * user location the map is returned empty, so the list shows no groups.
     */
    private SortedMap<Integer, List<CouponDistance>> getNearbyCouponDistances() {

        List<Coupon> coupons = MobileCouponModule.getInstance()
                .getCoupons().getRawList();
        Locations locations = MobileCouponModule.getInstance()
                .getLocations();
        SortedMap<Integer, List<CouponDistance>> map = new TreeMap<Integer, List<CouponDistance>>();

        Location userLocation = MapUtils.getUserLocation(this);

        if (userLocation != null) {
            for (Coupon coupon : coupons) {
                List<String> couponLocationIds = coupon.getLocationsIds();
                for (String id : couponLocationIds) {
                    ch.six.mobilecoupon.beans.Location location = locations
                            .getLocationById(id);
                    if (location != null && location.isValid()) {
                        double distance = MapUtils.getDistance(userLocation,
                                location.getGeoPoint().getLatitudeE6() / 1E6,
                                location.getGeoPoint().getLongitudeE6() / 1E6);
                        CouponDistance couponDistance = new CouponDistance(
                                coupon, distance);
                        putDistanceToList(map, couponDistance);
                    }
                }
            }

            Iterator<Integer> it = map.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                List<CouponDistance> list = map.get(key);
                // Each band's list is sorted in place with CouponDistanceComparator; the band
                // order itself comes from the TreeMap keys.
                Collections.sort(list, new CouponDistanceComparator());
            }

            return map;
        } else {
            return map;
        }
    }

    /**
     * Adds the entry to every band whose range contains the distance, with both ends inclusive and
     * 0 as the lower end of the first band. With bounds 20, 50 and 100, a distance of 35 goes only
     * to band 50, a distance of exactly 20 goes to both band 20 and band 50, and 150 or a negative
     * value goes nowhere.
     */
    private void putDistanceToList(
            SortedMap<Integer, List<CouponDistance>> map,
            CouponDistance couponDistance) {
        double distance = couponDistance.getDistance();

        for (int i = 0; i < nearbyDistance.length; i++) {
            int restrict = nearbyDistance[i];
            if (i == 0) {
                if (0 <= distance && distance <= restrict) {
                    List<CouponDistance> sublist = map.get(restrict);
                    if (sublist == null) {
                        sublist = new ArrayList<CouponDistance>();
                        sublist.add(couponDistance);
                        map.put(restrict, sublist);
                    } else {
                        sublist.add(couponDistance);
                    }

                }
            } else {
                if (nearbyDistance[i - 1] <= distance && distance <= restrict) {
                    List<CouponDistance> sublist = map.get(restrict);
                    if (sublist == null) {
                        sublist = new ArrayList<CouponDistance>();
                        sublist.add(couponDistance);
                        map.put(restrict, sublist);
                    } else {
                        sublist.add(couponDistance);
                    }

                }
            }

        }
    }

    /**
     * Flattens the bands in ascending key order, so coupons in nearer bands come first; coupons
     * listed more than once are kept as they are.
     */
    private void setNearbyCoupons(SortedMap<Integer, List<CouponDistance>> data) {
        List<Coupon> nearbyCoupons = new ArrayList<Coupon>();
        Iterator<Integer> it = data.keySet().iterator();

        while (it.hasNext()) {
            int key = it.next();
            List<CouponDistance> couponDistanceList = data.get(key);
            for (int i = 0; i < couponDistanceList.size(); i++) {
                nearbyCoupons.add(couponDistanceList.get(i).getCoupon());
            }
        }

        MobileCouponModule.getInstance().getCoupons()
                .setNearbyCoupons(nearbyCoupons);
    }

    /**
     * Expects the adapter bound in onCreate and only swaps its data, so the list's expansion state
     * is left as it was.
     */
    @Override
    protected void updateMap() {
        new GetOverlaysAsyncTask().execute(this);
        SortedMap<Integer, List<CouponDistance>> data = getNearbyCouponDistances();
        NearbyListAdapter adapter = (NearbyListAdapter) nearbyCouponsList
                .getExpandableListAdapter();
        adapter.setData(data);
        setNearbyCoupons(data);
    }
}
