/*
 * Wraps a bitmap as a drawable that draws it at its own size and ignores alpha and colour filters.
 */
package cn.talletia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap unscaled, without filtering, for list rows.
 */
public class FastBitmapDrawable extends Drawable {
    private Bitmap mBitmap;

    public FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn at the canvas origin with no paint, so the drawable's bounds neither
        // scale nor move it.
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
    }

    @Override
    public int getOpacity() {
        // The drawable always reports itself as translucent, whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filters are accepted and then ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's, so a view wrapping its content takes the picture's
        // pixel size.
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
