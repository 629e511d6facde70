/*
 * Finds and saves a lyric file in two asynchronous steps. song_lyric_parser answers a track and
 * artist search through parseString(int, String). The first .lrc link in that reply is fetched by
 * SpiderTask, whose text arrives in parseString(String) and is handed to the lyric package's
 * downloadLyricFile. A static sState shared by every instance allows one search at a time.
 */
package cn.talletia.music.huiting;

import cn.talletia.util.Logger;
import cn.talletia.util.RegexHelper;
import cn.talletia.util.SpiderTask;
import cn.talletia.util.StringCallback;
import cn.talletia.util.StringWithStatusCallback;

import java.util.List;

public class LyricSpider implements StringWithStatusCallback,
		StringCallback {
	public static String TAG = "LyricSpider";
	private String local;
	private String track;
	private String url;
	private String artist;

	/**
	 * Static, so one running search blocks searches from all instances.
	 */
	public static int sState = defs.STATE_IDLE;

	public void search(String track, String artist, String path) {
		// A call made while another search is running is dropped without notice.
		if (sState != defs.STATE_IDLE) {
			return;
		} else {
			sState = defs.STATE_JSON;
		}
		local = path;
		this.track = track;
		this.artist = artist;
		parser = new song_lyric_parser(this);
		parser.search(this.track, artist);
	}

	song_lyric_parser parser = null;

	@Override
	public void parseString(int status, String response) {
		if (response == null) {
			sState = defs.STATE_IDLE;
			return;
		}
		List<String> listUrls = RegexHelper.getMatchStrings(response,
				"http://.*?/lrc/.*?.lrc");
		if (listUrls != null && !listUrls.isEmpty()) {
			sState = defs.STATE_DOWNLOAD;
			url = listUrls.get(0);
			Logger.getInstance().verbose("lyric link:" + url);
			SpiderTask task = new SpiderTask(this);
			task.execute(url, "utf-8");
		} else {
			sState = defs.STATE_IDLE;
		}
	}

	@Override
	public void parseString(String response) {
		// With no local path the text is not saved, but the state is still reset.
		if (response != null && local != null) {
			cn.talletia.music.lyric.LyricSpider.downloadLyricFile(local, null,
					track, artist, url, response);
		}
		sState = defs.STATE_IDLE;
	}

}
