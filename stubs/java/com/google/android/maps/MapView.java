/*
 * Stand-in for the Google Maps v1 add-on (not served by any registry): a plain map that keeps its
 * centre and zoom, draws its overlays on a blank background (no tiles), places child views at
 * their points and passes taps to its overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int TILE_SIZE = 256;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Empty here, so no zoom buttons appear, unlike the real MapView, which shows them.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Web Mercator: the world is TILE_SIZE * 2^zoom pixels wide, scaled by the screen density. */
	private double worldSize() {
		return TILE_SIZE * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
	}

	private static double x(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	Point toPixels(GeoPoint point) {
		double size = worldSize();
		return new Point((int) Math.round((x(point) - x(center)) * size + getWidth() / 2.0),
				(int) Math.round((y(point) - y(center)) * size + getHeight() / 2.0));
	}

	GeoPoint fromPixels(int px, int py) {
		double size = worldSize();
		double mx = x(center) + (px - getWidth() / 2.0) / size;
		double my = y(center) + (py - getHeight() / 2.0) / size;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new GeoPoint((int) (latitude * 1E6), (int) ((mx * 360 - 180) * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			Point pixel = new Point(0, 0);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				pixel = toPixels(params.point);
				if ((params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
					pixel.x -= width / 2;
				}
				if ((params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
					pixel.y -= height;
				}
			}
			child.layout(pixel.x, pixel.y, pixel.x + width, pixel.y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(228, 236, 220));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Only a finger lift counts, as a tap; drags never pan the map as they do in the real MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> current = new ArrayList<Overlay>(overlays);
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i).onTap(point, this)) {
					break;
				}
			}
			requestLayout();
			invalidate();
		}
		return true;
	}

	/**
	 * Children are always placed at their point and mode is ignored; only centre-horizontal and
	 * bottom alignment shift them, while the real class honours MODE_VIEW and other gravities.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
