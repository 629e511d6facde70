/*
 * Keeps playlists in two local tables in the DBHelper singleton database. plname holds playlist
 * ids and names. pldata links audio ids to playlist ids. Playlists are created, deleted and looked
 * up by exact name in plname, and a playlist's audio ids are read from pldata. deletePlaylist
 * touches only plname, so any pldata rows carrying that id remain.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PlaylistUtil {
	public static String TAG = "PlaylistUtil";
	// table name ID
	public static final String KEY_TABLE_IFNAME = "pldata";
	public static final String KEY_ITEM_AUDIO_ID = "audio_id";
	/**
	 * In pldata the _id column holds the playlist id; the row key is the separate column named id.
	 */
	public static final String KEY_ITEM_PL_ID = "_id";

	// table name
	public static final String KEY_TABLE_PLNAME = "plname";
	public static final String KEY_ITEM_PLID = "plid";
	public static final String KYE_ITEM_PLNAME = "plname";

	public static String SQL_Create = "create table IF NOT EXISTS "
			+ KEY_TABLE_PLNAME + " (" + KEY_ITEM_PLID
			+ " INTEGER PRIMARY KEY autoincrement, " + KYE_ITEM_PLNAME
			+ " text not null)";
	public static String SQL_Drop = "DROP TABLE IF EXISTS " + KEY_TABLE_PLNAME;
	public static String SQL_PLCreate = "create table IF NOT EXISTS "
			+ KEY_TABLE_IFNAME + " (id INTEGER PRIMARY KEY autoincrement, "
			+ KEY_ITEM_AUDIO_ID + " INTEGER, " + KEY_ITEM_PL_ID + " INTEGER)";
	public static String SQL_PLDrop = "DROP TABLE IF EXISTS " + KEY_TABLE_IFNAME;

	/**
	 * @param context
	 * @param id
	 *            Playlist ID
	 * @return An audio id array
	 */
	public static long[] getAudioListByPlaylist(Context context, long id) {
		// Returns null, not an empty array, when the playlist has no rows. No ORDER BY is given,
		// so the order is whatever the query yields.
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		long audioid = 0;
		// A playlist id of 12 gives the clause "_id = 12".
		String where = KEY_ITEM_PL_ID;
		where += " = ";
		where += id;
		Cursor c = db.query(KEY_TABLE_IFNAME,
				new String[] { KEY_ITEM_AUDIO_ID }, where, null, null, null,
				null);
		if (c == null) {
			return null;
		}
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		long[] list = new long[c.getCount()];
		int i = 0;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			audioid = c.getLong(0);
			list[i++] = audioid;
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public static long getIDForPlaylist(Context context, String playlistName) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		String where = KEY_ITEM_PLID;
		where += " like '";
		where += playlistName;
		where += "'";
		// The name is bound as an argument and matched exactly. Names are not unique, so with
		// duplicates the first row returned wins.
		Cursor c = db.query(KEY_TABLE_PLNAME, new String[] { KEY_ITEM_PLID },
				KYE_ITEM_PLNAME + "=?", new String[] { playlistName }, null,
				null, null);
		// Stays -1 when no playlist has that name; the id is read as an int and widened to long on
		// return.
		int id = -1;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * Delete a Playlist using ID, the id should be a Playlist ID
	 * 
	 * @param context
	 * @param id
	 *            Playlist ID
	 */
	public static void deletePlaylist(Context context, long id) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		String where = KEY_ITEM_PLID;
		where += "=?";
		String[] whereArgs = { String.valueOf(id) };
		db.delete(KEY_TABLE_PLNAME, where, whereArgs);
	}

	/**
	 * Create a new Playlist using the given List Name.
	 * 
	 * @param context
	 * @param name
	 *            List Name
	 */
	public static void createNewPlaylist(Context context, String name) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		ContentValues values = new ContentValues(1);
		values.put(KYE_ITEM_PLNAME, name);
		// insertOrThrow raises SQLException on failure, for example when name is null and breaks
		// the NOT NULL column.
		db.insertOrThrow(KEY_TABLE_PLNAME, null, values);
	}
}
