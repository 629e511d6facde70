/*
 * Fetches cover art for the current track through a state machine: two HTML fetches, then an image
 * download. search reads album, artist and track from the playback service, builds a GBK-encoded
 * query URL and starts a SpiderTask. parseString gets each fetched page and, based on spiderState,
 * either scans the result list for a matching album, which starts a second fetch of that album's
 * page, or pulls out the jpg link and starts an ImageDownloadTask. doBitmap stores the image.
 * spiderState is static, so all instances share one spider at a time, and every failure path puts
 * it back to idle.
 */
package cn.talletia.music.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import cn.talletia.music.IMediaPlaybackService;
import cn.talletia.music.ServiceUtil;
import cn.talletia.music.config.DataCenter;
import cn.talletia.util.BitmapCallback;
import cn.talletia.util.ImageDownloadTask;
import cn.talletia.util.RegexHelper;
import cn.talletia.util.SpiderTask;
import cn.talletia.util.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class get album image from soso.com via it's interface.
 * 
 */
public class SosoImageSpider implements BitmapCallback, StringCallback {
    public static final int STATE_ILDE = 0;
    public static final int STATE_SEARCH = 1;
    public static final int STATE_PARSE = 2;
    public static final int STATE_DOWNLOAD = 3;
    /**
     * Shared by every instance; search does nothing unless this is idle.
     */
    public static int spiderState = STATE_ILDE;
    private static String searchUrlHead = "http://cgi.music.soso.com/fcgi-bin/m.q?w=";
    private static String searchUrlTail = "&p=1&source=1&t=8";
    /**
     * Id passed to search, used as the saved image's file name.
     */
    private long mFile = 0;
    private String track = null;
    private String mAlbum = null;
    private String mSinger = null;
    /**
     * search uses its own local variable, so this field holds only the album page URL found while
     * parsing, which doBitmap hands to saveImage.
     */
    private String link = null;
    private Context mContext = null;

    public SosoImageSpider(Context context) {
        mContext = context;
    }

