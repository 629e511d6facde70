/*
 * Base of the library list screens. Subclasses supply query and newAdapter, and may override
 * songsToPlay, playlistId and onStatusChanged. refresh runs query and then either installs the
 * first adapter or swaps the new cursor into the existing one, closing the old cursor. It runs on
 * every resume and again once the service is bound. While the screen is resumed, a receiver
 * updates the now-playing bar and forwards each broadcast action to onStatusChanged. The options
 * menu handles play all, shuffle all and favourite through ServiceUtil.sService and hands every
 * other item to OptionMenuHelper.
 */
package cn.talletia.music;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.talletia.music.db.DBUtils;
import cn.talletia.util.ExitApplication;

/**
 * What the library screens share: the tabs, the list with its empty state, the now-playing bar
 * bound to the service, and the options menu.
 */
abstract class MediaListActivity extends ListActivity implements Defs {
    /**
     * Its mService stays null until binding completes, so each use here checks it first.
     */
    protected ServiceObject mServiceObject;
    private OptionMenuHelper mMenuHelper;

    /**
     * Registered only between onResume and onPause; broadcasts sent while paused are missed, and
     * the refresh on resume covers them.
     */
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before the bind completes there is no service to read, so only the subclass hook
            // runs.
            if (mServiceObject.mService != null) {
                mServiceObject.updateNowPlay();
            }
            onStatusChanged(intent.getAction());
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Theme.setActivityMode(this);
        MusicUtils.setupActionBar(this);
        setContentView(R.layout.media_picker_activity);
        // The empty view shows whenever the adapter has no rows, including when query returned
        // null.
        getListView().setEmptyView(findViewById(R.id.no_songs));
        ExitApplication.getInstance().addActivity(this);
        // getClass passes the concrete subclass, not this base class.
        mMenuHelper = new OptionMenuHelper(this, getClass());
        mServiceObject = new ServiceObject(this, new ServiceObject.ServiceCalback() {
            public void initService() {
                // lists read from the service, such as the queue, fill once it is bound
                refresh();
            }
        });
        // refresh may run before the service is bound, so the initService callback above refreshes
        // once more.
        mServiceObject.bindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter();
        f.addAction(MediaPlaybackService.META_CHANGED);
        f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        f.addAction(ADD_TO_FAVOR);
        f.addAction(REMOVE_FROM_FAVOR);
        f.addAction(UPDATE_RECENT_PLAYED);
        // Paired with the unregister in onPause; each resume registers afresh.
        registerReceiver(mStatusListener, f, Context.RECEIVER_EXPORTED);
        if (mServiceObject.mService != null) {
            mServiceObject.updateNowPlay();
        }
        // Queries again on every resume so changes made on other screens show.
        refresh();
    }

    @Override
    protected void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must stay paired with onResume.
        unregisterReceiver(mStatusListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mServiceObject.unbindService();
        ExitApplication.getInstance().removeActivity(this);
        // refresh closes only the cursors it replaces, so the last one the adapter holds is closed
        // here.
        Cursor c = getListAdapter() == null ? null : ((SimpleCursorAdapter) getListAdapter()).getCursor();
        if (c != null) {
            c.close();
        }
        super.onDestroy();
    }

    /** Queries the list again and shows it. */
    protected void refresh() {
        // The cursor may be null; the adapter accepts that and the empty view shows.
        Cursor c = query();
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
        if (adapter == null) {
            // Only the first call creates an adapter; later calls keep it and its view binder.
            setListAdapter(newAdapter(c));
        } else {
            // swapCursor hands back the old cursor unclosed, unlike changeCursor, so it is closed
            // here.
            Cursor old = adapter.swapCursor(c);
            if (old != null) {
                old.close();
            }
        }
    }

    /** The rows of this list; null shows the empty state. */
    protected abstract Cursor query();

    /**
     * Called once, by the first refresh, with that refresh's cursor, which may be null.
     */
    protected abstract SimpleCursorAdapter newAdapter(Cursor c);

    /** A broadcast of the service or of the favourites arrived. */
    protected void onStatusChanged(String action) {
    }

    /** Opens the songs of a group in TrackBrowserActivity. */
    protected void showSongs(String key, String value) {
        Intent intent = new Intent(this, TrackBrowserActivity.class);
        // The key names the extra TrackBrowserActivity reads; the subclasses here pass "album",
        // "artist", "genre" or "folder".
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /** Rows of songs: title, artist and length. */
    protected SimpleCursorAdapter songAdapter(Cursor c) {
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.track_list_item, c,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION },
                new int[] { R.id.line1, R.id.line2, R.id.duration }, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // DURATION is in milliseconds; dividing by 1000 gives seconds, so 215000 becomes
                // 215 before formatting.
                if (view.getId() == R.id.duration) {
                    ((TextView) view).setText(MusicUtils.makeTimeString(MediaListActivity.this,
                            cursor.getLong(columnIndex) / 1000));
                    return true;
                }
                // Returning false from this call lets SimpleCursorAdapter bind the text itself.
                return mUnknownBinder.setViewValue(view, cursor, columnIndex);
            }
        });
        return adapter;
    }

    /** Shows MediaStore's "<unknown>" artist or album under the names the other screens show. */
    private final SimpleCursorAdapter.ViewBinder mUnknownBinder = new SimpleCursorAdapter.ViewBinder() {
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // Any value other than exactly MediaStore.UNKNOWN_STRING is left to the default
            // binding.
            if (!MediaStore.UNKNOWN_STRING.equals(cursor.getString(columnIndex))) {
                return false;
            }
            String column = cursor.getColumnName(columnIndex);
            // The check goes by column name, so it covers any cursor with a column named like
            // these.
            if (MediaStore.Audio.AudioColumns.ARTIST.equals(column)) {
                ((TextView) view).setText(R.string.unknown_artist_name);
            } else if (MediaStore.Audio.AudioColumns.ALBUM.equals(column)) {
                ((TextView) view).setText(R.string.unknown_album_name);
            } else {
                // An unknown value in another column, such as a title, keeps its raw text.
                return false;
            }
            return true;
        }
    };

    /** Rows of groups: a name and a second line. */
    protected SimpleCursorAdapter groupAdapter(Cursor c, String line1, String line2) {
        SimpleCursorAdapter adapter;
        // Genres pass null, and then only line1 is bound.
        if (line2 == null) {
            adapter = new SimpleCursorAdapter(this, R.layout.track_list_item, c, new String[] { line1 },
                    new int[] { R.id.line1 }, 0);
        } else {
            adapter = new SimpleCursorAdapter(this, R.layout.track_list_item, c, new String[] { line1, line2 },
                    new int[] { R.id.line1, R.id.line2 }, 0);
        }
        adapter.setViewBinder(mUnknownBinder);
        return adapter;
    }

    /** Plays the listed songs from this position. */
    protected void playFrom(int position) throws RemoteException {
        Cursor c = ((SimpleCursorAdapter) getListAdapter()).getCursor();
        // Set before open, so it names the playlist of the queue being opened.
        MusicUtils.CurrentPlaylsit = playlistId();
        // The position indexes the id array built from this same cursor, so the tapped row becomes
        // the starting song.
        ServiceUtil.sService.open(DBUtils.getSongListForCursor(c), position);
        ServiceUtil.sService.play();
    }

    /** The stored playlist whose songs this list plays, -1 for none. */
    protected long playlistId() {
        // The plain library lists belong to no stored playlist.
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mMenuHelper.onCreateOptionsMenu(menu);
    }

    /** The songs that play all and shuffle all play: the whole library, unless a list says otherwise. */
    protected long[] songsToPlay() {
        return DBUtils.getAllSongs(this);
    }

    /** The popup's play all, shuffle all and favourite; the rest go to OptionMenuHelper. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Without a service these items fall through to OptionMenuHelper.
        if (ServiceUtil.sService != null && (id == R.id.play_all || id == R.id.shuffle_all)) {
            long[] list = songsToPlay();
            try {
                // A null or empty list does nothing, but the item still counts as handled.
                if (list != null && list.length > 0) {
                    ServiceUtil.sService.setShuffleMode(id == R.id.shuffle_all ? SHUFFLE_NORMAL : SHUFFLE_NONE);
                    MusicUtils.CurrentPlaylsit = playlistId();
                    // The service's open treats a negative position as a random start, e.g. one of
                    // 0 to 9 for ten songs; play all starts at 0.
                    ServiceUtil.sService.open(list, id == R.id.shuffle_all ? -1 : 0);
                    ServiceUtil.sService.play();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (ServiceUtil.sService != null && id == R.id.favortebutton) {
            try {
                long audioId = ServiceUtil.sService.getAudioId();
                // -1 means no track is loaded, and then neither branch acts.
                if (audioId != -1 && ServiceUtil.sService.isFavorite()) {
                    ServiceUtil.sService.removeFromFavorite(audioId);
                } else if (audioId != -1) {
                    ServiceUtil.sService.addToFavorite(audioId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
        // Every other item goes to OptionMenuHelper.
        return mMenuHelper.onOptionsItemSelected(item);
    }
}
