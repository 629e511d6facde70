/*
 * Keeps a lyric_monitor table of timestamps per track and singer, stored as text in whole seconds,
 * so lyric searches can be throttled. insertTime records an attempt. shouldSearch reads the stored
 * time through getLastTime and compares it with the configured interval. deleteTime clears the
 * rows for a pair. Each method gets the database from DBHelper and handles it being null.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.talletia.music.config.Config;

public class LyricMonitor {
	public static final String TAG = "LyricMonitor";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_TIME = "time";
	public static final String KEY_TRACKNAME = "trackname";
	public static final String KEY_SINGER = "singer";
	
	public static final String TABLE_NAME = "lyric_monitor";

    public static final String SQL_Drop = "DROP TABLE IF EXISTS " + TABLE_NAME; 
    public static final String SQL_Create = "create table IF NOT EXISTS " + TABLE_NAME
        					   +  " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement," + KEY_TIME + " TEXT not null," + KEY_TRACKNAME + " TEXT not null,"
        					   + KEY_SINGER + " TEXT not null" +
        					   ");";
 
	/**
	 * The time is in seconds since the epoch, the same unit as the now value in shouldSearch.
	 */
	private static ContentValues getValues(String trackname, String singer) {
		long now = System.currentTimeMillis() / 1000L;
		String Now = Long.toString(now);
		ContentValues cv = new ContentValues();
		cv.put(KEY_TIME, Now);
		cv.put(KEY_TRACKNAME, trackname);
		cv.put(KEY_SINGER, singer);
		return cv;
	}
	
	/**
	 * Returns true when no time is stored, and an unparsable time counts as 0. With an interval of
	 * 3600 and a stored time of 1000, a now of 4600 gives a difference of 3600, which is not past
	 * the interval, so the result is false. At 4601 the result becomes true.
	 */
	public static boolean shouldSearch(Context context, String singer, String trackname) {
		boolean ret = true;
		
		String last = getLastTime(context, singer, trackname);
		if (last != null) {
			long old;
			try {
				old = Long.parseLong(last);
			} catch (NumberFormatException ex) {
				old = 0;
			}
			long now = System.currentTimeMillis() / 1000L;
			// Skip searching again until the configured interval has passed
			if (now - old <= Config.getInstance(context).lyricNextDownloadingTimeInterval)
				ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns null when no row matches or the query fails, which lets shouldSearch go ahead and
	 * search.
	 */
	private static String getLastTime(Context context, String singer, String trackname) {
		String ret = null;
	    SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
	    if (db == null) {
			// With no database, this returns a millisecond count, which is larger than the
			// seconds-based now. shouldSearch then treats the pair as recent and returns false.
			ret = Long.toString(System.currentTimeMillis());
	    	return ret;
	    }
	    
		String key;
		
		// Quotes are doubled so the values can sit inside the single-quoted literals built below.
		singer = null != singer ? singer.replace("'", "''"): singer;
		trackname = null != trackname ? trackname.replace("'", "''"): trackname;
		
	    key = KEY_TRACKNAME;
    	key = key + " like '";
    	key = key + trackname;
    	key = key + "'";
    	key = key + " and ";
    	key = key + KEY_SINGER;
    	key = key + " like '";
    	key = key + singer;
    	key = key + "'";
    	
    	Cursor c = null;
    	
		try {
			c = db.query(TABLE_NAME, null, key, null, null, null, null);
			if (c == null) {
				return ret;
			}
		} catch (SQLiteException ex) {
			return ret;
		} 
		
		if (c.getCount() == 0) {
			c.close();
		} else {
	        int timeCol = c.getColumnIndex(KEY_TIME);
	        
	        // Only the first row returned is read, with no ORDER BY, and insertTime can add
	        // several rows for the same pair.
	        if (c.moveToFirst()) {
				ret = c.getString(timeCol);
	        }
	        
			c.close();
		}
		
		return ret;
	}

	public static void insertTime(Context context, String trackname, String singer) {
		ContentValues cv = getValues(trackname, singer);
	    SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
	    if (db != null) {
		    // insertOrThrow raises an SQLException on failure, and nothing here catches it. The
		    // arguments come as trackname then singer, the reverse of shouldSearch.
		    db.insertOrThrow(TABLE_NAME, null, cv);
	    }
	}
	
	public static void deleteTime(Context context, String trackname, String singer) {
	    SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
	    if (db == null)
	    	return;

	    trackname = null != trackname ? trackname.replace("'", "''"): trackname;
	    singer = null != singer ? singer.replace("'", "''"): singer;

	    String sql = "delete from ";
	    
	    sql += TABLE_NAME;
	    sql = sql + " where ";
	    // Matches with equality rather than the LIKE used in getLastTime, and removes every
	    // matching row.
	    sql = sql + "trackname = '" + trackname + "' and singer = '" + singer + "'";

	    db.execSQL(sql);
	}
}
