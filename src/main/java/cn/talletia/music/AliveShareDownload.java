/*
 * Shows a screen whose download button hands a fixed web address to whichever app handles a VIEW
 * intent, then closes itself. onCreate loads the layout, applies the theme and wires the button.
 * It then replaces the action bar content with a custom title header: the header's back control
 * finishes the activity, and its select-all button is hidden.
 */
package cn.talletia.music;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.util.PerformanceChecker;

public class AliveShareDownload extends Activity {

	private static final String TAG = "AUD_" + AliveShareDownload.class.getSimpleName();

    private Button mButton;
    private Button mSelectButton;
	private TextView mTextTitle;
	private View mBtnBack;
	
	/**
	 * Sends a VIEW intent so the system picks a browser or other handler; finish() afterwards
	 * drops this screen, so pressing back from that app does not return here.
	 */
	private View.OnClickListener mButtonClicked = new View.OnClickListener() {
        public void onClick(View v){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("http://cloud.download.example/s/oK7Ow");
            intent.setData(data);
            startActivity(intent);
            finish();
        }
    };
	
    @Override
    public void onCreate(Bundle icicle) {
        // In debug configuration the performance check runs first, before super.onCreate.
        if (Config.debug) {
            PerformanceChecker.check();
        }

        super.onCreate(icicle);
        setContentView(R.layout.alive_share_download);
        Theme.setActivityMode(this);

        mButton = (Button)findViewById(R.id.download);
        mButton.setOnClickListener(mButtonClicked);
        ActionBar actionBar = getActionBar();
        // The mask names four flags but the value sets only DISPLAY_SHOW_CUSTOM, so title, home
        // and logo are switched off and only the custom header below is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.title_header, null);
        actionBar.setCustomView(v);
        if (v != null) {
            mTextTitle = (TextView) v.findViewById(R.id.titlename);
            mTextTitle.setText(R.string.aliveshare);
            mBtnBack = v.findViewById(R.id.back);
            mBtnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The shared title header carries a select-all button that this screen does not use;
            // GONE hides it and frees its space.
            mSelectButton = (Button) v.findViewById(R.id.selectall);
            mSelectButton.setVisibility(View.GONE);
        }
    }
}
