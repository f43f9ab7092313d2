/*
 * A HorizontalScrollView with no scrollbars and no overscroll effect that reports every touch move
 * to a listener before scrolling as usual.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ClipHorizontalScrollView extends HorizontalScrollView {

    /**
     * 监听touch移动事件
     */
    private HorizontalScrollViewEventListener mListener;

    public ClipHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ClipHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE is reported, not down or up, and the event still goes to super, so
        // scrolling itself is unchanged.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mListener != null) {
                mListener.onScrollViewTouchMove();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setScrollViewEventListener(HorizontalScrollViewEventListener listener) {
        this.mListener = listener;
    }


    public interface HorizontalScrollViewEventListener {
        void onScrollViewTouchMove();
    }
}
