package ctrip.android.basebusiness.iconfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view that shows one icon of the icon font, given by its code (the glyph's text). */
public class IconFontView extends AppCompatTextView {

    public IconFontView(Context context) {
        super(context);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCode(String code) {
        setText(code);
    }
}
