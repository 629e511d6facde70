/*
 * Runs the home-screen music widget: it writes track title, artist, elapsed and total time, a
 * progress bar, play and favourite icons and rounded album art into RemoteViews, and binds the
 * buttons to pending intents for the playback service. There are two paths. When the system asks
 * for an update, it draws the track whose id was saved in preferences, looked up in MediaStore,
 * and then broadcasts a request for live data. When the service reports a change through
 * notifyChange on the shared instance, it caches the track fields and calls performUpdate, which
 * redraws from the service and, while playing, starts a one-second handler tick that re-pushes
 * position and progress. The cached fields are saved on disable, so the next onUpdate can show the
 * last track.
 */
package cn.talletia.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import cn.talletia.music.album.AlbumUtil;
import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;
import cn.talletia.util.SharedPreferencesCompat;

public class MediaAppWidgetProvider extends AppWidgetProvider {
    static final String TAG = "AUD_MusicAppWidgetProvider";

    /**
     * Value put under MediaPlaybackService.CMDNAME in the broadcast that onUpdate sends, together
     * with the widget ids to redraw.
     */
    public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate";

    public IMediaPlaybackService mService = null;

    /**
     * Drives the one-second refresh tick. performUpdate replaces it on each call, and notifyChange
     * removes pending REFRESH messages from the current one before it asks for a redraw.
     */
    private Handler mHandler;

    /**
     * Last track reported by notifyChange, kept only for saveMetaData to write. mAudioId stays -1
     * until a track is seen, which getMetaData reads as nothing saved.
     */
    private String mTitleName = null;
    private String mArtistName = null;
    private long mDuration = 0;
    private long mAudioId = -1;

    /**
     * Shared instance the service calls notifyChange on. The receivers the system creates for
     * onUpdate and onDisabled are separate objects, so onDisabled reaches the cached track only
     * through getInstance.
     */
    private static MediaAppWidgetProvider sInstance;

    /**
     * Message code for the progress tick, handled only by the handler built in performUpdate.
     */
    protected static final int REFRESH = 0;

    /**
     * Created lazily on first use; synchronized so that two first callers get the same object.
     */
    public static synchronized MediaAppWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new MediaAppWidgetProvider();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update each requested appWidgetId
        defaultAppWidget(context, appWidgetIds);

