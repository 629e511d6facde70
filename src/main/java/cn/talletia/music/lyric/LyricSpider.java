/*
 * Starts a lyric download for the track now playing and saves what comes back. searchLyric reads
 * the track, album and artist from ServiceUtil and hands the work to one of two spiders, chosen by
 * the supportLyric setting. downloadLyricFile is the static step that writes the result and
 * announces it.
 */
package cn.talletia.music.lyric;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.talletia.music.Defs;
import cn.talletia.music.Messenger;
import cn.talletia.music.R;
import cn.talletia.music.ServiceUtil;
import cn.talletia.music.config.Config;
import cn.talletia.util.IO;

public class LyricSpider {
	static final int STATE_ILDE = 0;
	static final int STATE_SEARCH = 1;
	static final int STATE_DOWNLOAD = 2;
	public static int spiderState = STATE_ILDE;

	public String mName = null;
	public String mAlbum = null;
	public String mSinger = null;
	public String mFile = null;
	
	public LyricSpider(String file) {
		mFile = file;
	}
	
    public void searchLyric(Context context, String path) {
        Log.v("lyric", "search lyric:" + path);
        if(Config.getInstance(context).supportLyric == Config.SOGOU_LYRIC) {
    
            // The gate is checked before the idle state, so a call that passes it but finds a
            // search already running still uses up that interval's allowance.
            if(!AntiSpider.getInstance().pass()) {
                Log.v("lyric", "pass antispider failed.");
                return;
            }
            Log.v("lyric", "pass antispider");
            
            if (spiderState != STATE_ILDE) {
                return;
            }
        }
        
		mName = ServiceUtil.getCurrentString("track");
		mAlbum = ServiceUtil.getCurrentString("album");
		mSinger = ServiceUtil.getCurrentString("artist");
		
		// All three values must be known. SogouSpider receives this whole object with its public
		// fields, while the other spider gets only the name, the artist and the file.
		if (mName == null || mAlbum == null || mSinger == null) {
			return;
		}
		
		Log.v("lyric", "lyric needed to download info:" + path + " " + mName + " " + mAlbum + " " + mSinger + " ");
		if (Config.getInstance(context).supportLyric == Config.SOGOU_LYRIC) {
			SogouSpider spider = new SogouSpider(this);
			spider.start();
		} else if(Config.getInstance(context).supportLyric == Config.BAIDU_LYRIC && !"<unknown>".equals(mSinger)) {
		    cn.talletia.music.huiting.LyricSpider spider = new cn.talletia.music.huiting.LyricSpider();
		    spider.search(mName, mSinger,mFile);
		}
	}
	
	public static void downloadLyricFile(String file, String album, String track,String artist, String provider, String content) {
        boolean ok = IO.saveFile(file, content);
        
        if(ServiceUtil.mContext != null && ok) {
            Log.v("lyric", "download lyric.");
            Intent intent = new Intent(Defs.LYRIC_DOWNLOAD_COMPLETE);
            // Messenger takes track, artist and album in a different order from this method's
            // parameters. The broadcast and the toast happen only when the save succeeded and a
            // context is set.
            final Messenger msg = new Messenger(Messenger.LYRIC, provider,file,track,artist,album); 
        	
            intent.putExtra(Messenger.TAG, msg);
            ServiceUtil.mContext.sendBroadcast(intent);
            Toast.makeText(ServiceUtil.mContext, R.string.lyric_downloaded, Toast.LENGTH_SHORT).show();
        }
    }
}
