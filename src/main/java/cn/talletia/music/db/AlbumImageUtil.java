/*
 * Defines the albumimagetable schema and loads the album art recorded in it. A lookup maps an
 * album name to a stored path through DBHelper.getAlbumImageFile, opens it with
 * DataCenter.getAppResource and toInputStream, and decodes it with BitmapFactory. getCachedArtwork
 * adds an in-memory map keyed by album name, filled by getArtworkQuick, which decodes at a
 * power-of-two subsample and then scales to the requested size. initAlbumArtCache empties the map
 * when the service's mounted count changes. Map access locks on the map itself, and the shared
 * decode options are guarded because getArtworkQuick is static synchronized.
 */
package cn.talletia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;

import cn.talletia.music.ServiceUtil;
import cn.talletia.music.config.DataCenter;
import cn.talletia.util.FastBitmapDrawable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * encapsulated the operation of albumimagetable.
 * 
 */
public class AlbumImageUtil {

    public static final String KEY_TABLE_NAME = "albumimagetable";
    public static final String KEY_ITEM_ID = "_id";
    public static final String KEY_ITEM_DATA = "data";
    public static final String KEY_ITEM_ALBUM = "album";
    public static final String KEY_ITEM_SINGER = "singer";
    public static final String KYE_ITEM_WIDTH = "width";
    public static final String KEY_ITEM_HEIGHT = "height";
    public static final String KEY_ITEM_REVERV = "reserved";
    public static String TAG = "AlbumImageUtil";

    /**
     * passFilter rejects an album only when its name equals one of these exactly, case included.
     */
    public static final String[] EXC_ALBUM_LIST = { "sdcard", "DRMdownload",
            "download", "Records", "Recording" };
	/**
	 * Builds "create table IF NOT EXISTS albumimagetable(_id INTEGER PRIMARY KEY
	 * autoincrement,album text not null,data text not null,width INTEGER,height INTEGER,singer
	 * text,reserved KEY)"; album and data must be set on every insert.
	 */
	public static String SQL_Create = 
				"create" +
				" "+
				"table" + 
				" "+
				"IF NOT EXISTS" +
				" "+
				KEY_TABLE_NAME+
				"("+
				KEY_ITEM_ID +
				" "+
				"INTEGER PRIMARY KEY autoincrement" +
			 	","+
				KEY_ITEM_ALBUM + 
				" "+
				"text "+
				"not null"+
				","+
				KEY_ITEM_DATA+
				" "+
				"text"+
				" "+
				"not null"+
				","+
				KYE_ITEM_WIDTH +
				" "+
				"INTEGER" +
				","+
				KEY_ITEM_HEIGHT+
				" "+
				"INTEGER"+
				","+
				KEY_ITEM_SINGER+
				" "+
				"text"+
				","+
				KEY_ITEM_REVERV +
				" "+
				"KEY"+
				")";
	/**
	 * Builds "DROP TABLE IF EXISTS albumimagetable".
	 */
	public static String SQL_Drop = 
				"DROP"+ 
				" " +
				"TABLE" + 
				" " + 
				"IF EXISTS"+
				" "+
				KEY_TABLE_NAME;

    /**
     * getArtworkQuick rewrites the fields of sBitmapOptionsCache on every call, one call at a
     * time; RGB_565 keeps decoded art at two bytes per pixel.
     */
    private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    static {
        sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptionsCache.inDither = false;

        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
    }

    // cache of album art, keyed by album name.
    private static final HashMap<String, Drawable> sArtCache = new HashMap<String, Drawable>();
    /**
     * Last mounted count seen by initAlbumArtCache, -1 until a call succeeds.
     */
    private static int sArtCacheId = -1;

