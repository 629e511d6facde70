/*
 * Draws one string in two colours, split at a highlight point and centred on x. The first method
 * draws the prefix with one paint and the rest with another. The second paints the whole string
 * through a hard-edged horizontal gradient, so the colour switch falls at a fraction of a given
 * width.
 */
package cn.talletia.util;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class CanvasUtil {
	public static void drawText(Canvas canvas, float x, float y, String str,
			int highLight, Paint highPaint, Paint paint) {
		// highLight must lie in 0..str.length(), or substring throws.
		String prev = str.substring(0, highLight);
		String next = str.substring(highLight);
		float totalLen = highPaint.measureText(str);
		float p = highPaint.measureText(prev);
		// Both x values are part centres when the paints align to the centre: with x=200, total
		// width 100 and prefix width 40, the prefix spans 150..190 and the rest 190..250. The
		// total is measured with highPaint, so both paints need the same text size for the parts
		// to meet.
		canvas.drawText(prev, x - totalLen / 2 + p / 2, y, highPaint);
		canvas.drawText(next, x + p / 2, y, paint);
	}

	public static void drawText(Canvas canvas, float x, float y, int width,
			String str, float highLightRate, int highLightColor,
			int unhighLightColor, float size) {
		// The stops 0, rate, rate, 1 repeat the rate, which gives a sharp edge instead of a blend.
		// The gradient runs from canvas x 0, not from the text's left edge: width 300 and rate 0.4
		// switch colour at x=120.
		Shader textShader = new LinearGradient(0, 0, width, 0, new int[] {
				highLightColor, highLightColor, unhighLightColor,
				unhighLightColor }, new float[] { 0, highLightRate,
				highLightRate, 1 }, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);
		paint.setShader(textShader);
		canvas.drawText(str, x, y, paint);
	}
}
