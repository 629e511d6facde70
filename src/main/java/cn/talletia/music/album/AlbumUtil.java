package cn.talletia.music.album;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import cn.talletia.music.Defs;
import cn.talletia.music.Messenger;
import cn.talletia.music.R;
import cn.talletia.music.config.Config;
import cn.talletia.music.config.DataCenter;
import cn.talletia.music.db.AlbumImageUtil;
import cn.talletia.music.db.DBHelper;
import cn.talletia.music.db.DBUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Album pictures: the stored or downloaded art of an album, and the default pictures.
 */
public class AlbumUtil {
    private static final String TAG = "AlbumUtil";

    /**
     * The picture decoded at half its size, as the playback screen's background.
     */
    public static Bitmap getHalfImageBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The art stored for this album and artist, or null when there is none.
     */
    public static Bitmap getMusicAlbumBitmap(Context context, long song, long album,
            String albumName, String artistName) {
        if (albumName == null) {
            return null;
        }
        String file = DBHelper.getInstance(context).getAlbumImageFile(albumName, artistName);
        return file == null ? null : AlbumImageUtil.getArtworkFromFile(context, file);
    }

    /**
     * The stored art of the album with this id; without it, the default picture when allowDefault,
     * else null.
     */
    public static Bitmap getArtwork(Context context, long song, long album, boolean allowDefault) {
        Bitmap bm = null;
        Cursor c = DBUtils.query(context,
                ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album),
                new String[] { MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST },
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                bm = getMusicAlbumBitmap(context, song, album, c.getString(0), c.getString(1));
            }
            c.close();
        }
        if (bm == null && allowDefault) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_cover_default);
        }
        return bm;
    }

    /**
     * Writes the picture to file, records it for the album and artist, and tells the screens.
     */
    public static void saveImage(Context context, Bitmap bm, String file, String album,
            String track, String artist, String link) {
        OutputStream out = null;
        try {
            if (Config.prjID == Config.PRJ_P864A20 || Config.prjID == Config.PRJ_P864G02) {
                out = new FileOutputStream(file);
            } else {
                out = context.openFileOutput(DataCenter.getAppResource(context, file), Context.MODE_PRIVATE);
            }
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + file, e);
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        DBHelper.getInstance(context).insertAlbum(album, artist, file);
        Intent intent = new Intent(Defs.ALBUM_IMAGE_DOWNLOAD_COMPLETE);
        intent.putExtra(Messenger.TAG, new Messenger(Messenger.ALBUM, link, file, track, artist, album));
        context.sendBroadcast(intent);
    }
}
