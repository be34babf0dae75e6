/*
 * Pairs a location with a distance fixed at construction. There are no setters, and the unit is
 * whatever the caller computed.
 */
package ch.six.mobilecoupon.beans;

/**
 * Bean for holding a {@link Location} and its distance from the user.
 */
public class LocationDistance {
	private Location location;
	private double distance;

	public LocationDistance(Location location, double distance) {
		this.location = location;
		this.distance = distance;
	}

	public Location getLocation() {
		return location;
	}

	public double getDistance() {
		return distance;
	}
}
