/*
 * Displays icon-font glyphs: each constructor gives the view the typeface CtripIconFont returns
 * for the raw resource iconfont_ctrip_base, so the text set through setCode draws as an icon.
 */
package ctrip.android.basebusiness.iconfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ctrip.android.basebusiness.R;

/** A text view that shows one icon of the icon font, given by its code (the glyph's text). */
public class IconFontView extends AppCompatTextView {

    public IconFontView(Context context) {
        super(context);
        setTypeface(CtripIconFont.instance().findTypeFace(context, R.raw.iconfont_ctrip_base));
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CtripIconFont.instance().findTypeFace(context, R.raw.iconfont_ctrip_base));
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CtripIconFont.instance().findTypeFace(context, R.raw.iconfont_ctrip_base));
    }

    /**
     * The code is the glyph's character string, and it replaces the view's whole text.
     */
    public void setCode(String code) {
        setText(code);
    }
}