        // The widget is drawn from saved preferences first, so it shows something even with no
        // player running; this broadcast then asks for live data. FLAG_RECEIVER_REGISTERED_ONLY
        // means only receivers registered at runtime get it, so it starts nothing, and if none is
        // listening the saved view stays.
        Intent updateIntent = new Intent(MediaPlaybackService.WIDGETCMD);
        updateIntent.putExtra(MediaPlaybackService.CMDNAME, CMDAPPWIDGETUPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onDisabled(Context context) {
        Log.e(TAG, " alexsmith onDisabled");
        // Runs when the last widget instance is removed, on a new receiver; the saved track is the
        // one notifyChange kept on the shared instance, and lets the next onUpdate show it without
        // the service.
        getInstance().saveMetaData(context);
        super.onDisabled(context);
    }

    private void defaultAppWidget(Context context, int[] appWidgetIds) {

        // With a saved track it shows the title, artist and length, with elapsed time 0:00.
        // Without one it shows the same placeholders as showDefaultMetaData. Buttons are then
        // bound with playerActive false, so tapping the art opens the browser.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.album_appwidget);

        TrackMetaData data = getMetaData(context);
        if (data != null) {
            views.setTextViewText(R.id.title, data.titleName);
            views.setTextViewText(R.id.artist, data.artistName);
            // Duration is stored in milliseconds, so dividing by 1000 passes whole seconds; for
            // example 215000 becomes 215.
            views.setTextViewText(R.id.duration, MusicUtils.makeTimeString(context, data.duration
                    / 1000));
            views.setTextViewText(R.id.currenttime, "0:00");
        } else {
            views.setTextViewText(R.id.title, context.getString(R.string.no_tracks_title));
            views.setTextViewText(R.id.artist, context.getString(R.string.unknown_artist_name));
            views.setImageViewResource(R.id.control_favourite,
                    R.drawable.appwidget_music_collection_normal);
            views.setTextViewText(R.id.duration, "0:00");
            views.setTextViewText(R.id.currenttime, "0:00");
            views.setProgressBar(R.id.progressbar_dur, 1000, 0, false);
        }

        // 对所有按钮创建Intent
        linkButtons(context, views, false);
        pushUpdate(context, appWidgetIds, views);
    }

    /**
     * 更新widget组件
     * 
     * @param context
     * @param appWidgetIds
     * @param views
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        // Null ids mean every instance of this provider, addressed through its ComponentName; an
        // array updates only those ids. Exceptions are printed and dropped, so a failed push
        // leaves the previous widget contents.
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        try {
            if (gm != null) {
                if (appWidgetIds != null) {
                    gm.updateAppWidget(appWidgetIds, views);
                } else {
                    gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasInstances(Context context) {
        // True when at least one widget of this provider is placed; notifyChange does nothing
        // otherwise, so no views are built when no widget exists.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context,
                this.getClass()));
        return appWidgetIds.length > 0;
    }

    // Handles change events sent by MediaPlaybackService
    public void notifyChange(MediaPlaybackService service, String what) {
        Log.e(TAG, "notifyChange   kmr");
        if (hasInstances(service)) {
            // On exit the cached fields keep the last real track, so a later saveMetaData stores
            // it rather than whatever the stopping service would report.
            if (!MediaPlaybackService.EXIT_ACTION.equals(what)) {
                mTitleName = service.getTrackName();
                mArtistName = service.getArtistName();
                mDuration = service.duration();
                mAudioId = service.getAudioId();
            }

            // Metadata, play-state, favourite and screen-on events all redraw from the service.
            // The pending tick is dropped first because performUpdate installs a new handler and
            // restarts the tick only when playing.
            if (MediaPlaybackService.META_CHANGED.equals(what)
                    || MediaPlaybackService.PLAYSTATE_CHANGED.equals(what)) {
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH);
                }
                performUpdate(service, null);
            } else if (MediaPlaybackService.FAVOR_CHANGED.equals(what)) {
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH);
                }
                performUpdate(service, null);
            } else if (MediaPlaybackService.EXIT_ACTION.equals(what)) {
                Log.e(TAG, "MediaPlaybackService.EXIT_ACTION ");
                // Exit pushes the placeholders to every instance, since the ids passed are null.
                RemoteViews views = new RemoteViews(service.getPackageName(),
                        R.layout.album_appwidget);
                showDefaultMetaData(views, service);
                pushUpdate(service, null, views);
            } else if (Intent.ACTION_SCREEN_OFF.equals(what)) {
                // Screen off only stops the tick; nothing is redrawn until screen on or another
                // redrawing event arrives.
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH);
                }
                Log.e(TAG, "notifyChange  ACTION_SCREEN_OFF kmr");
            } else if (Intent.ACTION_SCREEN_ON.equals(what)) {
                Log.e(TAG, "notifyChange  ACTION_SCREEN_ON kmr");
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH);
                }
                performUpdate(service, null);
            }
        }
    }

    /**
     * Initialize the views in the widget and push any updates that are needed to improve the UI.
     * (buttons pressed, new data shown, etc)
     * 
     * @param service 正在运行的音乐播放器服务
     * @param appWidgetIds 显示音乐的窗口小部件id列表，如果为空则为全部
     */
    public void performUpdate(MediaPlaybackService service, int[] appWidgetIds) {
        Resources res = service.getResources();
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.album_appwidget);

        CharSequence titleName = service.getTrackName();
        CharSequence artistName = service.getArtistName();
        CharSequence errorState = null;

        // Check to see if there should be an error message for the user
        // 检查外部存储设备SD卡
        String status = Environment.getExternalStorageState();
        // Below, only whether errorState is null matters: any error shows the placeholders from
        // showDefaultMetaData, not the chosen text. Shared or unmounted storage counts as an
        // error, except on removable storage for the one project id. Removed storage counts only
        // when there is no track title. Otherwise a missing title means an empty playlist.
        if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
            // On SD card.
            if (Environment.isExternalStorageRemovable()) {
                if (Config.prjID == Config.PRJ_P893A20) {
                    errorState = null;
                } else {
                    errorState = res.getText(R.string.sdcard_busy_title);
                }
            } else {
                errorState = res.getText(R.string.sdcard_busy_title_nosdcard);
            }

        } else if (status.equals(Environment.MEDIA_REMOVED)) {
            // Unmountable SD card is not currently mounted.
            if (titleName == null) {
                Log.i(TAG, "titleName = " + titleName);
                if (Environment.isExternalStorageRemovable()) {
                    errorState = res.getText(R.string.sdcard_missing_title);
                } else {
                    errorState = res.getText(R.string.sdcard_missing_title_nosdcard);
                }
            }
        } else if (titleName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }

