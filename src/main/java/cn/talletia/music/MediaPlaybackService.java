/*
 * Keeps a play queue of MediaStore audio ids as an array with a length and a position. openCurrent
 * loads the current entry: it queries its row into mCursor, sets the file as the player's source,
 * records it in history, starts lyric and art lookup and broadcasts META_CHANGED. CompatiblePlayer
 * is driven by play, pause, stop, next and prev. Commands arrive through the binder stub for bound
 * screens, through onStartCommand intents, and as broadcasts caught by mIntentReceiver, and named
 * commands end in handleCommand. Track details are read from mCursor, so the getters give null or
 * -1 when no row is loaded. notifyChange broadcasts each change and also updates the widget.
 */
package cn.talletia.music;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.talletia.music.album.AlbumUtil;
import cn.talletia.music.album.SosoImageSpider;
import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBHelper;
import cn.talletia.music.db.DBUtils;
import cn.talletia.music.db.FavoriteUtil;
import cn.talletia.music.lyric.LyricUtil;
import cn.talletia.util.NetEnvChecker;

import java.util.LinkedList;
import java.util.Random;

/**
 * Plays a queue of audio ids from the media library through CompatiblePlayer, answers the command
 * intents of the widget, the media buttons and the settings, and broadcasts each change.
 */
public class MediaPlaybackService extends Service implements Defs {
    private static final String TAG = "AUD_MediaPlaybackService";

    /**
     * Only SERVICECMD itself is in the receiver's filter, so the suffixed actions below reach
     * handleCommand only through onStartCommand.
     */
    public static final String SERVICECMD = "cn.talletia.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String FAVOR_ACTION = SERVICECMD + ".favor";
    public static final String PREVIOUS_ACTION = SERVICECMD + ".previous";
    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String NEXT_ACTION = SERVICECMD + ".next";
    public static final String FAVORSET = SERVICECMD + ".favorset";
    public static final String EXIT_ACTION = SERVICECMD + ".exit";
    public static final String WIDGETCMD = "cn.talletia.music.servicecommand";
    public static final String SLEEPCMD = "cn.talletia.music.sleeptimerrequest";
    public static final String META_CHANGED = "cn.talletia.music.metachanged";
    public static final String PLAYSTATE_CHANGED = "cn.talletia.music.playstatechanged";
    public static final String FAVOR_CHANGED = "cn.talletia.music.setfavorate";

    /**
     * The message code for the sleep countdown, which ticks once a second.
     */
    private static final int SLEEP_TICK = 1;
    /**
     * Milliseconds per forward or rewind step, i.e. 3 seconds.
     */
    private static final long STEP = 3000;

    private CompatiblePlayer mPlayer;
    /**
     * True only after a successful prepare; stop, the error listener and a failed load clear it.
     */
    private boolean mIsInitialized = false;
    /**
     * What isPlaying reports; each change is broadcast as PLAYSTATE_CHANGED.
     */
    private boolean mIsSupposedToBePlaying = false;
    /**
     * The array can be longer than mPlayListLen after removals; only the first mPlayListLen
     * entries count.
     */
    private long[] mPlayList = new long[0];
    private int mPlayListLen = 0;
    /**
     * -1 means no entry is current.
     */
    private int mPlayPos = -1;
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;
    /**
     * Positions left by shuffle's next, for prev to go back to; open, removeTracks and
     * setShuffleMode clear it.
     */
    private final LinkedList<Integer> mShuffleHistory = new LinkedList<Integer>();
    private final Random mRandom = new Random();
    /**
     * The current track's row, in mCursorCols order; the getters read it by index.
     */
    private Cursor mCursor;
    /**
     * The path last loaded, including files outside the library.
     */
    private String mFileToPlay;
    private int mMediaMountedCount = 0;
    private SharedPreferences mPreferences;
    private final MediaPlayvbackServiceStub mBinder = new MediaPlayvbackServiceStub(this);

