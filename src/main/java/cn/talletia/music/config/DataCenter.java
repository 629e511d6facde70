/*
 * Decides where the player keeps album, artist, lyric and database files. When Config.prjID is
 * PRJ_P864A20 or PRJ_P864G02, everything sits under a MusicPlayer folder on the storage
 * StorageStandard reports, with album, artist and lyric subfolders made by createDiskFolder.
 * Otherwise files go in a fixed app-private files directory and are opened through
 * Context.openFileInput. getAppResource and toInputStream work as a pair: the first turns a stored
 * full path into the form the second expects for the active project.
 */
package cn.talletia.music.config;

import android.content.Context;

import cn.talletia.util.IO;
import cn.talletia.util.StorageStandard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DataCenter {
	public static final String PATH_OF_ALBUM = "album";
	public static final String PATH_OF_ARTIST = "artist";
	public static final String PATH_OF_LYRIC = "lyric";
	
	/**
	 * getAppResource removes this prefix by its length, so stored paths must begin with it on
	 * other projects.
	 */
	private static String FilePath = "/data/data/cn.talletia.music/files/";
	
	public static String getAppAlbumPath(Context context) {
		String file;
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			String dir = getAPPResouceFolder(context);
			dir += "/";
			dir += PATH_OF_ALBUM;
			file = dir + "/";
		} else {
			// On other projects album and artist art share this one directory.
			file = FilePath;
		}
		
		return file;
	}
	
	public static String getAppArtistPath(Context context) {
		String file;
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			String dir = getAPPResouceFolder(context);
			dir += "/";
			dir += PATH_OF_ARTIST;
			file = dir + "/";
		} else {
			file = FilePath;
		}
		
		return file;
	}
	
	/**
	 * On other projects no lyric folder exists, and the result is null.
	 */
	public static String getAppLyricPath(Context context) {
		String file = null;
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			String dir = getAPPResouceFolder(context);
			dir += "/";
			dir += PATH_OF_LYRIC;
			file = dir + "/";
		}
		
		return file;
	}
	
	/**
	 * For "music.db" on the two projects this gives "<storage>/MusicPlayer/music.db". Otherwise
	 * the bare name is returned, and SQLiteOpenHelper places it in the app's database directory.
	 */
	public static String getAppDatabaseName(Context context, String file) {
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			String dir = getAPPResouceFolder(context);
			dir += "/";
			dir += file;
			file = dir ;
		}
		
		return file;
	}
	
	public static String getAppResource(Context context, String file) {
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			
		} else {
			// "/data/data/cn.talletia.music/files/42.jpg" becomes "42.jpg", the bare name
			// openFileInput takes.
			file = file.substring(FilePath.length());
		}
		
		return file;
	}
	
	public static FileInputStream toInputStream(Context context, String file) {
		FileInputStream FIS;
		
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			FIS = IO.toInputStream(file);
		} else {
			try {
				// A missing file is logged and gives null, so callers must check the stream.
				FIS = context.openFileInput(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				FIS = null;
			}
		}
		
		return FIS;
	}
	
	/**
	 * Null when StorageStandard reports no internal storage directory.
	 */
	public static String getAPPResouceFolder(Context context) {

		String dir = null;
		String extDir = null;
		StorageStandard stoage = new StorageStandard(context);
		String path = stoage.getInternelStorageDirectory();
		
		if (path != null) {
			extDir = path;
		}

		if (extDir != null) {
			dir = extDir + "/MusicPlayer";
		}
		return dir;
	}

	/**
	 * Does nothing on other projects, or when no storage folder could be found.
	 */
	public static void createDiskFolder(Context context) {
		if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
			String dir = getAPPResouceFolder(context);
			
			if (dir != null) {
				StorageStandard.createPath(dir);
				
				String file = dir + "/album";
				StorageStandard.createPath(file);
				
				String file2 = dir + "/artist";
				StorageStandard.createPath(file2);
				
				String file3 = dir + "/lyric";
				StorageStandard.createPath(file3);
				
			}
		}
		
	}
	
	
}
