/*
 * Draws a single line of text itself in onDraw, either centered or, when the configuration enables
 * auto scroll, sliding back and forth across the view. Each constructor builds the Paint first,
 * then applies the Medium appearance, then registers the view as its own click listener, so a tap
 * toggles scrolling. Callers set the text, call init() to measure it and fix the baseline, then
 * call startScroll(). onDraw reads those measurements on every frame and keeps redrawing by
 * invalidating itself. The running flag and step survive state saves through SavedState.
 */
package cn.talletia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.talletia.music.config.Config;

/**
 * Auto scroll TextView .
 */
@SuppressWarnings("deprecation")
public class AutoScrollTextView extends TextView implements
        android.view.View.OnClickListener {

    /**
     * TAG.
     */
    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private final int FONTCOLOR_WHITE = 0xffffffff;

    private final int FONTCOLOR_BLACK = 0xff000000;

    private final int FONTCOLOR = 0xaa4242ff;

    private final float FOOTSTEP = 0.8f;

    /**
     * Horizontal x of the text's left edge and the baseline y; posy stays 0 until init() runs.
     */
    private float posx = 0, posy = 0;

    private boolean worked = false;

    private Paint paint = null;

    private float step = 0.5f;

    /**
     * Pixel width of the text measured in init(); the left bound of travel is -textLength, where
     * the text has fully left the view.
     */
    private int textLength = 0;

    /**
     * Right bound of travel; refreshed on window focus changes, because getWidth() is 0 before
     * layout.
     */
    private int viewWidth = 0;

    /**
     * Direction of travel; it flips at each bound.
     */
    private boolean movepositive = true;

    /**
     * default constructor.
     * @param context context
     */
    public AutoScrollTextView(Context context) {
        super(context);
        initPaint();
        setTextAppearance(context, android.R.style.TextAppearance_Medium);
        setOnClickListener(this);
    }

    /**
     * constructor.
     * @param context context
     * @param attrs AttributeSet
     */
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        setTextAppearance(context, android.R.style.TextAppearance_Medium);
        setOnClickListener(this);
    }

    /**
     * constructor.
     * @param context context
     * @param attrs AttributeSet
     * @param defstyle default style
     */
    public AutoScrollTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initPaint();
        setTextAppearance(context, android.R.style.TextAppearance_Medium);
        setOnClickListener(this);
    }

    private void initPaint() {
        // This runs before setTextAppearance in every constructor, so the paint keeps the text
        // size the view has at this moment; size changes made afterward are not copied into it.
        paint = new Paint();
        float fontsize = getTextSize();
        paint.setTextSize(fontsize);
        int color = FONTCOLOR_WHITE;
        // White text for the listed project ids or when sprint support is on, black for every
        // other build.
        if (Config.prjID == Config.PRJ_P852A20 
                || Config.prjID == Config.PRJ_P864A10
                || Config.prjID == Config.PRJ_P864A20
                || Config.prjID == Config.PRJ_P864H01
                || Config.prjID == Config.PRJ_V72A
                || Config.prjID == Config.PRJ_P864G02
                || Config.getInstance().supportSprint) {
            color = FONTCOLOR_WHITE;
        } else {
            color = FONTCOLOR_BLACK;
        }
        paint.setColor(color);
        paint.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * init .
     */
    public void init() {
        String text = getText().toString();
        if (text != null) {
            // Measured with the custom paint that onDraw uses; call init again after setText or
            // the bounce bounds stay stale.
            textLength = (int) paint.measureText(text);
            viewWidth = getWidth();
            // Baseline one text size below the top padding, e.g. text size 24 and padding 4 give y
            // 28.
            posy = getTextSize() + getPaddingTop();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only step and worked are stored; position and direction keep whatever values the fields
        // hold.
        SavedState ss = new SavedState(superState);
        ss.step = this.step;
        ss.worked = this.worked;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not produced by this class goes straight to TextView.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            this.step = ss.step;
            this.worked = ss.worked;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        viewWidth = getWidth();
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * saved state .
     */
    public static class SavedState extends BaseSavedState {
        /**
         * whether scrolling is running.
         */
        public boolean worked = false;
        /**
         * scroll step.
         */
        public float step = 0f;

        private SavedState(Parcel in) {
            super(in);
            // Sized to one to match the single-element array that writeToParcel writes; fields are
            // read in written order: super state, flag, then float.
            boolean[] b = {
                worked
            };
            in.readBooleanArray(b);
            worked = b[0];
            step = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // This order must match the Parcel constructor.
            out.writeBooleanArray(new boolean[] {worked});
            out.writeFloat(step);
        }

        /**
         * the SavedState creator.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = 
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }

    /**
     * startScroll.
     */
    public void startScroll() {
        worked = true;
        invalidate();
    }

    /**
     * stopScroll.
     */
    public void stopScroll() {
        worked = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Without auto scroll the text is centered on each frame: a view 300 wide and text 120
        // wide give x = (300 - 120) / 2 = 90. super.onDraw is not called, so this replaces
        // TextView's own drawing.
        if (!Config.getInstance().supportAutoScollText) {
            int width = (int) paint.measureText(text);
            canvas.drawText(text, (getWidth() - width) / 2, posy, paint);
        } else {
            // When stopped, return before invalidate, which ends the redraw loop until startScroll
            // invalidates again.
            if (!worked) {
                return;
            }
            if (movepositive) {
                posx += FOOTSTEP;
            } else {
                posx -= FOOTSTEP;
            }
            // Clamp and reverse at either bound: with viewWidth 200 and posx 199.6, one step gives
            // 200.4, which is reset to 200, and travel turns left; on the left side it turns at
            // -textLength.
            if (posx > viewWidth) {
                movepositive = false;
                posx = viewWidth;
            } else if (posx < -textLength) {
                movepositive = true;
                posx = -textLength;
            }
            canvas.drawText(text, posx, posy, paint);
        }
        // Requests the next frame, so the text moves 0.8 px per drawn frame.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (worked) {
            stopScroll();
        } else {
            startScroll();
        }
    }

}
