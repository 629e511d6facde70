/*
 * A plain ImageButton with the two usual constructors; the AttributeSet one lets layouts inflate
 * it from XML.
 */
package cn.talletia.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The now-playing bar's previous, play/pause and next buttons.
 */
public class RepeatingImageButton extends ImageButton {

    public RepeatingImageButton(Context context) {
        super(context);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
