/*
 * Static helpers that query the Android media content provider for audio rows and turn the
 * returned cursors into arrays of song ids. Each getSongListFor method builds a selection for an
 * album, artist, playlist, genre or artist name, runs it through the six-argument query, copies
 * the id column with one of the cursor readers and closes the cursor itself. The six-argument
 * query redirects sorting by title, album or artist key to orders held in Config. Every query ends
 * in the seven-argument form, which catches provider errors and returns null. The only shared
 * state is the empty array.
 */
package cn.talletia.music.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import cn.talletia.music.config.Config;

public class DBUtils {

    private static final String TAG = "AUD_DBUtils";
    /**
     * Shared zero-length result for null or empty cursors; having no elements, it can be handed to
     * every caller without copying.
     */
    private static final long[] sEmptyList = new long[0];

    /**
     * Copies one id per row, in the cursor's order, into a new array. It prefers the
     * playlist-member audio id column and falls back to _id when getColumnIndexOrThrow reports
     * that column missing; if neither exists, the second lookup's exception propagates. The cursor
     * is left past its last row and is not closed, so callers close it.
     */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        if (len == 0) {
            return sEmptyList;
        }
        long[] list = new long[len];
        cursor.moveToFirst();
        int colidx = -1;
        try {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException ex) {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Performs the same copy as getSongListForCursor, then drops every negative id in two passes:
     * one counts them to size the result, the other copies the rest in order. For ids 5, -1, 7 the
     * count is 1, so the result has length 2 and holds 5, 7.
     */
    public static long[] getSongListForShuffleCursor(Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        if (len == 0) {
            return sEmptyList;
        }
        long[] list = new long[len];
        cursor.moveToFirst();
        int colidx = -1;
        try {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException ex) {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            cursor.moveToNext();
        }
        int nRemove = 0;
        for (int i = 0; i < len; i++) {
            if (list[i] < 0)
                ++nRemove;
        }
        long[] realList = new long[len - nRemove];
        int j = 0;
        for (int i = 0; i < len; i++) {
            if (list[i] >= 0)
                realList[j++] = list[i];
        }
        return realList;
    }

    /**
     * Returns one album's music ids ordered by track number, using the same query as
     * getSongListForAlbum. The album id is concatenated into the selection as a number, and a null
     * cursor from a failed query gives the shared empty array.
     */
    public static long[] getSongListForDir(Context context, long albumId) {
        String[] ccols = new String[] {
                MediaStore.Audio.Media._ID
        };
        String where = MediaStore.Audio.Media.ALBUM_ID + "=" + albumId + " AND "
                + MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, where,
                null, MediaStore.Audio.Media.TRACK);
        long[] list;
        if (cursor != null) {
            list = getSongListForCursor(cursor);
            cursor.close();
        } else
            list = sEmptyList;
        return list;
    }

