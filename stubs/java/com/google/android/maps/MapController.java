/*
 * Stand-in for the Google Maps v1 add-on (not served by any registry): moves and zooms its map.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps at once, unlike the real controller, which animates the move.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}
}
