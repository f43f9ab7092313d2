/*
 * Scrolling movement method for a TextView that passes every touch event to an optional listener
 * first and then lets the standard scrolling handle it. The listener observes touches but cannot
 * consume them, because the return value always comes from the base class.
 */
package ctrip.common.view.gallery;

import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomScrollingMovementMethod extends ScrollingMovementMethod {

    public interface TouchListener {
        void onTouch(TextView widget, MotionEvent event);
    }

    private TouchListener mOnTouchListener;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (mOnTouchListener != null)
            mOnTouchListener.onTouch(widget, event);
        return super.onTouchEvent(widget, buffer, event);
    }

    public void setOnTouchListener(TouchListener listener) {
        mOnTouchListener = listener;
    }
}
