/*
 * Keeps a set of favorite audio ids in a local SQLite table and maps them onto the device's
 * MediaStore audio rows. The table comes from the DBHelper singleton database. Inserts and
 * removals write straight to that table and can show a Toast and send a broadcast through
 * MusicUtils. Reads first collect the stored ids, then query the external audio content URI with
 * an IN clause built from them; getFavoriteList builds on that query path. Each row stores the
 * audio id in both its primary key and audio_id, so lookups and deletes match on _id.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.talletia.music.Defs;
import cn.talletia.music.MusicUtils;
import cn.talletia.music.R;

public class FavoriteUtil {
	public static String TAG = "FavoriteUtil";
	// table name
	public static final String KEY_TABLE_NAME = "favoriteable";
	public static final String KEY_ITEM_ID = "_id";// Audio ID
	public static final String KYE_AUDIO_ID = "audio_id";

	/**
	 * IF NOT EXISTS lets this run against a database that already has the table without losing its
	 * rows.
	 */
	public static String SQL_Create = "create table IF NOT EXISTS "
			+ KEY_TABLE_NAME
			+ " (" + KEY_ITEM_ID
			+ " INTEGER PRIMARY KEY autoincrement, "
			+ KYE_AUDIO_ID + " INTEGER)";

	public static String SQL_Drop = "DROP TABLE IF EXISTS " + KEY_TABLE_NAME;

	/**
	 * Both columns get the same id, so the primary key is the audio id itself. Inserting an id
	 * that is already a favorite breaks the key, and db.insert returns -1 instead of adding a
	 * second row.
	 */
	public static ContentValues getValues(long id) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ITEM_ID, id);
		cv.put(KYE_AUDIO_ID, id);
		return cv;
	}

	/**
	 * Insert multi items to favorite playlist
	 *
	 * @param context
	 *            The context
	 * @param tids
	 *            A long array to describe which items to insert in favorite
	 *            playlist
	 * @param show
	 *            Flag to Show a Toast to notify the user
	 * @param broadcast
	 *            Flag to send a Broadcast
	 */
	public static void insertFavoriteInfo(Context context, long[] tids,
			boolean show, boolean broadcast) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		// More than five ids are inserted inside one transaction: 6 ids use one, 5 do not. It is
		// marked successful before the loop, so endTransaction commits every insert that
		// succeeded.
		boolean multi = tids.length > 5;
		if (multi) {
			db.beginTransaction();
			db.setTransactionSuccessful();
		}
		int size = tids.length;
		ContentValues cv;
		for (int i = 0; i < size; i++) {
			cv = getValues(tids[i]);
			db.insert(KEY_TABLE_NAME, null, cv);
		}
		if (multi)
			db.endTransaction();

		// The plural message counts the ids passed in, not the rows actually inserted.
		if (show) {
			String message = context.getResources().getQuantityString(
					R.plurals.NNNtrackstoplayfavoritlist, size, size);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		if (broadcast)
			MusicUtils.sendBroadMessage(context, Defs.ADD_TO_FAVOR);
	}

	/**
	 * Wraps one id in a one-element array; with a length of 1 the batch path never opens a
	 * transaction.
	 */
	public static void insertFavoriteInfo(Context context, long id,
			boolean show, boolean broadcast) {
		long[] ids = { id };
		insertFavoriteInfo(context, ids, show, broadcast);
	}

	/**
	 * Returns null when the table is empty, when its query returns null or when it throws
	 * SQLiteException. Otherwise it returns the MediaStore cursor, which the caller must close.
	 */
	public static Cursor getFavoriteCursor(Context context) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		Cursor cursor = null;
		try {
			Cursor idCursor = db.query(KEY_TABLE_NAME, new String[] { KEY_ITEM_ID },
					null, null, null, null, null);
			if (idCursor != null) {
				if (idCursor.getCount() == 0) {
					idCursor.close();
				} else {
					// For stored ids 3 and 7 this builds "_id IN (3,7)"; the trailing comma is
					// removed after the loop.
					StringBuilder where = new StringBuilder();
					where.append(MediaStore.Audio.Media._ID + " IN (");
					long id;
					idCursor.moveToFirst();
					while (!idCursor.isAfterLast()) {
						id = idCursor.getLong(0);
						where.append(id + ",");
						idCursor.moveToNext();
					}
					where.deleteCharAt(where.length() - 1);
					where.append(")");
					idCursor.close();

					// _ID comes first because getFavoriteList reads column 0 as the audio id.
					final String mCursorCols[] = new String[] {
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.DATA,
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.ARTIST_ID,
							MediaStore.Audio.Media.DURATION };
					// Favorite ids with no matching MediaStore row simply do not appear in the
					// result.
					cursor = DBUtils.query(context,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							mCursorCols, where.toString(), null,
							MediaStore.Audio.Media.TITLE);
				}
			}
		} catch (SQLiteException ex) {

		}
		return cursor;
	}

	/**
	 * Returns null, not an empty array, when there are no favorites or none match MediaStore.
	 */
	public static long[] getFavoriteList(Context context) {
		long[] list = null;
		Cursor c = getFavoriteCursor(context);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
			} else {
				list = new long[c.getCount()];
				long id;
				int i = 0;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					id = c.getLong(0);
					list[i++] = id;
					c.moveToNext();
				}
				c.close();
			}
		}
		return list;
	}

	/**
	 * The Toast and broadcast fire whether or not a row was actually deleted.
	 */
	public static void removeFavorite(Context context, long id, boolean show,
			boolean broadcast) {
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		String where = KEY_ITEM_ID;
		where += "=?";
		String[] whereArgs = { String.valueOf(id) };
		db.delete(KEY_TABLE_NAME, where, whereArgs);
		if (show)
			Toast.makeText(context, R.string.remove_favorites_success,
					Toast.LENGTH_SHORT).show();
		if (broadcast)
			MusicUtils
					.sendBroadMessage(context, Defs.REMOVE_FROM_FAVOR);
	}

	/**
	 * Here five or more ids open a transaction, while insert needs more than five. Each id is
	 * removed with no Toast but with its own REMOVE_FROM_FAVOR broadcast, so 3 ids send 3
	 * broadcasts. A null array does nothing.
	 */
	public static void removeFavor(Context context, long[] ids) {
		if (ids != null) {
			SQLiteDatabase db = DBHelper.getInstance(context)
					.getSQLiteDatabase();
			int len = ids.length;
			if (len >= 5) {
				db.beginTransaction();
				db.setTransactionSuccessful();
			}
			for (int i = 0; i < len; i++) {
				removeFavorite(context, ids[i], false, true);
			}
			if (len >= 5) {
				db.endTransaction();
			}
		}
	}

	/**
	 * To find out if the id is already in favorite.
	 *
	 * @param context
	 * @param id
	 * @return true, if the id had been added in favorite playlist. Or else
	 *         return false.
	 */
	public static boolean isFavorite(Context context, long id) {
		boolean exist = false;
		// The id is written into the clause as a number, for example "_id = 42".
		String where = KEY_ITEM_ID;
		where += " = ";
		where += id;
		SQLiteDatabase db = DBHelper.getInstance(context).getSQLiteDatabase();
		Cursor c = null;
		try {
			c = db.query(KEY_TABLE_NAME, new String[] { KEY_ITEM_ID }, where,
					null, null, null, null);
		} catch (SQLiteException e) {
			// Query failures report "not a favorite" rather than throwing to the caller.
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		if (c != null) {
			// Because _id is the primary key, at most one row can match.
			exist = (c.getCount() == 1);
			c.close();
		}
		return exist;
	}
}
