/*
 * Font-fitting text view whose largest font size is the CategoryLabelTextSize dimension, read from
 * resources each time it is asked for.
 */
package ch.six.mobilecoupon.controls;

import android.content.Context;
import android.util.AttributeSet;

import ch.six.mobilecoupon.R;

public class CategoryFontFitTextView extends FontFitTextView {

	public CategoryFontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryFontFitTextView(Context context) {
		super(context);
	}

	@Override
	protected float getMaxFontSize() {
		return getResources().getDimension(R.dimen.CategoryLabelTextSize);
	}
}
