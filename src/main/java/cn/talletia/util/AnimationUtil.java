/*
 * Starts one-shot animations with a linear interpolator on a view: a Rotate3d built from start and
 * end values and half the view's width and height, a ZoomAnimation built from a padding, or a
 * Translation from start to end. The first two run 450 ms and the translation 600 ms. All three
 * turn fill-after off, so the view is drawn as laid out again once the animation ends.
 */
package cn.talletia.util;

import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationUtil {

	public static void applyRotation(View view, int position, float start, float end) {
		// The centre comes from the current size, so a view not yet laid out gives 0 and 0; a
		// 200x100 view gives 100 and 50.
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, 180.0f, false);

		rotation.setDuration(450L);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new LinearInterpolator());
		
		view.startAnimation(rotation);
	}
	public static void applyZoom(View view,int padding){
		ZoomAnimation zoom = new ZoomAnimation(padding);
		zoom.setDuration(450L);
		zoom.setFillAfter(false);
		zoom.setInterpolator(new LinearInterpolator());
		view.startAnimation(zoom);
	}
	public static void applyTranslation(View view,float start,float end){
		Translation rotation = new Translation(view, start, end);
		rotation.setDuration(600L);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotation);
	}
}
