/*
 * Turns .lrc text into a time-sorted list of LyricLine objects and answers which line is playing.
 * parse fetches the text through LyricFileParser and hands it to parseLyric, which makes one entry
 * per timestamp, sorts the entries and drops repeated times. getLyricByTime then scans that list.
 * Each parse call replaces mLyrics, so the previous file's lines vanish even when the new file has
 * none.
 */
package cn.talletia.music.lyric;

import android.content.Context;

import cn.talletia.util.RegexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LyricParser  {
	private List<LyricLine> mLyrics;
	private String mPath;
	
	public List<LyricLine> parse(Context context, String mediapath) {
		mLyrics = null;
		mPath = mediapath;
		if (mPath == null || mPath.length() <= 0) {
			return null;
		}
		
		String buffer = LyricFileParser.parse(context, mediapath); 
		// Text lacking either '[' or ']' cannot hold a timestamp, so it counts as no lyric.
		if (buffer != null && buffer.length() > 0 && buffer.indexOf("[") >= 0 && buffer.indexOf("]") >= 0) {
			parseLyric(buffer);
		} else {
			mLyrics = null;
		}
		return this.mLyrics;
	}
	
	/**
	 * Returns the text of the line playing at the time: the last, in list order, whose match
	 * accepts it. Returns null when nothing is loaded or nothing matches.
	 */
	public String getLyricByTime(long time) {
		if (mLyrics != null) {
			for (int i = mLyrics.size() - 1; i >= 0; i--) {
				if (mLyrics.get(i).match(time)) {
					return mLyrics.get(i).getLyric();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Accepts "mm:ss:xx", "mm:ss.xx" or "mm:ss", with or without brackets. Example: "[01:02.50]"
	 * gives 60000 + 2000 + 500 = 62500: the fraction is a decimal part of the second, so ".5",
	 * ".50" and ".500" all count as 500. Any other shape leaves a field null and Integer.valueOf
	 * throws NumberFormatException.
	 */
	private long convertToTime(String timeStr) {
		String[] times = timeStr.replace("[", "").replace("]", "").split(":");
		String min = null;
		String sec = null;
		String msc = null;
		if (times.length == 3) {
			min = times[0];
			sec = times[1];
			msc = times[2];
		} else if (times.length == 2) {
			min = times[0];
			String shortTime = times[1];
			if (shortTime.indexOf(".") >= 0) {
				sec = shortTime.substring(0, shortTime.indexOf("."));
				msc = shortTime.substring(shortTime.indexOf(".") + 1, shortTime.length()); 
			} else {
				sec = times[1];
				msc = "0";
			}
		}
		// A fraction of four or more digits makes the exponent negative, and the int cast turns
		// that power into 0, so the fraction is dropped.
		return Integer.valueOf(min)*60*1000 + Integer.valueOf(sec)*1000 + Integer.valueOf(msc) * (int) Math.pow(10, 3 - msc.length());
	}
	
	/**
	 * True only for exactly 10 characters shaped "[dd:dd.dd]", such as "[01:02.50]". "[1:02.50]",
	 * or a line ending in '\r', fails on length.
	 */
	private static boolean isTimeFormat(String line) {
		boolean ret = false;
		if (line.length() == 10 && line.startsWith("[") && line.endsWith("]")) {
			ret = Character.isDigit(line.charAt(1)) && Character.isDigit(line.charAt(2));
			if (ret) {
				ret = Character.isDigit(line.charAt(4)) && Character.isDigit(line.charAt(5));
				if (ret) {
					ret = Character.isDigit(line.charAt(7)) && Character.isDigit(line.charAt(8));
					if (ret) {
						ret = line.charAt(3) == ':' && line.charAt(6) =='.';
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Keeps the first of each run of consecutive equal play times and drops the rest; on sorted
	 * input this leaves one line per time.
	 */
	private List<LyricLine> lyrciFilter(List<LyricLine> lyrics) {
		List<LyricLine> list = new ArrayList<LyricLine>();
		long time = -1;
		Iterator<LyricLine> itr = lyrics.iterator();
		while (itr.hasNext()) {
			LyricLine lyric = itr.next();
			if (time == lyric.getPlaytime()) {
				continue;
			} else {
				list.add(lyric);
				time = lyric.getPlaytime();
			}
		}
		return list;
	}
	public void parseLyric(String lyric) {
		String[] lyricLines = lyric.split("\n");
		mLyrics = new ArrayList<LyricLine>();
		
		boolean flag = false;
		List<Long> timelist = new ArrayList<Long>();
		for (int i = 0; i < lyricLines.length; i++) {
			String line = lyricLines[i];
			// This is the text after the last ']', so "[00:10.00][01:20.00]Hi" gives "Hi" for both
			// stamps.
			String text = line.substring(line.lastIndexOf(']') + 1).trim();
			// A line holding only one bare timestamp has no text of its own. Its time is saved,
			// and it later takes the text of the next line that carries stamps.
			if (text.isEmpty() && isTimeFormat(line)) {
				long onetime = convertToTime(line);
				flag = true;
				timelist.add(onetime);
			} else {
			
				// Lines with no stamp of this shape, such as "[ti:Title]", match nothing and add
				// no entry.
				List<String> timestring = RegexHelper.getMatchStrings(line, "\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,3})\\]");
				Iterator<String> itr = timestring.iterator();
				while (itr.hasNext()) {
					String next = itr.next();
					long end = convertToTime(next);
					// Only saved times later than this stamp are kept. Example: a saved 5000
					// followed by "[00:03.00]Hello" gives Hello at 5000 and at 3000; a saved 1000
					// would be dropped.
					if(flag) {
						Iterator<Long> it = timelist.iterator();
						while (it.hasNext()) {
							Long t = it.next();
							if (t > end) {
								LyricLine onelyric = new LyricLine(text, t);
								mLyrics.add(onelyric);
							}
						}
						timelist.clear();
						flag = false;
					}
					LyricLine onelyric = new LyricLine(text, end);
					mLyrics.add(onelyric);
				}
			}
		}
		
		// Arrays.sort on objects uses LyricLine's natural ordering, so LyricLine must implement
		// Comparable or a ClassCastException is thrown.
		Object[] objects = mLyrics.toArray();
		Arrays.sort(objects);
		mLyrics = new ArrayList<LyricLine>();
		for (int k = 0; k < objects.length; k++) {
			mLyrics.add((LyricLine) objects[k]);
		}
		
		mLyrics = lyrciFilter(mLyrics);
	}
}
