/*
 * Reads the saved "activetab" index and maps it to a list type, but only when the config offers
 * that tab on this model. It launches an ACTION_PICK intent of type "vnd.android.cursor.dir/" plus
 * that type, with tabs on, and then finishes so that no screen of its own remains. Any unknown or
 * unsupported tab falls back to "track".
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.talletia.music.config.Config;

/**
 * Opens the library on the tab used last ("activetab"), the songs at first or when that tab is not
 * offered on this model.
 */
public class EntryTagActivity extends Activity implements Defs {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Config config = Config.getInstance(this);
        // SONG_TAB is the default when no tab has been saved yet.
        int tab = config.mPreferences.getInt("activetab", SONG_TAB);
        String type;
        if (tab == ARTIST_TAB && config.supportTabArtist) {
            type = "new_artistalbum";
        } else if (tab == ALBUM_TAB && config.supportTabAlbum) {
            type = "album";
        } else if (tab == PLAYLIST_TAB && config.supportTabPlaylist) {
            type = "playerplaylist";
        } else if (tab == GENRE_TAB && config.supportTabGenre) {
            type = "genre";
        } else if (tab == FAVORATE_TAB && config.supportTabFovarite) {
            type = "favorite";
        } else if (tab == FILE_TAB && config.supportTabFolder) {
            type = "filedirect";
        } else if (tab == TOP_TEN && config.supportTabTopTen) {
            type = "topten";
        } else {
            type = "track";
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Only the type picks the target activity; Uri.EMPTY carries no data.
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/" + type);
        intent.putExtra("withtabs", true);
        startActivity(intent);
        // Finishing right away keeps this launcher out of the back stack.
        finish();
    }
}
