/*
 * Draws 27 characters, '#' then A to Z, in equal bands down the view, and maps a touch's y to the
 * band under it. That band's character goes to the list adapter's SectionIndexer, and the list
 * jumps to the returned position.
 */
package ch.six.mobilecoupon.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Alphabet bar beside a list whose adapter is a SectionIndexer: touching a letter scrolls the list
 * to the first row of that letter.
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// E.g. height 540 gives 20 px bands, and y 450 gives index 22, 'V'. Touches above or below
		// the view are clamped to '#' or 'Z'.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				// The char is widened to its code, so the adapter receives the letter itself, not
				// its index in LETTERS.
				int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letterHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each letter's baseline sits at the bottom of its band, matching the bands
			// onTouchEvent uses.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, letterHeight * (i + 1), paint);
		}
	}
}