    public void search(long file) {
        if (spiderState != STATE_ILDE) {
            return;
        }

        mFile = file;
        IMediaPlaybackService service = ServiceUtil.sService;
        // With no bound service nothing starts and the state stays idle.
        if (service != null) {
            try {
                mAlbum = service.getAlbumName();
                mSinger = service.getArtistName();
                track = service.getTrackName();
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            // Both values are needed: the album forms the query, and album or singer decides a
            // match later.
            if (mAlbum == null || mSinger == null) {
                return;
            } else {
                spiderState = STATE_SEARCH;
                SpiderTask spider = new SpiderTask(this);
                String link = createSearchUrl();
                Log.v("album", "start search link:" + link);
                spider.execute(link);
            }
        }
    }

    /**
     * save the bitmap to a file
     */
    @Override
    public void doBitmap(Bitmap bitmap) {
        // Reset before saving so a new search can start even when the download gave no bitmap.
        spiderState = STATE_ILDE;
        if (bitmap != null) {
            // The path is the album folder plus id plus ".jpg", so id 42 becomes "<album
            // path>42.jpg".
            String file = DataCenter.getAppAlbumPath(mContext);
            file += mFile;
            file += ".jpg";

            AlbumUtil.saveImage(mContext, bitmap, file, mAlbum, track,
                    mSinger, link);
        }
    }

    @Override
    public void parseString(String string) {
        // A null page means the fetch failed, so the whole chain ends here.
        if (string == null) {
            spiderState = STATE_ILDE;
        } else if (spiderState == STATE_SEARCH) {
            guessAlbumBlock(string);
        } else if (spiderState == STATE_PARSE) {
            // Set before extraction so no second page is handled as an album page; pages that
            // arrive in idle or download state are ignored.
            spiderState = STATE_DOWNLOAD;
            String link = guessAlbumImageLink(string);
            if (link == null) {
                spiderState = STATE_ILDE;
            } else {
                ImageDownloadTask downloader = new ImageDownloadTask(this);
                downloader.execute(link);
            }
        }
    }

    /**
     * For album "A B" the URL becomes searchUrlHead + "A+B" + searchUrlTail, because URLEncoder turns a space into
     * '+'.
     */
    String createSearchUrl() {
        String url = searchUrlHead;
        url += createEncoderKeyword();
        url += searchUrlTail;
        return url;
    }

    String createEncoderKeyword() {
        String ret = null;
        try {
            // Each non-ASCII character of the album name becomes its GBK bytes in percent form.
            ret = URLEncoder.encode(mAlbum, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The match runs from the first album_list class up to the nearest closing ul, across lines
     * because of DOTALL. The state goes back to idle unless an item matched and a follow-up fetch
     * started.
     */
    void guessAlbumBlock(String html) {
        Pattern pa = Pattern.compile("class=\"album_list\">.*?</ul>",
                Pattern.DOTALL);
        Matcher ma = pa.matcher(html);
        boolean ret = false;

        if (ma.find()) {
            String block = ma.group();
            ret = guessAlbumBlockImpl(block);
            if (ret) {
                return;
            }
        }

        spiderState = STATE_ILDE;
    }

    boolean guessAlbumBlockImpl(String block) {
        // Items are tried in page order, and the first accepted one wins.
        Pattern pa = Pattern.compile("<li.*?</li>", Pattern.DOTALL);

        Matcher ma = pa.matcher(block);
        while (ma.find()) {
            String text = ma.group();
            boolean ret = guessAlbumDetaiedInfo(text);

            if (ret) {
                return true;
            }
        }

        Log.v("album", "not found album matched.");
        return false;
    }

    /**
     * Returns the whole attribute text, from href=" through the closing quote, which
     * guessAlbumDetaiedInfo trims.
     */
    String guessAlbumLink(String item) {
        Pattern pa = Pattern.compile(
                "href=\"http://music.soso.com/portal/albumn/.*?.html\"",
                Pattern.DOTALL);
        Matcher ma = pa.matcher(item);
        String link = null;

        if (ma.find()) {
            link = ma.group();
        }

        return link;
    }

    /**
     * Keeps the first two title attributes of the item, album name in slot 0 and singer in slot 1.
     * With fewer matches the unused slots stay null.
     */
    String[] guessAlbumNameAndSinger(String item) {
        String[] ret = new String[2];
        Pattern pa = Pattern.compile("title=\".*?\">", Pattern.DOTALL);
        Matcher ma = pa.matcher(item);

        int count = 0;
        while (ma.find()) {
            if (count == 2) {
                break;
            }
            String block = ma.group();
            ret[count++] = block;
        }
        return ret;
    }

    boolean guessAlbumDetaiedInfo(String text) {
        Log.v("album", "guessAlbumDetaiedInfo");
        link = guessAlbumLink(text);
        String[] name = guessAlbumNameAndSinger(text);

        if (link == null || name == null || name.length != 2 || name[0] == null) {
            return false;
        }

        link = link.substring(6, link.length() - 1);

        // Drops the seven characters of title=" and the two-character closing ">.
        name[0] = name[0].substring(7, name[0].length() - 2);
        Log.v("name.length", "name.length");
        if (name.length >= 2) {
            if (name[1] != null) {
                name[1] = name[1].substring(7, name[1].length() - 2);
            }
        }
        // The candidate must be more than two characters longer than the album: for album "Blue",
        // length 4, a contains match needs at least 7 characters.
        boolean  longer = (name[0].length()>(mAlbum.length()+2));
        boolean belong = false;
        try
        {
        // Accepted on an exact album name, the same singer, or a longer name containing the album.
        // When the album differs and no singer was found, name[1] is null and the resulting
        // NullPointerException is caught, leaving belong false.
        belong = name[0].equals(mAlbum) ||
        				 name[1].equals(mSinger) || 
        				 longer && name[0].contains(mAlbum);

        if (belong)
            {
                // Set before the fetch so parseString treats the returned album page as the cover
                // page.
                spiderState = STATE_PARSE;
                SpiderTask spider = new SpiderTask(this);
                spider.execute(link);
            }
        }catch (NullPointerException e)
        {
        	
        }

        return belong;
    }

    String guessAlbumImageLink(String html) {
        String ret = RegexHelper.getMatchString(html,
                "\"base_box\">.*?.jpg");
        if (ret == null) {
            return null;
        }

        int pos = ret.lastIndexOf('\"');
        ret = ret.substring(pos + 1);
        return ret;
    }
}
