/*
 * Fills each top-ten row of R.layout.image_and_text_row from the ImageAndText item at that
 * position: its number, picture, song and singer.
 */
package cn.talletia.topten;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talletia.music.R;

import java.util.List;

/**
 * Shows the top-ten rows in R.layout.image_and_text_row.
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

    public ImageAndTextListAdapter(Activity activity, List<ImageAndText> rows, ListView listView) {
        super(activity, R.layout.image_and_text_row, rows);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated only when the list has none to
        // offer.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.image_and_text_row, null);
        }
        // All four fields are set on every call, so a recycled row never keeps the text or picture
        // of the row it showed before.
        ImageAndText row = getItem(position);
        ((TextView) view.findViewById(R.id.musicNumber)).setText(row.number);
        ((ImageView) view.findViewById(R.id.musicImage)).setImageDrawable(row.img);
        ((TextView) view.findViewById(R.id.songName)).setText(row.song);
        ((TextView) view.findViewById(R.id.singerName)).setText(row.singer);
        return view;
    }
}
