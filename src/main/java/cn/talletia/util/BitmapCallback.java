/*
 * Single-method callback that hands a Bitmap to its receiver.
 */
package cn.talletia.util;

import android.graphics.Bitmap;

/**
 * bitmap回调
 */
public interface BitmapCallback {
	void doBitmap(Bitmap bitmap);
}
