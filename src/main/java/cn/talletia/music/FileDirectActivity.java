/*
 * Builds the folder list from the database helper's cursor of paths. Each path becomes a row
 * holding its position as id, its last directory name and its full path in a MatrixCursor. A tap
 * reads the full path back from the adapter's cursor and opens that folder's songs under the key
 * "folder".
 */
package cn.talletia.music;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.talletia.music.db.DBHelper;
import cn.talletia.music.db.FolderUtil;

/**
 * The folders that hold music, from the database's filetable; opening one lists its songs.
 */
public class FileDirectActivity extends MediaListActivity {

    @Override
    protected Cursor query() {
        Cursor folders = DBHelper.getInstance(this).getFilerCursor();
        if (folders == null) {
            return null;
        }
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "name", FolderUtil.KYE_FULLPATH_NAME });
        // The loop ends when moveToPosition returns false past the last row, so an empty cursor
        // gives an empty list.
        for (int i = 0; folders.moveToPosition(i); i++) {
            String path = folders.getString(0);
            // The position fills the _id column that CursorAdapter needs, so ids run 0, 1, 2 and
            // say nothing about the folder.
            rows.addRow(new Object[] { i, FolderUtil.getCurrentDirName(path), path });
        }
        // The source cursor is closed here; only the copy goes to the adapter.
        folders.close();
        return rows;
    }

    @Override
    protected SimpleCursorAdapter newAdapter(Cursor c) {
        return groupAdapter(c, "name", FolderUtil.KYE_FULLPATH_NAME);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = ((SimpleCursorAdapter) getListAdapter()).getCursor();
        c.moveToPosition(position);
        // Column 2 is the full path, which is what identifies the folder.
        showSongs("folder", c.getString(2));
    }
}
