/*
 * Lists the library's albums for the shared list screen. query reads id, album and artist from
 * MediaStore sorted by album key, newAdapter shows the album over its artist, and a tap opens the
 * album's songs under the key "album".
 */
package cn.talletia.music;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.db.DBUtils;

/**
 * The albums of the library; opening one lists its songs.
 */
public class AlbumBrowserActivity extends MediaListActivity {

    @Override
    protected Cursor query() {
        return DBUtils.query(this, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST },
                null, null, MediaStore.Audio.Albums.ALBUM_KEY);
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return groupAdapter(c, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's row id is the album's _ID column, so it passes on as the value of the
        // "album" extra.
        showSongs("album", String.valueOf(id));
    }
}
