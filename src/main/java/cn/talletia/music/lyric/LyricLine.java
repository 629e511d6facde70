/*
 * Pairs one lyric's text with its start time, and orders lines by that time.
 */
package cn.talletia.music.lyric;

public class LyricLine implements Comparable<LyricLine> {
	private String mLyric;
	private long mStart = 0;

	public LyricLine(String lyric, long start) {
		mStart = start;
		mLyric = lyric;
	}

	/**
	 * True for any time at or after the start, with no upper bound, so later lines also match.
	 */
	public boolean match(long time) {
		return (time >= mStart);
	}

	public String getLyric() {
		return mLyric;
	}

	public long getPlaytime() {
		return mStart;
	}

	@Override
	public int compareTo(LyricLine lyric) {
		return Long.compare(mStart, lyric.mStart);
	}

}
