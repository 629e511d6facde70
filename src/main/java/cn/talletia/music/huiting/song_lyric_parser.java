/*
 * Fetches the lyric text for one track. search builds the lyric URL, passing artist and track in
 * the order UrlCreator expects, and runs a SpiderTask with this object as its callback.
 * parseString then forwards the returned text to the owner's callback with status 2.
 */
package cn.talletia.music.huiting;

import cn.talletia.util.Logger;
import cn.talletia.util.SpiderTask;
import cn.talletia.util.StringCallback;
import cn.talletia.util.StringWithStatusCallback;

public class song_lyric_parser implements StringCallback {

	private StringWithStatusCallback callback = null;

	public song_lyric_parser(StringWithStatusCallback cb) {
		this.callback = cb;
	}

	public void search(String track, String artist) {
		String link = UrlCreator.get_song_lyric(artist, track);
		SpiderTask spider = new SpiderTask(this);
		Logger.getInstance().verbose("###############" + link);
		spider.execute(link, UrlCreator.ENCODER);
	}

	public void parseString(String text) {
		this.callback.parseString(2, text);
	}
}
