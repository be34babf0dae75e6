/*
 * Stand-in for the Google Maps v1 add-on (not served by any registry): draws the device's last
 * known position as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	/**
	 * Always true, and no location listener is registered.
	 */
	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	/**
	 * Runs the action once a fix is known: at once when there is one already.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		// With no fix the runnable is dropped and never run later, unlike the real overlay, which
		// queues it.
		if (getLocation() != null) {
			runnable.run();
			return true;
		}
		return false;
	}

	private Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location location = enabled && !shadow ? getLocation() : null;
		if (location != null) {
			Point pixel = mapView.toPixels(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(30, 110, 230));
			canvas.drawCircle(pixel.x, pixel.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