    public static void initAlbumArtCache() {
        if (ServiceUtil.sService != null) {
            try {
                int newid = ServiceUtil.sService.getMediaMountedCount();
                // If the stored count is 2 and the service now reports 3, the cache is emptied and
                // 3 is kept. With no service, or on RemoteException, the cache is left as it is.
                if (newid != sArtCacheId) {
                    // purge old cache
                    clearAlbumArtCache();
                    sArtCacheId = newid;
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void clearAlbumArtCache() {
        synchronized (sArtCache) {
            sArtCache.clear();
        }
    }

    private static synchronized Bitmap getArtworkQuick(Context context, String album_name,
            int w, int h) {
        // leave one pixel off the target width.
        w -= 1;
        Bitmap b = null;
        DBHelper helper = DBHelper.getInstance(context);
        String full_path = helper.getAlbumImageFile(album_name, null);
        if (full_path != null) {
            full_path = DataCenter.getAppResource(context, full_path);
            FileInputStream fin = DataCenter.toInputStream(context, full_path);

            if (fin != null) {
                FileDescriptor fd = null;
                try {
                    fd = fin.getFD();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (fd != null) {
                    int sampleSize = 1;

                    // Compute the closest power-of-two scale factor
                    // and pass that to sBitmapOptionsCache.inSampleSize
                    sBitmapOptionsCache.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this decode only fills outWidth and outHeight.
                    BitmapFactory.decodeFileDescriptor(fd, null,
                            sBitmapOptionsCache);

                    int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                    int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                    // For a 600x600 image and w 99, h 100: 300 passes both tests, giving sample 2;
                    // 150 passes, giving 4; 75 fails, so the image decodes at 150x150.
                    while (nextWidth > w && nextHeight > h) {
                        sampleSize <<= 1;
                        nextWidth >>= 1;
                        nextHeight >>= 1;
                    }
                    sBitmapOptionsCache.inSampleSize = sampleSize;
                    sBitmapOptionsCache.inJustDecodeBounds = false;
                    b = BitmapFactory.decodeFileDescriptor(fd, null,
                            sBitmapOptionsCache);

                    if (b != null) {
                        // finally rescale to exactly the size we need
                        if (sBitmapOptionsCache.outWidth != w
                                || sBitmapOptionsCache.outHeight != h) {
                            Bitmap tmp = Bitmap.createScaledBitmap(b, w, h,
                                    true);
                            // Bitmap.createScaledBitmap() can return the same
                            // bitmap
                            if (tmp != b) b.recycle();
                            b = tmp;
                        }
                    }
                }
                // The stream is closed whether or not decoding worked.
                try {
                    fin.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return b;
    }

    /**
     * A cache hit is returned at once. A miss decodes at the default icon's size, and if that
     * fails defaultArtwork is returned without being cached, so later calls try again.
     * defaultArtwork must not be null.
     */
    public static Drawable getCachedArtwork(Context context, String album_name,
            BitmapDrawable defaultArtwork) {
        Drawable d;
        synchronized (sArtCache) {
            d = sArtCache.get(album_name);
        }
        if (d == null) {
            d = defaultArtwork;
            final Bitmap icon = defaultArtwork.getBitmap();
            int w = icon.getWidth();
            int h = icon.getHeight();
            Bitmap b = getArtworkQuick(context, album_name, w, h);
            if (b != null) {
                d = new FastBitmapDrawable(b);
                synchronized (sArtCache) {
                    // the cache may have changed since we checked
                    Drawable value = sArtCache.get(album_name);
                    if (value == null) {
                        sArtCache.put(album_name, d);
                        System.gc();
                    } else {
                        d = value;
                    }
                }
            }
        }

        return d;
    }

    /**
     * Decodes at full size. A bitmap with a null config is copied into RGB_565. Exceptions are
     * logged and return whatever was decoded so far: null if the failure came before decoding, and
     * the bitmap if only close failed.
     */
    public static Bitmap getArtworkFromFile(Context context, String path) {
        Bitmap bm = null;

        try {
            FileInputStream istream = null;
            path = DataCenter.getAppResource(context, path);
            istream = DataCenter.toInputStream(context, path);
            if (istream == null) {
                bm = null;
            } else {
                FileDescriptor fd = istream.getFD();
                bm = BitmapFactory.decodeFileDescriptor(fd);
                if (bm != null && bm.getConfig() == null) {
                    bm = bm.copy(Bitmap.Config.RGB_565, false);
                    if (bm == null) {
                        Log.v(TAG, "Don't get the alum in DB");
                    }
                }
                istream.close();
            }
        } catch (IllegalStateException ex) {
            Log.v("album", "getArtworkFormFile IllegalStateException");
        } catch (FileNotFoundException ex) {
            Log.v("album", "getArtworkFormFile FileNotFoundException");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    /**
     * Only data, album and singer are set; width, height and reserved stay unset.
     */
    public static ContentValues getValues(String file, String album,
            String singer) {
        ContentValues values = new ContentValues();
        values.put(KEY_ITEM_DATA, file);
        values.put(KEY_ITEM_ALBUM, album);
        values.put(KEY_ITEM_SINGER, singer);

        return values;
    }

    public static boolean passFilter(String album) {
        for (int i = 0; i < EXC_ALBUM_LIST.length; ++i) {
            if (EXC_ALBUM_LIST[i].equals(album)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uncached, full-size load that looks the album up with a null singer.
     */
    public static Bitmap getArtwork(Context context, String album_name) {
        DBHelper dbHelper = DBHelper.getInstance(context);

        String full_path = dbHelper.getAlbumImageFile(album_name, null);
        Bitmap b = null;

        if (full_path != null) {
            Log.v("album", "bitmap is from file:" + full_path);
            b = AlbumImageUtil.getArtworkFromFile(context, full_path);
            if (b != null && b.getConfig() == null) {
                b = b.copy(Bitmap.Config.RGB_565, false);
            }
        }

        return b;
    }
}
