package com.lantalio.faceverify.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows one icon glyph.
 */
public class IconFontView extends TextView {
    public IconFontView(Context context) {
        super(context);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
