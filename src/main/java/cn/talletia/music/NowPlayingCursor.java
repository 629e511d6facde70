/*
 * Presents the playback service's queue as a cursor. makeNowPlayingCursor snapshots the queue ids,
 * loads their library rows into a second cursor and maps each queue entry to its row, so every
 * read by position goes through that map. Construction, requery and a successful removeItem each
 * rebuild the snapshot, closing the previous inner cursor first. The _ID column always comes from
 * the queue itself, so an entry keeps its id even after its song has left the library.
 */
package cn.talletia.music;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import cn.talletia.music.db.DBUtils;

/**
 * The service's queue as a cursor, one row per queue entry in queue order, with the given media
 * columns.
 */
public class NowPlayingCursor extends AbstractCursor {
    private final IMediaPlaybackService mService;
    private final String[] mCols;
    private final Context mContext;
    private long[] mQueue = new long[0];
    private Cursor mCursor;
    /** For each queue entry, its row in mCursor; -1 when the library no longer has the song. */
    private int[] mRows = new int[0];

    public NowPlayingCursor(IMediaPlaybackService service, String[] cols, Context context) {
        mService = service;
        mCols = cols;
        mContext = context;
        makeNowPlayingCursor();
    }

    /**
     * A RemoteException makes the queue read as empty, so the cursor has no rows. Matching by id
     * means the media rows may come in any order, and duplicates in the queue share one row: for
     * queue {5, 9, 5} and media rows with ids 9 then 5, mRows becomes {1, 0, 1}.
     */
    private void makeNowPlayingCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        try {
            mQueue = mService.getQueue();
        } catch (RemoteException e) {
            mQueue = new long[0];
        }
        mRows = new int[mQueue.length];
        if (mQueue.length == 0) {
            return;
        }
        mCursor = DBUtils.getCursorByID(mContext, mQueue);
        // This is -1 only when there is no media cursor, and then the inner loop's guard stops
        // before the column is read.
        int idColumn = mCursor == null ? -1 : mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        for (int i = 0; i < mQueue.length; i++) {
            mRows[i] = -1;
            for (int r = 0; mCursor != null && mCursor.moveToPosition(r); r++) {
                if (mCursor.getLong(idColumn) == mQueue[i]) {
                    mRows[i] = r;
                    break;
                }
            }
        }
    }

    /** Removes the queue entry at this position from the service's queue. */
    public boolean removeItem(int which) {
        try {
            // Removes the range from which to which, that is one entry; a count of 0 means nothing
            // changed, so the snapshot is left as it is.
            if (mService.removeTracks(which, which) == 0) {
                return false;
            }
        } catch (RemoteException e) {
            return false;
        }
        makeNowPlayingCursor();
        // The snapshot is rebuilt before observers are notified, so a re-read sees the shortened
        // queue.
        onChange(true);
        return true;
    }

    @Override
    public boolean requery() {
        makeNowPlayingCursor();
        return super.requery();
    }

    @Override
    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        super.close();
    }

    @Override
    public int getCount() {
        return mQueue.length;
    }

    @Override
    public String[] getColumnNames() {
        return mCols;
    }

    /** The media row of the current entry, or null when the song is gone. */
    private Cursor row() {
        int r = mRows[getPosition()];
        if (r < 0 || mCursor == null || !mCursor.moveToPosition(r)) {
            return null;
        }
        return mCursor;
    }

    private int mediaColumn(int column) {
        // Finds this cursor's column in the media cursor by name; a name that the media query
        // lacks throws.
        return mCursor.getColumnIndexOrThrow(mCols[column]);
    }

    @Override
    public String getString(int column) {
        if (MediaStore.Audio.Media._ID.equals(mCols[column])) {
            return String.valueOf(mQueue[getPosition()]);
        }
        Cursor c = row();
        return c == null ? null : c.getString(mediaColumn(column));
    }

    @Override
    public long getLong(int column) {
        if (MediaStore.Audio.Media._ID.equals(mCols[column])) {
            return mQueue[getPosition()];
        }
        Cursor c = row();
        // A missing song reads as 0 here and as null from getString; the short, int, float and
        // double accessors below all go through this method and share that 0.
        return c == null ? 0 : c.getLong(mediaColumn(column));
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        // _ID is never null, since it comes from the queue.
        return getString(column) == null;
    }
}
