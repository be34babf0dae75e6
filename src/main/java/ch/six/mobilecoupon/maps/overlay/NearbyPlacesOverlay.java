/*
 * Itemized map overlay of LocationOverlayItems that opens one balloon view above a tapped marker.
 * Items added through addOverlay are repopulated at once. onTap records the focused item, opens a
 * short inflation window and builds or reuses a single BalloonOverlayView, pinned to the MapView
 * at the item's point. Balloons of other overlays of this type on the same map are hidden first,
 * so only one stays open. Subclasses hook in through onBalloonOpen, onBalloonTap and onClick, the
 * last wired to the disclosure button. The inflation flag, its Handler and its Runnable are
 * static, so every instance shares them.
 */
package ch.six.mobilecoupon.maps.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import ch.six.mobilecoupon.R;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlacesOverlay extends ItemizedOverlay<OverlayItem> implements View.OnClickListener {

	/**
	 * Milliseconds that isInflating stays true after the most recent tap.
	 */
	private static final long BALLOON_INFLATION_TIME = 300;
	// true while a balloon is being inflated
	private static boolean isInflating = false;
	/**
	 * Static, so a tap on any overlay restarts the same timer and clears the same flag.
	 */
	private static Handler handler = new Handler();
	private static Runnable finishBalloonInflation = new Runnable() {
		public void run() {
			// inflation complete, allow new taps to be processed
			isInflating = false;
		}
	};
	
	/**
	 * Backs createItem and size. Its positions match ItemizedOverlay indices because populate runs
	 * after every add.
	 */
	private ArrayList<LocationOverlayItem> overlaysList = new ArrayList<LocationOverlayItem>();
	private MapView mapView;
	/**
	 * Passed to the balloon view when it is created. In the two-argument constructor it defaults
	 * to the marker height; in the one-argument constructor it stays 0.
	 */
	private int viewOffset;

	private BalloonOverlayView balloonView;
	private View clickRegion; //view to which we attach the touch events
	private View closeRegion; // the close region which is a part of the balloon itself
	/**
	 * Set by onTap and read by the balloon touch listener. hideBalloon clears the item but leaves
	 * the index.
	 */
	private int currentFocusedIndex;
	private LocationOverlayItem currentFocusedItem;

	// controls whether the balloon has a close button
	private boolean showClose = true;

	// controls whether the balloon has a disclosure button
	private boolean showDisclosure = false;


	/**
	 * Leaves mapView unset. Only the two-argument constructor sets it, and showing a balloon reads
	 * it.
	 */
	public NearbyPlacesOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public NearbyPlacesOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker's bottom centre on the point. The context must be a
		// MapActivity whose layout holds R.id.mapview, or the cast and lookup fail.
		super(boundCenterBottom(defaultMarker));
		mapView = (MapView) ((MapActivity) context).findViewById(R.id.mapview);
		// Read after boundCenterBottom has set the bounds, so a 40-pixel tall marker gives an
		// offset of 40 and the balloon sits above it.
		viewOffset = defaultMarker.getBounds().height(); // center bottom of marker should be aligned with center bottom of view
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlaysList.get(i);
	}

	@Override
	public int size() {
		return overlaysList.size();
	}

	public void addOverlay(LocationOverlayItem overlay) {
		overlaysList.add(overlay);
		// ItemizedOverlay re-reads size and createItem only on populate, so this call must follow
		// every change to the list.
		populate();
	}

	/**
	 * Offset of balloon from point of marker
	 * @param pixels in pixels above and below 0
	 */
	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/**
	 * Return the balloon's offset
	 */
	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	/**
	 * Called when the balloon is tapped.
	 * @param index index of item tapped
	 * @return true if balloon tap was handled, false otherwise
	 */
	protected boolean onBalloonTap(int index, OverlayItem item) {
		// Returns false by default, meaning the tap was not handled. Subclasses override it to
		// react to taps on the balloon body.
		return false;
	}

	public void setShowClose(boolean show) {
		this.showClose = show;
	}

	protected void setShowDisclosure(boolean show) { this.showDisclosure = show; }

	public static boolean isInflating() {
		return isInflating;
	}

	/**
	 * Occurs when a new balloon is about to open
	 * @param index
	 */
	protected void onBalloonOpen(int index) {};


	/**
	 * We handle clicks on balloonView here
	 */
	public void onClick(View v) {};

	protected boolean onTap(int index) {
		// Removing the pending Runnable before posting it again extends the window on rapid taps.
		// Taps at 0 ms and 200 ms keep isInflating true until 500 ms.
		handler.removeCallbacks(finishBalloonInflation);
		isInflating = true;
		handler.postDelayed(finishBalloonInflation, BALLOON_INFLATION_TIME);

		currentFocusedIndex = index;
		currentFocusedItem = overlaysList.get(index); 

		// Keeps ItemizedOverlay's focus in step with the balloon just opened.
		this.setLastFocusedIndex(index);
		onBalloonOpen(index);
		createAndDisplayBalloonOverlay();

		// Always consumes the tap, so other overlays underneath do not receive it.
		return true;
	}

	protected BalloonOverlayView createBalloonOverlayView() {
		// The offset is read only here. The view is then reused, so a later setBalloonBottomOffset
		// does not move an existing balloon.
		return new BalloonOverlayView(mapView.getContext(), getBalloonBottomOffset());
	}
	
	private boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		// The first call inflates and wires the view. Later calls reuse it, and isRecycled records
		// that it is already a child of mapView.
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
			// The touch listener, close handler and disclosure handler are attached once.
			// setShowClose and setShowDisclosure therefore only take effect if called before the
			// first tap.
			clickRegion.setOnTouchListener(createBalloonTouchListener());
			closeRegion = balloonView.findViewById(R.id.balloon_close);
			if (closeRegion != null) {
				if (! showClose) {
					closeRegion.setVisibility(View.GONE);
				} else {
					closeRegion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideBalloon();		
						}
					});
				}
			}
			if (showDisclosure) {
				View balloonDisclosure = balloonView.findViewById(R.id.balloon_disclosure);
				balloonDisclosure.setOnClickListener(this);
				if (balloonDisclosure != null) {
					balloonDisclosure.setVisibility(View.VISIBLE);
				}
			}
			isRecycled = false;
		} else {
			isRecycled = true;
		}
		// Hidden while its data and position change, then shown again below.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// With this overlay alone on the map there is nothing else to hide.
		if (mapOverlays.size() > 1 ) {
			hideOtherBalloons(mapOverlays);
		}

		if (currentFocusedItem != null)
			balloonView.setData(currentFocusedItem);
		GeoPoint point = currentFocusedItem.getPoint();
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				point,
				MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP ties the view to the geo point, so it moves with the map when panned or zoomed.
		params.mode = MapView.LayoutParams.MODE_MAP;

		balloonView.setVisibility(View.VISIBLE);
		
		// A reused view already has mapView as its parent, so only its layout params are updated.
		// Adding a view that has a parent throws.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		return isRecycled;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
		// After this, a tap on the balloon passes a null item to onBalloonTap.
		currentFocusedItem = null;
	}

	/**
	 * Hide other open balloons to avoid overlapping balloons.
	 *
	 * Iterates over all the Overlays :-( to find any NearbyPlacesOverlays.
	 *
	 * @param overlays A list of all map overlays (markers & polylines etc.)
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			// The identity check keeps this overlay's own balloon, which is about to be shown.
			if (overlay instanceof NearbyPlacesOverlay && overlay != this) {
				((NearbyPlacesOverlay) overlay).hideBalloon();
			}
		}
	}

	private View.OnTouchListener createBalloonTouchListener() {
		return new View.OnTouchListener() {
			// Per-listener state that carries the touch-down position over to the matching
			// ACTION_UP.
			float startX;
			float startY;
			public boolean onTouch(View v, MotionEvent event) {
				// The balloon's main layout is found through the touched view's parent, and its
				// background's pressed state is toggled so the whole balloon looks pressed.
				View l =  ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
				Drawable d = l.getBackground();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (d != null) {
						int[] states = {android.R.attr.state_pressed};
						if (d.setState(states)) {
							d.invalidateSelf();
						}
					}
					startX = event.getX();
					startY = event.getY();
					// Returning true on ACTION_DOWN is needed to receive the later ACTION_UP.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (d != null) {
						int[] states = {};
						if (d.setState(states)) {
							d.invalidateSelf();
						}
					}
					// call overridden method
					// If finger is lifted < 40px away, consider this a tap
					if (Math.abs(startX - (event.getX())) < 40 && 
							Math.abs(startY - event.getY()) < 40  ) {
						onBalloonTap(currentFocusedIndex, currentFocusedItem);
					}
					return true;
				} else {
					// Moves and other actions are not consumed.
					return false;
				}
			}
		};
	}
}
