/*
 * Slides a view horizontally by moving a Camera x-translation from fromx to tox over the
 * animation's run.
 */
package cn.talletia.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Translation extends Animation {
	private final float mFromx;
	private final float mTox;
	private final float mCenterx;

	private boolean mFlip;

	private Camera mCamera;
	private View mView;

	public Translation(View view, float fromx, float tox) {
		super();
		mFromx = fromx;
		mTox = tox;
		mView = view;
		// Read once at construction with int division, so a width of 101 gives 50 and later size
		// changes are not seen.
		mCenterx = mView.getWidth() / 2;
		mFlip = false;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float centerX = mCenterx;
		final Camera camera = mCamera;
		final Matrix matrix = t.getMatrix();
		camera.save();
		// Linear blend of the two ends: going from 0 to 100, an interpolatedTime of 0.25 gives 25.
		float curpos = mFromx + (mTox - mFromx) * interpolatedTime;
		camera.translate(curpos, 0, 0);
		camera.getMatrix(matrix);
		camera.restore();
		// The shifts by -centerX before and +centerX after apply the camera matrix about the
		// view's horizontal midpoint.
		matrix.preTranslate(-centerX, 0);
		matrix.postTranslate(centerX, 0);
		if (curpos == mTox && !mFlip) {
			mFlip = true;
			
		}
	}

}
