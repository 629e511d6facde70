/*
 * Lists fixed rows for the queue, the recently added songs and, when Config allows, the recently
 * played songs, followed by the library's playlists sorted by name. A tap passes the row's type
 * column to showSongs.
 */
package cn.talletia.music;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;

/**
 * The queue, the recently added and recently played songs, and the user's playlists; opening one
 * lists its songs.
 */
public class PlaylistBrowserActivity extends MediaListActivity {
    /**
     * type holds a keyword for a fixed row or a playlist's id as text, and it is the only value
     * that a click passes on.
     */
    private static final String[] COLS = { "_id", "name", "type" };

    @Override
    protected Cursor query() {
        MatrixCursor rows = new MatrixCursor(COLS);
        rows.addRow(new Object[] { -1, getString(R.string.nowplaying_title), "nowplaying" });
        rows.addRow(new Object[] { -2, getString(R.string.recentlyadded_title), "recentlyadded" });
        if (Config.getInstance(this).supportRecentPlayed) {
            rows.addRow(new Object[] { -3, getString(R.string.recent_played), INTENT_RECENT });
        }
        Cursor c = DBUtils.query(this, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
                null, null, MediaStore.Audio.Playlists.NAME);
        // moveToPosition returns false past the last row, which ends the copy; the library cursor
        // can then be closed because the MatrixCursor holds the copied values.
        for (int i = 0; c != null && c.moveToPosition(i); i++) {
            rows.addRow(new Object[] { c.getLong(0), c.getString(1), String.valueOf(c.getLong(0)) });
        }
        if (c != null) {
            c.close();
        }
        return rows;
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return groupAdapter(c, "name", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, ADDNEWPLAYLIST, 0, R.string.new_playlist);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = ((SimpleCursorAdapter) getListAdapter()).getCursor();
        c.moveToPosition(position);
        // Column 2 is type, so showSongs gets "nowplaying", "recentlyadded", the INTENT_RECENT
        // value or a playlist id.
        showSongs("playlist", c.getString(2));
    }
}
