/*
 * Stand-in for the Google Maps v1 add-on (not served by any registry): a list of items drawn with
 * one marker; a tap on a marker goes to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre lies on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	public void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Skips the shadow pass entirely, unlike Maps v1, which draws a skewed shadow of each
		// marker.
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Point pixel = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(pixel.x, pixel.y);
			// Always draws the default marker; Maps v1 draws an item's own marker when it has one.
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point pixel = mapView.toPixels(items.get(i).getPoint());
			Rect bounds = new Rect(defaultMarker.getBounds());
			bounds.offset(pixel.x, pixel.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
