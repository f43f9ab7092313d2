package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view. */
public class CtripTextView extends AppCompatTextView {

    public CtripTextView(Context context) {
        super(context);
    }

    public CtripTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
