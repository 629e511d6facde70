/*
 * Searches a lyric site for the song held by the LyricSpider and downloads the best-matching lyric
 * file, run as a small state machine over the static LyricSpider.spiderState. start sets the
 * search state and fetches a results page as GB2312 through SpiderTask, and the fetched text comes
 * back through parseString. checkLyric scrapes each result block into four parallel lists, and
 * downloadLyric picks one and fetches its link in the download state. A search by title alone that
 * finds nothing is repeated once with title plus singer, and the final text is handed to
 * LyricSpider.downloadLyricFile before the state returns to idle.
 */
package cn.talletia.music.lyric;

import android.util.Log;
import android.widget.Toast;

import cn.talletia.music.R;
import cn.talletia.music.ServiceUtil;
import cn.talletia.music.config.Config;
import cn.talletia.util.Logger;
import cn.talletia.util.SpiderTask;
import cn.talletia.util.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SogouSpider implements StringCallback
{
    public static String TAG = "SogouSpider";

	/**
	 * Source of the wanted title, singer, album and target file, read by every search and match
	 * step.
	 */
	LyricSpider  mSpider = null;
	SpiderTask  mTask = null;
	private  String searchUrl = "http://mp3.sogou.com/lyric.so?query=";
	private String siteRoot = "http://mp3.sogou.com/";
	/**
	 * These four lists are appended together in addMusicBlockInfo, so index i in each describes
	 * the same search result.
	 */
	private Vector<String> mNameList = null;
	private Vector<String> mSingerList = null;
	private Vector<String> mAlbumList = null;
	private Vector<String> mUrlList = null;
	/**
	 * URL chosen by downloadLyric, kept so parseString can pass it on when the lyric text arrives.
	 */
	private  String link = null;
	/**
	 * True only between start and the first empty result page, which allows exactly one retry with
	 * the singer added.
	 */
	private  boolean presist = false;
     
	SogouSpider(LyricSpider spider)
	{
		mSpider = spider;
		mNameList = new Vector<String>();
		mSingerList = new Vector<String>();
		mAlbumList = new Vector<String>();
		mUrlList = new Vector<String>();
	}

	// spiderState: 0 = idle, 1 = searching lyric page, 2 = downloading lyric file
	public void parseString(String s) {
		Log.v(TAG, "spiderState is:" + LyricSpider.spiderState);
		// A null text is treated as a failed fetch in either state and ends the run.
		if(s == null) {
			Log.v(TAG, "get search text failed.");
			LyricSpider.spiderState = LyricSpider.STATE_ILDE;
			return;
		}

		if(LyricSpider.spiderState == LyricSpider.STATE_SEARCH) {
			Log.v(TAG, "parse lyric page!");
			checkLyric(s);
		} else if(LyricSpider.spiderState == LyricSpider.STATE_DOWNLOAD) {
			LyricSpider.downloadLyricFile(mSpider.mFile, mSpider.mAlbum,
					mSpider.mName, mSpider.mSinger, link, s);
			LyricSpider.spiderState = LyricSpider.STATE_ILDE;
		}
	}

	void addMusicBlockInfo(String str)
	{
		// Each field pattern runs lazily from its class marker to the first closing link and cell,
		// and DOTALL lets it span lines.
		String nameRegex = "\"lyric_song\">.*?</a></td>";
		String singerRegex = "\"lyric_singer\">.*?</a></td>";
		String albumRegex = "\"lyric_album\">.*?</a></td>";
		String lyricRegex = "<li><a\\shref=\"downlrc.*?uigs=\"lyric_down\">";
		String name = getMatchResult(nameRegex, str);
		String singer = getMatchResult(singerRegex, str);
		String album = getMatchResult(albumRegex, str);
		String lyric = getMatchResult(lyricRegex, str);
		// A block missing any field is dropped whole, which keeps the four lists aligned.
		if(lyric == null || name == null || singer == null || album == null) {
			return;
		}
		
		// Strip the nine trailing characters of the closing link and cell, then keep the text
		// after the last '>': for '"lyric_song"><a href="x">Song</a></td>' this leaves 'Song'.
		name = name.substring(0,name.length()-9);
		singer = singer.substring(0,singer.length()-9);
		album = album.substring(0,album.length()-9);
		name = name.substring(name.lastIndexOf('>')+1);
		singer = singer.substring(singer.lastIndexOf('>')+1);
		album = album.substring(album.lastIndexOf('>')+1);
		Log.v("lyric", "name:" + name);
		Log.v("lyric", "singer:" + singer);
		Log.v("lyric", "album:" + album);
		// Keep what lies between the first pair of double quotes, the relative href, which is then
		// joined to the site root.
		lyric = lyric.substring(lyric.indexOf('"')+1);
		lyric = lyric.substring(0, lyric.indexOf('"'));

		String url = siteRoot;
		url += lyric;
		mNameList.add(name);
		mSingerList.add(singer);
		mAlbumList.add(album);
		Log.v("lyric", "link:" + url);
		mUrlList.add(url);
	}

	/**
	 * Returns the last match of regex in str, or null when there is none.
	 */
	String getMatchResult(String regex, String str)
	{
		String result = null;
		Pattern blockPattern = Pattern.compile(regex, Pattern.DOTALL);
		Matcher matcher = blockPattern.matcher(str);
		while(matcher.find()) {
			result = matcher.group();
		}
		
		return result;
	}

	void checkLyric(String s)
	{
		// parse lyric result
		String musicBlockPatternString = "<table\\sclass=\"lyrtitle\\smt10\".*?uigs=\"lyric_down\">";
		Pattern blockPattern = Pattern.compile(musicBlockPatternString, Pattern.DOTALL);
		Matcher matcher = blockPattern.matcher(s);
		String block = null;
		// block ends as the last block found, so null afterwards means the page held no results at
		// all.
		while(matcher.find()) {
			block = matcher.group();
			addMusicBlockInfo(block);
		}

		if(block == null) {
			LyricSpider.spiderState = LyricSpider.STATE_ILDE;
			if(!presist) {
				Logger.getInstance().verbose("not find lyric");
			} else {
				presist = false;
				// Re-enter the search state so parseString routes the new page back to checkLyric.
				LyricSpider.spiderState = LyricSpider.STATE_SEARCH;
				SpiderTask task = new SpiderTask(this);
				String url = buildLyricLink(true);
				task.execute(url, "GB2312");
			}
		} else {
		downloadLyric();
		}
	}
     
	public void start() {
		presist = true;
		LyricSpider.spiderState = LyricSpider.STATE_SEARCH;
		SpiderTask task = new SpiderTask(this);
		String url = buildLyricLink(false);
		task.execute(url, "GB2312");
	}

	String buildLyricLink(boolean withSinger) {
		String url = searchUrl;
		String keyword = buildKeyword(withSinger);
		return url + keyword;
	}

	String buildKeyword(boolean withSinger) {
		String keyword;
		if(!withSinger) {
			keyword = mSpider.mName;
		} else {
			keyword = mSpider.mName + " " + mSpider.mSinger;
		}
		// If GB2312 is unavailable the keyword is used unencoded.
		try {
			keyword = URLEncoder.encode(keyword, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keyword;
	}

	private void downloadLyric() {
		int i;
		String singer;
		// A result scores 1 for an exact singer match, or for the wanted singer starting with the
		// listed one, plus 1 for an exact album match, and the first with at least 1 wins. For a
		// wanted singer "A feat. B" and a listed "A", the prefix rule gives 1 and that link is
		// used.
		for(i = 0; i < mNameList.size(); i++) {
			int found = 0;
			singer = mSingerList.get(i);
			String album = mAlbumList.get(i);
			found += mSpider.mSinger.equals(singer)?1:0;
	        if(found == 0 && mSpider.mSinger.startsWith(singer)) {
				found++;
			}
			found += mSpider.mAlbum.equals(album)?1:0;
			if(found >= 1 && i < mUrlList.size()) {
				link = mUrlList.get(i);
				break;
			}
		}

		// The loop breaks early only on a match, so i below the size means link has been set.
		if(i < mNameList.size()) {
			LyricSpider.spiderState = LyricSpider.STATE_DOWNLOAD;
			SpiderTask task = new SpiderTask(this);
			task.execute(link, "GB2312");
		} else {
			if(Config.getInstance().supportLyricDownloadNotify) {
	            Toast.makeText(ServiceUtil.mContext, R.string.lyric_search_failed, Toast.LENGTH_SHORT).show();
	        }
			Log.v(TAG, "no lyric for download.");
			LyricSpider.spiderState = LyricSpider.STATE_ILDE;
		}
	}
}
