/*
 * Builds a picture-search URL for an album, or for an artist when no album is given, and fetches
 * it with a SpiderTask that calls back into this object. The fetched text is passed on to the
 * status callback, tagged ALBUM or ARTIST.
 */
package cn.talletia.music.huiting;

import cn.talletia.util.SpiderTask;
import cn.talletia.util.StringCallback;
import cn.talletia.util.StringWithStatusCallback;

public class search_pic_parser implements StringCallback {
	public static int ALBUM =0;
	public static int ARTIST=1;
	private StringWithStatusCallback callback = null ;
	private int foralbum = ALBUM;

	public search_pic_parser(StringWithStatusCallback cb){
		callback = cb;
	}
	public void search(String album,String artist) {
		String link;
		// A null album switches to the artist-only URL and tags results ARTIST.
		if (album == null) {
			foralbum = ARTIST;
			link = UrlCreator.get_search_pic(artist);
		} else {
			foralbum = ALBUM;
			link = UrlCreator.get_search_pic(album,artist);
		}
		SpiderTask spider = new SpiderTask (this);
		spider.execute(link,UrlCreator.ENCODER); 		
	}

	@Override
	public void parseString(String content) {
		// foralbum holds whatever the most recent search() call set.
		callback.parseString(foralbum,content);
	}

}
