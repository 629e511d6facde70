/*
 * An ImageView that paints an extra drawable over its image while a touch is held down. setFlare
 * loads the drawable, onMeasure stretches it to the measured size, and onTouchEvent sets or clears
 * the pressed flag and asks for a redraw. onDraw paints the overlay only while that flag is set.
 */
package cn.talletia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * imageView选中变亮
 *
 */
public class FlareImageView extends ImageView {
	/**
	 * Stays null until setFlare is called; while null nothing extra is drawn.
	 */
	private Drawable drawable;
	private boolean pressed;

	public FlareImageView(Context context) {
		super(context);
		setFocusable(true);
		// Padding of 6 raw pixels on each side, not density-scaled.
		setPadding(6, 6, 6, 6);
	}

	public FlareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setPadding(6, 6, 6, 6);
	}

	public void setFlare(int reid) {
		// Bounds are set only in onMeasure, so the overlay takes the view's size at the next
		// measure pass.
		drawable = getResources().getDrawable(reid);
	}

	@Override
	protected void onMeasure(int widthspec, int heightspec) {
		super.onMeasure(widthspec, heightspec);
		if (drawable != null) {
			// Covers the whole view, padding included.
			drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed && drawable != null) {
			drawable.draw(canvas);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pressed = false;
			invalidate();
			break;
		}
		// Returning true claims every gesture, so MOVE and UP come here; super is not called, so
		// the view's standard press and click handling does not run.
		return true;
	}
}
