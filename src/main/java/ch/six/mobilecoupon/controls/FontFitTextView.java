/*
 * Keeps a single line of text within the view's width by lowering the text size one pixel at a
 * time from the subclass's maximum, down to a floor of 6 px. It refits on every text change and on
 * width changes.
 */
package ch.six.mobilecoupon.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text from getMaxFontSize() until it fits its width.
 */
public abstract class FontFitTextView extends TextView {

	private static final float MIN_FONT_SIZE = 6;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontFitTextView(Context context) {
		super(context);
	}

	/**
	 * Largest text size, in pixels.
	 */
	protected abstract float getMaxFontSize();

	private void refitText(String text, int viewWidth) {
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		// Before layout getWidth() is 0, so onTextChanged does nothing and onSizeChanged fits the
		// text once the width is known.
		if (availableWidth <= 0) {
			return;
		}
		// Measures with a copy so trial sizes never touch the view's own paint.
		Paint paint = new Paint(getPaint());
		float size = getMaxFontSize();
		paint.setTextSize(size);
		while (size > MIN_FONT_SIZE && paint.measureText(text) > availableWidth) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
