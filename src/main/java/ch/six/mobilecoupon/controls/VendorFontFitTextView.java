/*
 * Font-fitting text view whose largest font size is the CouponDetailsVendorTextSize dimension,
 * read from resources each time it is asked for.
 */
package ch.six.mobilecoupon.controls;

import android.content.Context;
import android.util.AttributeSet;

import ch.six.mobilecoupon.R;

public class VendorFontFitTextView extends FontFitTextView {

	public VendorFontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VendorFontFitTextView(Context context) {
		super(context);
	}

	@Override
	protected float getMaxFontSize() {
		return getResources().getDimension(R.dimen.CouponDetailsVendorTextSize);
	}
}
