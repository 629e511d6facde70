/*
 * Returns the lyric text stored beside a media file in a same-named .lrc file, or null. When that
 * file is absent, lyrics are enabled and a network is available, it starts a LyricSpider download
 * instead and still returns null for this call.
 */
package cn.talletia.music.lyric;

import android.content.Context;

import cn.talletia.music.config.Config;
import cn.talletia.util.CodeCheck;
import cn.talletia.util.NetEnvChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LyricFileParser {
	
	public static String parse(Context context, String path) {

		String s = null;
		String lyrics = null;
		// Cuts at the last dot anywhere in the path: "/music/a.mp3" becomes "/music/a.lrc", and a
		// path with no dot yields null.
		int dotPosition = path.lastIndexOf(".");
		String lrcPath = null;
		if (dotPosition >= 0) {
			lrcPath = path.substring(0, dotPosition);
		}
		
		if (lrcPath != null) {

			lrcPath += ".lrc";
			File file = new File(lrcPath);
			if (file == null || !file.exists() || file.isDirectory()) {
			    if(Config.getInstance(context).supportLyric != Config.LYRIC_NONE
			            && NetEnvChecker.getNetworkState(context) != 0) {
	                LyricSpider spider = new LyricSpider(lrcPath);
	                spider.searchLyric(context, lrcPath);
			    }
			} else {
			    
    			FileInputStream fs;
    			try {
    				fs = new FileInputStream(file);
    				int size = fs.available();
    				byte[] buffer = new byte[size];
    				fs.read(buffer);
    				lyrics = CodeCheck.getLyricFromByteArray(buffer);
    				fs.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			s = lyrics;
			}
		}

		return s;
	}
}
