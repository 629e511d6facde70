/*
 * Stand-in for Android's media library (MediaStore's provider, authority "media"), which
 * Robolectric lacks. It serves the audio files under one folder, the system property
 * "music.folder": each row is computed from its file (tags and duration read with jaudiotagger).
 * Albums, artists and genres are grouped from those rows; playlists and their members are kept in
 * the provider's own database, as the real one keeps them.
 */
package cn.talletia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaLibraryProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String[] AUDIO_ENDINGS = { ".mp3", ".wav", ".flac", ".ogg", ".m4a" };

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, ARTIST_ALBUMS = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10,
            PLAYLISTS = 11, PLAYLIST_ID = 12, MEMBERS = 13, MEMBER_ID = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[][] paths = { { "*/audio/media", "1" }, { "*/audio/media/#", "2" },
                { "*/audio/albums", "3" }, { "*/audio/albums/#", "4" }, { "*/audio/artists", "5" },
                { "*/audio/artists/#", "6" }, { "*/audio/artists/#/albums", "7" },
                { "*/audio/genres", "8" }, { "*/audio/genres/#", "9" },
                { "*/audio/genres/#/members", "10" }, { "*/audio/playlists", "11" },
                { "*/audio/playlists/#", "12" }, { "*/audio/playlists/#/members", "13" },
                { "*/audio/playlists/#/members/#", "14" } };
        for (String[] p : paths) {
            MATCHER.addURI(AUTHORITY, p[0], Integer.parseInt(p[1]));
        }
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private SQLiteDatabase mDb;
    private String mScanned;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), "media-library.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE)");
                db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT, UNIQUE (kind, name))");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        mDb.execSQL("CREATE TABLE IF NOT EXISTS audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT,"
                + " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                + " album_key TEXT, genre TEXT, genre_id INTEGER, track INTEGER, year INTEGER, duration INTEGER,"
                + " is_music INTEGER, date_added INTEGER, date_modified INTEGER)");
        // The album_art column is always NULL in this stub, whereas Android's media store gives
        // the path of an album's cover art when it has one.
        mDb.execSQL("CREATE VIEW IF NOT EXISTS albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                + " NULL AS album_art, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                + " FROM audio GROUP BY album_id");
        mDb.execSQL("CREATE VIEW IF NOT EXISTS artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        mDb.execSQL("CREATE VIEW IF NOT EXISTS genres AS SELECT DISTINCT genre_id AS _id, genre AS name FROM audio WHERE genre IS NOT NULL");
        mDb.execSQL("CREATE VIEW IF NOT EXISTS genre_members AS SELECT *, _id AS audio_id FROM audio");
        mDb.execSQL("CREATE VIEW IF NOT EXISTS members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                + " m.play_order AS play_order, a._data, a._display_name, a._size, a.mime_type, a.title, a.title_key,"
                + " a.artist, a.artist_id, a.artist_key, a.album, a.album_id, a.album_key, a.track, a.year, a.duration,"
                + " a.is_music, a.date_added, a.date_modified FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** The library's folder; each run or test names it. */
    public static File folder() {
        return new File(System.getProperty("music.folder", "music"));
    }

    /** Rebuilds the audio rows whenever a file under the folder was added, removed or changed. */
    private synchronized void scan() {
        List<File> files = new ArrayList<File>();
        collect(folder(), files);
        StringBuilder state = new StringBuilder();
        for (File f : files) {
            state.append(f.getPath()).append(f.lastModified()).append(f.length()).append('\n');
        }
        if (state.toString().equals(mScanned)) {
            return;
        }
        mDb.beginTransaction();
        try {
            mDb.delete("audio", null, null);
            for (File f : files) {
                mDb.insert("audio", null, rowFor(f));
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        mScanned = state.toString();
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                for (String ending : AUDIO_ENDINGS) {
                    if (f.getName().toLowerCase().endsWith(ending)) {
                        out.add(f);
                    }
                }
            }
        }
    }

    private ContentValues rowFor(File f) {
        String path = f.getAbsolutePath();
        String name = f.getName();
        String title = name.substring(0, name.lastIndexOf('.'));
        String artist = MediaStore.UNKNOWN_STRING;
        String album = MediaStore.UNKNOWN_STRING;
        String genre = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(f);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orElse(tag.getFirst(FieldKey.TITLE), title);
                artist = orElse(tag.getFirst(FieldKey.ARTIST), artist);
                album = orElse(tag.getFirst(FieldKey.ALBUM), album);
                genre = orElse(tag.getFirst(FieldKey.GENRE), null);
                track = number(tag.getFirst(FieldKey.TRACK));
                year = number(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // an unreadable file is still listed, under its file name
        }
        ContentValues row = new ContentValues();
        row.put("_id", idFor("files", path));
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("_size", f.length());
        row.put("mime_type", name.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "audio/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        row.put("title", title);
        // In this stub, title_key, artist_key and album_key are just the lower-cased names;
        // Android's media store fills them with a collation key made by MediaStore.Audio.keyFor,
        // so sorting or matching on these keys can differ.
        row.put("title_key", title.toLowerCase());
        row.put("artist", artist);
        row.put("artist_id", idFor("artist", artist));
        row.put("artist_key", artist.toLowerCase());
        row.put("album", album);
        row.put("album_id", idFor("album", album));
        row.put("album_key", album.toLowerCase());
        row.put("genre", genre);
        if (genre != null) {
            row.put("genre_id", idFor("genre", genre));
        }
        row.put("track", track);
        row.put("year", year);
        row.put("duration", duration);
        // Every row is marked as music here, while Android's media store leaves is_music at 0 for
        // files it counts as ringtones, alarms or notifications.
        row.put("is_music", 1);
        // date_added is the file's modification time in this stub, not the moment the file entered
        // the library as in Android's media store.
        row.put("date_added", f.lastModified() / 1000);
        row.put("date_modified", f.lastModified() / 1000);
        return row;
    }

    private static String orElse(String value, String other) {
        return value == null || value.trim().isEmpty() ? other : value.trim();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.replaceAll("[/ ].*", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Stable ids: a file or a name keeps its id across scans. */
    private long idFor(String kind, String name) {
        boolean file = "files".equals(kind);
        String[] args = file ? new String[] { name } : new String[] { kind, name };
        Cursor c = mDb.query(file ? "files" : "names", new String[] { "_id" },
                file ? "_data=?" : "kind=? AND name=?", args, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        if (!file) {
            v.put("kind", kind);
            v.put("name", name);
        } else {
            v.put("_data", name);
        }
        return mDb.insert(file ? "files" : "names", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        int match = MATCHER.match(uri);
        String table;
        String where = null;
        switch (match) {
            case AUDIO: table = "audio"; break;
            case AUDIO_ID: table = "audio"; where = "_id=" + ContentUris.parseId(uri); break;
            case ALBUMS: table = "albums"; break;
            case ALBUM_ID: table = "albums"; where = "_id=" + ContentUris.parseId(uri); break;
            case ARTISTS: table = "artists"; break;
            case ARTIST_ID: table = "artists"; where = "_id=" + ContentUris.parseId(uri); break;
            case ARTIST_ALBUMS:
                table = "albums";
                where = "_id IN (SELECT album_id FROM audio WHERE artist_id=" + segment(uri, 3) + ")";
                break;
            case GENRES: table = "genres"; break;
            case GENRE_ID: table = "genres"; where = "_id=" + ContentUris.parseId(uri); break;
            case GENRE_MEMBERS: table = "genre_members"; where = "genre_id=" + segment(uri, 3); break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST_ID: table = "playlists"; where = "_id=" + ContentUris.parseId(uri); break;
            case MEMBERS: table = "members"; where = "playlist_id=" + segment(uri, 3); break;
            case MEMBER_ID: table = "members"; where = "playlist_id=" + segment(uri, 3) + " AND _id=" + ContentUris.parseId(uri); break;
            default: throw new UnsupportedOperationException("Unknown URI " + uri);
        }
        Cursor c = mDb.query(table, projection, both(where, selection), selectionArgs, null, null,
                sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static long segment(Uri uri, int index) {
        return Long.parseLong(uri.getPathSegments().get(index));
    }

    private static String both(String a, String b) {
        if (a == null) return b;
        if (b == null || b.isEmpty()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                ContentValues v = new ContentValues(values);
                long now = System.currentTimeMillis() / 1000;
                if (!v.containsKey("date_added")) v.put("date_added", now);
                v.put("date_modified", now);
                id = mDb.insert("playlists", null, v);
                break;
            case MEMBERS:
                ContentValues m = new ContentValues(values);
                m.put("playlist_id", segment(uri, 3));
                id = mDb.insert("playlist_members", null, m);
                break;
            default:
                // Only playlists and their members can be inserted here; Android's media store
                // also accepts new audio media rows, which this stub rejects with an exception.
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        for (ContentValues v : values) {
            insert(uri, v);
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
            case PLAYLIST_ID:
                String where = MATCHER.match(uri) == PLAYLIST_ID ? both("_id=" + ContentUris.parseId(uri), selection) : selection;
                mDb.execSQL("DELETE FROM playlist_members WHERE playlist_id IN (SELECT _id FROM playlists"
                        + (where == null ? "" : " WHERE " + where) + ")", selectionArgs == null ? new Object[0] : selectionArgs);
                count = mDb.delete("playlists", where, selectionArgs);
                break;
            case MEMBERS:
                count = mDb.delete("playlist_members", both("playlist_id=" + segment(uri, 3), selection), selectionArgs);
                break;
            case MEMBER_ID:
                count = mDb.delete("playlist_members", both("playlist_id=" + segment(uri, 3) + " AND _id=" + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                // Audio media rows can't be deleted in this stub, though Android's media store
                // accepts deletes of them.
                throw new UnsupportedOperationException("Cannot delete from " + uri);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                count = mDb.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = mDb.update("playlists", values, both("_id=" + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case MEMBERS:
                count = mDb.update("playlist_members", values, both("playlist_id=" + segment(uri, 3), selection), selectionArgs);
                break;
            // Audio media rows can't be updated in this stub, though Android's media store accepts
            // updates to them.
            default:
                throw new UnsupportedOperationException("Cannot update " + uri);
        }
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type in this stub, whereas Android's media provider returns a MIME
        // type for the URIs it serves.
        return null;
    }

    /** The length in milliseconds that the file's own header gives, 0 when it can't be read. */
    public static long durationOf(File f) {
        try {
            return Math.round(AudioFileIO.read(f).getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes a silent WAV file of the given length with its tags, as a user's library would hold
     * one. A null tag is left out.
     */
    public static File writeSong(File file, String title, String artist, String album, String genre,
            int seconds) throws Exception {
        file.getParentFile().mkdirs();
        int rate = 8000;
        int bytes = rate * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            byte[] silence = new byte[bytes];
            Arrays.fill(silence, (byte) 128);
            out.write(silence);
        } finally {
            out.close();
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        set(tag, FieldKey.TITLE, title);
        set(tag, FieldKey.ARTIST, artist);
        set(tag, FieldKey.ALBUM, album);
        set(tag, FieldKey.GENRE, genre);
        audio.commit();
        return file;
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }
}
