/*
 * Hosts the playback screen. It adds the album and lyric fragments to a ViewFlipper's two slots,
 * flips between them on horizontal flings, and keeps the album page in step with the service. A
 * track change arrives either as a broadcast or through the bind callback, and both go through
 * showTrack, which refreshes the page's text and posts the album picture to it. Sleep-timer
 * commands start or cancel the page's countdown, the exit broadcast finishes the screen, and the
 * volume keys go to the album page. The receiver lives from onCreate to onDestroy, so it also acts
 * while the screen is hidden.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import cn.talletia.music.album.AlbumUtil;
import cn.talletia.util.ExitApplication;

/**
 * The playback screen: the album page (FragementAlbum) and, a swipe away, the lyric page
 * (FragmentLyric), above the now-playing bar.
 */
public class MediaPlaybackActivity extends Activity implements Defs {
    /** The picture for the album page; bDefault when the album has no art of its own. */
    public static class MessageHolder {
        Bitmap bm;
        boolean bDefault;
    }

    private ServiceObject mServiceObject;
    private OptionMenuHelper mMenuHelper;
    /**
     * Kept as a field so the receiver, showTrack and onKeyDown can reach the page directly.
     */
    private FragementAlbum mAlbumPage;
    private ViewFlipper mPages;
    private GestureDetector mGesture;

    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(MediaPlaybackService.CMDNAME);
            // Exit is checked first, so the screen closes even when no service is bound.
            if (MediaPlaybackService.EXIT_ACTION.equals(action)) {
                finish();
            } else if ("sleeptimer_start".equals(cmd)) {
                mAlbumPage.beginSleepTimer();
            } else if ("sleeptimer_cancel".equals(cmd)) {
                mAlbumPage.cancelSleepTimer();
            } else if (mServiceObject.mService != null) {
                mServiceObject.updateNowPlay();
                // Only a track change reloads the text and art; a play-state change just updates
                // the bar.
                if (MediaPlaybackService.META_CHANGED.equals(action)) {
                    showTrack();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Theme.setActivityMode(this);
        setContentView(R.layout.audio_player);
        mPages = (ViewFlipper) findViewById(R.id.viewpagerLayout);
        mAlbumPage = new FragementAlbum();
        // commitNow adds both fragments at once, so mAlbumPage is attached before the receiver or
        // callback can use it.
        getFragmentManager().beginTransaction().add(R.id.tabs1, mAlbumPage)
                .add(R.id.tabs2, new FragmentLyric()).commitNow();
        mGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling counts only when its horizontal speed exceeds its vertical one; for
                // example vx -900 and vy 300 flips the page, while vx 200 and vy 800 does not.
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                // A negative vx is a right-to-left swipe, which shows the next page.
                if (vx < 0) {
                    mPages.showNext();
                } else {
                    mPages.showPrevious();
                }
                return true;
            }
        });
        ExitApplication.getInstance().addActivity(this);
        mMenuHelper = new OptionMenuHelper(this, getClass());
        mServiceObject = new ServiceObject(this, new ServiceObject.ServiceCalback() {
            public void initService() {
                showTrack();
            }
        });
        mServiceObject.bindService();
        IntentFilter f = new IntentFilter();
        f.addAction(MediaPlaybackService.META_CHANGED);
        f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        f.addAction(MediaPlaybackService.EXIT_ACTION);
        f.addAction(MediaPlaybackService.SLEEPCMD);
        // Registered in onCreate, not onResume, so its unregister is in onDestroy.
        registerReceiver(mStatusListener, f, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mServiceObject.mService != null) {
            mServiceObject.updateNowPlay();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStatusListener);
        mServiceObject.unbindService();
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Shows the playing track on the album page with its art, else the default picture. */
    private void showTrack() {
        mAlbumPage.updateTrackInfo();
        MessageHolder holder = new MessageHolder();
        holder.bm = AlbumUtil.getMusicAlbumBitmap(this, ServiceUtil.getCurrentLong("track"),
                ServiceUtil.getCurrentLong("album"), ServiceUtil.getCurrentString("album"),
                ServiceUtil.getCurrentString("artist"));
        // bDefault tells the page to use its default picture when no art was found.
        holder.bDefault = holder.bm == null;
        // The picture goes through the page's handler as a message, not as a direct call.
        mAlbumPage.getHandler().obtainMessage(FragementAlbum.ALBUM_ART_DECODED, holder).sendToTarget();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch first, and the event still reaches the views.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Up gives +1 and down gives -1; returning true consumes the key.
            mAlbumPage.processVolumechang(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mMenuHelper.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuHelper.onOptionsItemSelected(item);
    }
}
