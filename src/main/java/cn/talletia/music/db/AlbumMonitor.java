/*
 * Keeps, per album and singer, the time a search was last recorded in the album_monitor SQLite
 * table, and decides whether a new search is due. shouldSearch reads the stored time through
 * getLastTime and compares its age with the interval from Config. insertTime adds a row stamped
 * with the current time, and deleteTime removes the rows for a pair. All three work through the
 * database that DBHelper returns.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.talletia.music.config.Config;

public class AlbumMonitor {
	public static final String TABLE_NAME = "album_monitor";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_SINGER = "singer";
	public static final String KEY_TIME = "time";
	
	public static final String TAG = "AlbumMonitor";
	
	public static final String SQL_Create = "create table IF NOT EXISTS " + 
	                                        TABLE_NAME 
	                                        + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement," 
	                                        + KEY_TIME + " TEXT not null," 
	                                        + KEY_ALBUM + " TEXT not null," 
	                                        + KEY_SINGER +" TEXT not null" +");";
	
	public static final String SQL_Drop = "DROP TABLE IF EXISTS " + TABLE_NAME;

	
	private static ContentValues getValues(String album, String singer ) {
		// Stores whole seconds as text. For example, 1700000000123 ms becomes "1700000000", which
		// shouldSearch parses back with Long.parseLong.
		long curtime = System.currentTimeMillis()/1000;
		
		String time = Long.toString(curtime);
		
		ContentValues map = new ContentValues();
		map.put(KEY_TIME, time);
		map.put(KEY_ALBUM, album);
		map.put(KEY_SINGER, singer);
		return map;
	}

	public static boolean shouldSearch(Context context, String artist, String album) {
		String timestring = getLastTime(context, artist, album);
		
		// A missing row, a failed query or a null database all give null here, so the search goes
		// ahead.
		if (timestring == null) {
			return true;
		}

		long time = Long.parseLong(timestring);
		
		long curtime = System.currentTimeMillis()/1000;
		
		// With an interval of 3600, a stored 1000 and a current 4000, the gap is 3000, so this
		// returns false. At 5000 the gap is 4000, so it returns true.
		if (curtime - time <= Config.getInstance(context).albumNextDownloadingTimeInterval) {
			return false;
		}

		return true;
	}
	
	private static String getLastTime(Context context, String artist, String album) {
		
		String lastime = null;
		
		SQLiteDatabase database = DBHelper.getInstance(context).getSQLiteDatabase();

		// Escape single quotes for the SQL string literals
		if(artist != null){ 
			artist = artist.replace("'", "''");
	   	}
		if(album != null){ 
			album = album.replace("'", "''");
	   	}
	   	
		// LIKE is used here, so % and _ in a name act as wildcards. deleteTime, by contrast, uses
		// an exact =.
		String where = KEY_ALBUM;
		where += " like '";
		where += album;
		where += "'";
		 
		where += " and ";
		 
		where += KEY_SINGER;
		where += " like '";
		where += artist;
		where += "'";
		
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME,
					 null,
					 where, 
					 null, 
					 null, 
					 null, 
					 null);
		} catch (SQLiteException e) {
			return lastime; 
		} catch (NullPointerException e) {
			return lastime;
		}
		
		if(cursor == null){
			return lastime;
		}

		if(cursor.getCount() == 0){
			cursor.close();
			return lastime;
		}
		
		
		int pathIndex = cursor.getColumnIndex(KEY_TIME);
		
		// No ORDER BY is given, so when several rows match, SQLite decides which row comes first.
		if(cursor.moveToFirst()){
			lastime = cursor.getString(pathIndex);
		}
		
		cursor.close();
		
		return lastime;
	}
	
	public static void insertTime(Context context, String album, String singer) {
		
		ContentValues contentValues = getValues(album, singer);

		SQLiteDatabase database = DBHelper.getInstance(context).getSQLiteDatabase();
		
		if(database == null) {
			return ;
		}
		
		// Each call adds another row rather than replacing an older one. A failed insert throws to
		// the caller.
		database.insertOrThrow(TABLE_NAME, null, contentValues);
	}

	public static void deleteTime(Context context, String album, String singer) {
		
		// singer must not be null, since equals is called on it before any check.
		if (singer.equals("<unknown>")) {
			return;
		}
		
		SQLiteDatabase database = DBHelper.getInstance(context).getSQLiteDatabase();
		
		// Escape single quotes for the SQL string literals
		if (album != null) {
			album = album.replace("'", "''");
		}
		singer = singer.replace("'", "''");
		
		String sql = "delete from album_monitor where ";
		sql += KEY_ALBUM + " = '" + album + "' and " + KEY_SINGER + " = '" + singer + "'";
		
		try {
			database.execSQL(sql);
		} catch (SQLiteException e) {
			return;
		}
		
	}

}
