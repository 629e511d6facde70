/*
 * Entry activity that prepares shared state and then hands off to EntryTagActivity. onCreate
 * initializes Config, the theme, the database helper and a bound playback service, then copies
 * saved preferences into Config. With supportSprint on, the hand-off waits for a battery broadcast
 * and is refused on a nearly empty battery; otherwise it happens at once. onDestroy releases the
 * receiver, the database and the service binding, and writes back only the sort choice.
 */
package cn.talletia.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBHelper;
import cn.talletia.music.zteclound.ZteCloundStatistic;
import cn.talletia.util.PerformanceChecker;

public class MusicBrowserActivity extends Activity implements Defs {

    private static final String TAG = "AUD_MusicBrowserActivity";

    /**
     * Created and bound in onCreate and unbound in onDestroy, so onDestroy assumes onCreate got
     * that far.
     */
    private ServiceObject serviceObject = null;

    /**
     * Stays null unless registerLowPowerListener ran, which is how onDestroy knows whether to
     * unregister.
     */
    private BroadcastReceiver mLowPowerReceiver = null;

    @Override
    public void onCreate(Bundle icicle)  {
        if (Config.debug) {
            PerformanceChecker.check();
        }
        super.onCreate(icicle);

        Config.getInstance(this);
        Theme.setActivityMode(this);
        Log.e(TAG, "onCreate  ENTER abc");
        // Must come before any content view is set, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DBHelper.getInstance(this).init();
        serviceObject = new ServiceObject(this);
        serviceObject.bindService();
        Log.i(TAG, " MusicPlayer start ");
        // Each read falls back to its given default on a first run; for example, sort defaults to
        // true and lyric to Config.LYRIC_NONE.
        Config.getInstance().skin = Config.getInstance(this).mPreferences.getInt("skin", R.drawable.shape_background);
        Config.getInstance().sortbyname = Config.getInstance(this).mPreferences.getBoolean("sort", true);
        Config.supportLyric = Config.getInstance(this).mPreferences.getInt("lyric", Config.LYRIC_NONE);
        Config.supportAlbum = Config.getInstance(this).mPreferences.getInt("album", Config.IMAGE_NONE);
        Config.lyricRenderMode = Config.getInstance(this).mPreferences.getInt("cara ok", 0);
        Config.sFirstEntryLib = Config.getInstance(this).mPreferences.getBoolean("first_entry_lib",true);
        Config.sFilstEntryPlayer = Config.getInstance(this).mPreferences.getBoolean("first_entry_player",true);
        Config.sFirstBackground= Config.getInstance(this).mPreferences.getBoolean("first_entry_background",true);
        Config.sFirstTurnOnAlbumArt= Config.getInstance(this).mPreferences.getBoolean("first_turn_on_album_art",true);
        Config.sFilstTurnOnLyric= Config.getInstance(this).mPreferences.getBoolean("first_turn_on_lyric",true);
        Config.sFirstTurnOnNet= Config.getInstance(this).mPreferences.getBoolean("first_turn_on_net",true);

        // Both paths end in the same jump and statistic call, but the battery path defers them
        // until a battery broadcast is handled.
        if(Config.getInstance().supportSprint) {
            registerLowPowerListener();
        }else {
            jump();
            ZteCloundStatistic.getInstance(this).sendCloundStatistic();
        }
    }

    public void registerLowPowerListener() {
        mLowPowerReceiver = new BroadcastReceiver() {
            // one warning, however many battery broadcasts arrive while it shows
            private AlertDialog mLowPowerDialog;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // A missing level extra reads as 100, which takes the continue path.
                    int batteryLevel = intent.getIntExtra("level",100);
                    Log.d(TAG,"ACTION_BATTERY_CHANGED batteryLevel: " + batteryLevel);
                    // Warn and close on a nearly empty battery, otherwise continue to the main screen
                    if(5 >= batteryLevel){
                        // The dialog is built on the first low reading and then reused; for
                        // example, readings of 5 and then 3 show the same dialog again.
                        if (mLowPowerDialog == null) {
                            mLowPowerDialog = new AlertDialog.Builder(MusicBrowserActivity.this)
                            .setTitle(R.string.low_power_title)
                            .setMessage(R.string.low_power_message)
                            .setPositiveButton(R.string.confirm_button, ConfirmOnClickListener)
                            .create();
                        }
                        mLowPowerDialog.show();
                    }else {
                        jump();
                        ZteCloundStatistic.getInstance(MusicBrowserActivity.this).sendCloundStatistic();
                    }
                }
            }

            // Confirming only finishes this activity; the receiver is unregistered later, in
            // onDestroy.
            private DialogInterface.OnClickListener ConfirmOnClickListener = 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and the check runs without waiting for a change.
        registerReceiver(mLowPowerReceiver, iFilter);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy  ENTER abc");
        if (mLowPowerReceiver != null) {
            unregisterReceiver(mLowPowerReceiver);
        }
        DBHelper.getInstance(this).close();
        serviceObject.unbindService();
        // Only the sort flag is saved, and the other preferences read in onCreate are not written
        // back here; commit writes synchronously before teardown continues.
        SharedPreferences.Editor editor = Config.getInstance(this).mPreferences.edit();
        editor.putBoolean("sort", Config.getInstance().sortbyname);
        editor.commit();
        super.onDestroy();
    }

    private void jump() {
        Intent intent = new Intent();
        intent.setClass(this, EntryTagActivity.class);
        intent.putExtra("withtabs", false);
        // These flags clear any activities above an existing EntryTagActivity and reuse it if it
        // is on top; this activity then finishes, so back does not return to it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
