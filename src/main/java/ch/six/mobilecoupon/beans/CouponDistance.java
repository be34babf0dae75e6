package ch.six.mobilecoupon.beans;

/**
 * Bean for holding distance between geolocations and {@link Coupon} object.
 * Creates a unity of these two objects.
 * 
 */
public class CouponDistance {
	/**
	 * Both fields are set once in the constructor and have no setters.
	 */
	private Coupon coupon;
	private double distance;

	/**
	 * Constructor with {@link Coupon} object and distance between given
	 * geolocation and geolocation of coupon.
	 */
	public CouponDistance(Coupon coupon, double distance) {
		this.coupon = coupon;
		this.distance = distance;
	}

	/**
	 * @return {@link Coupon}
	 */
	public Coupon getCoupon() {
		return coupon;
	}

	/**
	 * @return distance between two locations.
	 */
	public double getDistance() {
		return distance;
	}

}
