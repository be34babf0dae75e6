/*
 * Inflates the balloon layout into itself and fills its three text views from a
 * LocationOverlayItem.
 */
package ch.six.mobilecoupon.maps.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.R;

/**
 * The balloon shown over a tapped marker: location title, coupon title and distance.
 */
public class BalloonOverlayView extends FrameLayout {

	private TextView title;
	private TextView snippet;
	private TextView distance;

	public BalloonOverlayView(Context context, int bottomOffset) {
		super(context);
		// The bottom padding keeps the content bottomOffset pixels above the view's lower edge.
		setPadding(0, 0, 0, bottomOffset);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
		distance = (TextView) findViewById(R.id.balloon_item_distance);
	}

	public void setData(LocationOverlayItem item) {
		title.setText(item.getLocationTitle());
		snippet.setText(item.getCouponTitle());
		// No distance leaves the field empty. Otherwise the value is followed by a space and the
		// km string, so 2.5 shows as "2.5 km" when that string reads km.
		distance.setText(item.getDistance() == null ? ""
				: item.getDistance() + " " + getResources().getString(R.string.km));
	}
}
