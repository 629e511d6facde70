package cn.talletia.music;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;

/**
 * Helpers shared by the screens and the playback service.
 */
public class MusicUtils {
    /** Whether the playback service's player holds a track; headset unplugging pauses it. */
    public static boolean sMediaPlayerInit = false;
    /** Whether a preview player is playing; the headset's play and pause go to it. */
    public static boolean sPreviewPlayerInit = false;
    /** The library list that playback was last started from. */
    public static String strTabName = null;
    /** The playlist that the queue was last filled from, -1 for none. */
    public static long CurrentPlaylsit = -1;

    /**
     * 75 gives "1:15" and 3725 gives "1:02:05".
     */
    public static String makeTimeString(Context context, long secs) {
        String durationformat = context.getString(
                secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationformat, secs / 3600, secs / 60, secs / 60 % 60, secs, secs % 60);
    }

    public static void sendBroadMessage(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void setIntPref(Context context, String name, int value) {
        context.getSharedPreferences("Music", Context.MODE_PRIVATE).edit().putInt(name, value).apply();
    }

    /** The five backgrounds that BackgroundChoice offers, by their index. */
    private static final int[] BACKGROUNDS = { R.drawable.shape_background, R.drawable.shape_background1,
            R.drawable.shape_background2, R.drawable.shape_background3, R.drawable.shape_background4 };

    /** Shows the chosen background, an index of BACKGROUNDS or else a drawable id, behind the view. */
    public static void setBackground(Activity activity, View view, int skin) {
        if (view != null) {
            view.setBackgroundResource(skin >= 0 && skin < BACKGROUNDS.length ? BACKGROUNDS[skin] : skin);
        }
    }

    /** Appends the songs to the playlist, after its last song. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        if (ids == null || playlistId < 0) {
            return;
        }
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        long[] members = DBUtils.getSongListForPlaylist(context, playlistId);
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, members.length + i);
        }
        context.getContentResolver().bulkInsert(uri, values);
    }

    private static final int[] TABS = { R.string.song_tab, R.string.artirst_tab, R.string.album_tab,
            R.string.playlist_tab, R.string.genre_tab, R.string.file_tab, R.string.favorite_tab,
            R.string.topten_tab };

    /** The library tab of each list screen, in the order of TABS. */
    private static final Class<?>[] TAB_SCREENS = { TrackBrowserActivity.class,
            ArtistAlbumBrowserActivity.class, AlbumBrowserActivity.class, PlaylistBrowserActivity.class,
            GenreBrowserActivity.class, FileDirectActivity.class, MediaFavoriteActivity.class,
            topten.class };

    /**
     * Shows the library tabs that Config allows, the activity's own tab selected; choosing another
     * goes through ExtentTabListener.
     */
    public static void setupActionBar(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        Config config = Config.getInstance(activity);
        boolean[] allowed = { config.supportTabTrack, config.supportTabArtist, config.supportTabAlbum,
                config.supportTabPlaylist, config.supportTabGenre, config.supportTabFolder,
                config.supportTabFovarite, config.supportTabTopTen };
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        ExtentTabListener listener = new ExtentTabListener(activity);
        for (int i = 0; i < TABS.length; i++) {
            if (!allowed[i]) {
                continue;
            }
            String name = activity.getString(TABS[i]);
            ActionBar.Tab tab = actionBar.newTab().setText(name).setTag(name);
            if (TAB_SCREENS[i].isInstance(activity)) {
                // selecting the screen's own tab must not start the screen again
                actionBar.addTab(tab.setTabListener(new ActionBar.TabListener() {
                    public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                    }

                    public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                    }

                    public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                    }
                }), true);
                tab.setTabListener(listener);
            } else {
                actionBar.addTab(tab.setTabListener(listener), false);
            }
        }
    }
}
