/*
 * Runs the first half of a coupon redeem animation. A click slides the code layout down by deltaY.
 * When the slide starts, the backgrounds switch to the separated look and the reverse layout is
 * hidden. When it ends, the buffer view is shown and a horizontal collapse of the code layout
 * begins, handing off to ScaleAnimationListener with the reverse layout as the side to reveal.
 */
package ch.six.mobilecoupon.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;

public class RedeemCouponClickListener implements View.OnClickListener {
	private TabCouponDetailsFragment.CouponHolder holder;
	private int scaleDuration;
	private int translateDuration;
	private int deltaY;
	private int displayWidth;

	public RedeemCouponClickListener(TabCouponDetailsFragment.CouponHolder holder, int scaleDuration,
			int translateDuration, int deltaY, int displayWidth) {
		this.holder = holder;
		this.scaleDuration = scaleDuration;
		this.translateDuration = translateDuration;
		this.deltaY = deltaY;
		this.displayWidth = displayWidth;
	}

	private class TranslateAnimationListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
			seperateCodeLayout();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		/**
		 * The buffer view stays visible through the flip; ScaleAnimationListener hides it only
		 * after the code slides back up.
		 */
		public void onAnimationEnd(Animation animation) {

			holder.bufferView.setVisibility(android.view.View.VISIBLE);

			rotateCode(holder.codeLayout, holder.reverseCodeLayout);
		}
	}

	public void onClick(View v) {

		// Moves only vertically, from 0 to deltaY pixels; x stays at 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				deltaY);

		translateAnimation.setDuration(translateDuration);
		translateAnimation
				.setAnimationListener(new TranslateAnimationListener());
		holder.codeLayout.startAnimation(translateAnimation);
	}

	private void seperateCodeLayout() {
		holder.reverseCodeLayout.setVisibility(android.view.View.GONE);

		holder.dottedLineView
				.setBackgroundResource(R.drawable.coupon_bg_separated);
		holder.codeLayout
				.setBackgroundResource(R.drawable.coupon_bg_separated_code);
	}

	private void rotateCode(LinearLayout startLayout, LinearLayout endLayout) {
		// Scales x from 1 to 0 with y fixed, pivoting on absolute pixels; for a displayWidth of
		// 720 the pivot is x = 360, so the layout narrows toward the screen centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1, 1,
				displayWidth / 2, 0);

		scaleAnimation.setDuration(scaleDuration);

		scaleAnimation.setAnimationListener(new ScaleAnimationListener(
				endLayout, scaleDuration, deltaY, displayWidth, holder));

		startLayout.startAnimation(scaleAnimation);
	}
}
