/*
 * Draws a bar visualizer from signed bytes: updateVisualizer keeps the first half of each array
 * and requests a redraw, and onDraw draws one 8-pixel-wide bar per stored value except the last.
 * Each bar is built by drawRect from 3-pixel segments rising from the bottom edge. Nothing is
 * drawn before the first update or while the values sum to zero.
 */
package cn.talletia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class VisualizerView extends View {
	
    private byte[] mBytes;
    
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();
    
    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBytes = null;

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.WHITE);
    }

    /**
     * update visualizer view<br>
     * note: only the first half of the given bytes is used<br>
     * @param bytes original byte array
     */
    public void updateVisualizer(byte[] bytes) {
    	byte[] model = new byte[bytes.length/2];
        for (int i = 0; i < bytes.length/2; i++) {
            model[i] = bytes[i];
        }
        mBytes = model;
        invalidate();
    }

    private void drawRect(float left, float width, float top, Canvas canvas) {
    	float right = left + width;
    	float bottom = getHeight();
    	float currenttop = bottom;
    	// The do-while draws at least one segment even when top is at or below the bottom; each
    	// step moves up 4 pixels, 3 drawn and 1 gap.
    	do{
    		canvas.drawRect(left, currenttop - 3, right, currenttop, mForePaint);
    		currenttop = currenttop - 3 - 1;
    	}while(currenttop > top);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mBytes == null) {
            return;
        }
        
        // find out is there any value to draw
        int sum = 0;
        for (int i = 0; i < mBytes.length; i++){
        	sum += mBytes[i];
        }
        if (sum == 0){
        	// sum of elements is zero, do not draw
        	return;
        }
        
        mRect.set(0, 0, getWidth(), getHeight());
        
        float lastoffset = 0;
        
        for(int i=0, length=mBytes.length-1; i< length; ++i){
        	// Each bar shifts right by a further 8 pixels, so bars after the first sit past their
        	// proportional position.
        	float left = mRect.width() * i / (mBytes.length - 1) + lastoffset;
            // Integer math: with height 200, a value of 64 gives 100 + 6400/128 = 150, and -128
            // gives 0, so lower values give taller bars.
            float top = mRect.height()/2 + ((mBytes[i] * (mRect.height()/2)) / 128);
            drawRect(left, 8, top, canvas);
            lastoffset+=8;
        }
    }
    
}
