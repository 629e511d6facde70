/*
 * Shows a selectable song list for adding tracks to a playlist or removing them from one,
 * including the playback queue. onCreate reads the intent to pick a mode and a cursor: all music
 * on external storage when adding, otherwise the playlist's members or a NowPlayingCursor.
 * rendListView wraps that cursor in EditListAdapter, and setupActionMode starts the selection bar.
 * Taps toggle list positions in checkedFlag, and each change runs updateUi to refresh the
 * select-all icon, the count and the action item. The action item then adds or deletes the checked
 * songs and finishes the activity, which also ends when the selection bar is dismissed.
 */
package cn.talletia.music;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.util.PerformanceChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

public class PlaylisteditsongsActivity extends ListActivity implements
        View.OnClickListener, Defs, ActionMode.Callback {
    private ListView Playinglist;
    private Cursor mCursor = null;
    /**
     * Queue cursor built whenever not in add mode; in queue mode it is also mCursor, otherwise it
     * is kept so deletions can be mirrored into the queue.
     */
    private NowPlayingCursor mNowplayingCurosr = null;
    /**
     * -1 means no playlist and nothing is set up, -2 means the playback queue, and any other value
     * is a MediaStore playlist id.
     */
    private long mPlayListId = -1;
    /**
     * True when the edited playlist is the one MusicUtils marks as currently playing, so deletions
     * from it are also applied to the queue.
     */
    private boolean bNowplayingList = false;
    private boolean mAddSongs;
    private boolean mRemove = false;
    String[] mCursorCols = new String[] { MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };
    /**
     * Queue positions to remove, handed back to the caller in the result intent; created only when
     * the intent names the queue.
     */
    private ArrayList<Integer> removeitems = null;
    /**
     * Title, size and duration strings for each cursor row, captured once by EditListAdapter's
     * constructor and read by position in getView.
     */
    private LinkedList<String[]> itemstitle = null;

    @Override
    protected void onCreate(Bundle icicle) {
        if (Config.debug) {
            PerformanceChecker.check();
        }

        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        Theme.setActivityMode(this);
        Intent intent = getIntent();
        if (intent != null) {
            String playlist = intent.getStringExtra("playlist");
            // The queue is requested by this exact string in the playlist extra.
            if ("nowplayling".equals(playlist)) {
                try {
                    mPlayListId = intent.getLongExtra("playlist", -1);
                } catch (ClassCastException e) {
                    mPlayListId = -1;
                    e.printStackTrace();
                }
                // Compared before the id is overwritten with -2 below; an id of -1 never counts as
                // the playing list.
                bNowplayingList = MusicUtils.CurrentPlaylsit == mPlayListId
                        && mPlayListId != -1;
                // -2 marks the now-playing queue
                mPlayListId = -2;
                removeitems = new ArrayList<Integer>();
            } else {
                mPlayListId = intent.getLongExtra("playlist", -1);
                bNowplayingList = MusicUtils.CurrentPlaylsit == mPlayListId;
            }

            // Any other value leaves both flags false, which still lists the playlist for
            // deletion, only with the plain delete icon.
            if ("add".equals(intent.getStringExtra("editplaylist"))) {
                mAddSongs = true;
            } else if ("remove".equals(intent.getStringExtra("editplaylist"))) {
                mAddSongs = false;
                mRemove = true;
            }
        }

        // A saved id from onSaveInstanceState replaces the one derived from the intent.
        if (icicle != null) {
            mPlayListId = icicle.getLong("playlist");
        }

        // With an id of -1 the activity sets up no layout or cursor.
        if (mPlayListId != -1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            }

            setContentView(R.layout.songs_addto_playlist);
            Playinglist = (ListView) findViewById(android.R.id.list);
            LinearLayout button = (LinearLayout) findViewById(R.id.markbutton);
            button.setVisibility(View.GONE);
            if (mAddSongs) {
                // Add mode lists every music file with a non-empty title, skipping paths inside
                // Voice, Records or FM recordings folders, sorted by title key.
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media.TITLE + " != ''");
                where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
                where.append(" AND " + MediaStore.Audio.Media.DATA + " not like '%/Voice/%' ");
                where.append(" AND " + MediaStore.Audio.Media.DATA + " not like '%/Records/%' ");
                where.append(" AND " + MediaStore.Audio.Media.DATA + " not like '%/FM recordings/%' ");
                mCursor = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mCursorCols, where.toString(), null,
                        MediaStore.Audio.Media.TITLE_KEY);
            } else {
                // Built even for an ordinary playlist so deletions there can be mirrored into the
                // queue; it is null while ServiceUtil.sService is unset.
                mNowplayingCurosr = (NowPlayingCursor) getNowPlayingCursor();
                if (mPlayListId != -2) {
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                            "external", mPlayListId);
                    mCursor = getContentResolver().query(uri, mCursorCols, null,
                            null, null);
                } else {
                    mCursor = mNowplayingCurosr;
                }
            }
            // without a bound service there is no queue to edit
            if (mCursor == null) {
                finish();
                return;
            }

            // The activity then manages the cursor's lifecycle.
            startManagingCursor(mCursor);
            rendListView();

            // Must follow rendListView because updateUi reads mCursor's count and invalidates the
            // list.
            setupActionMode();
            registerForContextMenu(getListView());
        }
    }

    /**
     * Wraps the bound playback service in a cursor over the queue with the same columns as the
     * other queries; returns null until a ServiceObject connection has set ServiceUtil.sService.
     */
    private Cursor getNowPlayingCursor() {
        Cursor ret = null;
        if (ServiceUtil.sService != null) {
            ret = new NowPlayingCursor(ServiceUtil.sService, mCursorCols, this);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outcicle) {
        // Only the playlist id is kept; the mode flags are rebuilt from the intent when the
        // activity is recreated.
        outcicle.putLong("playlist", mPlayListId);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes a queue entry only if its row is on screen: the child index is the position minus
     * the first visible position, e.g. position 12 with first visible 10 is child 2. The row is
     * hidden while the cursor drops the item and shown again afterwards; mCursor must be a
     * NowPlayingCursor or the cast throws.
     */
    private void removePlaylistItem(int which) {
        View v = Playinglist.getChildAt(which
                - Playinglist.getFirstVisiblePosition());
        if (v == null) {
            return;
        }
        v.setVisibility(View.GONE);
        Playinglist.invalidateViews();
        ((NowPlayingCursor) mCursor).removeItem(which);
        v.setVisibility(View.VISIBLE);
        Playinglist.invalidateViews();
    }

    EditListAdapter mAdapter;
    private LayoutInflater mInflater;

    /**
     * Binds the title, size and duration columns, though getView below fills only the title and
     * clears the other two.
     */
    private void rendListView() {
        mAdapter = new EditListAdapter(this, R.layout.songs_add_list_item,
                mCursor, new String[] { MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION }, new int[] {
                        R.id.title, R.id.size, R.id.time });
        setListAdapter(mAdapter);
    }

    // actionMode
    private Button mCountButton;
    private ImageView mAllButton;

    /**
     * startActionMode calls onCreateActionMode, which assigns mDeleteItem before updateUi's
     * setMenu uses it.
     */
    private void setupActionMode() {
        ActionMode actionmode = startActionMode(this);
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.action_mode, null);
        actionmode.setCustomView(v);
        mCountButton = (Button) v.findViewById(R.id.selection_menu);
        mAllButton = (ImageView) v.findViewById(R.id.selection_all);
        updateUi();

        mAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAllSongs();
            }
        });
    }

    /**
     * Checked rows, stored as list positions rather than song ids because getView tags each row
     * with its position; e.g. tapping the third row adds 2.
     */
    private HashSet<Long> checkedFlag = new HashSet<Long>();

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The tag is the position set by EditListAdapter.getView.
        Long selectId = (Long) v.getTag();
        if (checkedFlag.contains(selectId)) {
            v.setBackgroundResource(R.color.list_item_unselect);
            checkedFlag.remove(selectId);
        } else {
            v.setBackgroundResource(R.color.list_item_focus);
            checkedFlag.add(selectId);
        }
        updateUi();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Moves the shared cursor to the position and reads its _ID; an out-of-range position leaves
     * the cursor off any row, so the read fails.
     */
    private long getSongIdFromPosition(int position) {
        Cursor c = mCursor;
        c.moveToPosition(position);
        return c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    }

    /**
     * Recomputes every selection-dependent part of the UI; invalidateViews makes getView reapply
     * the row highlights.
     */
    private void updateUi() {
        setAllButton();
        setCountText();
        setMenu();
        getListView().invalidateViews();
    }

    public void setAllButton() {
        Cursor c = mCursor;
        int count = c.getCount();
        // When everything is checked the deselect-all icon shows; an empty cursor with nothing
        // checked also counts as all checked.
        if (checkedFlag.size() == count) {
            mAllButton.setImageResource(R.drawable.ic_menu_deselectall);
        } else {
            mAllButton.setImageResource(R.drawable.ic_menu_selectall);
        }
    }

    /**
     * The icon follows the mode (add, remove or default delete); the item is enabled only while at
     * least one row is checked.
     */
    private void setMenu() {
        if (mAddSongs) {
            mDeleteItem.setIcon(R.drawable.ic_add_btn);
        } else if (mRemove) {
            mDeleteItem.setIcon(android.R.drawable.ic_delete);
        } else {
            mDeleteItem.setIcon(android.R.drawable.ic_menu_delete);
        }

        if (checkedFlag.size() == 0) {
            mDeleteItem.setEnabled(false);
        } else {
            mDeleteItem.setEnabled(true);
        }
    }

    private void setCountText() {
        if (checkedFlag.size() > 0) {
            // selectcount is a format string that receives the number of checked rows.
            mCountButton.setText(String.format(getResources().getString(
                    R.string.selectcount), checkedFlag.size()));
        } else {
            mCountButton.setText(R.string.select_count);
        }
    }

    /**
     * Toggles between none and all: when every row is checked it clears, otherwise it checks
     * positions 0 to count-1, e.g. 5 rows give 0 through 4.
     */
    private void checkAllSongs() {
        Cursor c = mCursor;
        int count = c.getCount();
        if (checkedFlag.size() == count) {
            checkedFlag.clear();
        } else {
            checkedFlag.clear();
            for (long i = 0; i < count; i++) {
                checkedFlag.add(i);
            }
        }
        updateUi();
    }

    private String TAG = "RecordingDelete";

    /**
     * Builds the edited playlist's member URI with the row's _ID appended, which is what delete
     * removes.
     */
    private Uri getUriFromPosition(int position) {
        Cursor c = mCursor;
        c.moveToPosition(position);
        Uri uriBase = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", mPlayListId);
        long audioId = c.getLong(c
                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        Uri uri = ContentUris.withAppendedId(uriBase, audioId);
        Log.e(TAG, "uri = " + uri);
        return uri;
    }

    // actionMode end

    public class EditListAdapter extends SimpleCursorAdapter {

        /**
         * Walks every row once to snapshot the three columns into itemstitle, leaving the cursor
         * on the last row.
         */
        public EditListAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to) {
            super(context, layout, c, from, to);
            mInflater = LayoutInflater.from(context);

            itemstitle = new LinkedList<String[]>();
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);

                int titleID = c
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int sizeID = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                int timeID = c
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);

                String[] s = new String[3];
                s[0] = c.getString(titleID);
                s[1] = c.getString(sizeID);
                s[2] = c.getString(timeID);
                itemstitle.add(s);

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so no highlight
            // carries over from another position.
            View view = mInflater.inflate(R.layout.songs_add_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.size = (TextView) view.findViewById(R.id.size);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.check = (ImageView) view.findViewById(R.id.select_to_add);
            if (checkedFlag.contains((long) position)) {
                view.setBackgroundResource(R.color.list_item_focus);
            }

            // A position beyond the snapshot is logged and the title is left as inflated.
            try {
                holder.title
                        .setText(itemstitle.get(position)[0].toString());
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "postion:" + position);
                e.printStackTrace();
            }

            holder.size.setText(null);
            holder.time.setText(null);
            // The position becomes the tag that onListItemClick toggles in checkedFlag.
            Long id = (long) position;
            view.setTag(id);
            return view;
        }

        // list item class
        public final class ViewHolder {
            TextView title;
            TextView time;
            TextView size;
            ImageView check;
        }

    }

    /**
     * Static, so one value is shared by every instance of this activity; assigned in
     * onCreateActionMode.
     */
    private static MenuItem mDeleteItem;

    private static MenuItem mAddItem;

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean ret = true;
        Cursor c = mCursor;
        int count = c.getCount();
        switch (item.getItemId()) {
        case R.id.options_menu_delete:
            if (mAddSongs) {
                // Scanning from the highest position down and then popping the stack yields ids in
                // ascending list order, e.g. checked {0, 3} pushes the id at 3 then the id at 0,
                // and pops the id at 0 first.
                Stack<Integer> listSongId = new Stack<Integer>();
                for (int i = count; i >= 0; i--) {
                    if (checkedFlag.contains((long) i)) {
                        listSongId.push((int) getSongIdFromPosition(i));
                    }
                }
                int lenth = listSongId.size();
                long[] list = new long[lenth];
                for (int i = 0; i < lenth; i++) {
                    list[i] = listSongId.pop();
                }
                // For the queue, songs go both to the running queue through the service and to the
                // playlist MusicUtils marks as current.
                if (mPlayListId == -2) {
                    ServiceUtil.addToCurrentPlaylist(this, list);
                    MusicUtils.addToPlaylist(this, list,
                            MusicUtils.CurrentPlaylsit);
                } else {
                    MusicUtils.addToPlaylist(this, list, mPlayListId);
                }
                setResult(RESULT_OK);
            } else {
                // Works from the highest checked position down; an ordinary playlist loses each
                // row in MediaStore and, if it is the playing list, at the same queue position,
                // while for the queue positions are only collected.
                for (int i = count; i >= 0; i--) {
                    if (checkedFlag.contains((long) i)) {
                        Uri mUri = getUriFromPosition(i);
                        if (mPlayListId != -2) {
                            getContentResolver().delete(mUri, null, null);
                            if (bNowplayingList && mNowplayingCurosr != null) {
                                mNowplayingCurosr.removeItem(i);
                            }
                        } else {
                            removeitems.add(i);
                        }
                    }
                }
                // The caller receives the queue positions, highest first, under removeItems.
                if (mPlayListId == -2) {
                    Intent i = new Intent();
                    i.putIntegerArrayListExtra("removeItems", removeitems);
                    setResult(RESULT_OK, i);
                }
            }
            finish();
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.operation, menu);
        mDeleteItem = menu.findItem(R.id.options_menu_delete);
        mAddItem = menu.findItem(R.id.options_menu_addtonow);
        // Only the delete or add item is offered in this bar.
        mAddItem.setVisible(false);
        setMenu();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Dismissing the selection bar closes the whole screen.
        finish();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is never changed after it is created.
        return false;
    }
}