        // Read once and captured by the handler, so the tick keeps using this length until the
        // next performUpdate.
        final long duration = service.duration();

        if (errorState != null) {
            // Show error state to user
            showDefaultMetaData(views, service);
        } else {
            views.setTextViewText(R.id.title, titleName);
            views.setTextViewText(R.id.artist, artistName);
            if (service.position() > 0) {
                // Same 0..1000 scale as the refresh tick, e.g. 45000 ms of 180000 ms gives 250. An
                // unknown duration of 0 leaves the bar empty.
                views.setProgressBar(R.id.progressbar_dur, 1000,
                        duration > 0 ? (int) (1000 * service.position() / duration) : 0, false);
                // Position is in milliseconds; dividing by 1000 passes whole seconds, so 75400
                // becomes 75.
                views.setTextViewText(R.id.currenttime,
                        MusicUtils.makeTimeString(service, service.position() / 1000));
            } else {
                views.setTextViewText(R.id.currenttime, "0:00");
                views.setProgressBar(R.id.progressbar_dur, 1000, 0, false);
            }
            views.setTextViewText(R.id.duration,
                    MusicUtils.makeTimeString(service, duration / 1000));
        }

        // A new handler on the main looper is made on each call. Each REFRESH reposts itself 1000
        // ms later and then re-pushes the same captured views with the new position, so it runs
        // once a second until REFRESH is removed. The captured appWidgetIds decide which instances
        // each tick updates.
        mHandler = new Handler(service.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH:
                        Message msgRef = mHandler.obtainMessage(REFRESH);

                        // Removing before reposting keeps at most one tick pending, so a duplicate
                        // REFRESH cannot double the rate.
                        mHandler.removeMessages(REFRESH);
                        mHandler.sendMessageDelayed(msgRef, 1000);

                        // A zero duration would throw on the long division, so the bar is set
                        // empty instead.
                        if (duration != 0) {
                            views.setProgressBar(R.id.progressbar_dur, 1000,
                                    (int) (1000 * service.position() / duration), false);
                        } else {
                            views.setProgressBar(R.id.progressbar_dur, 1000, 0, false);
                        }

                        views.setTextViewText(R.id.currenttime,
                                MusicUtils.makeTimeString(service, service.position() / 1000));

                        pushUpdate(service, appWidgetIds, views);
                        break;

                    default:
                        break;
                }

            }
        };

        // Set the play and pause image
        boolean playing = service.isPlaying();
        if (playing) {
            views.setImageViewResource(R.id.control_play,
                    R.drawable.ic_widget_music_pause);
            // When playing, the first tick is queued at once, so the live position follows this
            // full update. When paused, any pending tick is dropped and the bar stays where it was
            // drawn above.
            Message msgRef = mHandler.obtainMessage(REFRESH);
            mHandler.removeMessages(REFRESH);
            mHandler.sendMessage(msgRef);
        } else {
            views.setImageViewResource(R.id.control_play,
                    R.drawable.ic_widget_music_play);
            mHandler.removeMessages(REFRESH);
        }

        // Set favourite image
        boolean favorite = service.isFavorite(service.getValueOfLong(3));
        if (favorite) {
            views.setImageViewResource(R.id.control_favourite,
                    R.drawable.appwidget_music_collection_pressed);
        } else {
            views.setImageViewResource(R.id.control_favourite,
                    R.drawable.appwidget_music_collection_normal);
        }

        Bitmap albumBitmap = AlbumUtil.getArtwork(service,
                service.getValueOfLong(3),
                service.getValueOfLong(1),
                false);

        Log.e(TAG, "albumBitmap2:" + albumBitmap);
        // Rounding recycles the bitmap it was given, so only the returned copy is used from here
        // on.
        if (albumBitmap != null) {
            albumBitmap = getRoundedCornerBitmap(albumBitmap);
        }
        if (albumBitmap == null) {
            // Without art the fallback is bg_land in landscape. In portrait it is the decoded
            // default cover, rounded the same way, when multiple default album pictures are
            // enabled, and bg otherwise.
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                views.setImageViewResource(R.id.album_appwidget,
                        R.drawable.bg_land);
            } else {
                if (Config.getInstance(service).supportMultDefAlbumPic) {
                    Bitmap bp = BitmapFactory.decodeResource(service
                            .getResources(), R.drawable.ic_album_cover_default);
                    views.setImageViewBitmap(R.id.album_appwidget, getRoundedCornerBitmap(bp));
                    Log.v(TAG, "use album_cover_default_playboard: " + albumBitmap);
                } else {
                    views.setImageViewResource(R.id.album_appwidget,
                            R.drawable.bg);
                }
            }

        } else {
            views.setImageViewBitmap(R.id.album_appwidget, albumBitmap);
        }

        // Buttons are bound last; the playing flag decides whether tapping the art opens the
        // playback screen or the browser.
        linkButtons(service, views, playing);
        pushUpdate(service, appWidgetIds, views);
    }

    private void linkButtons(Context context, RemoteViews views, boolean playerActive) {

        Intent intent;
        PendingIntent pendingIntent;

        // Each control intent names the service explicitly, so it reaches only that component.
        final ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);

        // All these PendingIntents use request code 0. They still stay distinct because each
        // intent differs by target class or action, which is part of how Android matches pending
        // intents.
        if (playerActive) {
            intent = new Intent(context, MediaPlaybackActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
        } else {
            intent = new Intent(context, MusicBrowserActivity.class);
            pendingIntent = PendingIntent.getActivity(context,
                    0 /* no requestCode */, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
        }

        // Favorite button
        intent = new Intent(MediaPlaybackService.FAVOR_ACTION).putExtra("fromstatus", false);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.control_favourite, pendingIntent);
        // Previous button
        intent = new Intent(MediaPlaybackService.PREVIOUS_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.control_prev, pendingIntent);
        // Play and pause button
        intent = new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.control_play, pendingIntent);
        // Next button
        intent = new Intent(MediaPlaybackService.NEXT_ACTION);
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.control_next, pendingIntent);
    }

    /**
     * Draws a rounded corner bitmap. (Each corner radius is 4px.)
     * 
     * @param bitmap the required bitmap.
     * @return the bitmap with rounded corner.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The radius is a fixed 4 px whatever the bitmap size, so the rounding is barely visible
        // on large covers.
        final int roundedCornerPix = 4;
        Bitmap output;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = roundedCornerPix;

            // Clears the output to transparent, then paints an opaque rounded rectangle that
            // serves as a mask.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
            // rounded rectangle stay transparent. The null source rect scales the whole input onto
            // the full output.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, rect, paint);
            // The input is recycled here. If an exception is thrown before this point, the input
            // is returned as it is, not recycled.
            bitmap.recycle();
        } catch (Exception e) {
            Log.v(TAG, "get rounded corner bitmap error.");
            e.printStackTrace();
            output = bitmap;
        }
        return output;
    }

    /**
     * Keys match those read by getMetaData, but only the id is read back; the title, artist and
     * duration shown are re-queried from MediaStore.
     */
    private void saveMetaData(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("cn.talletia.music", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("musicwidget_titlename", mTitleName);
        editor.putString("musicwidget_artistname", mArtistName);
        editor.putLong("musicwidget_duration", mDuration);
        editor.putLong("musicwidget_audio_id", mAudioId);
        SharedPreferencesCompat.apply(editor);
    }

    private TrackMetaData getMetaData(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("cn.talletia.music", Context.MODE_PRIVATE);
        // -1 means nothing was saved. A saved id is looked up first; if its row is gone or the
        // returned id differs, audioId becomes -2 to force the fallback to the first music row in
        // default sort order. For example, a saved 42 that was deleted gives an empty _ID=42
        // query, then -2, then the IS_MUSIC=1 query. The result is null only when that query also
        // finds nothing.
        long audioId = sharedPreferences.getLong("musicwidget_audio_id", -1);
        TrackMetaData data = null;

        if (audioId > -1) {
            String whereClause = MediaStore.Audio.Media._ID + "=" + audioId;
            data = getDefaultMetaData(context, whereClause);
            if (data == null) {
                audioId = -2;
            } else{
                if (audioId != data.auidoId) {
                    audioId = -2;
                    data = null;
                }
            }
        }

        if (audioId < 0) {
            String whereClause = MediaStore.Audio.Media.IS_MUSIC + "=1";
            data = getDefaultMetaData(context, whereClause);
        }

        return data;
    }

    /**
     * The defaults remain for any field not read, such as duration when the stored value is
     * negative.
     */
    class TrackMetaData {
        String titleName = "";
        String artistName = "";
        long duration = 0;
        long auidoId = -1;
    }

    /**
     * Returns the artist, title, id and duration from the first row, or null when the cursor is
     * null or empty; the other queried columns are not read.
     */
    private TrackMetaData getDefaultMetaData(Context context, String whereClause) {
        String[] cursorCols = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };

        Cursor c = null;
        TrackMetaData data = null;
        try {
            c = DBUtils.query(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursorCols,
                    whereClause, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                data = new TrackMetaData();
                data.artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                data.titleName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                data.auidoId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Negative durations are ignored, which leaves the default of 0.
                if (duration >= 0) {
                    data.duration = duration;
                }
            }
        } catch (Exception e) {
            // Query failed; return whatever was read so far
        } finally {
            // Closing in finally releases the cursor on both success and failure.
            if (c != null) {
                c.close();
            }
        }

        return data;
    }

    private void showDefaultMetaData(RemoteViews view, MediaPlaybackService service) {
        // Null views or a null service leave everything untouched. Otherwise it fills in
        // placeholder text, the normal favourite icon, 0:00 times and an empty bar, and binds no
        // buttons.
        if (view != null && service != null) {
            view.setTextViewText(R.id.title, service.getString(R.string.no_tracks_title));
            view.setTextViewText(R.id.artist, service.getString(R.string.unknown_artist_name));
            view.setImageViewResource(R.id.control_favourite,
                    R.drawable.appwidget_music_collection_normal);
            view.setTextViewText(R.id.duration, "0:00");
            view.setTextViewText(R.id.currenttime, "0:00");
            view.setProgressBar(R.id.progressbar_dur, 1000, 0, false);
        }
    }
}
