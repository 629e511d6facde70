package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class FolderUtil {

	public static String TAG = "FolderUtil";
	// table name
	public static final String KEY_TABLE_NAME = "filetable";
	public static final String KEY_ITEM_ID = "_id";
	public static final String KYE_FULLPATH_NAME = "fullpath";

	/**
	 * Unlike the other tables, this one has no IF NOT EXISTS, so running it against an existing
	 * table throws.
	 */
	public static String SQL_Create = "create table " + KEY_TABLE_NAME
			+ " (" + KEY_ITEM_ID
			+ " INTEGER PRIMARY KEY autoincrement," + KYE_FULLPATH_NAME
			+ " text not null)";

	public static String SQL_Drop = "DROP TABLE IF EXISTS " + KEY_TABLE_NAME;

	/**
	 * Returns the parent directory, e.g. "/sdcard/music/a.mp3" gives "/sdcard/music". Returns null
	 * when there is no slash.
	 */
	public static String getFullPath(String path) {
		String file_path = path;
		String full_path = null;
		int pos = file_path.lastIndexOf('/');
		if (pos == -1) {
			full_path = null;
		} else {
			full_path = file_path.substring(0, pos);
		}
		return full_path;
	}

	public static String getCurrentDirName(String path) {
		// path : /storage/emulated/0/music
		// return name : music
		int pos = path.lastIndexOf('/');
		// With no slash, pos is -1 and the whole path is returned; a trailing slash gives "".
		return path.substring(pos + 1);
	}

	public static ContentValues getValues(String fullpath) {
		ContentValues cv = new ContentValues();
		cv.put(KYE_FULLPATH_NAME, fullpath);
		return cv;
	}

	/**
	 * GLOB matches files under dir, then excludes any with a further slash after dir's own, so
	 * nothing one folder deeper is kept. A null dir becomes the literal text "null"; the match is
	 * case-sensitive.
	 */
	public static StringBuilder getWhereSql(String dir) {
		// quotes in the directory name must not end the SQL string literal, and its *, ? and [
		// match only themselves in GLOB, which also keeps the case
		String escaped = dir == null ? null : dir.replace("'", "''").replaceAll("[\\[*?]", "[$0]");
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.TITLE + " != ''"
				+ " AND " + MediaStore.Audio.Media.TITLE
				+ " " + " != 'hangout_ringtone' ");
		where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");

		// Only Search the Current Dir, not its subdirectories
		where.append(" AND " + MediaStore.Audio.Media.DATA + " glob '"
				+ escaped + "/*'");
		where.append(" AND " + MediaStore.Audio.Media.DATA + " not glob '"
				+ escaped + "/?*/*'");
		return where;
	}

	/**
	 * Returns null when no track matches; otherwise ids are returned in TITLE_KEY order.
	 */
	public static long[] getMusicIdByDir(Context context, String dir) {
		Cursor c;
		long[] list = null;

		final StringBuilder where = getWhereSql(dir);

		c = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				where.toString(), null, MediaStore.Audio.Media.TITLE_KEY);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			return null;
		}

		int count = c.getCount();
		int i = 0;
		list = new long[count];
		final int idIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list[i++] = c.getLong(idIndex);
			c.moveToNext();
		}
		c.close();
		return list;
	}

}
