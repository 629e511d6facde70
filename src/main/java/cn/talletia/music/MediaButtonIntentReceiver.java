/*
 * Turns headphone-unplug and media-button broadcasts into commands for MediaPlaybackService sent
 * with startService, or into direct seek calls on ServiceUtil. For a headset hook with wire
 * control, the first press schedules mTask 800 ms later while the presses in between are counted
 * in mDownCount and mUpCount. When mTask runs, two clicks send play, three send previous, and a
 * key still held after one or two releases starts a repeating fast-forward or rewind on
 * mFastHandler until key up. Static fields carry the counters and key state from one onReceive
 * call to the next, and mTask runs on the shared Timer thread.
 */
package cn.talletia.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.talletia.music.config.Config;

import java.util.Timer;
import java.util.TimerTask;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "ZTEMusicMediaButtonReceiver";

    /**
     * Latest receiver context, kept for mTask, which runs later on the Timer thread.
     */
    private static Context mContext;

    private static long mLastClickTime = 0;

    /**
     * Set on the first rewind or fast-forward key down for two project IDs, so the pause and
     * delayed seek happen once per press; cleared on key up.
     */
    private static boolean mDown = false;

    private static boolean mLaunched = false;

    /**
     * Counts rewind and fast-forward key downs; a seek step runs only when the count before
     * increment is a multiple of 13, so on the 1st, 14th, 27th down; reset on key up.
     */
    private static int mCount = 0;

    /**
     * True when no hook gesture is pending; false from scheduling mTask until it runs.
     */
    private static boolean mStart = true;

    private static final int LONG_PRESS_DELAY = 1000;

    private static final int MSG_LONGPRESS_TIMEOUT = 1;

    /**
     * Launches the music browser with the autoshuffle extra, only while mLaunched is false;
     * NEW_TASK is needed to start an activity from a non-activity context.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LONGPRESS_TIMEOUT:
                if (!mLaunched) {
                    Context context = (Context) msg.obj;
                    Intent i = new Intent();
                    i.putExtra("autoshuffle", "true");
                    i.setClass(context, MusicBrowserActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    mLaunched = true;
                }
                break;
            }
        }
    };

    private static final int REWIND = 1;

    private static final int FORWARD = 2;

    /**
     * 1 after a key down, 2 after a key up, 0 before any key.
     */
    private static int mKeyState = 0;

    private static int mDownCount = 0;

    private static int mUpCount = 0;

    /**
     * Each message performs one seek step and reposts itself every 100 ms while the key is down;
     * once it is up, the next run calls with true and clears both counters.
     */
    private static Handler mFastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REWIND: {
                ServiceUtil.rewind(false);
                if (mKeyState == 1) {
                    // 继续快退
                    mFastHandler.sendEmptyMessageDelayed(REWIND, 100);
                } else { // 停止快退
                    Log.e(TAG, "mFastHandler ----- Rewind true");
                    ServiceUtil.rewind(true);
                    mDownCount = 0;
                    mUpCount = 0;
                }
                break;
            }
            case FORWARD: {
                ServiceUtil.fastForward(false);
                if (mKeyState == 1) {
                    // 继续快进
                    mFastHandler.sendEmptyMessageDelayed(FORWARD, 100);
                } else { // 停止快进
                    Log.e(TAG, "mFastHandler ----- Fast_forward true");
                    ServiceUtil.fastForward(true);
                    mDownCount = 0;
                    mUpCount = 0;
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Message code for a forward step in seekHandler; REWIND (1) is reused for rewind steps.
     */
    private static final int FORWARD_REWIND = 0;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Performs the single seek step posted 50 ms after the pause on key down for two project IDs.
     */
    private Handler seekHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FORWARD_REWIND: {
                ServiceUtil.fastForward(false);
                break;
            }
            case REWIND: {
                ServiceUtil.rewind(false);
                break;
            }
            default:
                break;
            }
        }

    };

    /**
     * One static Timer shared by all instances; its tasks run on its own background thread.
     */
    private static Timer mTimer = new Timer();

    /**
     * Decides the hook gesture 800 ms after the first press; e.g. tap then hold gives mKeyState 1
     * and mUpCount 1 and starts fast-forward, while tap-tap-hold gives mUpCount 2 and starts
     * rewind.
     */
    private TimerTask mTask = new TimerTask() {

        @Override
        public void run() {
            Log.e(TAG, "mTask ----- \trun begin //mKeyState=" + mKeyState + " mCount = " + mDownCount);
            mStart = true;
            if (mKeyState == 2) {
                // 说明PLay或Pause或上一曲或下一曲 请勿进行快进或快退操作
                if ((mDownCount == 1) && (mUpCount == 1)) {
                    // 播放或暂停
                    Log.e(TAG, "mTask ----- \trun 111 mCount = " + mDownCount);
                } else if ((mDownCount == 2) && (mUpCount == 2)) {
                    // 双击：播放
                    Log.e(TAG, "mTask ----- \trun 222 mCount = " + mDownCount);
                    Intent i = new Intent(mContext, MediaPlaybackService.class);
                    i.setAction(MediaPlaybackService.SERVICECMD);
                    i.putExtra(MediaPlaybackService.CMDNAME, "play");
                    mContext.startService(i); // 启动service
                } else if ((mDownCount == 3) && (mUpCount == 3)) {
                    // 上一曲
                    Log.e(TAG, "mTask ----- \trun 333 mCount = " + mDownCount);
                    Intent i = new Intent(mContext, MediaPlaybackService.class);
                    i.setAction(MediaPlaybackService.SERVICECMD);
                    i.putExtra(MediaPlaybackService.CMDNAME, "previous");
                    mContext.startService(i); // 启动service
                }
                Log.e(TAG, "mTask ----- \trun finish ###mKeyState=" + mKeyState + " mCount = " + mDownCount);
                // Counters are cleared here only after a finished gesture; for a held key
                // mFastHandler clears them when seeking stops.
                mDownCount = 0;
                mUpCount = 0;
            } else if (mKeyState == 1) {
                if (mUpCount == 1) {
                    // 执行快进
                    Log.e(TAG, "mTask ----- \trun 112 mCount = " + mDownCount);
                    mFastHandler.sendEmptyMessage(FORWARD);
                } else if (mUpCount == 2) {
                    // 执行快退
                    Log.e(TAG, "mTask ----- \trun 113 mCount = " + mDownCount);
                    mFastHandler.sendEmptyMessage(REWIND);
                }
            }

            // Releases the partial wake lock taken when the task was scheduled, which keeps the
            // CPU running through the 800 ms wait.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String intentAction = intent.getAction();
        Log.d(TAG, "receive action: " + intentAction);
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // 耳机被拔出
            if (MusicUtils.sMediaPlayerInit) {
                Log.e(TAG, "Earphone has been removed.");
                Intent i = new Intent(context, MediaPlaybackService.class);
                i.setAction(MediaPlaybackService.SERVICECMD);
                i.putExtra(MediaPlaybackService.CMDNAME, "pause");
                context.startService(i);
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, "receive MEDIA_BUTTON event: " + event);
            // A broadcast without a key event returns before the ordered broadcast can be aborted.
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            Log.d(TAG, "keycode: " + keycode);
            int action = event.getAction();
            long eventtime = event.getEventTime();

            String command = null;
            switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                Log.e(TAG, "KEYCODE_HEADSETHOOK");
                if (Config.getInstance() != null && Config.getInstance().supportWireConTrol) {
                    command = "togglepause";
                    // mStart stays false from scheduling until mTask runs. Presses inside the 800
                    // ms window only add to the counters and do not schedule again. A new gesture
                    // starts its counts from zero.
                    if (mStart) {
                        mStart = false;
                        mDownCount = 0;
                        mUpCount = 0;
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                        mWakeLock.acquire();
                        mTimer.schedule(mTask, 800);
                    }
                } else {
                    command = "togglepause";
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                command = "rewind";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                command = "fast_forward";
                break;
            default:
                break;
            }
            Log.d(TAG, "command: [" + command + "]");
            if (command != null) {
                Log.d(TAG, "command != null");
                if (action == KeyEvent.ACTION_DOWN) {
                    // Capped at 5, so repeated downs while the key is held cannot overflow the
                    // count.
                    if (mDownCount < 5) {
                        mDownCount++;
                    }
                    mKeyState = 1;
                    Log.d(TAG, "action == KeyEvent.ACTION_DOWN");

                    // mLastClickTime is the time of the last command sent on key up. A togglepause
                    // key held down for more than LONG_PRESS_DELAY posts the browser launch.
                    if ("togglepause".equals(command) && (mLastClickTime != 0)
                            && (eventtime - event.getDownTime() > LONG_PRESS_DELAY)) {
                        // The context travels as msg.obj and is used by mHandler to start the
                        // activity.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
                    } else if ("rewind".equals(command)) {
                        Log.d(TAG, "MediaPlaybackService.CMDREWIND.equals(command)");
                        if (!mDown
                                && ((Config.PRJ_N9810 == Config.prjID) || (Config.PRJ_N861JB == Config.prjID))) {
                            mDown = true;
                            ServiceUtil.pause();
                            seekHandler.sendEmptyMessageDelayed(REWIND, 50L);
                        } else if (mCount++ % 13 == 0) {
                            // Non-matching projects, or later downs on matching ones, seek on
                            // every 13th key down.
                            ServiceUtil.rewind(false);
                        }
                    } else if ("fast_forward".equals(command)) {
                        Log.d(TAG, "MediaPlaybackService.CMDFORWARD.equals(command)");
                        if (!mDown
                                && ((Config.PRJ_N9810 == Config.prjID) || (Config.PRJ_N861JB == Config.prjID))) {
                            mDown = true;
                            ServiceUtil.pause();
                            seekHandler.sendEmptyMessageDelayed(FORWARD_REWIND, 50L);
                        } else if (mCount++ % 13 == 0) {
                            ServiceUtil.fastForward(false);
                        }
                    }
                } else {
                    Log.d(TAG, "action == KeyEvent.ACTION_UP");
                    mDown = false;
                    mUpCount++;
                    mKeyState = 2;
                    Intent i = new Intent(context, MediaPlaybackService.class);
                    i.setAction(MediaPlaybackService.SERVICECMD);

                    // A hook release within 300 ms of the last sent command sends next;
                    // togglepause is still sent below, and mLastClickTime is then set again.
                    if ((keycode == KeyEvent.KEYCODE_HEADSETHOOK) && ((eventtime - mLastClickTime) < 300)) {
                        i.putExtra(MediaPlaybackService.CMDNAME, "next");
                        context.startService(i);
                        mLastClickTime = 0;
                    }

                    if ("rewind".equals(command)) {
                        Log.e(TAG, "mCount = 0");
                        // On these two projects the key down paused playback, so release resumes
                        // it; elsewhere rewind(true) ends the seek.
                        if ((Config.PRJ_N9810 == Config.prjID) || (Config.PRJ_N861JB == Config.prjID)) {
                            ServiceUtil.play();
                        } else {
                            ServiceUtil.rewind(true);
                        }
                        mCount = 0;
                    } else if ("fast_forward".equals(command)) {
                        Log.e(TAG, "mCount = 0");
                        if ((Config.PRJ_N9810 == Config.prjID) || (Config.PRJ_N861JB == Config.prjID)) {
                            ServiceUtil.play();
                        } else {
                            ServiceUtil.fastForward(true);
                        }
                        mCount = 0;
                    } else if ("play".equals(command) || "pause".equals(command)) {
                        // While the preview player is active, play and pause go to it as a
                        // broadcast instead of to the service.
                        if (MusicUtils.sPreviewPlayerInit) {
                            // 在试听时， 耳机控制播放暂停
                            Intent actionintent = new Intent("com.android.music.audiopreview");
                            context.sendBroadcast(actionintent);

                        } else {
                            Log.d(TAG, "command: " + command);
                            i.putExtra(MediaPlaybackService.CMDNAME, command);
                            context.startService(i);
                            mLastClickTime = eventtime;
                        }
                    } else {
                        Log.d(TAG, "command: " + command);
                        i.putExtra(MediaPlaybackService.CMDNAME, command);
                        context.startService(i);
                        mLastClickTime = eventtime;
                    }

                }
            } else {
                // Keys with no command still count as a release; a pending long-press launch is
                // cancelled, then posted again if this event is itself a long press.
                mUpCount++;// 利用长按作为下曲--上曲时使用
                Log.e(TAG, "command == null");
                mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                if (event.isLongPress()) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
                }
            }
            if (isOrderedBroadcast()) {
                // Stops receivers of lower priority from also handling the media button.
                abortBroadcast();
            }
        }
    }
}