    /**
     * Lowest-level query, which every other query here reaches. A positive limit is appended to
     * the uri as a limit query parameter; zero or less leaves the uri unchanged. A missing
     * resolver, or an UnsupportedOperationException, IllegalStateException or SQLiteException from
     * the provider, yields null, so callers must check for null.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int limit) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            Log.v("MusicQry", "err:" + ex.getMessage());
        } catch (IllegalStateException ex) {
            Log.v("MusicQuery", "err:" + ex.getMessage());
            ex.printStackTrace();
        } catch (SQLiteException ex) {
            Log.v("MusicQuery", "err:" + ex.getMessage());
            ex.printStackTrace();
        }
        return c;
    }

    /**
     * Passes the query on unchanged unless the sort order is exactly the title, album or artist
     * key constant. In those cases it substitutes the pinyin key order from Config for that kind
     * of list. If that attempt throws anything the seven-argument query does not catch itself, it
     * logs the exception and retries with Config's default order for the same list. The limit
     * passed on is always 0.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor ret = null;

        if (sortOrder != null) {
            if (sortOrder.equals(MediaStore.Audio.Media.TITLE_KEY)) {
                try {
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance().ZTE_TITLE_PINYIN_KEY_ORDER, 0);
                } catch (Exception e) {
                    Log.e(TAG, "sort by MediaStore.Audio.Media.DEFAULT_SORT_ORDER " + e);
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance(context).TITLE_DEFAULT_SORT_ORDER, 0);
                }
            } else if (sortOrder.equals(MediaStore.Audio.Albums.ALBUM_KEY)) {
                try {
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance(context).ZTE_ALBUMS_PINYIN_KEY_ORDER, 0);
                } catch (Exception e) {
                    Log.e(TAG, "sort by MediaStore.Audio.Albums.DEFAULT_SORT_ORDER" + e);
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance(context).ALBUMS_DEFAULT_SORT_ORDER, 0);
                }
            } else if (sortOrder.equals(MediaStore.Audio.Artists.ARTIST_KEY)) {
                try {
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance(context).ZTE_ARTIST_PINYIN_KEY_ORDER, 0);
                } catch (Exception e) {
                    Log.e(TAG, "sort by MediaStore.Audio.Artists.DEFAULT_SORT_ORDER" + e);
                    ret = query(context, uri, projection, selection, selectionArgs,
                            Config.getInstance(context).ARTIST_DEFAULT_SORT_ORDER, 0);
                }
            } else {
                ret = query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
            }
        } else {
            ret = query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
        }

        return ret;
    }

    /**
     * Queries all music on the given uri except rows with an empty title or one fixed title. When
     * Config turns off showing recordings, it also excludes rows whose album is Records. No sort
     * or limit is applied.
     */
    public static Cursor query(Context context, Uri uri, String[] projection) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.MediaColumns.TITLE + " != ''"
                + " AND " + MediaStore.MediaColumns.TITLE + " "
                + " != 'hangout_dingtone' ");

        if (!Config.getInstance().supportShowRecording) {
            where.append(" AND " + MediaStore.Audio.AudioColumns.ALBUM + " != 'Records' ");
        }
        where.append(" AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1");

        return query(context, uri, projection, where.toString(), null, null, 0);

    }

    /**
     * Returns an artist's music ids grouped by album key, then ordered by track within each album.
     * The composite sort string never equals the bare ALBUM_KEY constant, so the six-argument
     * query passes it through unchanged.
     */
    public static long[] getSongListForArtist(Context context, long artistId) {
        String[] ccols = new String[] {
                MediaStore.Audio.Media._ID
        };
        String where = MediaStore.Audio.Media.ARTIST_ID + "=" + artistId + " AND "
                + MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, where,
                null, MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
        long[] list;
        if (cursor != null) {
            list = getSongListForCursor(cursor);
            cursor.close();
        } else
            list = sEmptyList;
        return list;
    }

    /**
     * Returns an album's music ids ordered by track number; a null cursor gives the shared empty
     * array, and the cursor is closed here after copying.
     */
    public static long[] getSongListForAlbum(Context context, long albumId) {
        String[] ccols = new String[] {
                MediaStore.Audio.Media._ID
        };
        String where = MediaStore.Audio.Media.ALBUM_ID + "=" + albumId + " AND "
                + MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, where,
                null, MediaStore.Audio.Media.TRACK);
        long[] list;
        if (cursor != null) {
            list = getSongListForCursor(cursor);
            cursor.close();
        } else
            list = sEmptyList;
        return list;
    }

    /**
     * Reads the members of one playlist on the external volume in play order. Only the audio id
     * column is requested, which is the column getSongListForCursor tries first.
     */
    public static long[] getSongListForPlaylist(Context context, long plid) {
        String[] ccols = new String[] {
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        };
        Cursor cursor = query(context,
                MediaStore.Audio.Playlists.Members.getContentUri("external", plid), ccols, null,
                null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        long[] list;
        if (cursor != null) {
            list = getSongListForCursor(cursor);
            cursor.close();
        } else {
            list = sEmptyList;
        }
        return list;
    }

    /**
     * Returns the ids of all music on external storage in provider order. Unlike the other list
     * methods, it returns null rather than the shared empty array when the query fails or finds no
     * rows.
     */
    public static long[] getAllSongs(Context context) {
        long[] allSongs = null;
        Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                AudioColumns._ID
        }, AudioColumns.IS_MUSIC + "=1", null, null);
        try {
            // The finally block closes the cursor even if reading a row throws.
            if (c != null && c.getCount() != 0) {
                int len = c.getCount();
                allSongs = new long[len];
                for (int i = 0; i < len; i++) {
                    // A fresh cursor sits before the first row, so advancing first makes row i
                    // readable on pass i; column 0 is the only projected column, _ID.
                    c.moveToNext();
                    allSongs[i] = c.getLong(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allSongs;
    }

    /**
     * Reads genre member cursors; its steps match getSongListForCursor, including the audio id
     * column tried first and _id as the fallback.
     */
    public static long[] getGenreSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        if (len == 0) {
            return sEmptyList;
        }
        long[] list = new long[len];
        cursor.moveToFirst();
        int colidx = -1;
        try {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException ex) {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Lists the members of one genre on the external volume, leaving out rows with an empty title
     * or one fixed title. The album columns are requested, but only the id column is read. With a
     * null sort order, the six-argument query forwards straight to the seven-argument form.
     */
    public static long[] getSongListForGenre(Context context, long genreId) {
        String[] cols = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                AudioColumns.ALBUM
        };
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.MediaColumns.TITLE + " != ''" + " AND "
                + MediaStore.MediaColumns.TITLE + " " + " !=" + " 'hangout_ringtone' ");
        Cursor c = query(context, uri, cols, where.toString(), null, null);
        long[] list = null;
        if (c != null) {
            list = getGenreSongListForCursor(c);
            c.close();
        } else
            list = sEmptyList;
        return list;
    }

    /**
     * Finds music whose artist column equals the given name exactly; the name is bound through a
     * selection argument rather than concatenated. The projected constant resolves to _id, so
     * getSongListForCursor reads it through its fallback lookup.
     */
    public static long[] getSongListForArtistName(Context context, String artistName) {
        String[] cols = new String[] {
                MediaStore.Audio.Albums._ID
        };
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
                MediaStore.Audio.Media.IS_MUSIC + "=1" + " and " + MediaStore.Audio.Media.ARTIST
                        + "=?",
                new String[] {
                    artistName
                }, null);
        long[] list = null;
        if (cursor != null) {
            list = getSongListForCursor(cursor);
            cursor.close();
        } else {
            list = sEmptyList;
        }
        return list;
    }

    /**
     * Builds an IN list of the given ids and returns all columns of the matching rows, logging the
     * selection first. For example, ids 3, 8 and 12 give _id IN (3,8,12) AND is_music=1. Row order
     * is whatever the provider returns, not the order of idList.
     */
    public static Cursor getCursorByID(Context context, long[] idList) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < idList.length; i++) {
            where.append(idList[i]);
            // A comma follows every id except the last, so the list never ends in a separator.
            if (i < idList.length - 1) {
                where.append(",");
            }
        }
        where.append(")" + " AND " + AudioColumns.IS_MUSIC + "=1");
        Log.v("MusicIds", "getCursorByID where:" + where.toString());
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(),
                null, null);
    }

    /**
     * Returns all columns of one music row by id, sorted by title; TITLE is not one of the
     * remapped keys, so the sort is used as given. The cursor is null on failure and empty when
     * the id is absent or not music.
     */
    public static Cursor getCursorByID(Context context, long id) {
        String where = MediaStore.Audio.Media._ID + "=" + id + " AND " + MediaStore.Audio.Media.IS_MUSIC
                + "=1";
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
        		MediaStore.Audio.Media.TITLE);
    }
}
