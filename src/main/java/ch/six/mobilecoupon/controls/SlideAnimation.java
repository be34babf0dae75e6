/*
 * Animates a LinearLayout's height between zero and a given height, growing when opening and
 * shrinking when closing, by setting the layout height on every frame.
 */
package ch.six.mobilecoupon.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation {
	private boolean isOpen;
	private LinearLayout target;
	private int initialHeight;

	public SlideAnimation(boolean isOpen, LinearLayout target,
			int initialHeight) {
		super();
		this.isOpen = isOpen;
		this.target = target;
		this.initialHeight = initialHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight;
		if (isOpen) {
			// With initialHeight 200 and interpolatedTime 0.25, opening gives 50 and closing gives
			// 150.
			newHeight = (int) (initialHeight * interpolatedTime);
		} else {
			newHeight = (int) (initialHeight * (1 - interpolatedTime));
		}
		target.getLayoutParams().height = newHeight;
		target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
