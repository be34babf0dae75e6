/*
 * Tests the MapUtils distance rules on their own: distances in kilometres cut to two decimals, and
 * zero when there is no place. It also covers nearest-location lookups, which need the user's
 * position and skip locations without coordinates. The Phone field supplies phone.app and the
 * user's position.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;

import ch.six.mobilecoupon.beans.LocationDistance;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.maps.MapUtils;
import ch.six.mobilecoupon.utils.DataParser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance rules the maps rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	private final Phone phone = new Phone();

	@Test
	public void distancesAreKilometresCutToTwoDecimalsAndZeroWithoutAPlace() {
		Location zurich = new Location(LocationManager.GPS_PROVIDER);
		zurich.setLatitude(47.3779);
		zurich.setLongitude(8.5403);
		assertEquals(74.39, MapUtils.getDistance(zurich, 47.5576, 7.5897), 0);
		// Here a step of 0.0001 degrees of longitude is about 7.5 m, or 0.0075 km, which cuts to
		// 0.0.
		assertEquals(0.0, MapUtils.getDistance(zurich, 47.3779, 8.5404), 0);
		assertEquals(0.0, MapUtils.getDistance((Location) null, 47.5576, 7.5897), 0);
	}

	@Test
	public void nearestLocationSkipsInvalidOnesAndNeedsTheUsersPlace() {
		Locations locations = DataParser.parseLocation("<locations><location locationId='far' lat='47.5576' lon='7.5897'/>"
				+ "<location locationId='none'/><location locationId='near' lat='47.3745' lon='8.5390'/></locations>");
		MobileCouponModule.getInstance().setLocations(locations, true);
		// none has no coordinates and an empty name; until a position is set, both lookups return
		// null.
		List<String> ids = Arrays.asList("far", "none", "near");
		assertNull(MapUtils.getNearestLocation(phone.app, ids));
		assertEquals("", locations.getList().get(1).getName());
		assertNull(MapUtils.getLocationDistances(phone.app, locations.getList()));

		phone.setLocation(47.3779, 8.5403);
		LocationDistance nearest = MapUtils.getNearestLocation(phone.app, ids);
		assertEquals("near", nearest.getLocation().getLocationId());
		assertEquals(0.39, nearest.getDistance(), 0);
		// With a position, near wins at 0.39 km, and none is left out of the distances, leaving
		// two.
		assertEquals(2, MapUtils.getLocationDistances(phone.app, locations.getList()).size());
	}
}
