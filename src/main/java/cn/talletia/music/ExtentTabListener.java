/*
 * Turns an action bar tab selection into a change of activity. The selected tab's tag is matched
 * against the localized tab titles. The match picks a MIME type for an ACTION_PICK intent and an
 * index stored under the "activetab" preference, and the current activity is then replaced by
 * whatever that intent resolves to. The activity passed to the constructor supplies the strings
 * and the preference context, and it does the launch. Unselecting and reselecting do nothing.
 */
package cn.talletia.music;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;

public  class ExtentTabListener implements ActionBar.TabListener, Defs {
    /**
     * The activity this listener serves; it is finished when the switch below goes ahead.
     */
    private Activity mActivity;

    public ExtentTabListener(Activity activity) {
        mActivity = activity;
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tag must be a String or this cast throws. If it matches no title, the intent gets no
        // data or type and no preference is written, yet the launch below still runs.
        String tabName = (String) tab.getTag();
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (mActivity.getString(R.string.artirst_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/new_artistalbum");
            MusicUtils.setIntPref(mActivity, "activetab", ARTIST_TAB);
        } else if (mActivity.getString(R.string.album_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/album");
            MusicUtils.setIntPref(mActivity, "activetab", ALBUM_TAB);
        } else if (mActivity.getString(R.string.song_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
            MusicUtils.setIntPref(mActivity, "activetab", SONG_TAB);
        } else if (mActivity.getString(R.string.playlist_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/playerplaylist");
            MusicUtils.setIntPref(mActivity, "activetab", PLAYLIST_TAB);
        } else if (mActivity.getString(R.string.genre_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/genre");
            MusicUtils.setIntPref(mActivity, "activetab", GENRE_TAB);
        } else if (mActivity.getString(R.string.favorite_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/favorite");
            MusicUtils.setIntPref(mActivity, "activetab", FAVORATE_TAB);
        } else if (mActivity.getString(R.string.file_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/filedirect");
            MusicUtils.setIntPref(mActivity, "activetab", FILE_TAB);
        } else if (mActivity.getString(R.string.topten_tab).equals(tabName)) {
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/topten");
            MusicUtils.setIntPref(mActivity, "activetab", TOP_TEN);
        }
        // The extra asks the target to show tabs, and CLEAR_TOP clears activities above an
        // existing instance of the target in the task instead of stacking another one.
        intent.putExtra("withtabs", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!mActivity.getLocalClassName().equals(tab.getTag())){
            mActivity.startActivity(intent);
            mActivity.finish();
            // Passing zero for both animations disables the transition, so replacing one activity
            // with the other shows no animation.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
