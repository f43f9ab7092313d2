/*
 * Lays the adapter's item views out left to right in one horizontal LinearLayout, the scroll
 * view's only child, and rebuilds the whole row whenever the adapter reports a change. Each
 * horizontal scroll step is forwarded to a listener. onTouchEvent records whether a finger is
 * down, and onScrollChanged uses that flag to label the step as a touch scroll or a fling. Only
 * those two states are sent from here.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's views (the frames of the trim strip) that scrolls when wider
 * than itself, and reports each scroll step with its state.
 */
public class VideoFrameHorizontalListView extends HorizontalScrollView {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        /**
         * scrolledOffset is the step in pixels since the last report, negative towards the start.
         */
        void onScrollStateChanged(ScrollState scrollState, int scrolledOffset);
    }

    /**
     * An ArrayAdapter whose views this list shows.
     */
    public abstract static class CompatArrayAdapter<T> extends ArrayAdapter<T> {
        public CompatArrayAdapter(Context context, int resource) {
            super(context, resource);
        }
    }

    /**
     * Its width is wrap_content, so it grows with the item count; once it is wider than this view,
     * scrolling becomes possible.
     */
    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    private OnScrollStateChangedListener mListener;
    /**
     * True after a down or move event, false after any other action.
     */
    private boolean mTouching;
    /**
     * Both callbacks rebuild the row, so it always mirrors the adapter's current contents.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public VideoFrameHorizontalListView(Context context) {
        this(context, null);
    }

    public VideoFrameHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The old adapter is unregistered first, so its later changes no longer rebuild this row; a
     * null adapter leaves the row empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /**
     * Every view is requested with a null convertView, so nothing is reused: an adapter of 20
     * frames makes 20 fresh getView calls on each change.
     */
    private void fillViews() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mContainer.addView(mAdapter.getView(i, null, mContainer));
        }
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mListener = listener;
    }

    public int getCurrentX() {
        return getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Up and cancel clear the flag, so momentum scrolling after the finger lifts is reported
        // as a fling.
        mTouching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Vertical changes are ignored; the offset is the step, so a move from x 120 to x 90
        // reports -30.
        if (mListener != null && l != oldl) {
            mListener.onScrollStateChanged(mTouching ? OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL
                    : OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING, l - oldl);
        }
    }
}
