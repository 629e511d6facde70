/*
 * Owns the app's single SQLite connection and the tables built on it: folders, favorites,
 * playlists, album images and lyrics. getInstance creates one shared DBHelper on first use, opens
 * a writable database at the path DataCenter picks, and counts callers in current. close lowers
 * the count and shuts the helper when the count reaches zero. init builds the schema and rebuilds
 * filetable from MediaStore music entries on every call. The album-image queries support
 * AlbumImageUtil's art lookups.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import cn.talletia.music.config.DataCenter;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DBHelper {
	public static final String TAG = "DBHelper";
	public static final String DATABASENAME = "music.db";
	public static final int VERSION = 1000;

	private static DBHelper instance = null;
	/**
	 * Goes up on every getInstance call, even when the existing instance is returned, so each call
	 * needs a matching close.
	 */
	public static int current = 0;
	private SQLiteDatabase database	= null;
	private DatabaseHelper helper	= null;
	private Context context 		= null;
	
	public DBHelper(Context context) {
		String dbname = DataCenter.getAppDatabaseName(context, DATABASENAME);
		helper = new DatabaseHelper(context, dbname);
		// WAL is switched on before the first open.
		helper.setWriteAheadLoggingEnabled(true);
		this.context = context;
	}	
	
	public static DBHelper getInstance(Context context){
		current++;
		if (instance == null){
			// Checked again under the class lock so concurrent first callers build only one
			// instance.
			synchronized(DBHelper.class){
				if (instance == null){
					instance = new DBHelper(context);
					instance.open();
				}
			}
		}
		return instance;
	}
	
	/**
	 * When no database exists yet, the helper is rebuilt and opened. A
	 * SQLiteCantOpenDatabaseException leaves database null, which makeFolderTable deals with by
	 * calling getWritableDatabase again.
	 */
	private void open() throws SQLException {
		if (database != null) {
			if (!database.isOpen()) {
				database = helper.getWritableDatabase();
			}
		} else {
			String dbname = DataCenter.getAppDatabaseName(context, DATABASENAME);
			helper = new DatabaseHelper(context, dbname);
			helper.setWriteAheadLoggingEnabled(true);
			try {
				database = helper.getWritableDatabase();
			} catch (SQLiteCantOpenDatabaseException e) {
				database = null;
			}
		}
	}
	
	public void close(){
		current--;
		// At zero or below, the helper is closed and the instance cleared, so the next getInstance
		// builds and opens a new one.
		if (current <= 0){
			helper.close();
			instance = null;
		}
	}
	
	public SQLiteDatabase getSQLiteDatabase(){
		return database;
	}
	
	public void init(){
	    try {
    		// Runs first because it alone opens the database when it is still null. An
    		// SQLiteException skips the rest of the tables, but createFiles still runs.
    		makeFolderTable();
    		createFavoriteTable();
    		createPlayListTable();
    		createAlbumImageTable();
    		
    		
    		// Lyric table: lyricpath and trackname are required, album and singer optional.
    		database.execSQL("create" +  " " + "table" + " " + "IF NOT EXISTS"+ " " + "lyric" + " " + "(" + BaseColumns._ID + " " + "INTEGER" + " " + "PRIMARY KEY" + " " + "autoincrement" + "," +
    		"lyricpath" + " " + "TEXT" + " " + "not null" + "," +
    		"trackname" + " " + "TEXT" + " " + "not null" + "," +
    		"album" + " " + "TEXT" + "," +
    		"singer" + " " + "TEXT" +  ");" );
	    } catch (SQLiteException e) { 
	        
	    }
    
		createFiles();
	}
	
	public void makeFolderTable(){
		if (database == null){
			database = helper.getWritableDatabase();
		}
		// Dropped and created again so the folder list always matches the current media scan.
		database.execSQL(FolderUtil.SQL_Drop);
		database.execSQL(FolderUtil.SQL_Create);
		
		String where = Media.IS_MUSIC + " = 1";
		Cursor cursor = DBUtils.query(context,
				Media.EXTERNAL_CONTENT_URI,
				new String[]{ Media.DATA },
				where,
				null,
				null);

		if(cursor != null){
			// The set collapses tracks in the same folder into one row; paths for which
			// FolderUtil.getFullPath returns null are skipped.
			Set<String> filelist = new HashSet<String> ();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String directory = null;
				String fullpath = cursor.getString(0);
				directory = FolderUtil.getFullPath(fullpath);
				if(directory != null){
					filelist.add(directory);
				}
				cursor.moveToNext();
			}
			cursor.close();
			
			database.beginTransaction();
			// Marked successful before the inserts, so endTransaction commits them all together.
			// SQLiteDatabase.insert returns -1 on a failed row and does not throw.
			database.setTransactionSuccessful();
			Iterator<String> it = filelist.iterator();
			while(it.hasNext()){
				String fullpath = it.next();
				ContentValues values = FolderUtil.getValues(fullpath);
				database.insert("filetable", null, values);
			}
			database.endTransaction();
		}
	}
	
	public Cursor getFilerCursor(){

		StringBuilder where = new StringBuilder();
		where.append("fullpath").append(" not like '%/Records%' ");
		where.append(" AND ");
		where.append("fullpath").append(" not like '%/Voice%' ");
		
		Log.e(TAG,"where:"+where);
		Cursor cursor = database.query("filetable",
				new String[]{"fullpath"},
				where.toString(),
				null,
				null,
				null,
				null);
		return cursor;

	}
	
	public void createFavoriteTable(){
	    database.execSQL(FavoriteUtil.SQL_Create);
	}

	public void createPlayListTable(){
		database.execSQL(PlaylistUtil.SQL_Create);
		database.execSQL(PlaylistUtil.SQL_PLCreate);
	}
	
	public void dropPlayListTable(){
		database.execSQL(PlaylistUtil.SQL_Drop);
		database.execSQL(PlaylistUtil.SQL_PLDrop);
	}
	
	public void createAlbumImageTable(){
		database.execSQL(AlbumImageUtil.SQL_Create);
	}
	
	public void createFiles(){
		File destDir = new File("/data/data/cn.talletia.music/files");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}	
	}
			
	/**
	 * onCreate is empty because init creates the tables; onUpgrade only logs and then calls it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context){
			super(context, DATABASENAME, null, VERSION);
		}

		DatabaseHelper(Context context, String dbname){
			super(context, dbname, null, VERSION);
		}

		
		@Override
		public void onCreate(SQLiteDatabase db){
		}
		
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.w(TAG, "upgrade database from version:"
					+ oldVersion + " to:" + newVersion);
					
			onCreate(db);
		}
	}
		
	public long getAlbumImageCnt(){
		long count = 0;
		Cursor cursor;
		
    	// Counts by fetching every row. A missing table raises SQLiteException, which gives 0.
    	try{
    		cursor = database.query(AlbumImageUtil.KEY_TABLE_NAME, 
    				   null,
    				   null,
    				   null,
    				   null,
    				   null,
    				   null);
    		if (cursor == null) return 0;
    	}catch(SQLiteException ex){
    		return 0;
    	}
    	count = cursor.getCount();
    	cursor.close();
    	
    	return count;
	}
	
	public long getNewFileIndex(){
		long index = 0;
		
		// With 5 rows stored this returns 6.
		index = getAlbumImageCnt() + 1;
		
		return index;
	}
	
	public String getAlbumImageFile(String album, String singer){
		String file = null;
		int indexColName = 0;
		
		String where = AlbumImageUtil.KEY_ITEM_ALBUM;
		// Single quotes are doubled for the SQL literal, so O'Neil becomes O''Neil.
		if (album != null)
			album = album.replace("'", "''");
		if (singer != null)
			singer = singer.replace("'", "''");
		where = where + " like '";
		where = where + album;
		where = where + "'";
		where = where + " and ";
		where = where + AlbumImageUtil.KEY_ITEM_SINGER;
		where = where + " like '";
		where = where + singer;
		where = where + "'";
		
		Cursor cursor;
    	try{
    		
    		cursor = database.query(AlbumImageUtil.KEY_TABLE_NAME,
    				   null,
    				   where,
    				   null,
    				   null,
    				   null,
    				   null);
    		if (cursor == null) return null;
    	}catch(SQLiteException ex){
    		Log.e("DBHelper", "jdoe ------ SQL expect");
    		return null;
    	}
    		
    	// No match gives null; otherwise the data column of the first row is returned.
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return null;
    	}
    		
    	indexColName = cursor.getColumnIndex(AlbumImageUtil.KEY_ITEM_DATA);
    		
    	if (cursor.moveToFirst()){
    		file = cursor.getString(indexColName);
    		Log.v("album", "get album file name:" + file);
    	}
    	cursor.close();
    	
    	return file;
	}
	
	public void insertAlbum(String album, String singer, String file){
		
    	ContentValues values = AlbumImageUtil.getValues(file, album, singer);
    	// insertOrThrow raises SQLException on failure, for example when album or file is null,
    	// since both columns are not null.
    	database.insertOrThrow(AlbumImageUtil.KEY_TABLE_NAME, null, values);
	}
	
	
    public void deleteMusicFolder(String fullpath){
    	// Bound as a parameter, so only rows whose fullpath equals the argument exactly are
    	// removed.
    	String where = "fullpath";
    	where = where + "=?";
    	String[] args = {fullpath};
    	database.delete("filetable", where, args);
    }
}
