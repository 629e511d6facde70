/*
 * Shows the lyrics of the current track in a LyricView that follows playback, or shows a button
 * that opens a web search for a ".lrc" file when no lyrics are loaded. On resume it registers a
 * receiver for parse-complete and play-state broadcasts, loads the lyrics and starts a Handler
 * runnable. While the flag is set, that runnable reads position and duration from ServiceUtil
 * every 100 ms and moves the view's current line. On pause it unregisters the receiver and cancels
 * the runnable. Positions chosen in the view are passed to ServiceUtil.seek.
 */
package cn.talletia.music;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.talletia.music.lyric.LyricLine;
import cn.talletia.music.lyric.LyricUtil;

import java.util.List;

public class FragmentLyric extends Fragment implements Defs {

    private static final String TAG = "AUD_FragmentLyric";

    private View mView;
    private LyricView mLyricFullView;
    private Button mSearchLyric;

    private long mCurTime;
    private long mDuration;
    /**
     * Null means no lyrics are shown for this track. Only updateLyric sets it, and the refresh
     * runnable does nothing while it is null.
     */
    private List<LyricLine> lyrics = null;

    /**
     * Static, so it is read when the class loads and shared by every instance. After that it
     * changes on a play-state broadcast and is read again on resume.
     */
    private static boolean mIsPlaying = ServiceUtil.is(1L);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a starting value: each runnable tick reads the duration again.
        mDuration = ServiceUtil.getCurrentLong("duration");
    }

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A parse-complete broadcast reloads from LyricUtil. A play-state broadcast only posts
            // a tick when the flag is set again. When the flag is cleared, the next tick simply
            // does not reschedule itself.
            if (action.equals(LYRIC_PARSE_COMPLETE)) {
                updateLyric();
            } else if (action.equals(MediaPlaybackService.PLAYSTATE_CHANGED)) {
                mIsPlaying = ServiceUtil.is(1L);
                if(mIsPlaying){
                    mLyricHandler.post(mLyricRunnable);
                }
            }
        }
    };

    public void onPause() {
        // Pairs with the registration in onResume, so each resume registers once and each pause
        // unregisters once.
        getActivity().unregisterReceiver(mStatusListener);
        // Cancels any pending tick so the loop stops touching the views while the fragment is
        // paused.
        mLyricHandler.removeCallbacks(mLyricRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter f = new IntentFilter();
        f.addAction(MediaPlaybackService.META_CHANGED);
        f.addAction(LYRIC_PARSE_COMPLETE);
        f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        if(mStatusListener == null){
            Log.e(TAG, "fatal err: mStatusListener == null onResume");
        }else{
            getActivity().registerReceiver(mStatusListener, f);
        }

        // Runs after registration and reloads from LyricUtil, so a parse that finished while
        // paused is still shown.
        updateLyric();
        // a play-state broadcast may have been missed while paused
        mIsPlaying = ServiceUtil.is(1L);
        mLyricHandler.post(mLyricRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.audioplayer_lyric, container, false);

        mLyricFullView = (LyricView) mView.findViewById(R.id.LyricShow);
        mLyricFullView.setProgressCallback(playcallback);

        mSearchLyric = (Button)mView.findViewById(R.id.nolyric);
        mSearchLyric.setClickable(true);
        mSearchLyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trackName = ServiceUtil.getCurrentString("track");
                // With no track name nothing happens. If no app handles the web search, the
                // exception is caught and the click has no effect.
                if(trackName != null){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra("query", trackName + ".lrc");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // we tried...
                    }
                }
            }
        });

        return mView;
    }

    public int getLyricIndex(long postion) {
        int index = -1;
        long duration = 0;
        long currentPosition = 0;

        if (lyrics == null || lyrics.isEmpty()) {
            return index;
        }

        duration = ServiceUtil.getCurrentLong("duration");
        currentPosition = ServiceUtil.getCurrentLong("position");
        if (duration == -1 || currentPosition == -1) {
            return index;
        }

        // the last matching line wins
        if (postion <= duration) {
            for (int i = 0; i < lyrics.size(); i++) {
                if (lyrics.get(i).match(postion)) {
                    index = i;
                }
            }
        }
        return index;
    }

    Handler mLyricHandler = new Handler();
    Runnable mLyricRunnable = new Runnable() {
        @Override
        public void run() {
            if(null != lyrics){
                int lyricindex = 0;

                mCurTime = ServiceUtil.getCurrentLong("position");
                mDuration = ServiceUtil.getCurrentLong("duration");
                lyricindex = getLyricIndex(mCurTime);

                if (mCurTime <= mDuration) {
                    // A -1 from getLyricIndex becomes 0, so the first line stays current until a
                    // line matches.
                    if (lyricindex < 0)
                        lyricindex = 0;
                    mLyricFullView.setIndex(lyricindex);
                    mLyricFullView.postInvalidate();
                } else {
                    // A position beyond the duration empties the view and clears its current line,
                    // though the fragment's list is kept.
                    mLyricFullView.clearLyric();
                    mLyricFullView.setIndex(-1);
                    mLyricFullView.invalidate();
                }
                // keep refreshing while playback is running
                if(mIsPlaying){
                    mLyricHandler.postDelayed(mLyricRunnable, 100);
                }
            }
        }
    };

    private void updateLyric(){
        String hash = ServiceUtil.getCurrentString("path");
        // Uses LyricUtil's shared list only when it was parsed for the current track's path, so
        // lyrics left over from another track are never shown.
        if(hash != null && hash.equals(LyricUtil.path)){
            lyrics = LyricUtil.lyric;
            if(lyrics != null){
                mLyricFullView.setLyric(lyrics);
                mLyricHandler.post(mLyricRunnable);

                mLyricFullView.setVisibility(View.VISIBLE);
                mSearchLyric.setVisibility(View.GONE);
            }else{
                setNoLyric();
            }
        }else{
            setNoLyric();
        }
    }

    private void setNoLyric(){
        // Also clears LyricUtil's shared lyrics, so other readers see no lyrics for this track
        // either.
        LyricUtil.clearLyric();
        mLyricFullView.clearLyric();
        mLyricFullView.setIndex(-1);
        mLyricFullView.setVisibility(View.GONE);
        mSearchLyric.setVisibility(View.VISIBLE);
    }

    public boolean isNoLyric(){
        // True when there are no lyrics or the view holds a list that is not equal, by
        // List.equals, to this fragment's list.
        return lyrics == null || !lyrics.equals(mLyricFullView.getSentenceEntities());
    }

    private LyricView.ProgressCallback playcallback = new LyricView.ProgressCallback(){
        @Override
        public void progress(long pos) {
            // Passes the position from the view's callback straight to ServiceUtil.seek.
            ServiceUtil.seek(pos);
        }
    };

}
