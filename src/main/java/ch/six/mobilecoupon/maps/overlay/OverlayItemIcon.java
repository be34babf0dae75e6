/*
 * Holds a map item and its marker icon, both fixed at construction, plus a location and distance
 * filled in later through setters.
 */
package ch.six.mobilecoupon.maps.overlay;

import android.graphics.drawable.Drawable;

import ch.six.mobilecoupon.beans.Location;

/**
 * A map item with its marker icon, its location and the location's distance from the user.
 */
public class OverlayItemIcon {
	private LocationOverlayItem overlayItem;
	private Drawable icon;
	private Location location;
	/**
	 * Distance stays 0 and location stays null until the setters are called, so readers cannot
	 * tell an unset distance from a real zero.
	 */
	private double distance;

	public OverlayItemIcon(LocationOverlayItem overlayItem, Drawable icon) {
		this.overlayItem = overlayItem;
		this.icon = icon;
	}

	public LocationOverlayItem getOverlayItem() {
		return overlayItem;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
