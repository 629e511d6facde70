/*
 * Lists the library's genres by name from MediaStore, one line per row. A tap opens that genre's
 * songs under the key "genre", using the genre's _ID.
 */
package cn.talletia.music;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.db.DBUtils;

/**
 * The genres of the library; opening one lists its songs.
 */
public class GenreBrowserActivity extends MediaListActivity {

    @Override
    protected Cursor query() {
        return DBUtils.query(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME },
                null, null, MediaStore.Audio.Genres.NAME);
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        // A null second column makes groupAdapter bind only the name, to line1.
        return groupAdapter(c, MediaStore.Audio.Genres.NAME, null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        showSongs("genre", String.valueOf(id));
    }
}
