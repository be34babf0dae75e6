package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.six.mobilecoupon.beans.CouponDistance;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.fragments.TabNearbyFragment;
import ch.six.mobilecoupon.fragments.list.LocationCouponListFragment;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.maps.activity.NearbyMapActivity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Nearby tab, its map and its list. */
public class NearbyTest extends AppTest {

	private NearbyMapActivity nearby;
	private MapView map;

	private void openNearby() {
		start();
		selectTab(2);
		// The map lives in an activity hosted by TabNearbyFragment, so it is reached through
		// getHostedActivity and not through main's own views.
		nearby = (NearbyMapActivity) ((TabNearbyFragment) main.getLastFragment()).getHostedActivity();
		map = (MapView) nearby.findViewById(R.id.mapview);
		// Waits, running the looper for up to 20 seconds, until the map has more than one overlay;
		// the marker counts checked later are only complete after this.
		phone.until(() -> map.getOverlays().size() > 1);
	}

	/** Centres the map closely on the point and taps just above it, where its marker stands. */
	private void tapMarker(double latitude, double longitude) {
		// Converts degrees to the int microdegrees that GeoPoint takes; the cast truncates, so
		// 47.5576 becomes 47557600 or one less.
		map.getController().setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
		// Zoom 18 spreads neighbouring locations far apart in pixels, so only the centred marker
		// lies under the tap.
		map.getController().setZoom(18);
		long now = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2f;
		// Ten pixels above the centre lands inside a marker drawn with its bottom centre on the
		// point. A tap exactly on the point would meet the bottom edge, which Rect.contains
		// excludes.
		float y = map.getHeight() / 2f - 10;
		// A DOWN and an UP at the same spot 50 ms apart make a short tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		phone.settle();
	}

	@Test
	public void mapShowsMarkersAroundTheFixAndBalloonsLeadToCoupons() {
		phone.setLocation(47.3779, 8.5403);
		openNearby();
		// Seven locations with coupons give seven markers, plus one overlay for the user's place.
		assertEquals("one marker a location with coupons, and the user's place", 7 + 1, map.getOverlays().size());
		// The map starts centred on the fix: 47.3779 becomes 47377900 microdegrees.
		assertEquals(47377900, map.getMapCenter().getLatitudeE6());
		LocationManager gps = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
		// Two further fixes go through the LocationManager shadow itself, as the app's location
		// updates would. The count stays at 8 afterwards, so each fix replaces the user's place
		// instead of adding a marker.
		for (double latitude : new double[] { 47.3780, 47.3781 }) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(8.5403);
			shadowOf(gps).simulateLocation(fix);
			phone.settle();
		}
		assertEquals("each fix keeps one user's place", 7 + 1, map.getOverlays().size());

		tapMarker(47.5576, 7.5897);
		View balloon = map.findViewById(R.id.balloon_main_layout);
		// The balloon's texts in screen order are the name, the offer with its distance, and the
		// distance alone; 74.39 km is the distance from the Zurich fix to Basel.
		assertEquals(Arrays.asList("Book Corner Basel", "20% on all books - 74.39 km", "74.39 km"), Phone.texts(balloon));
		Phone.click(balloon.findViewById(R.id.balloon_disclosure));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof TabCouponDetailsFragment);
		assertEquals("20% on all books", Phone.texts(main.getLastFragment().getView()).get(0));

		main.onBackPressed();
		phone.settle();
		// After back, the tab's activity and map are fetched again, because the earlier references
		// may no longer be the ones on screen.
		nearby = (NearbyMapActivity) ((TabNearbyFragment) main.getLastFragment()).getHostedActivity();
		map = (MapView) nearby.findViewById(R.id.mapview);
		phone.until(() -> map.getOverlays().size() > 1);
		// This Zurich location has two coupons, so its disclosure opens a list of coupons, not one
		// coupon's details.
		tapMarker(47.3729, 8.5440);
		Phone.click(map.findViewById(R.id.balloon_disclosure));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof LocationCouponListFragment);
		assertEquals(2, ((LocationCouponListFragment) main.getLastFragment()).getCoupons().size());
	}

	@Test
	public void withoutAFixTheMapStartsAtTheSwissPointAndMyLocationRecentres() {
		openNearby();
		// With no fix, the map starts at 46.8958, 8.6268, given here in microdegrees.
		assertEquals(new GeoPoint(46895800, 8626800).getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(8626800, map.getMapCenter().getLongitudeE6());

		// The fix only arrives after the map is open, so the map stays put until the My location
		// menu item recentres it on the fix.
		phone.setLocation(47.3779, 8.5403);
		phone.menu(main, R.id.menu_myLocation);
		assertEquals(47377900, map.getMapCenter().getLatitudeE6());
		assertEquals(8540300, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void listGroupsCouponsIntoBandsNearestFirst() {
		phone.setLocation(47.3779, 8.5403);
		// Checking the list button switches the tab from the map to the expandable list.
		openNearby();
		((RadioGroup) nearby.findViewById(R.id.menuRadioGroup)).check(R.id.listButton);
		phone.settle();
		ExpandableListView list = (ExpandableListView) nearby.findViewById(R.id.nearbyCouponsList);
		assertEquals(View.VISIBLE, list.getVisibility());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		List<List<String>> bands = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.add(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.countryItem)).getText()
					.toString());
			List<String> band = new ArrayList<>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Children are CouponDistance entries, so the test reads the campaign id behind
				// each row.
				band.add(((CouponDistance) adapter.getChild(g, c)).getCoupon().getCampaignId());
			}
			bands.add(band);
		}
		assertEquals(Arrays.asList("< 20 km", "< 50 km", "< 100 km"), groups);
		// A campaign with several locations appears once per location. Here 101 is listed twice
		// within 20 km, and 104 appears both here and in the 50 km band. Within a band the rows
		// run nearest first.
		assertEquals(Arrays.asList("104", "102", "101", "103", "101", "106"), bands.get(0));
		assertEquals(Arrays.asList(Arrays.asList("104"), Arrays.asList("105")), bands.subList(1, 3));

		// Child 3 of the first band is campaign 103, whose details title is checked below.
		View row = adapter.getChildView(0, 3, false, null, list);
		Phone.click(row);
		phone.settle();
		assertTrue(main.getLastFragment() instanceof TabCouponDetailsFragment);
		assertEquals("Two coffees for one", Phone.texts(main.getLastFragment().getView()).get(0));
	}
}
