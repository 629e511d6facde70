/*
 * Holds the column names and schema of the lyric table and builds ContentValues rows for it. Lyric
 * path and track name are required, while album and singer may be empty.
 */
package cn.talletia.music.db;

import android.content.ContentValues;

class lyric_table{
	public static final String TABLE_NAME = "lyric";
	public static final String TAG = "lyric_table";
	public static final String KEY_ID = "_id";
	public static final String KEY_LYRICPATH = "lyricpath";
	public static final String KEY_TRACKNAME = "trackname";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_SINGER = "singer";
	

	public static final String SQL_Create = "create table IF NOT EXISTS "+ TABLE_NAME +
			" ("+ KEY_ID + " INTEGER PRIMARY KEY autoincrement,"+
			KEY_LYRICPATH+ " TEXT not null,"+ KEY_TRACKNAME + " TEXT not null,"+
			KEY_ALBUM+ " TEXT,"+ KEY_SINGER +" TEXT);";

	public static final String SQL_Drop = "DROP TABLE IF EXISTS "+TABLE_NAME;

	/**
	 * Both helpers are instance methods, so callers need a lyric_table object.
	 */
	ContentValues getValues(String lyricpath, String trackname, String album, String singer){
		ContentValues cv = new ContentValues();
		cv.put(KEY_LYRICPATH, lyricpath);
		cv.put(KEY_TRACKNAME, trackname);
		cv.put(KEY_ALBUM, album);
		cv.put(KEY_SINGER, singer);
		return cv;
	}
	/**
	 * Album is left out, so an insert with these values stores NULL in that column.
	 */
	ContentValues getValues(String lyricpath, String trackname,String singer){
		ContentValues cv = new ContentValues();
		cv.put(KEY_LYRICPATH, lyricpath);
		cv.put(KEY_TRACKNAME, trackname);
		cv.put(KEY_SINGER, singer);
		return cv;
	}

}
