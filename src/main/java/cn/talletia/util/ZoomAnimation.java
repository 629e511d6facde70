/*
 * Draws a view shifted along the camera's z axis by a fixed offset, centered on the view's middle.
 */
package cn.talletia.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ZoomAnimation extends Animation {
	Camera mCamra;
	Matrix mMatrix;
	float mWidth;
	float mHeight;
	int zoffset;
	ZoomAnimation(int zoffset){
		
		super();
		this.zoffset = zoffset;
	}
	@Override	
	  public void initialize(int width, int height, int parentWidth,int parentHeight){	
		super.initialize(width, height, parentWidth, parentHeight);	
		mCamra = new Camera();
		mWidth = width;
		mHeight = height;
		// Integer.MAX_VALUE milliseconds is about 24.8 days, so the animation in effect never
		// ends.
		this.setDuration(Integer.MAX_VALUE);	
		this.setInterpolator(new LinearInterpolator());
	}	
	
	@Override	
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// interpolatedTime is not read, so every frame gets the same transform.
		mMatrix = t.getMatrix();
		mCamra.save();
		mCamra.translate(0, 0, zoffset);
		mCamra.getMatrix(mMatrix);
		mCamra.restore();
		// Centers the camera matrix so the perspective change happens about the view's midpoint.
		mMatrix.preTranslate(-mWidth/2, -mHeight/2);
		mMatrix.postTranslate(mWidth/2, mHeight/2);
	}

	
}
