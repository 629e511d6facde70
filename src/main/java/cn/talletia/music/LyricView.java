/*
 * Draws a list of lyric lines centred in a scrolling TextView, highlights the line at index and
 * scrolls so that line sits at a fixed height. When the user scrolls, it reports the play time of
 * the line under the scroll offset through ProgressCallback. setLyric stores the lines and shrinks
 * the font until the widest line fits the view. onDraw sets the colours, then draws either the
 * no-lyric message (index -1) or the lines. selfScrolled and delta keep programmatic scrolls apart
 * from user scrolls, so an auto-scroll does not seek and a user scroll is not undone by the next
 * draw.
 */
package cn.talletia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.music.lyric.LyricLine;

import java.util.Iterator;
import java.util.List;

public class LyricView extends TextView {
    public interface ProgressCallback {
        void progress(long playtime);
    }

    private final float LINE_INTERVAL = (Config.getInstance().yscreensize + 1855) / 59;

    /**
     * Screen width capped at 800, divided by 18, so a 1080-wide screen is sized as if it were 800
     * wide.
     */
    private final float BASE_FONT_SIZE = (Config.getInstance().xscreensize <= 800 ? Config.getInstance().xscreensize
            : 800) / 18;

    private final int CURRENT_LYRIC_COLORE = 0xfff36207;

    private final int NO_CURRENT_LYRIC_COLORE = 0xff3e3e3e;

    private final int NO_CURRENT_LYRIC_COLORE_SPRINT = 0xffffffff;

    private Paint currentPaint;

    private Paint notCurrentPaint;

    private float width;

    private float high;

    /**
     * Scroll distance added up from user scrolls since the last lyric draw; while it is non-zero
     * the next draw skips its auto-scroll, then resets it to 0.
     */
    private int delta = 0;

    private ProgressCallback mCallback;

    private boolean selfScrolled = false;

    /**
     * Line drawn as current; -1 selects the no-lyric message instead of the lines.
     */
    private int index = 0;

    private String mLyricText;

    private Context mContext = null;

    private List<LyricLine> mSentenceEntities = null;

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public LyricView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list, including clearLyric, show
     * in this view.
     */
    public void setLyric(List<LyricLine> mSentenceEntities) {
        this.mSentenceEntities = mSentenceEntities;
        adptiveTextSize();
    }

    public List<LyricLine> getSentenceEntities() {
        return mSentenceEntities;
    }

    private void adptiveTextSize() {

        float viewWidth = this.getWidth();

        // Before layout the width is 0, so the font fitting and setText are skipped, and only the
        // list is stored.
        if ((null == mSentenceEntities) || mSentenceEntities.isEmpty() || (viewWidth < 0.001f)) {
            return;
        }

        String maxtext = "";

        float textsize = BASE_FONT_SIZE, width;
        currentPaint.setTextSize(textsize);
        notCurrentPaint.setTextSize(textsize);
        currentPaint.setTypeface(Typeface.SERIF);
        notCurrentPaint.setTypeface(Typeface.SERIF);

        // All lines are joined with CRLF and passed to setText, so the TextView holds one text
        // line per lyric line.
        mLyricText = "";
        Iterator<LyricLine> itr = mSentenceEntities.iterator();
        while (itr.hasNext()) {
            LyricLine line = itr.next();
            String text = line.getLyric();
            mLyricText += text;
            mLyricText += "\r\n";

            // The widest line is chosen by its measured width at the base size.
            if (currentPaint.measureText(text) > currentPaint.measureText(maxtext)) {
                maxtext = text;
            }
        }

        // shrink the font until the longest line fits the view width
        width = currentPaint.measureText(maxtext);
        // The font drops one step at a time until the widest line is narrower than the view minus
        // 3 px; e.g. a 500 px line at size 40 in a 400 px view, if width scales with size, stops
        // at 31 (387.5 px), since 32 gives 400 >= 397.
        if (width > viewWidth - 3) {
            do {
                textsize--;
                currentPaint.setTextSize(textsize);
                width = currentPaint.measureText(maxtext);
            } while (width >= viewWidth - 3);
        }
        // Only currentPaint changed inside the loop, so both paints get the final size here.
        currentPaint.setTextSize(textsize);
        notCurrentPaint.setTextSize(textsize);
        setText(mLyricText);

    }

    /**
     * Clickable, focusable and ScrollingMovementMethod let the user drag the view; centre
     * alignment makes x = width / 2 centre every line.
     */
    private void init() {
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        mLyricText = "";

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);

        notCurrentPaint = new Paint();
        notCurrentPaint.setAntiAlias(true);
        notCurrentPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Empties the list in place without redrawing or touching index.
     */
    public void clearLyric() {
        if (mSentenceEntities != null) {
            mSentenceEntities.clear();
        }
    }

