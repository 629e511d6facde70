/*
 * Shows a settings list whose rows depend on Config.supportOffline: four rows, or three without
 * feedback support, in offline mode, and seven otherwise. onCreate sizes the list, SettingAdapter
 * labels each row and draws its checkbox purely from its position and from static Config fields,
 * and onListItemClick maps the same positions to actions. Both sides must agree on what each
 * position means. Each toggle updates a static Config field and Config's shared preferences, then
 * calls invalidateViews so every row is rebuilt from the new state. mbSleepSetting mirrors the
 * "SetSleep" preference and decides the sleep row's label and whether a click starts or cancels
 * the timer.
 */
package cn.talletia.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletia.music.config.Config;
import cn.talletia.util.ExitApplication;
import cn.talletia.util.PerformanceChecker;
import cn.talletia.util.SharedPreferencesCompat;

/**
 * Settings list: sound effect, sleep timer, download options, player background and feedback.
 */
public class SettingActvity extends ListActivity {

    SettingAdapter adapter = null;
    private TextView title = null;
    private View back = null;
    // Sleep
    private boolean mbSleepSetting = false;
	private static final String TAG = "AUD_SettingActvity";
	    
	    
    @Override
    protected void onCreate(Bundle icicle) {
        
        // The performance check runs only when Config.debug is set.
        if(Config.debug){
            PerformanceChecker.check();
        }
        // requestWindowFeature fails once content has been added, so removing the title bar must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        // The theme is set before setContentView so the layout is inflated with it.
        // Theme.setActivityMode may also lock the screen to portrait.
        Theme.setActivityMode(this);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.setting_item_layout);
        
