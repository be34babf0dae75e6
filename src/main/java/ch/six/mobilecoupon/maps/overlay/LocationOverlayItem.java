/*
 * Map item for one location that carries its own display texts: a location title, a coupon summary
 * and a distance, all set as strings after construction. The base title and snippet are left
 * empty, so anything showing these texts must read the getters here.
 */
package ch.six.mobilecoupon.maps.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class LocationOverlayItem extends OverlayItem {

	private String locationTitle;
	private String couponTitle;
	/**
	 * Held as ready-made text rather than a number, so no unit conversion happens in this class.
	 */
	private String distance;
	
	public LocationOverlayItem(GeoPoint point) {
		super(point, "", "");
	}
	
	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
