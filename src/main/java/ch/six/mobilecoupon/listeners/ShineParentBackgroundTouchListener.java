/*
 * Highlights the touched view's parent while a finger is down and clears it on release or cancel;
 * the parent must be a LinearLayout. Returning false leaves the event for the view's own handling.
 */
package ch.six.mobilecoupon.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ch.six.mobilecoupon.R;

public class ShineParentBackgroundTouchListener implements View.OnTouchListener {
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// set shining background
			((LinearLayout) v.getParent())
					.setBackgroundResource(R.drawable.background_shining);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// unset shining background
			((LinearLayout) v.getParent())
					.setBackgroundResource(R.drawable.empty);
			break;
		}
		return false;
	}
}