    /**
     * Two message lines, LINE_INTERVAL apart, are shown for two project IDs and one line for all
     * others; the view is then scrolled back to the top.
     */
    private void renderForNoLyric(final Canvas canvas) {
        // The message is drawn at the base size; the adapted size is put back afterwards.
        float adapted = currentPaint.getTextSize();
        currentPaint.setTextSize(BASE_FONT_SIZE);
        String text;
        if (Config.prjID == Config.PRJ_P896A25 || Config.prjID == Config.PRJ_P896A11) {
            text = mContext.getResources().getString(R.string.no_local_lyric);
            canvas.drawText(text, width / 2, high / 2, currentPaint);

            text = mContext.getResources().getString(R.string.no_local_lyric1);
            canvas.drawText(text, width / 2, high / 2 + LINE_INTERVAL, currentPaint);
        } else {
            text = mContext.getResources().getString(R.string.no_lyric);
            canvas.drawText(text, width / 2, high / 2, currentPaint);
        }

        currentPaint.setTextSize(adapted);
        scrollTo(0, 0);
        awakenScrollBars(); // display scroll-bars
    }

    private void renderForLyric(final Canvas canvas) {
        if (mSentenceEntities != null) {
            final int size = mSentenceEntities.size();
            // An index past the end is clamped to size, at which point no line is drawn.
            if ((this.mSentenceEntities != null) && !mSentenceEntities.isEmpty() && (size <= index)) {
                index = size;
            }

            // E.g. high 800, LINE_INTERVAL 50, index 2 gives y = 400 + 3 * 50 = 550.
            float currentTextHeiht = high / 2 + (index + 1) * LINE_INTERVAL;

            if (index < mSentenceEntities.size()) {
                String text = mSentenceEntities.get(index).getLyric();
                canvas.drawText(text, width / 2, currentTextHeiht, currentPaint);// Current
                                                                                 // sentence.

                if (0 == delta) {
                    // This equals index * LINE_INTERVAL, so the current line appears at high / 2 +
                    // LINE_INTERVAL on screen; index 2 gives a scroll of 100 and screen y 550 -
                    // 100 = 450.
                    int y = (int) (currentTextHeiht - LINE_INTERVAL - high / 2);
                    // Marks the scroll below as programmatic, so onScrollChanged skips it and does
                    // not seek. A scroll to where the view already is fires no event.
                    selfScrolled = getScrollY() != y;
                    scrollTo(0, y);
                }
                // Cleared on every draw, so a user scroll holds off auto-scrolling for one frame
                // only.
                delta = 0;
                awakenScrollBars();

                // Earlier lines are drawn upward and later lines downward from the current line,
                // each LINE_INTERVAL apart.
                float newpos = currentTextHeiht;
                for (int i = index - 1; i >= 0; i--) {
                    newpos -= LINE_INTERVAL;

                    text = mSentenceEntities.get(i).getLyric();
                    canvas.drawText(text, width / 2, newpos, notCurrentPaint);// Before
                                                                              // sentences.
                }

                newpos = currentTextHeiht;
                for (int i = index + 1; i < mSentenceEntities.size(); i++) {
                    newpos += LINE_INTERVAL;

                    text = mSentenceEntities.get(i).getLyric();
                    canvas.drawText(text, width / 2, newpos, notCurrentPaint);// After
                                                                              // sentences.
                }
            }
        }
    }

    /**
     * Colours are set on every draw; non-current lines are white when Config supportSprint is set
     * and dark grey otherwise.
     */
    protected void onDraw(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        currentPaint.setColor(CURRENT_LYRIC_COLORE);
        if (Config.getInstance().supportSprint) {
            notCurrentPaint.setColor(NO_CURRENT_LYRIC_COLORE_SPRINT);
        } else {
            notCurrentPaint.setColor(NO_CURRENT_LYRIC_COLORE);
        }

        if (index == -1) {
            renderForNoLyric(canvas);
        } else if (null != mSentenceEntities) {
            renderForLyric(canvas);
        }
    }

    /**
     * 根据滚动位置选出歌词行，并回调该行的播放时间
     * 
     * @param scrollY
     */
    private void getSelectionLine(int scrollY) {
        if (mSentenceEntities != null) {
            int line = (int) (scrollY / LINE_INTERVAL);// 获取当前要取的行
            // 在歌词处理的范围之内
            if (line >= 0 && line < mSentenceEntities.size()) {
                mCallback.progress(mSentenceEntities.get(line).getPlaytime());

            }
        }
    }

    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {

        // For project PRJ_P893C01 scroll changes are ignored entirely, so user scrolling neither
        // seeks nor adds to delta.
        if (Config.prjID != Config.PRJ_P893C01) {
            // selfScrolled is used up by one scroll event, so only the next scroll after an auto-scroll
            // is skipped.
            if ((mSentenceEntities != null) && !selfScrolled) {
                delta += vert - oldVert;
                this.getSelectionLine(vert);
                super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
            } else {
                // length of LyricEntry is zero ,or should not move by self.
                selfScrolled = false;
            }
        }
    }

    /**
     * Stored for drawing: width / 2 is the x of every line and high / 2 is the base y.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.high = h;
        this.width = w;
    }

    /**
     * Only stores the value; no redraw is requested here.
     */
    public void setIndex(int index) {
        this.index = index;
    }

}