    /**
     * Indices: 0 id, 1 title, 2 album, 3 artist, 4 path, 5 album id, 6 artist id.
     */
    private static final String[] mCursorCols = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID
    };

    private final Handler mSleepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter is in seconds and the timer in milliseconds, so a 600000 timer pauses on
            // the 600th tick.
            int counter = TimerUtil.getSleepCounter() + 1;
            TimerUtil.setSleepCounter(counter);
            if (counter * 1000L >= TimerUtil.getSleepTimer()) {
                pause();
                cancelSleepTimer();
            } else {
                // Each tick posts the next one until the limit is reached.
                sendEmptyMessageDelayed(SLEEP_TICK, 1000);
            }
        }
    };

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);
            // Any other WIDGETCMD command falls through to handleCommand.
            if (WIDGETCMD.equals(action) && MediaAppWidgetProvider.CMDAPPWIDGETUPDATE.equals(cmd)) {
                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                MediaAppWidgetProvider.getInstance().performUpdate(MediaPlaybackService.this, appWidgetIds);
            } else if (SLEEPCMD.equals(action)) {
                if ("sleeptimer_start".equals(cmd)) {
                    startSleepTimer();
                } else if ("sleeptimer_cancel".equals(cmd)) {
                    cancelSleepTimer();
                }
            } else if (LYRIC_DOWNLOAD_COMPLETE.equals(action)) {
                LyricUtil.startGetLyric(MediaPlaybackService.this);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                mMediaMountedCount++;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                MediaAppWidgetProvider.getInstance().notifyChange(MediaPlaybackService.this, action);
            } else {
                // This reaches SERVICECMD and WIDGETCMD intents whose command was not handled
                // above.
                handleCommand(action, cmd);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // This file holds the recent-played list and the sleep settings.
        mPreferences = getSharedPreferences("Music", Context.MODE_PRIVATE);
        DBHelper.getInstance(this).init();
        mPlayer = new CompatiblePlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // With REPEAT_CURRENT the track replays; otherwise next(false) stops at the end of
                // the queue unless REPEAT_ALL is set.
                if (mRepeatMode == REPEAT_CURRENT) {
                    seek(0);
                    play();
                } else {
                    next(false);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "player error " + what + "," + extra);
                // With the flag cleared, the next play call reloads the current entry. Returning
                // true keeps MediaPlayer from also calling the completion listener.
                mIsInitialized = false;
                mPlayer.reset();
                return true;
            }
        });

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        commandFilter.addAction(WIDGETCMD);
        commandFilter.addAction(SLEEPCMD);
        commandFilter.addAction(LYRIC_DOWNLOAD_COMPLETE);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mIntentReceiver, commandFilter, Context.RECEIVER_EXPORTED);
        IntentFilter mountFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Mount broadcasts carry a file: uri, and a filter without this scheme would not match
        // them.
        mountFilter.addDataScheme("file");
        registerReceiver(mIntentReceiver, mountFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mIntentReceiver);
        // Drops pending sleep ticks so none runs after the player is released.
        mSleepHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
        MusicUtils.sMediaPlayerInit = false;
        closeCursor();
        DBHelper.getInstance(this).close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which carries no command.
        if (intent != null) {
            handleCommand(intent.getAction(), intent.getStringExtra(CMDNAME));
        }
        return START_STICKY;
    }

    private void handleCommand(String action, String cmd) {
        // An action or a command extra selects the branch, and the first match wins.
        if (NEXT_ACTION.equals(action) || "next".equals(cmd)) {
            next(true);
        } else if (PREVIOUS_ACTION.equals(action) || "previous".equals(cmd)) {
            prev();
        } else if (TOGGLEPAUSE_ACTION.equals(action) || "togglepause".equals(cmd)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if ("pause".equals(cmd)) {
            pause();
        } else if ("play".equals(cmd)) {
            play();
        } else if ("stop".equals(cmd)) {
            // Unlike stop(), this keeps the player prepared and only rewinds it.
            pause();
            seek(0);
        } else if ("rewind".equals(cmd)) {
            rewind(false);
        } else if ("fast_forward".equals(cmd)) {
            forward(false);
        } else if (FAVOR_ACTION.equals(action)) {
            // Toggles the current track's favourite state; with nothing loaded it does nothing.
            long id = getAudioId();
            if (id != -1) {
                if (isFavorite(id)) {
                    removeFromFavorite(id);
                } else {
                    addToFavorite(id);
                }
            }
        } else if (FAVORSET.equals(cmd)) {
            notifyChange(FAVOR_CHANGED);
        }
    }

    private void notifyChange(String what) {
        Intent i = new Intent(what);
        // Reads mCursor, so with nothing loaded the id is -1 and the names are null.
        i.putExtra("id", getAudioId());
        i.putExtra("artist", getArtistName());
        i.putExtra("album", getAlbumName());
        i.putExtra("track", getTrackName());
        i.putExtra("playing", isPlaying());
        sendBroadcast(i);
        MediaAppWidgetProvider.getInstance().notifyChange(this, what);
    }

    private void startSleepTimer() {
        // Starting again while the timer runs restarts the count from zero.
        mSleepHandler.removeMessages(SLEEP_TICK);
        TimerUtil.setSleepCounter(0);
        mPreferences.edit().putLong("SleepTime", TimerUtil.getSleepTimer()).commit();
        mSleepHandler.sendEmptyMessageDelayed(SLEEP_TICK, 1000);
    }

    private void cancelSleepTimer() {
        mSleepHandler.removeMessages(SLEEP_TICK);
        TimerUtil.setSleepCounter(0);
        // Cancelling also records in the preferences that no sleep time is set.
        mPreferences.edit().putBoolean("SetSleep", false).putLong("SleepTime", -1).commit();
    }

    // ---- the queue ----

    public void open(long[] list, int position) {
        synchronized (this) {
            // The clone copies the array, so later changes by the caller do not touch the queue.
            mPlayList = list.clone();
            mPlayListLen = list.length;
            mShuffleHistory.clear();
            // A negative position picks a random start, 0 to 9 for ten songs.
            if (position < 0 && mPlayListLen > 0) {
                position = mRandom.nextInt(mPlayListLen);
            }
            mPlayPos = position;
            // A position past the end leaves nothing loaded and sends no broadcast.
            openCurrent();
        }
    }

    /**
     * A path in the media library plays as that library song; any other path plays alone.
     */
    public void open(String path) {
        synchronized (this) {
            long id = -1;
            Cursor c = DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
                    new String[] { path }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
                c.close();
            }
            if (id != -1) {
                // A library match plays as a normal queue of one song.
                open(new long[] { id }, 0);
            } else {
                // Otherwise the queue is emptied and the file plays with no cursor: getAudioId
                // gives -1 and the names are null, while getPath still returns the path.
                mPlayList = new long[0];
                mPlayListLen = 0;
                mPlayPos = -1;
                closeCursor();
                mFileToPlay = path;
                setDataSource(path);
                notifyChange(META_CHANGED);
            }
        }
    }

    public void enqueue(long[] list, int action) {
        synchronized (this) {
            // Inserts at the end for LAST or an empty queue, otherwise right after the current
            // entry; for example, [a,b,c] at position 0 with [x] gives [a,x,b,c].
            int at = (action == LAST || mPlayPos < 0) ? mPlayListLen : mPlayPos + 1;
            long[] queue = new long[mPlayListLen + list.length];
            // Copies the head, then the new ids, then the tail; only mPlayListLen entries of the
            // old array are read.
            System.arraycopy(mPlayList, 0, queue, 0, at);
            System.arraycopy(list, 0, queue, at, list.length);
            System.arraycopy(mPlayList, at, queue, at + list.length, mPlayListLen - at);
            mPlayList = queue;
            mPlayListLen = queue.length;
            // NOW jumps to the first inserted id and plays it.
            if (action == NOW) {
                mPlayPos = at;
                openCurrent();
                play();
            } else if (mPlayPos < 0) {
                // A queue that was empty loads its first entry without playing.
                mPlayPos = 0;
                openCurrent();
            }
        }
    }

    public long[] getQueue() {
        synchronized (this) {
            long[] queue = new long[mPlayListLen];
            System.arraycopy(mPlayList, 0, queue, 0, mPlayListLen);
            return queue;
        }
    }

    public void moveQueueItem(int from, int to) {
        synchronized (this) {
            // Out-of-range or equal indices do nothing.
            if (from < 0 || to < 0 || from >= mPlayListLen || to >= mPlayListLen || from == to) {
                return;
            }
            long moved = mPlayList[from];
            // Entries between the two slots shift by one; for example, [a,b,c,d] moved from 0 to 2
            // gives [b,c,a,d].
            if (from < to) {
                System.arraycopy(mPlayList, from + 1, mPlayList, from, to - from);
            } else {
                System.arraycopy(mPlayList, to, mPlayList, to + 1, from - to);
            }
            mPlayList[to] = moved;
            // Keeps mPlayPos on the same track: if it plays at 2 and entry 0 moves to 3, it
            // becomes 1.
            if (mPlayPos == from) {
                mPlayPos = to;
            } else if (from < mPlayPos && to >= mPlayPos) {
                mPlayPos--;
            } else if (from > mPlayPos && to <= mPlayPos) {
                mPlayPos++;
            }
        }
    }

    /**
     * Removes the queue entries first..last and returns how many went; when the playing one goes,
     * the one that takes its place is loaded, playing if the removed one was.
     */
    public int removeTracks(int first, int last) {
        synchronized (this) {
            // Returns 0 for an inverted range or one starting past the end; the ends are then
            // clamped into the queue.
            if (last < first || first >= mPlayListLen) {
                return 0;
            }
            first = Math.max(first, 0);
            last = Math.min(last, mPlayListLen - 1);
            int count = last - first + 1;
            boolean current = mPlayPos >= first && mPlayPos <= last;
            // The tail slides over the removed range.
            System.arraycopy(mPlayList, last + 1, mPlayList, first, mPlayListLen - last - 1);
            mPlayListLen -= count;
            mShuffleHistory.clear();
            // A current entry after the range moves down by count; one before it stays.
            if (mPlayPos > last) {
                mPlayPos -= count;
            } else if (current) {
                boolean wasPlaying = isPlaying();
                if (mPlayListLen == 0) {
                    stop();
                    mPlayPos = -1;
                    closeCursor();
                } else {
                    // The following entry takes the slot, or the first one when the range reached
                    // the end; for example, length 5 at position 4 with 3..4 removed gives length
                    // 3 and position 0.
                    mPlayPos = first >= mPlayListLen ? 0 : first;
                    openCurrent();
                    if (wasPlaying) {
                        play();
                    }
                }
                notifyChange(META_CHANGED);
            }
            return count;
        }
    }

    public int removeTrack(long id) {
        int removed = 0;
        synchronized (this) {
            for (int i = 0; i < mPlayListLen; i++) {
                if (mPlayList[i] == id) {
                    removed += removeTracks(i, i);
                    // Removal shifts later entries left, so the same index is checked again.
                    // removeTracks takes the lock this thread already holds, and Java monitors
                    // allow that.
                    i--;
                }
            }
        }
        return removed;
    }

    public int getQueuePosition() {
        return mPlayPos;
    }

    public void setQueuePosition(int index) {
        synchronized (this) {
            // An out-of-range index is ignored.
            if (index < 0 || index >= mPlayListLen) {
                return;
            }
            mPlayPos = index;
            openCurrent();
            play();
        }
    }

    public int getPlaylistLen() {
        return mPlayListLen;
    }

    // ---- playback ----

    private void openCurrent() {
        // The old row is closed first, so the getters give null until a new row loads.
        closeCursor();
        if (mPlayPos < 0 || mPlayPos >= mPlayListLen) {
            return;
        }
        // The id is a long, so it goes into the selection as plain digits.
        mCursor = DBUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols,
                MediaStore.Audio.Media._ID + "=" + mPlayList[mPlayPos], null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            // Column 4 is the file path.
            mFileToPlay = mCursor.getString(4);
            setDataSource(mFileToPlay);
            addToHistory(mPlayList[mPlayPos]);
            LyricUtil.startGetLyric(this);
            searchAlbumArt();
        } else {
            closeCursor();
            // When no row matches the id, playback stops and the getters give null.
            stop();
        }
        notifyChange(META_CHANGED);
    }

    /** With album download on, looks for the art of a playing album that has none stored. */
    private void searchAlbumArt() {
        // Runs only with the SOSO image setting, a non-zero network state and no bitmap found;
        // getValueOfLong(1) is the album id.
        if (Config.supportAlbum == Config.IMAGE_SOSO && NetEnvChecker.getNetworkState(this) != 0
                && AlbumUtil.getMusicAlbumBitmap(this, getAudioId(), getValueOfLong(1), getAlbumName(),
                        getArtistName()) == null) {
            new SosoImageSpider(this).search(getValueOfLong(1));
        }
    }

    private void setDataSource(String path) {
        try {
            // setDataSource is allowed only when the player is idle, so it is reset first; prepare
            // blocks until the player is ready.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mIsInitialized = true;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            // Any failure leaves the player uninitialized, and play then does nothing.
            mIsInitialized = false;
        }
        MusicUtils.sMediaPlayerInit = mIsInitialized;
        // A failed load while playing is reported as stopped.
        if (!mIsInitialized && mIsSupposedToBePlaying) {
            mIsSupposedToBePlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    public void play() {
        synchronized (this) {
            // Play with nothing loaded first loads the current entry, or the first one; with an
            // empty queue it does nothing.
            if (!mIsInitialized && mPlayListLen > 0) {
                if (mPlayPos < 0) {
                    mPlayPos = 0;
                }
                openCurrent();
            }
            if (mIsInitialized) {
                mPlayer.start();
                // Broadcasts only on a change from not playing.
                if (!mIsSupposedToBePlaying) {
                    mIsSupposedToBePlaying = true;
                    notifyChange(PLAYSTATE_CHANGED);
                }
            }
        }
    }

    public void pause() {
        synchronized (this) {
            // Pausing while not playing does nothing.
            if (mIsSupposedToBePlaying) {
                mPlayer.pause();
                mIsSupposedToBePlaying = false;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            if (mIsInitialized) {
                mPlayer.stop();
                // Stopping and then resetting returns the player to idle.
                mPlayer.reset();
            }
            mIsInitialized = false;
            MusicUtils.sMediaPlayerInit = false;
            if (mIsSupposedToBePlaying) {
                mIsSupposedToBePlaying = false;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * With shuffle on, a random other song; otherwise the following one. At the end of the queue
     * REPEAT_ALL or a user's request (force) starts again from the first; a track that simply ended
     * stops there.
     */
    public void next(boolean force) {
        synchronized (this) {
            if (mPlayListLen <= 0) {
                return;
            }
            if (mShuffleMode != SHUFFLE_NONE && mPlayListLen > 1) {
                mShuffleHistory.add(mPlayPos);
                // Picks among the other entries: with length 5 at position 2, nextInt(4) gives 0
                // to 3, and 2 or 3 shift up to 3 or 4, so 2 never repeats.
                int pos = mRandom.nextInt(mPlayListLen - 1);
                mPlayPos = pos >= mPlayPos ? pos + 1 : pos;
            } else if (mPlayPos >= mPlayListLen - 1) {
                // At the last entry, REPEAT_ALL or a forced next wraps to 0.
                if (mRepeatMode == REPEAT_ALL || force) {
                    mPlayPos = 0;
                } else {
                    stop();
                    // Reloads the last entry prepared but not playing.
                    openCurrent();
                    return;
                }
            } else {
                mPlayPos++;
            }
            moveOn();
        }
    }

    /** Loads the new position and plays it, unless the model keeps a pause across next and prev. */
    private void moveOn() {
        // Read before openCurrent, which can clear the playing flag when the load fails.
        boolean play = mIsSupposedToBePlaying || !Config.getInstance(this).keepPauseForNextAndPrev;
        openCurrent();
        if (play) {
            play();
        }
    }

    /**
     * With shuffle on, the song played before; otherwise the one before, the last from the first.
     */
    public void prev() {
        synchronized (this) {
            if (mPlayListLen <= 0) {
                return;
            }
            if (mShuffleMode != SHUFFLE_NONE && !mShuffleHistory.isEmpty()) {
                // Clamped to the last index of the queue.
                mPlayPos = Math.min(mShuffleHistory.removeLast(), mPlayListLen - 1);
            } else if (mPlayPos > 0) {
                mPlayPos--;
            } else {
                // Going back from the first entry wraps to the last.
                mPlayPos = mPlayListLen - 1;
            }
            moveOn();
        }
    }

    public long position() {
        // -1 when nothing is prepared; duration() does the same.
        return mIsInitialized ? mPlayer.getCurrentPosition() : -1;
    }

    public long duration() {
        return mIsInitialized ? mPlayer.getDuration() : -1;
    }

    public long seek(long pos) {
        if (!mIsInitialized) {
            return -1;
        }
        // Clamped into 0..duration: with a duration of 200000, 201500 becomes 200000 and -500
        // becomes 0.
        pos = Math.max(0, Math.min(pos, duration()));
        mPlayer.seekTo((int) pos);
        return pos;
    }

    /** Steps forward while the key is held (goOn false); on release (goOn true) plays on. */
    public void forward(boolean goOn) {
        if (goOn) {
            play();
        } else {
            // For example, 10000 becomes 13000, clamped at the end by seek.
            seek(position() + STEP);
        }
    }

    public void rewind(boolean goOn) {
        if (goOn) {
            play();
        } else {
            seek(position() - STEP);
        }
    }

    public void setShuffleMode(int shufflemode) {
        synchronized (this) {
            mShuffleMode = shufflemode;
            // Positions from the old mode are dropped.
            mShuffleHistory.clear();
        }
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public void setRepeatMode(int repeatmode) {
        mRepeatMode = repeatmode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public int getMediaMountedCount() {
        return mMediaMountedCount;
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    // ---- the playing track ----

    public long getAudioId() {
        synchronized (this) {
            // -1 with no cursor, as for a file outside the library.
            return mCursor != null && mPlayPos >= 0 ? mPlayList[mPlayPos] : -1;
        }
    }

    private String column(int index) {
        synchronized (this) {
            // openCurrent leaves the cursor on its first row, so the index reads that row.
            return mCursor == null ? null : mCursor.getString(index);
        }
    }

    public String getTrackName() {
        return column(1);
    }

    public String getAlbumName() {
        return column(2);
    }

    public String getArtistName() {
        return column(3);
    }

    public String getPath() {
        return mFileToPlay;
    }

    /** 1 is the album id, 2 the artist id and 3 the audio id; -1 when unknown. */
    public long getValueOfLong(int id) {
        synchronized (this) {
            if (id == 3) {
                return getAudioId();
            }
            // Any id other than 1, 2 or 3 gives -1.
            if (mCursor == null || (id != 1 && id != 2)) {
                return -1;
            }
            // Column 5 is the album id and column 6 the artist id.
            return mCursor.getLong(id == 1 ? 5 : 6);
        }
    }

    /** 1 is the album, 2 the artist and 3 the title. */
    public String getValueOfString(int id) {
        // Maps 1 to album column 2, 2 to artist column 3 and 3 to title column 1; anything else
        // gives null.
        return id >= 1 && id <= 3 ? column(id == 1 ? 2 : id == 2 ? 3 : 1) : null;
    }

    public boolean isFavorite(long id) {
        // -1 returns false without a database lookup.
        return id != -1 && FavoriteUtil.isFavorite(this, id);
    }

    public void addToFavorite(long id) {
        FavoriteUtil.insertFavoriteInfo(this, id, false, true);
        notifyChange(FAVOR_CHANGED);
    }

    public void removeFromFavorite(long id) {
        FavoriteUtil.removeFavorite(this, id, false, true);
        notifyChange(FAVOR_CHANGED);
    }

    // ---- recently played ----

    private void addToHistory(long id) {
        long[] old = getRecentPlayedList();
        // The new id goes first, followed by the older ids without it, up to MAX_HISTORY_SIZE; for
        // example, "5,7,9" after playing 7 becomes "7,5,9".
        StringBuilder list = new StringBuilder().append(id);
        int size = 1;
        for (int i = 0; i < old.length && size < MAX_HISTORY_SIZE; i++) {
            if (old[i] != id) {
                list.append(',').append(old[i]);
                size++;
            }
        }
        mPreferences.edit().putString("recentplayed", list.toString()).commit();
        // The list screens refresh on this broadcast.
        sendBroadcast(new Intent(UPDATE_RECENT_PLAYED));
    }

    /** The songs played last, the latest first, at most MAX_HISTORY_SIZE. */
    public long[] getRecentPlayedList() {
        String list = mPreferences.getString("recentplayed", "");
        // Nothing stored gives an empty array.
        if (TextUtils.isEmpty(list)) {
            return new long[0];
        }
        String[] ids = list.split(",");
        long[] recent = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            recent[i] = Long.parseLong(ids[i]);
        }
        return recent;
    }

    /** Stops playback, tells the widget and the screens, and ends the service. */
    public void finish() {
        // Stopping first makes the exit broadcast report playing as false; the cursor still
        // supplies the track details.
        stop();
        // MediaPlaybackActivity finishes when it receives EXIT_ACTION.
        notifyChange(EXIT_ACTION);
        stopSelf();
    }
}
