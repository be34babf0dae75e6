/*
 * Continues the coupon flip after a collapse ends by expanding endLayout. When endLayout is the
 * reverse layout, the code side is hidden and the reverse side expands, which ends the redeem
 * flip. When endLayout is the code layout, the expand first swaps visibility back, then slides the
 * code up by deltaY. At the end of that slide the attached backgrounds are restored and the buffer
 * view is hidden, undoing RedeemCouponClickListener's changes. The branch is chosen by reference
 * identity against the holder's fields.
 */
package ch.six.mobilecoupon.listeners;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;

public class ScaleAnimationListener implements Animation.AnimationListener {

	private LinearLayout endLayout;
	private int duration;
	private int deltaY;
	private int displayWidth;
	private TabCouponDetailsFragment.CouponHolder holder;

	public ScaleAnimationListener(LinearLayout endLayout, int duration,
			int deltaY, int displayWidth, TabCouponDetailsFragment.CouponHolder holder) {
		this.endLayout = endLayout;
		this.duration = duration;
		this.deltaY = deltaY;
		this.displayWidth = displayWidth;
		this.holder = holder;
	}

	/**
	 * Shows the reverse side with the same separated code background the code side had.
	 */
	private void showReverseCodeLayout() {
		holder.codeLayout.setVisibility(android.view.View.GONE);
		holder.reverseCodeLayout
				.setVisibility(android.view.View.VISIBLE);
		holder.reverseCodeLayout
				.setBackgroundResource(R.drawable.coupon_bg_separated_code);
	}

	public void onAnimationStart(Animation animation) {

	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationEnd(Animation animation) {
		// These are reference comparisons; an endLayout that is neither holder layout starts no
		// animation.
		if (this.endLayout == holder.reverseCodeLayout) {
			showReverseCodeLayout();

			// Mirror of the collapse: x grows from 0 to 1 about the same centre pivot.
			ScaleAnimation expandAnimation = new ScaleAnimation(0.0f, 1.0f, 1,
					1, displayWidth / 2, 0);

			expandAnimation.setDuration(duration);

			this.endLayout.startAnimation(expandAnimation);
		}

		// Flip back to the code side, followed by sliding it into place.
		if (this.endLayout == holder.codeLayout) {
			ScaleAnimation expandAnimation = new ScaleAnimation(0.0f, 1.0f, 1,
					1, displayWidth / 2, 0);

			expandAnimation.setDuration(duration);

			expandAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// show codeLayout
					ScaleAnimationListener.this.holder.reverseCodeLayout
							.setVisibility(android.view.View.GONE);
					ScaleAnimationListener.this.holder.codeLayout
							.setVisibility(android.view.View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Moves up by deltaY, the opposite of the redeem slide.
					TranslateAnimation translateAnimation = new TranslateAnimation(
							0, 0, 0, -deltaY);

					translateAnimation.setDuration(duration);
					translateAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								public void onAnimationStart(
										Animation animation) {
								}

								public void onAnimationRepeat(
										Animation animation) {
								}

								// Runs only after the upward slide, so the attached look appears
								// once the code is back in place.
								public void onAnimationEnd(Animation animation) {

									// reattach codeLayout
									ScaleAnimationListener.this.holder.codeLayout
											.setBackgroundResource(R.drawable.coupon_bg_attached_code);
									ScaleAnimationListener.this.holder.dottedLineView
											.setBackgroundResource(R.drawable.coupon_bg);
									ScaleAnimationListener.this.holder.bufferView
											.setVisibility(android.view.View.GONE);
								}
							});

					holder.codeLayout.startAnimation(translateAnimation);
				}
			});

			this.endLayout.startAnimation(expandAnimation);
		}
	}
}
