/*
 * Fetches a cover image for the current track. It reads artist, track and album from the bound
 * playback service and has search_pic_parser search by album and artist. The first .jpg link in
 * the reply is downloaded with ImageDownloadTask, and the bitmap is saved through AlbumUtil under
 * the app album path. A static sState, shared by all instances, limits this to one search at a
 * time.
 */
package cn.talletia.music.huiting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import cn.talletia.music.IMediaPlaybackService;
import cn.talletia.music.ServiceUtil;
import cn.talletia.music.album.AlbumUtil;
import cn.talletia.music.config.DataCenter;
import cn.talletia.util.BitmapCallback;
import cn.talletia.util.ImageDownloadTask;
import cn.talletia.util.RegexHelper;
import cn.talletia.util.StringWithStatusCallback;

import java.util.List;

public class PictureSpider implements StringWithStatusCallback,
		BitmapCallback {
	public static String TAG = "PictureSpider";
	private String url;
	private String track;
	private String album;
	private String artist;
	/**
	 * Used as the file name stem: 42 gives the app album path followed by "42.jpg".
	 */
	private long path;

	public static int sState = defs.STATE_IDLE;
	private Context context;

	/**
	 * Does nothing if the service is not bound or fails to answer, track or artist is null, or
	 * another search is running.
	 */
	public void search(Context context, long path) {
		IMediaPlaybackService mServcie = ServiceUtil.sService;

		if (mServcie == null) {
			return;
		}
		try {
			artist = mServcie.getArtistName();
			track = mServcie.getTrackName();
			album = mServcie.getAlbumName();
		} catch (RemoteException e) {
			e.printStackTrace();
			return;
		}

		// Only track and artist are checked; album may be null yet is passed to the search.
		if (track != null && artist != null && sState == defs.STATE_IDLE) {
			this.context = context;
			this.path = path;
			sState = defs.STATE_JSON;
			parser = new search_pic_parser(this);
			parser.search(album, artist);
		}
	}

	search_pic_parser parser = null;

	@Override
	public void parseString(int status, String response) {
		if (response == null) {
			sState = defs.STATE_IDLE;
			return;
		}
		List<String> listUrls = RegexHelper.getMatchStrings(response,
				"http://.*?.jpg");
		if (listUrls != null && !listUrls.isEmpty()) {
			ImageDownloadTask downloader = new ImageDownloadTask(this);
			url = listUrls.get(0);
			if (status == search_pic_parser.ALBUM) {
				downloader.execute(url);
			} else if (status == search_pic_parser.ARTIST) {
				downloader.execute(url);
			}

		} else {
			sState = defs.STATE_IDLE;
		}
	}

	@Override
	public void doBitmap(Bitmap bitmap) {
		// Reset comes first so a failed download, which gives a null bitmap, still frees the
		// spider.
		sState = defs.STATE_IDLE;
		if (bitmap != null) {
			String filename = DataCenter.getAppAlbumPath(context);
			// The number is appended directly to the directory string returned by getAppAlbumPath.
			filename += path;
			filename += ".jpg";
			AlbumUtil.saveImage(context, bitmap, filename, album, track, artist,
					url);
		}
	}
}
