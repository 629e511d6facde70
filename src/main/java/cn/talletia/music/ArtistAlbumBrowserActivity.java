/*
 * Lists the library's artists for the shared list screen. query reads id, name and track count
 * from MediaStore sorted by artist key, newAdapter shows the name over the count, and a tap opens
 * that artist's songs under the key "artist".
 */
package cn.talletia.music;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.db.DBUtils;

/**
 * The artists of the library; opening one lists their songs.
 */
public class ArtistAlbumBrowserActivity extends MediaListActivity {

    @Override
    protected Cursor query() {
        return DBUtils.query(this, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS },
                null, null, MediaStore.Audio.Artists.ARTIST_KEY);
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return groupAdapter(c, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row id is the artist's _ID column, turned into the string the song list receives as
        // its "artist" extra.
        showSongs("artist", String.valueOf(id));
    }
}
