/*
 * Shows the current song's lyrics in a draggable floating strip over other apps. attachHoverView
 * adds one static instance to the window manager as a system alert overlay when the config enables
 * it, and detachHoverView removes it. A playback caller drives refresh, which shows the strip only
 * while music plays with the app in the background, picks the lyric index and redraws. onDraw
 * draws two lines that swap layout each time the index changes, tinting the current line by the
 * fraction computed in calcProgress.
 */
package cn.talletia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.music.lyric.LyricLine;
import cn.talletia.music.lyric.LyricUtil;
import cn.talletia.util.CanvasUtil;
import cn.talletia.util.PackageHelper;

import java.util.List;

public class HoverView extends TextView {
	public static HoverView hoverView = null;
	private final long TIME_DIFF = 0;
	private final float PADDING = 15;
	private final float PADDING_HEIGHT = 10;
	private final float STATEBAR_HEIGHT = 25;

	public static void attachHoverView(Context ctx) {
		if (Config.getInstance(ctx).supportLyricHover) {
			hoverView = new HoverView(ctx);

			WindowManager mgr = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);

			WindowManager.LayoutParams params = ((MusicApplication) ctx)
					.getMyLayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			// Not focusable plus not touch-modal lets touches outside this 150 px strip reach the
			// windows beneath, while the strip still receives its own drags.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = 0;
			params.y = 0;
			params.width = Config.getInstance(ctx).xscreensize;
			params.height = 150;

			mgr.addView(hoverView, params);
		}
	}

	public static void detachHoverView(Context ctx) {
		if (Config.getInstance(ctx).supportLyricHover) {
			WindowManager mgr = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			mgr.removeView(hoverView);
		}
	}

	public HoverView(Context context) {
		super(context);
		mgr = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		params = ((MusicApplication) getContext().getApplicationContext())
				.getMyLayoutParams();
		position = 0;
		duration = 0;
		init();

	}

	private float x;
	private float y;
	private float xoffset;
	private float yoffset;

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		x = evt.getRawX();
		y = evt.getRawY() - STATEBAR_HEIGHT;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xoffset = evt.getX();
			yoffset = evt.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();
			xoffset = 0;
			yoffset = 0;
			break;
		}
		return true;
	}

	private long duration;
	private long position;

	public void update(long duration, long position) {
		this.duration = duration;
		this.position = position;
	}

	public void refresh(boolean isPlaying, long position, long duration) {
		if (LyricUtil.lyric != null && hoverView != null && isPlaying
				&& PackageHelper.isAppBroughtToBackground(getContext())) {
			hoverView.setVisibility(View.VISIBLE);
			int index = LyricUtil.getLyricIndex(position);
			// Index -1 makes onDraw skip drawing, so a position past the duration or before the
			// first line leaves the strip empty.
			if (position > duration || index < 0) {
				hoverView.setLyricIndex(-1);
				hoverView.invalidate();
			} else {
				hoverView.setLyricIndex(index);
				hoverView.postInvalidate();
			}
			hoverView.update(duration, position);
		} else {
			hoverView.setVisibility(View.GONE);
		}
	}

	private int state = STATE_EXHIBITION_RIGHT;
	private static final int STATE_EXHIBITION_LEFT = 0;
	private static final int STATE_EXHIBITION_RIGHT = 1;

	private int index = 0;

	/**
	 * Each new index flips state, so successive lines alternate layouts. Index -1 is flipped first
	 * and then forced back to RIGHT, so the next real line starts in LEFT.
	 */
	public void setLyricIndex(int index) {
		if (index != this.index) {
			this.index = index;
			switchState();
		}
		if (index == -1) {
			state = STATE_EXHIBITION_RIGHT;
			this.index = -1;
		}
	}

	private void switchState() {
		state = 1 - state;
	}

	private Paint leftPaint = new Paint();
	private Paint rightPaint = new Paint();

	/**
	 * For a screen height of 800, this gives (800 + 1855) / 59 = 45 px between the upper and lower
	 * rows.
	 */
	float LINE_INTERVAL = (Config.getInstance(getContext()).yscreensize + 1855)
			/ 59;

	@Override
	protected void onDraw(Canvas canvas) {

		float lineOffset = PADDING;
		int red = getResources().getColor(R.color.lyric_current_color);
		int black = getResources()
				.getColor(R.color.lyric_not_current_color);
		List<LyricLine> ls = LyricUtil.lyric;
		if (ls != null && index != -1) {
			float progress = calcProgress();
			// LEFT draws the current line on the upper row with the next line at lower right.
			// RIGHT draws the previous line at upper left with the current line at lower right.
			// After an index step, the text stays where it was and only the highlight moves down.
			if (state == STATE_EXHIBITION_LEFT) {
				renderLeft(canvas, progress, ls, lineOffset, red, black);
			} else {
				renderRight(canvas, progress, ls, lineOffset, red, black);
			}
		}
	}

	private void renderLeft(Canvas canvas, float progress, List<LyricLine> ls,
			float lineOffset, int red, int black) {
		String text = ls.get(index).getLyric();
		// The x passed is the padding plus half the measured width, mirroring renderRight, which
		// measures back from the right edge.
		float drawWidth = leftPaint.measureText(text) / 2f;
		CanvasUtil.drawText(canvas, lineOffset + drawWidth,
				getHeight() / 4f + PADDING_HEIGHT, getWidth(), text, progress, red,
				black, leftPaint.getTextSize());

		// On the last line there is no following line, so the lower row stays empty.
		if ((index + 1) < ls.size()) {
			text = ls.get(index + 1).getLyric();
			drawWidth = leftPaint.measureText(text);
			// leftPaint aligns LEFT, so subtracting the measured width makes the text end 15 px from the
			// right edge.
			canvas.drawText(text, getWidth() - lineOffset - drawWidth,
					getHeight() / 4 + LINE_INTERVAL + PADDING_HEIGHT, leftPaint);
		}
	}

	private void renderRight(Canvas canvas, float progress, List<LyricLine> ls,
			float lineOffset, int red, int black) {
		String text;
		// On the first line there is no previous line, so the upper row stays empty.
		if ((index - 1) >= 0) {
			text = ls.get(index - 1).getLyric();
			canvas.drawText(text, lineOffset, getHeight() / 4f + PADDING_HEIGHT,
					leftPaint);
		}
		text = ls.get(index).getLyric();
		float drawWidth = leftPaint.measureText(text) / 2f;
		CanvasUtil.drawText(canvas, getWidth() - lineOffset - drawWidth,
				getHeight() / 4 + LINE_INTERVAL + PADDING_HEIGHT, getWidth(),
				text, progress, red, black, leftPaint.getTextSize());

	}

	private void updateViewPosition() {
		params.x = (int) (x - xoffset);
		params.y = (int) (y - yoffset);
		mgr.updateViewLayout(this, params);
	}

	private WindowManager mgr;
	private WindowManager.LayoutParams params;

	/**
	 * The text size is a twentieth of the screen width, capped at 800 px, so the largest size is
	 * 40. A 480 px screen gives 24.
	 */
	private void init() {

		leftPaint.setTextAlign(Paint.Align.LEFT);
		rightPaint.setTextAlign(Paint.Align.RIGHT);

		int width = Config.getInstance(getContext()).xscreensize;
		if (width > 800) {
			width = 800;
		}
		float txtSize = width / 20;

		leftPaint.setTextSize(txtSize);
		int black = getResources()
				.getColor(R.color.lyric_not_current_color);
		leftPaint.setColor(black);

		rightPaint.setColor(black);
		rightPaint.setTextSize(txtSize);
	}

	/**
	 * Requires index to be 0 or more, which onDraw ensures. The span runs from this line's
	 * playtime to the next line's playtime, or to the track duration on the last line. For
	 * example, a start of 10000, an end of 14000 and a position of 11000 give 0.25. An empty span,
	 * a span of 1 or less, or a position outside the span all yield 0, and out-of-range results
	 * drop to 0 rather than 1.
	 */
	public float calcProgress() {
		List<LyricLine> ls = LyricUtil.lyric;
		if (ls != null && !ls.isEmpty()) {
			long startTime = ls.get(index).getPlaytime();
			long endTime = 0L;
			if (ls.size() == index + 1) {
				endTime = duration;
			} else {
				endTime = ls.get(index + 1).getPlaytime();
			}
			if (endTime <= startTime + TIME_DIFF) {
				return 0;
			} else {
				float deltaTime = endTime - startTime - TIME_DIFF;
				if (position - startTime > deltaTime || deltaTime <= 1) {
					return 0;
				}
				float process = (position - startTime) / deltaTime;
				if (process > 1 || process < 0) {
					process = 0;
				}
				return process;
			}

		} else {
			return 0;
		}

	}
}
