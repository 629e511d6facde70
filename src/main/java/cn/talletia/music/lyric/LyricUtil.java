/*
 * Holds the lyric of the current track in static state and refreshes it through a Handler.
 * startGetLyric posts a runnable that finds the playing file, parses its .lrc through the shared
 * LyricParser, stores the list and path, and broadcasts LYRIC_PARSE_COMPLETE. getLyric and
 * getLyricIndex then answer lookups by playback position.
 */
package cn.talletia.music.lyric;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;

import cn.talletia.music.Defs;
import cn.talletia.music.ServiceUtil;
import cn.talletia.music.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricUtil {
	private static Context mLyriccontext;

	public static List<LyricLine>  lyric = new ArrayList<LyricLine>();
	/** The file whose lyric is in lyric. */
	public static String path;
	private static LyricParser mLyricParser = new LyricParser();

	/**
	 * Created at class load with no Looper argument, so it posts to the thread that first
	 * initialized this class, and that thread must have a Looper.
	 */
	private static Handler mLyricHandler = new Handler();
	
	public static List<LyricLine> getLyricList() {
	    return lyric;
	}
	public static void clearLyric() {
	    // After this, getLyricList returns null, and the fresh parser answers getLyric with null
	    // until the next parse.
	    lyric=null;
	    mLyricParser = new LyricParser();
	}
	public static String getLyric() {
	    long pos = ServiceUtil.getCurrentLong("position");
	   
	    // Looks 200 ms ahead: position 9800 is looked up as 10000.
	    return (pos == -1) ? null : mLyricParser.getLyricByTime(pos+200);
	}
	private static Runnable mLyricInitRunnable = new Runnable() {

		@Override
		public void run() {
		    if (ServiceUtil.sService == null || mLyriccontext == null) {
		        return;
		    }
		    String path = null;
		    try {
                path = ServiceUtil.sService.getPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
		    if(path == null)
		        return;
		    if (path.startsWith("content://media")) {
    			// resolve the media id to its file path
    		    long id = ServiceUtil.getCurrentLong("track");
    		    if(id < 0) {
    		        return;
    		    }
    	        Cursor c = DBUtils.query(
    	                mLyriccontext,
    	                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
    					new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
    			if (c != null) {
    				if (c.moveToFirst()) {
    					path = c.getString(0);
    				}
    				c.close();
    			}
		    }
			// Parses with ServiceUtil.mContext rather than the context given to startGetLyric.
			// lyric becomes null when the file has no lyric.
			lyric = mLyricParser.parse(ServiceUtil.mContext, path);
			LyricUtil.path = path;
			mLyriccontext.sendBroadcast(new Intent(Defs.LYRIC_PARSE_COMPLETE));
		}
	};
	
	/**
	 * The last line starting at or before the position, -1 when there is none.
	 */
	public static int getLyricIndex(long position) {
		int index = -1;
		// Reads the static list once, so a clearLyric during the loop cannot null it out mid-scan.
		List<LyricLine> lines = lyric;
		for (int i = 0; lines != null && i < lines.size(); i++) {
			if (lines.get(i).match(position)) {
				index = i;
			}
		}
		return index;
	}

	public static void startGetLyric(Context context) {
		mLyriccontext = context;
		mLyricHandler.post(mLyricInitRunnable);
	}

}
