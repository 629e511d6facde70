/*
 * Draws one line of text on a Canvas and scrolls it leftwards. A caller typically calls
 * setContent, which centres the text on the screen width, then alternates move and draw on each
 * frame. move shifts x left by stepx each call. Once the text has fully left the left edge, it
 * resets x to the centred start.
 */
package cn.talletia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Text {

    private Paint mPaint;
    private String content;

    private float   x;
    private float   y;
    private float   stepx, contentWidth;
    private float   mPaintPostion;

    public Text(String content, float x, float y, float stepx) {
        super();
        this.content = content;
        this.x = x;
        this.y = y;
        this.stepx = stepx;
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(20);
        contentWidth = mPaint.measureText(content);
    }

    /**
     * No content is set, so draw paints nothing until setContent is called. Until then,
     * contentWidth and the reset position stay 0.
     */
    public Text(float stepx) {
        super();
        this.stepx = stepx;
        this.x = 220;
        this.y = 18;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(18);
    }

    public void setContent(Context context, String content) {
        if (null != content) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            this.content = content;
            // Centring example: screen width 720 and text width 200 give a start x of (720 - 200)
            // / 2 = 260.
            mPaintPostion = (dm.widthPixels - mPaint.measureText(content)) / 2;
            this.x = mPaintPostion;
            contentWidth = mPaint.measureText(content);
        }
    }

    public void move() {
        x -= stepx;
        // With stepx 2 and width 200, x runs 260, 258, ... until it falls below -200, then jumps
        // back to 260. The first constructor leaves mPaintPostion at 0, so there the wrap goes to
        // x = 0.
        if(x < -contentWidth){
            x = mPaintPostion;
        }
    }

    public void draw(Canvas canvas) {
        if(null != content){
            canvas.drawText(content, x, y, mPaint);
        }
    }
}
