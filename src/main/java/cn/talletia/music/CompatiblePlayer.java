/*
 * A MediaPlayer that chains to a next player on any platform. When the platform has
 * setNextMediaPlayer, calls pass straight through. Otherwise the player listens for its own
 * completion, starts the stored next player, then forwards the event to the caller's listener.
 */
package cn.talletia.music;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

/**
 * compatible player .
 *
 */
public class CompatiblePlayer extends MediaPlayer 
        implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mNextPlayer;
    private OnCompletionListener mCompletion;
    
    private boolean mCompatMode = true;
    private final String TAG = "CompatiblePlayer";
    
    public CompatiblePlayer() {
        super();
        try {
            // Reflection decides the mode once per instance; only in compat mode does the player
            // register itself as its completion listener.
            MediaPlayer.class.getMethod("setNextMediaPlayer",
                    MediaPlayer.class);
            mCompatMode = false; // has this method, so don't use compat mode
        } catch (NoSuchMethodException e) {
            mCompatMode = true; 
            super.setOnCompletionListener(this);
        }
    }
    
    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        // A null next is ignored, so an earlier next player stays set.
        if (next != null) {
            if (mCompatMode) {
                mNextPlayer = next;
                Log.v(TAG, "use both front and back - dual play mode");            
            } else {
                Log.v(TAG, "use JBMediaPlayer new feature play mode");
                try {
                    super.setNextMediaPlayer(next);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mCompatMode) {
            mCompletion = listener;
        } else {
            super.setOnCompletionListener(listener);
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.v(TAG, "play music completed");
        if (mNextPlayer != null) {
            // Brief pause before starting the next player; the caller's listener is called after
            // it and receives this player.
            SystemClock.sleep(50);
            mNextPlayer.start();
        }
        mCompletion.onCompletion(this);
    }
}
