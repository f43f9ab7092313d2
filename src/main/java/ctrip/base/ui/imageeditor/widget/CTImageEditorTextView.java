/*
 * Text view for the image editor whose size and text appearance come from custom XML attributes
 * and are applied through CTImageEditorStyleUtil during construction.
 */
package ctrip.base.ui.imageeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.util.CTImageEditorStyleUtil;

public class CTImageEditorTextView extends AppCompatTextView {
    public CTImageEditorTextView(Context context) {
        this(context, null);
    }

    public CTImageEditorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTImageEditorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs only when the view is inflated with attributes. Absent size attributes read as 0 and an
     * absent style type reads as null, and all three are passed on unchanged. The TypedArray is
     * recycled after its values are read, as the platform requires.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CTImageEditorTextView);
            float sizeNumber = typedArray.getFloat(R.styleable.CTImageEditorTextView_textSizeNumber, 0);
            float sizeMaxMult = typedArray.getFloat(R.styleable.CTImageEditorTextView_textSizeMaxMult, 0);
            String textTypeStyle = typedArray.getString(R.styleable.CTImageEditorTextView_text_style_type);
            setTextSizeNumber(sizeNumber, sizeMaxMult);
            CTImageEditorStyleUtil.setTextAppearance(this, textTypeStyle);
            typedArray.recycle();
        }
    }

    /**
     * Public, so callers can change the size after inflation through the same path the XML values
     * take.
     */
    public void setTextSizeNumber(float textSizeNumber, float textSizeMaxMultNumber) {
        CTImageEditorStyleUtil.setTextViewSizeNumber(this, textSizeNumber, textSizeMaxMultNumber);
    }
}
