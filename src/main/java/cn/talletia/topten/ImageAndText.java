package cn.talletia.topten;

import android.graphics.drawable.Drawable;

/**
 * One row of the top ten: its number, picture, song and singer.
 */
public class ImageAndText {
    final String number;
    final Drawable img;
    final String song;
    final String singer;

    public ImageAndText(String number, Drawable img, String song, String singer) {
        this.number = number;
        this.img = img;
        this.song = song;
        this.singer = singer;
    }
}
