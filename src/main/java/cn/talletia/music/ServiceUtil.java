/*
 * Keeps the app's link to MediaPlaybackService in static state. bindToService starts and binds the
 * service and records each binding under its own wrapper context, and ServiceBinder stores the
 * service interface in sService once the connection comes up. The read and control helpers go
 * through sService. While it is null, or when a call throws RemoteException, they return -1, null
 * or false, or do nothing, so calls made before onServiceConnected have no effect.
 * unbindFromService drops one binding and clears sService once none remain.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Binds screens to MediaPlaybackService and reads or drives it through the shared binding.
 */
public class ServiceUtil {
    /**
     * Set by ServiceBinder on connect, and cleared on disconnect or when the last binding is
     * released.
     */
    public static IMediaPlaybackService sService = null;
    public static Context mContext = null;
    /**
     * Each bindToService call makes a new wrapper, so each token has its own entry here.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
        // An activity embedded in another binds through its parent, so the binding follows the
        // outer activity.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        mContext = realActivity.getApplicationContext();
        ContextWrapper cw = new ContextWrapper(realActivity);
        // The service is started first because the bind passes no flags and so does not create it;
        // once started, the service also outlives the binding.
        cw.startService(new Intent(cw, MediaPlaybackService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService(new Intent().setClass(cw, MediaPlaybackService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        // unbindFromService accepts a null token and then does nothing.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        // A token that was already released finds nothing here and is ignored, so unbinding twice
        // does nothing more.
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            return;
        }
        cw.unbindService(sb);
        // sService stays set while any other screen is still bound.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            sService = IMediaPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // This is cleared after the callback, so the callback still sees the old interface.
            sService = null;
        }
    }

    /**
     * "album" is the album id, "track" the audio id, "duration" and "position" are in ms, "queue" is
     * the queue position; -1 when there is no service or no such value.
     */
    public static long getCurrentLong(String key) {
        if (sService == null) {
            return -1;
        }
        try {
            if ("album".equals(key)) {
                return sService.getValueOfLong(1);
            } else if ("track".equals(key)) {
                return sService.getAudioId();
            } else if ("duration".equals(key)) {
                return sService.duration();
            } else if ("position".equals(key)) {
                return sService.position();
            } else if ("queue".equals(key)) {
                return sService.getQueuePosition();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // An unlisted key or a failed call also gives -1, which cannot be told apart from a real
        // value of -1.
        return -1;
    }

    /**
     * "track" is the title; "album", "artist" and "path" as named; null when unknown.
     */
    public static String getCurrentString(String key) {
        if (sService == null) {
            return null;
        }
        try {
            if ("track".equals(key)) {
                return sService.getTrackName();
            } else if ("album".equals(key)) {
                return sService.getAlbumName();
            } else if ("artist".equals(key)) {
                return sService.getArtistName();
            } else if ("path".equals(key)) {
                return sService.getPath();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only 1L is asked: whether the service is playing.
     */
    public static boolean is(long what) {
        // Any other value gives false.
        return what == 1L && isPlaying();
    }

    public static boolean isPlaying() {
        try {
            // A RemoteException counts as not playing.
            return sService != null && sService.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * This and each command below is dropped while sService is null, and a RemoteException is only
     * logged.
     */
    public static void play() {
        try {
            if (sService != null) {
                sService.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        try {
            if (sService != null) {
                sService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void seek(long pos) {
        try {
            if (sService != null) {
                sService.seek(pos);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void rewind(boolean goOn) {
        try {
            if (sService != null) {
                sService.rewind(goOn);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void fastForward(boolean goOn) {
        try {
            if (sService != null) {
                sService.forward(goOn);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void finish() {
        try {
            if (sService != null) {
                sService.finish();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void togglePartyShuffle() {
        try {
            if (sService != null) {
                int shuffle = sService.getShuffleMode();
                // SHUFFLE_AUTO switches to SHUFFLE_NONE, and any other mode, a normal shuffle
                // included, switches to SHUFFLE_AUTO.
                sService.setShuffleMode(shuffle == Defs.SHUFFLE_AUTO ? Defs.SHUFFLE_NONE : Defs.SHUFFLE_AUTO);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void addToCurrentPlaylist(Context context, long[] list) {
        // Nothing is queued while unbound or for a null list.
        if (sService == null || list == null) {
            return;
        }
        try {
            sService.enqueue(list, Defs.LAST);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
