/*
 * Lets the user pick one of five player background skins, numbered 0 to 4, and saves the choice
 * only when the set-background text is tapped. Tapping an icon calls setSkin, which repaints the
 * root layout, records the index in selectedSkin and calls setBgFocus to highlight that icon's
 * frame. On first entry, while Config.sFirstBackground is set, a guide overlay is shown and the
 * screen is held in portrait. The overlay's OK button clears the flag, stores it in preferences
 * and releases the orientation. onResume highlights the skin saved in Config.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.util.ExitApplication;
import cn.talletia.util.PerformanceChecker;
import cn.talletia.util.SharedPreferencesCompat;

public class BackgroundChoice extends Activity{
    /**
     * Holds -1 until an icon is tapped in this session, and the confirm handler saves nothing
     * while it is -1. Values 0 to 4 match icon1 to icon5.
     */
    private int selectedSkin = -1;
    ImageView skin1 = null;
    ImageView skin2 = null;
    ImageView skin3 = null;
    ImageView skin4 = null;
    ImageView skin5 = null;
    ImageView skin1_bg = null;
    ImageView skin2_bg = null;
    ImageView skin3_bg = null;
    ImageView skin4_bg = null;
    ImageView skin5_bg = null;
    TextView text = null;
    private TextView title = null;
    private View back = null;
    /**
     * Previews without saving. For example, tapping icon3 calls setSkin(2), which paints the
     * background for skin 2 and highlights icon3_bg.
     */
    private void setSkin(int id){
    	  View bgView = this.findViewById(R.id.layout);
    	  MusicUtils.setBackground(this,bgView,id);
    	  selectedSkin  = id;
    	  setBgFocus(selectedSkin);
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Config.debug) {
			PerformanceChecker.check();
		}

		super.onCreate(savedInstanceState);
		
		Theme.setActivityMode(this);
        
        // requestWindowFeature has to come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Make sure we are using the correct volume controls
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // On first entry portrait is locked so the guide overlay appears in that orientation; the
        // OK handler switches to SCREEN_ORIENTATION_USER.
        if (Config.sFirstBackground){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		setContentView(R.layout.background_choice_layout);
		title = (TextView) findViewById(R.id.title);
		back = findViewById(R.id.back);

		// The back control and the title text are wired only when the screen starts in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			title.setText(R.string.background_for_player);
		}
		
		// The background starts as the saved skin, so it is shown even before any preview.
		int skin = Config.getInstance(this).skin;		
		View bgView = this.findViewById(R.id.layout);	
		MusicUtils.setBackground(this,bgView,skin);

		ExitApplication.getInstance().addActivity(this);


		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlayout);
		final View view = findViewById(R.id.ok);

		// On a later visit the guide layout is hidden at once; on first entry it stays until OK is
		// tapped. Both views are checked for null, so a layout without them is tolerated.
		if (!Config.sFirstBackground) {
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}
		} else if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layout.setVisibility(View.GONE);
					// Clears the in-memory flag and stores "first_entry_background" as false, so
					// the guide is skipped on later launches as well.
					Config.sFirstBackground = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
					editor.putBoolean("first_entry_background", false);
					SharedPreferencesCompat.apply(editor);
				}
			});
		}
		
		skin1 = (ImageView)this.findViewById(R.id.icon1);
		skin2 = (ImageView)this.findViewById(R.id.icon2);
		skin3 = (ImageView)this.findViewById(R.id.icon3);
		skin4 = (ImageView)this.findViewById(R.id.icon4);
		skin5 = (ImageView)this.findViewById(R.id.icon5);
		
		skin1_bg = (ImageView)this.findViewById(R.id.icon1_bg);
		skin2_bg = (ImageView)this.findViewById(R.id.icon2_bg);
		skin3_bg = (ImageView)this.findViewById(R.id.icon3_bg);
		skin4_bg = (ImageView)this.findViewById(R.id.icon4_bg);
		skin5_bg = (ImageView)this.findViewById(R.id.icon5_bg);
		
		// The icons map to zero-based indices, icon1 to 0 through icon5 to 4, the same order that
		// setBgFocus switches on.
		skin1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setSkin(0);
			}			
		});
		
		skin2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setSkin(1);
			}			
		});
		
		skin3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setSkin(2);
			}			
		});
		
		skin4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setSkin(3);
			}			
		});
		
		skin5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setSkin(4);
			}			
		});
		
		text = (TextView) this.findViewById(R.id.background);
		text.setText(R.string.set_background);
		// Saves the choice under the "skin" key and also updates Config's cached skin so that
		// other reads see it at once. With no selection it finishes without writing; every tap
		// closes the screen.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedSkin != -1) {
					SharedPreferences.Editor editor = Config.getInstance().mPreferences.edit();
					editor.putInt("skin", selectedSkin);
					SharedPreferencesCompat.apply(editor);
					Config.getInstance(getApplication()).skin = selectedSkin;
				}
				finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Highlights the skin stored in Config rather than selectedSkin.
		setBgFocus(Config.getInstance(getApplication()).skin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Resets all five frames to normal, then marks one as pressed. A value outside 0 to 4, such as
	 * -1, leaves every frame normal.
	 */
	private void setBgFocus(int skin) {
		skin1_bg.setBackgroundResource(R.drawable.bg_background_normal);
		skin2_bg.setBackgroundResource(R.drawable.bg_background_normal);
		skin3_bg.setBackgroundResource(R.drawable.bg_background_normal);
		skin4_bg.setBackgroundResource(R.drawable.bg_background_normal);
		skin5_bg.setBackgroundResource(R.drawable.bg_background_normal);
		
		switch (skin) {
		case 0:
			skin1_bg.setBackgroundResource(R.drawable.bg_background_press);
			break;
		case 1:
			skin2_bg.setBackgroundResource(R.drawable.bg_background_press);
			break;
		case 2:
			skin3_bg.setBackgroundResource(R.drawable.bg_background_press);
			break;
		case 3:
			skin4_bg.setBackgroundResource(R.drawable.bg_background_press);
			break;
		case 4:
			skin5_bg.setBackgroundResource(R.drawable.bg_background_press);
			break;
		}
	}
}
