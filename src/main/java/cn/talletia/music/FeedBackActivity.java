/*
 * Shows a feedback form with a message field and a contact field, sends a completed form through
 * the ZteCloundFeed singleton, then closes. The contact field holds its placeholder as real text.
 * A focus listener clears it on entry and puts it back when the field is left empty, so the submit
 * check has to treat that text as blank. Submit, cancel and, in portrait only, the back view all
 * end the activity with finish().
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletia.music.config.Config;
import cn.talletia.music.zteclound.ZteCloundFeed;
import cn.talletia.util.PerformanceChecker;

public class FeedBackActivity extends Activity {
    private TextView title = null;
    private TextView feedback = null;
    private TextView feedbackContact = null;
    private View back = null;
    private EditText mFeedbackinfo = null;
    private EditText mFeedbackinConcact = null;
    private final String TAG = "AUD_FeedBackActivity";
    private Button mBtnSubmit;
    private Button mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Performance checking runs only when the debug configuration flag is set.
        if (Config.debug)
            PerformanceChecker.check();
        super.onCreate(savedInstanceState);
        Theme.setActivityMode(this);
        // requestWindowFeature has to be called before setContentView, which throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.feedback_layout);
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.feedback);
        // The skin index from the shared Config picks the background of the root layout.
        int skin = Config.getInstance(this).skin;
        MusicUtils.setBackground(FeedBackActivity.this, findViewById(R.id.layout),skin);
        feedback = (TextView)findViewById(R.id.feedBack);
        feedback.setText(R.string.feedback_info);
        feedbackContact = (TextView)findViewById(R.id.feedBackInfo);
        feedbackContact.setText(R.string.feedback_contact);
        mFeedbackinfo = (EditText)findViewById(R.id.feedBackContent);
        mFeedbackinConcact = (EditText)findViewById(R.id.feedBackContact);
        back = findViewById(R.id.back);
        // The back view gets a click listener only in portrait; in landscape this code attaches
        // nothing to it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackActivity.this.finish();
                }
            });
            title.setText(R.string.feedback);
        }
        mBtnSubmit = (Button) findViewById(R.id.comfirm);
        mBtnSubmit.setOnClickListener(mButtonSubmitClicked);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        mBtnCancel.setOnClickListener(mButtonCancelClicked);
        // The placeholder is written as text, not as a hint, so it has to be compared against and
        // cleared explicitly.
        mFeedbackinConcact.setText(R.string.feedback_contact_hint);
        // Clears the placeholder text on focus and restores it when left empty
        mFeedbackinConcact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the field's own focus instead of the hasFocus parameter; both describe
                // this field because the listener is attached only to it.
                if (mFeedbackinConcact.hasFocus()) {
                    if (mFeedbackinConcact.getText().toString().equals(getString(R.string.feedback_contact_hint))) {
                        mFeedbackinConcact.setText("");
                    }
                } else {
                    if (mFeedbackinConcact.getText().toString().equals("")) {
                        mFeedbackinConcact.setText(R.string.feedback_contact_hint);
                    }
                }
            }
        });
    }

    private View.OnClickListener mButtonSubmitClicked = new View.OnClickListener() {
        public void onClick(View v) {
            String feedInfo = mFeedbackinfo.getText().toString();
            String contact = mFeedbackinConcact.getText().toString();
            // For example, a message with the contact still showing the placeholder, or either
            // field empty, shows the check toast and keeps the form open.
            if (feedInfo.equals("")||contact.equals("") || contact.equals(getString(R.string.feedback_contact_hint))) {
                Toast.makeText(FeedBackActivity.this, R.string.feedback_check, Toast.LENGTH_SHORT).show();
            } else {
                // The activity finishes as soon as this call returns, without showing any
                // confirmation.
                sendFeedBack(feedInfo, contact);
                finish();
            }
        }
    };

    private View.OnClickListener mButtonCancelClicked = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Passes this activity as the context for obtaining the ZteCloundFeed instance.
     */
    private void sendFeedBack(String info, String contact) {
        ZteCloundFeed.getInstance(this).sendFeedBack(info, contact);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
