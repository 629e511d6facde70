/*
 * Builds one screen's song list from its intent. query() picks the source from the search action,
 * the "playlist" extra held in mPlaylist, or the folder, genre, album and artist extras, and
 * newAdapter turns the resulting cursor into song rows. A tap either plays the list from that row
 * through ServiceUtil.sService or moves within the queue. Queue edits run in
 * PlaylisteditsongsActivity, and the positions it removed come back through onActivityResult.
 */
package cn.talletia.music;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;
import cn.talletia.music.db.FolderUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The songs of the library, or of one album, artist, genre, folder or playlist (the extras
 * "album", "artist", "genre", "folder" and "playlist"), or those matching a search; a tap plays the
 * list from that song.
 */
public class TrackBrowserActivity extends MediaListActivity {
    private static final int REMOVE_FROM_QUEUE = 1;
    /**
     * Projection used by the queries below; a user playlist's query adds one column to it in
     * memberCols.
     */
    private static final String[] COLS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE };

    /**
     * The "playlist" extra of the current intent, or null when it is absent. It chooses the source
     * in query(), what a tap and the menu do, and which status changes refresh the list.
     */
    private String mPlaylist;

    @Override
    public void onCreate(android.os.Bundle icicle) {
        // Read before super.onCreate, so anything the base class runs while creating, such as a
        // first query(), already sees this intent's playlist.
        mPlaylist = getIntent().getStringExtra("playlist");
        super.onCreate(icicle);
    }

    /** The searchable screen searches itself: a new intent shows its list in place. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // query() reads getIntent(), so without replacing it the refresh below would repeat the
        // old search or list.
        setIntent(intent);
        mPlaylist = intent.getStringExtra("playlist");
        refresh();
    }

    /** null for the library's songs; else "nowplaying", "recentlyadded", "recentplayed", or a playlist id. */
    public String getPlaylistType() {
        return mPlaylist;
    }

    public boolean isSelectedModeState() {
        return false;
    }

    private boolean isUserPlaylist() {
        // Only an all-digits value counts as a playlist id, so "nowplaying", "recentlyadded" and
        // the recently played value give false.
        return mPlaylist != null && TextUtils.isDigitsOnly(mPlaylist);
    }

    @Override
    protected Cursor query() {
        Intent intent = getIntent();
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
        // The order of the branches decides the source when several apply. A search wins over any
        // extra, the special playlist values come next, and the genre, album and artist extras are
        // looked at only when no playlist id matched.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String filter = intent.getStringExtra(SearchManager.QUERY);
            if (TextUtils.isEmpty(filter)) {
                // No search text gives no cursor, rather than the whole library.
                return null;
            }
            // The text may match anywhere in the title, artist or album: "boat" becomes "%boat%",
            // which matches a title such as "Paper Boats".
            String like = "%" + filter + "%";
            return DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS,
                    where + " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
                            + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)",
                    new String[] { like, like, like }, MediaStore.Audio.Media.TITLE_KEY);
        } else if ("nowplaying".equals(mPlaylist)) {
            // The queue comes from the playback service; while the service is not bound there is
            // no list.
            return ServiceUtil.sService == null ? null : new NowPlayingCursor(ServiceUtil.sService, COLS, this);
        } else if ("recentlyadded".equals(mPlaylist)) {
            // DATE_ADDED is in seconds, so the cutoff is now minus 2*7*24*3600 = 1,209,600
            // seconds. At a clock of 2,000,000 the cutoff is 790,400, and only songs added after
            // it are listed, newest first.
            long weeksAgo = System.currentTimeMillis() / 1000 - 2 * 7 * 24 * 3600;
            return DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS,
                    where + " AND " + MediaStore.Audio.Media.DATE_ADDED + ">?",
                    new String[] { String.valueOf(weeksAgo) }, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        } else if (INTENT_RECENT.equals(mPlaylist) || intent.getStringExtra("folder") != null) {
            long[] ids = null;
            try {
                if (INTENT_RECENT.equals(mPlaylist)) {
                    ids = ServiceUtil.sService == null ? null : ServiceUtil.sService.getRecentPlayedList();
                } else {
                    ids = FolderUtil.getMusicIdByDir(this, intent.getStringExtra("folder"));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A RemoteException leaves ids null, and a null or empty id list gives no cursor
            // rather than an empty query.
            return ids == null || ids.length == 0 ? null : DBUtils.getCursorByID(this, ids);
        } else if (isUserPlaylist()) {
            // Rows come in the playlist's play order and carry the extra column from memberCols.
            return DBUtils.query(this, MediaStore.Audio.Playlists.Members.getContentUri("external",
                    Long.parseLong(mPlaylist)), memberCols(), null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        } else if (intent.getStringExtra("genre") != null) {
            // The genre id is parsed from the extra; only members flagged as music are kept,
            // sorted by title.
            return DBUtils.query(this, MediaStore.Audio.Genres.Members.getContentUri("external",
                    Long.parseLong(intent.getStringExtra("genre"))), COLS, where, null,
                    MediaStore.Audio.Media.TITLE_KEY);
        } else if (intent.getStringExtra("album") != null) {
            // An album lists its songs in track order; an artist's songs, below, are grouped by
            // album key and then by track.
            return DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS,
                    where + " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?",
                    new String[] { intent.getStringExtra("album") }, MediaStore.Audio.Media.TRACK);
        } else if (intent.getStringExtra("artist") != null) {
            return DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS,
                    where + " AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
                    new String[] { intent.getStringExtra("artist") }, MediaStore.Audio.Media.ALBUM_KEY
                            + "," + MediaStore.Audio.Media.TRACK);
        }
        // When nothing else applies, the whole library is listed without untitled rows. Titles are
        // sorted only when the sortbyname setting is on; otherwise the provider's own order is
        // kept.
        return DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS,
                where + " AND " + MediaStore.Audio.Media.TITLE + " != ''", null,
                Config.getInstance(this).sortbyname ? MediaStore.Audio.Media.TITLE_KEY : null);
    }

    /** A playlist's rows are its members: _id is the member, audio_id the song. */
    private static String[] memberCols() {
        // With the six COLS this gives seven columns, the last one being audio_id.
        String[] cols = Arrays.copyOf(COLS, COLS.length + 1);
        cols[cols.length - 1] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        return cols;
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return songAdapter(c);
    }

    @Override
    protected void onStatusChanged(String action) {
        // Only these two lists are built from the playback service's state, so only they are
        // queried again when the playback status changes.
        if ("nowplaying".equals(mPlaylist) || INTENT_RECENT.equals(mPlaylist)) {
            refresh();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (ServiceUtil.sService == null) {
            return;
        }
        try {
            if ("nowplaying".equals(mPlaylist)) {
                // In the queue, the row position is the queue position, so the tap jumps there
                // instead of replacing the queue.
                ServiceUtil.sService.setQueuePosition(position);
                return;
            }
            playFrom(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected long playlistId() {
        return isUserPlaylist() ? Long.parseLong(mPlaylist) : -1;
    }

    @Override
    protected long[] songsToPlay() {
        // The ids come from the adapter's current cursor, so they follow the shown order and
        // whichever source query() picked.
        return DBUtils.getSongListForCursor(((SimpleCursorAdapter) getListAdapter()).getCursor());
    }

    /** The popup's items for a playlist or the queue; the others go to MediaListActivity. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items open the editor in add mode; on a list that is neither the queue nor a user
        // playlist, editPlaylist does nothing.
        if (id == R.id.add_song_playlist || id == R.id.nowplaying) {
            editPlaylist("add");
        } else if (id == R.id.mult_all) {
            editPlaylist("remove");
        } else if (id == R.id.clear_playlist) {
            // Clearing deletes every member row of the user playlist; on any other list the item
            // is consumed and nothing happens.
            if (isUserPlaylist()) {
                getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external",
                        Long.parseLong(mPlaylist)), null, null);
                refresh();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Adds songs to this playlist or the queue, or removes them, in PlaylisteditsongsActivity. */
    private void editPlaylist(String how) {
        Intent intent = new Intent(this, PlaylisteditsongsActivity.class);
        intent.putExtra("editplaylist", how);
        // The queue editor is started for a result, so the removed positions can be applied to the
        // shown cursor.
        if ("nowplaying".equals(mPlaylist)) {
            intent.putExtra("playlist", "nowplayling");
            startActivityForResult(intent, REMOVE_FROM_QUEUE);
        } else if (isUserPlaylist()) {
            // A user playlist passes its id as a long, and no result is awaited.
            intent.putExtra("playlist", Long.parseLong(mPlaylist));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted queue edit that comes with data is handled; a cancelled editor leaves
        // the list as it was.
        if (requestCode == REMOVE_FROM_QUEUE && resultCode == RESULT_OK && data != null) {
            ArrayList<Integer> removed = data.getIntegerArrayListExtra("removeItems");
            Cursor c = ((SimpleCursorAdapter) getListAdapter()).getCursor();
            // Positions are removed one at a time, in the order returned, and only when the shown
            // cursor is a NowPlayingCursor; refresh then reads the list again.
            if (removed != null && c instanceof NowPlayingCursor) {
                for (int position : removed) {
                    ((NowPlayingCursor) c).removeItem(position);
                }
            }
            refresh();
        }
    }
}