        title = (TextView) findViewById(R.id.title);
        back = findViewById(R.id.back);
        // The back button listener and the title text are set only in portrait. In landscape, the
        // title keeps whatever text the layout gives it.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            title.setText(R.string.setting);
        }
        // Read before the adapter is created so the first drawing of the sleep row already shows
        // the stored state.
        mbSleepSetting = Config.getInstance().mPreferences.getBoolean("SetSleep", false);
        ExitApplication.getInstance().addActivity(this);        
        String[] items;
		// Only the array's length matters, because SettingAdapter labels rows by position and
		// never shows these strings. With offline and feedback support there are 4 rows: effect,
		// sleep, background, feedback. Offline without feedback drops the feedback row, leaving 3.
		// Otherwise there are 7 rows, which include lyric, album art and karaoke toggles.
		if (Config.getInstance(this).supportOffline) {
			if (Config.getInstance(this).supportFeedback) {
				items = new String[] { "1", "2", "3", "4" };
			} else {
				items = new String[] { "1", "2", "3" };
			}
		} else {
			items = new String[] { "1", "2", "3", "4", "5", "6", "7" };
		}
        adapter = new SettingAdapter(this, items, R.layout.setting_list_item);
        getListView().setAdapter(adapter);
    }
    
    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {              
        // The skin is applied on every resume, not just in onCreate, so a skin change made while
        // another screen was on top shows on return.
        MusicUtils.setBackground(this, findViewById(R.id.base_layout), Config.getInstance(this).skin);      
        super.onResume();       
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    /**
     * At most one effect panel opens: the first supported one in the order SRS, Dolby, DS Dolby,
     * MusicFx. If none is supported, nothing opens.
     */
    private void clickEffect(){
        Config.getInstance(this);
        // On this project a headset hint is shown before any panel logic, even when no panel ends
        // up opening.
        if(Config.prjID == Config.PRJ_P682S10) {
            Toast.makeText(this, R.string.only_effect_on_headset, Toast.LENGTH_SHORT).show();
        }
        if (Config.getInstance(this).supportSRS) {
            Intent intent = new Intent("android.intent.action.srsmusic");
            startActivity(intent);
        } else if (Config.getInstance(this).supportDolby){
            Intent intent = new Intent("android.intent.doblymobile.doblycontrolpanel").putExtra("Category_Id",
                    "Category_Music");
            startActivity(intent);
        } else if (Config.getInstance(this).supportDSDolby) {
            Intent intent = new Intent("com.dolby.LAUNCH_DS_APP");
            startActivity(intent);
        } else if(Config.getInstance(this).supportMusicFx) { 
           // -1 marks "no session". It stays -1 when sService is null (the NullPointerException is
           // caught) or the remote call fails, and then no panel is opened.
           int sessionId = -1; 
            try { 
                sessionId = ServiceUtil.sService.getAudioSessionId(); 
            } catch (RemoteException e) { 
                 e.printStackTrace(); 
            }                
            catch (NullPointerException e) {
                e.printStackTrace(); 
            }
            if(sessionId != -1){ 
                Intent i = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL"); 
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId); 
                // The system effect panel is given the playback session id so its settings apply
                // to the music being played.
                startActivityForResult(i, Defs.EFFECTS_PANEL); 
            } 
        }
    }
    private void setSleepTime(){
        // The flag is re-read from preferences rather than trusted from the field, so the click
        // acts on the stored state.
        mbSleepSetting = Config.getInstance().mPreferences.getBoolean("SetSleep", false);

      // When a timer is set, a click cancels it. It broadcasts the cancel command, clears and
      // saves the flag, and redraws so the sleep row reads sleeptimer_set again.
      if(mbSleepSetting){
          Intent sleepCancleIntent = new Intent(MediaPlaybackService.SLEEPCMD);
          sleepCancleIntent.putExtra(MediaPlaybackService.CMDNAME, "sleeptimer_cancel");
          sendBroadcast(sleepCancleIntent);
          mbSleepSetting = false;

          SharedPreferences.Editor ed = Config.getInstance().mPreferences.edit();
          ed.putBoolean("SetSleep", mbSleepSetting);
          SharedPreferencesCompat.apply(ed);
          getListView().invalidateViews();
      }else{
          // The five labels are in the same order as TimerUtil.SetTimer's cases, which turn the
          // chosen index into a duration.
          CharSequence[] item = {getResources().getString(R.string.sleeptime1),
                                getResources().getString(R.string.sleeptime2),
                                getResources().getString(R.string.sleeptime3),
                                getResources().getString(R.string.sleeptime4),
                                getResources().getString(R.string.sleeptime5)};
          AlertDialog timerSlelcter = new AlertDialog.Builder(SettingActvity.this)
                  .setTitle(R.string.sleeptimer_set)
                  .setItems(item, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // The duration is stored in TimerUtil before the start command is
                          // broadcast. For example, which = 2 stores 1800000 ms (30 minutes).
                          TimerUtil.SetTimer(which);

                          //sleeptimer_start
                          Intent sleepStartIntent = new Intent(MediaPlaybackService.SLEEPCMD);
                          sleepStartIntent.putExtra(MediaPlaybackService.CMDNAME, "sleeptimer_start");
                          sendBroadcast(sleepStartIntent);
                          // The saved flag makes the next click on the sleep row cancel the timer.
                          // The redraw switches the row's label to timing_turn_off.
                          mbSleepSetting = true;

                          SharedPreferences.Editor ed = Config.getInstance().mPreferences.edit();
                          ed.putBoolean("SetSleep", mbSleepSetting);
                          SharedPreferencesCompat.apply(ed);
                          getListView().invalidateViews();
                      }
                  }).create();

          timerSlelcter.show();
      }
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows that open another screen return early. Effect and sleep clicks, and any position no
		// branch handles, fall through to super.onListItemClick.
		if (Config.getInstance(this).supportOffline) {
			if (position == 0) {
				clickEffect();
			} else if (position == 1) {// sleep time
				setSleepTime();
			} else if (position == 2) {
				Intent t = new Intent();
				t.setClass(this, BackgroundChoice.class);
				startActivity(t);
				return;// background for player
			} else if (position == 3) {
				Intent t = new Intent();
				t.setClass(this, FeedBackActivity.class);
				startActivity(t);
				return;// feedback
			}
		} else {
			if (position == 0) {
				clickEffect();
			} else if (position == 1) {// sleep time
				setSleepTime();
			} else if (position == 2) {
				// If lyrics are off and this is the first turn-on, the traffic dialog is shown and
				// Config.supportLyric stays LYRIC_NONE until the user confirms. If lyrics are off
				// otherwise, they turn on directly. If they are on, they turn off.
				int support = Config.supportLyric;
				if (support == Config.LYRIC_NONE) {
					if (Config.sFilstTurnOnLyric) {
						trafficAlertDialog(true);
					} else {
						Config.supportLyric = Config.BAIDU_LYRIC;
					}
				} else
					Config.supportLyric = Config.LYRIC_NONE;
				// This write runs in all branches. While the dialog is pending it saves the
				// unchanged LYRIC_NONE, and confirming writes again.
				SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
				editor.putInt("lyric", Config.supportLyric);
				SharedPreferencesCompat.apply(editor);
				getListView().invalidateViews();
				return;// auto download lyric
			} else if (position == 3) {
				int support = Config.supportAlbum;
				// Only IMAGE_SOSO counts as on here. Any other value is treated as off and turned
				// on, directly or through the first-time dialog. The adapter instead shows the box
				// checked for any value except IMAGE_NONE.
				if (support == Config.IMAGE_SOSO) {
					Config.supportAlbum = Config.IMAGE_NONE;
				} else if (Config.sFirstTurnOnAlbumArt) {
					trafficAlertDialog(false);
				} else {
					Config.supportAlbum = Config.IMAGE_SOSO;
				}
				SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
				editor.putInt("album", Config.supportAlbum);
				SharedPreferencesCompat.apply(editor);
				getListView().invalidateViews();
				return;// auto download album
			} else if (position == 4) {
				int support = Config.lyricRenderMode;
				// Karaoke rendering toggles 0 to 2; any value other than 0 goes back to 0. The
				// checkbox shows on only for 2.
				if (support == 0) {
					Config.lyricRenderMode = 2;
				} else
					Config.lyricRenderMode = 0;
				SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
				editor.putInt("cara ok", Config.lyricRenderMode);
				SharedPreferencesCompat.apply(editor);
				getListView().invalidateViews();
				return;// cara ok lyric
			} else if (position == 5) {
				Intent t = new Intent();
				t.setClass(this, BackgroundChoice.class);
				startActivity(t);
				return;// background for player
			} else if (position == 6) {
				Intent t = new Intent();
				t.setClass(this, FeedBackActivity.class);
				startActivity(t);
				return;// feedback
			}
		}
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Asks for confirmation before enabling lyric download (isLyric true) or album art download
     * (false). OK enables the option and saves it. If the "is_show" box is ticked, it also clears
     * the first-time flag in memory and in preferences, so later turn-ons skip this dialog. Cancel
     * changes nothing, and the row stays unchecked.
     */
    private void trafficAlertDialog(final boolean isLyric) {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with no parent because the dialog supplies the container when it is shown.
        final View textEntryView = factory.inflate(R.layout.confirm_traffic, null);
// Declared final so the positive-button listener can read the checkbox state when OK is pressed.
final        CheckBox isShow = (CheckBox)textEntryView.findViewById(R.id.is_show);
        Dialog alertDialog = new AlertDialog.Builder(this).setView(textEntryView)
                .setTitle(getResources().getString(R.string.attention))
                .setMessage(getResources().getString(R.string.traffic_alert))
                .setPositiveButton(R.string.ok_continue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isLyric) {
                            Config.supportLyric = Config.BAIDU_LYRIC;
                           SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
                           if(isShow.isChecked()){
                               Config.sFilstTurnOnLyric = false;
                               editor.putBoolean("first_turn_on_lyric", false);
                           }
                           editor.putInt("lyric", Config.supportLyric);
                           SharedPreferencesCompat.apply(editor);
                        } else {
                            Config.supportAlbum = Config.IMAGE_SOSO;
                            SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
                            if(isShow.isChecked()){
                                Config.sFirstTurnOnAlbumArt = false;
                                editor.putBoolean("first_turn_on_album_art", false);
                            }
                            editor.putInt("album", Config.supportAlbum);
                            SharedPreferencesCompat.apply(editor);
                        }
                        // Redrawn so the row's checkbox shows the newly enabled state.
                        getListView().invalidateViews();

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
    }
    /**
     * List adapter.
     */
    public class SettingAdapter extends BaseAdapter {
        protected Context             context   = null;
        protected String[]            list      = null;
        LayoutInflater                inflater  = null;
        int                           layout;  
        /**
         * The list array only sets the row count through getCount. getItem and getItemId return
         * the position itself.
         */
        public SettingAdapter(Context context, String[] list, int layout) {
            this.context = context;
            this.layout = layout;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }
        
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Finds the row views and sets each row's fixed label. The checkbox stays visible only
         * outside offline mode at positions 2, 3 and 4. Positions 2 and 3 mean background and
         * feedback offline, but lyric and album art otherwise, matching onListItemClick. Row 1's
         * label set here is replaced in getView.
         */
        public ViewHolder create(View view, ViewHolder h, int position){
            h.line = (TextView) view.findViewById(R.id.line);
            h.checkbox = (ImageView) view.findViewById(R.id.checkbox);
			if (Config.getInstance(SettingActvity.this).supportOffline) {
				h.checkbox.setVisibility(View.GONE);
			} else if (position != 2 && position != 3 && position != 4) {
				h.checkbox.setVisibility(View.GONE);
			}
			if (position == 0) {
				h.line.setText(R.string.sound_effect);
			} else if (position == 1) {
				h.line.setText(R.string.timing_turn_off);
			} else if (position == 2) {// auto download lyric
				if (Config.getInstance(SettingActvity.this).supportOffline) {
					h.line.setText(R.string.background_for_player);
				} else {
					h.line.setText(R.string.auto_download_lyric);
				}
			} else if (position == 3) {// auto download album
				if (Config.getInstance(SettingActvity.this).supportOffline) {
					h.line.setText(R.string.feedback);
				} else {
					h.line.setText(R.string.autoo_download_album);
				}
			} else if (position == 4) {// cara ok
				h.line.setText(R.string.cara_ok_lyric);
			} else if (position == 5) {// background for player
				h.line.setText(R.string.background_for_player);
			} else if (position == 6) {// feedback
				h.line.setText(R.string.feedback);
			}
            return h;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Rows differ in layout, label and checkbox, so each row is built for its own
            // position and a recycled row is not reused.
            // Without sound effect support, row 0 uses a separate layout. It carries no
            // ViewHolder tag and returns before any binding.
            if(position == 0 && !Config.getInstance().supportSoundEffect){
                view =  inflater.inflate(R.layout.setting_list_item_gone, parent, false);
                return view;
            }
            view =  inflater.inflate(layout, parent, false);
            ViewHolder h = new ViewHolder();
            h = create(view, h, position);
            view.setTag(h);
            // The sleep row's label comes from the mbSleepSetting field, not from preferences.
            // That field must be updated before invalidateViews, as setSleepTime does.
            if (Config.getInstance(SettingActvity.this).supportOffline) {
                if (position == 1) {// sleep time
                    if (mbSleepSetting) {
                        h.line.setText(R.string.timing_turn_off);
                    } else {
                        h.line.setText(R.string.sleeptimer_set);
                    }
                }
            } else {
                if (position == 1) {// sleep time
                    if (mbSleepSetting) {
                        h.line.setText(R.string.timing_turn_off);
                    } else {
                        h.line.setText(R.string.sleeptimer_set);
                    }
                } else if (position == 2) {
                    // For example, after lyric download is enabled, supportLyric is BAIDU_LYRIC,
                    // which is not LYRIC_NONE, so row 2 shows btn_check_on.
                    if (Config.supportLyric != Config.LYRIC_NONE) {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_on);
                    } else {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_off);
                    }
                } else if (position == 3) {
                    if (Config.supportAlbum != Config.IMAGE_NONE) {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_on);
                    } else {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_off);
                    }
                } else if (position == 4) {
                    if (Config.lyricRenderMode == 2) {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_on);
                    } else {
                        h.checkbox.setBackgroundResource(R.drawable.btn_check_off);
                    }
                }
            }
            return view;
        }

        public int getCount() {
            // 3, 4 or 7, depending on the array chosen in onCreate.
            return list.length;
        }
        /**
         * Holds a row's label and checkbox views. It is stored as the row's tag.
         */
        class ViewHolder{
            TextView line;
            ImageView checkbox;
        }
    }
}
