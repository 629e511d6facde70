/*
 * Shows a dialog-styled form that reads a playlist name, inserts it as a new MediaStore playlist
 * and returns the inserted row's uri as RESULT_OK data. The save button stays disabled until the
 * trimmed text is non-empty. Cancel finishes without setting a result.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a name and makes a playlist of it; an empty name is refused. The new playlist's uri is
 * the result.
 */
public class CreatePlaylist extends Activity {
    private EditText mPlaylist;
    private Button mSaveButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Theme.setDialogMode(this);
        setContentView(R.layout.create_playlist);
        ((TextView) findViewById(R.id.prompt)).setText(R.string.create_playlist_create_text_prompt);
        mPlaylist = (EditText) findViewById(R.id.playlist);
        mSaveButton = (Button) findViewById(R.id.create);
        // The field starts empty and the watcher only fires on a change, so the button must begin
        // disabled.
        mSaveButton.setEnabled(false);
        mPlaylist.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so a name of spaces only, such as "   ", keeps the button off.
                mSaveButton.setEnabled(s.toString().trim().length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = mPlaylist.getText().toString().trim();
                // The click reads the text afresh, so a blank name is refused here too and nothing
                // is inserted.
                if (name.length() == 0) {
                    return;
                }
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name);
                // The uri the resolver returns for the new row becomes the result data, and the
                // dialog closes.
                Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No setResult call comes first, so the caller gets the Activity default of
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
