/*
 * Shows the favourite songs as song rows. Play all and shuffle all take their ids from
 * FavoriteUtil rather than from the whole library. A tap plays the listed songs from that row, and
 * favourite add or remove broadcasts query the list again.
 */
package cn.talletia.music;

import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.db.FavoriteUtil;

/**
 * The favourite songs; a tap plays them from there.
 */
public class MediaFavoriteActivity extends MediaListActivity {

    @Override
    protected Cursor query() {
        return FavoriteUtil.getFavoriteCursor(this);
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return songAdapter(c);
    }

    @Override
    protected long[] songsToPlay() {
        return FavoriteUtil.getFavoriteList(this);
    }

    @Override
    protected void onStatusChanged(String action) {
        // Only favourite changes alter this list; track and play-state broadcasts are ignored
        // here.
        if (ADD_TO_FAVOR.equals(action) || REMOVE_FROM_FAVOR.equals(action)) {
            refresh();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With no bound service the tap does nothing.
        if (ServiceUtil.sService != null) {
            try {
                playFrom(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
