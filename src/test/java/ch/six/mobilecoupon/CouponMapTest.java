/*
 * Opens the coupon map from the first coupon's location line and checks the branch panel. It
 * covers the nearest branch with its distance, the list of other branches, swapping the shown
 * branch by tapping one, and the route intent built from the user's position. The map activity is
 * taken from the fragment that hosts it, and the position must be set before the map opens for a
 * nearest branch to be picked.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.maps.activity.CouponMapActivity;
import ch.six.mobilecoupon.maps.fragment.CouponMapFragment;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The coupon map, opened from a coupon's location line. */
public class CouponMapTest extends AppTest {

	private CouponMapActivity map;

	/** Opens the map of the first coupon, Ski service, sold in Zürich and in Lucerne. */
	private void openMap() {
		start();
		phone.tapRow(Phone.couponsList(main), 1);
		Phone.click(main.getLastFragment().getView().findViewById(R.id.mapDetails));
		phone.settle();
		map = (CouponMapActivity) ((CouponMapFragment) main.getLastFragment()).getHostedActivity();
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNearestBranchLetsAnotherBeChosenAndPlansTheRoute() {
		// The position is set before openMap, because the nearest branch is chosen as the map
		// opens.
		phone.setLocation(47.3779, 8.5403);
		openMap();
		assertEquals("Alpin Sport Zürich\nBahnhofstrasse 80\n8001 Zürich", text(R.id.locationTitle));
		assertEquals("Opening hours:\nMo-Sa 9:00-19:00", text(R.id.locationOpenHours));
		assertEquals("0.39km", text(R.id.locationDistance));
		ListView branches = (ListView) map.findViewById(R.id.locationList);
		assertEquals(1, branches.getAdapter().getCount());
		assertEquals("Alpin Sport Luzern", ((OverlayItemIcon) branches.getAdapter().getItem(0)).getLocation().getName());

		// Choosing a branch swaps it with the shown one: Luzern moves into the panel and Zürich
		// takes its place in the list. The map centre is then checked in millionths of a degree.
		Phone.click(map.findViewById(R.id.otherBranches));
		phone.settle();
		phone.tapRow(branches, 0);
		assertTrue(text(R.id.locationTitle).startsWith("Alpin Sport Luzern"));
		assertEquals("Alpin Sport Zürich", ((OverlayItemIcon) branches.getAdapter().getItem(0)).getLocation().getName());
		assertEquals(47050200, ((MapView) map.findViewById(R.id.mapview)).getMapCenter().getLatitudeE6());

		Phone.click(map.findViewById(R.id.planRoute));
		phone.settle();
		// The route is the last intent sent, since earlier steps may already have sent others.
		Intent route = phone.sent.get(phone.sent.size() - 1);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?saddr=47.3779,8.5403&daddr=47.3745,8.539", route.getDataString());
	}

	@Test
	public void planRouteSaysTheUsersPlaceIsUnknownWithoutAFix() {
		// No position is set here, so plan route can only show the unknown-location toast.
		openMap();
		Phone.click(map.findViewById(R.id.planRoute));
		assertEquals(map.getString(R.string.unavailable_user_location), ShadowToast.getTextOfLatestToast());
	}
}
