/*
 * Stand-in for the Google Maps v1 add-on (not served by any registry): one marker's point and texts.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;
	/**
	 * Unlike the real class, no getters expose the title or snippet.
	 */
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
