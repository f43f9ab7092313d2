/*
 * Footer view for the custom scroll view. It supplies a release height and a maximum drag height,
 * and it reports state changes to JS. Both heights scale one cached height by factors set from JS;
 * 72 is used when no height has been measured. A state change is sent only when it differs from
 * the last one, as a CommonScrollEvent on the React event dispatcher. Size changes are passed to
 * an optional listener.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Objects;

public class ScrollFooter extends ReactViewGroup {
    private int mMeasureHeight;
    private int mUpdatedWidth;
    private int mUpdatedHeight;

    /**
     * Share of the footer height it may be dragged to; setMaxDragFactor keeps it at or above the
     * touch-off factor.
     */
    private double mMaxDragFactor = .999;

    /**
     * Starts at -1, so the first reported state always differs and is sent.
     */
    private int mLastScrollState = -1;
    private int mLastBottomOffset = -1;
    private boolean mAllowDrag = true;
    /**
     * Optional; called after every size change of this view.
     */
    private ComponentSizeChangedListener mSizeChangedListener;

    public ScrollFooter(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onChanged(w, h, oldw, oldh);
        }
    }

    public void update(int width, int height) {
        mUpdatedWidth = width;
        mUpdatedHeight = height;
        requestLayout();
    }

    /**
     * Height past which a release triggers loading. The first height of at least 1 is cached, and
     * the 72 fallback is cached too, so later calls keep it. For example, 100 px at .75 gives 75,
     * and with no measurement 72 at .75 gives 54.
     */
    public int getReleaseHeight() {
        if (mMeasureHeight < 1) {
            mMeasureHeight = getMeasuredHeight();
        }

        if (mMeasureHeight < 1) {
            mMeasureHeight = 72;
        }
        return (int) (mMeasureHeight * mTouchOffFactor);
    }

    /**
     * Uses the same cached height as getReleaseHeight; 100 px at .999 gives 99.
     */
    public int getMaxDragHeight() {
        if (mMeasureHeight < 1) {
            mMeasureHeight = getMeasuredHeight();
        }

        if (mMeasureHeight < 1) {
            mMeasureHeight = 72;
        }
        return (int) (mMeasureHeight * mMaxDragFactor);
    }

    public void onFooterStateChange(int status) {
        if (mLastScrollState != status) {
            mLastScrollState = status;
            WritableMap event = new WritableNativeMap();
            // The state is sent as the string form of the integer.
            event.putString("state", Integer.toString(mLastScrollState));
            ReactContext reactContext = (ReactContext) getContext();
            int viewId = getId();
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            Event e = new CommonScrollEvent(surfaceId, viewId, ScrollFooterManager.EVENT_STATE_CHANGE_TOP, event);
            // Throws a NullPointerException when no dispatcher is found for this view's tag.
            Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)).dispatchEvent(e);
        }
    }

    public void onFooterOffsetChange(int offset) {
        // Repeated offsets are ignored; only a changed value is stored.
        if (mLastBottomOffset != offset) {
            mLastBottomOffset = offset;
            WritableMap event = new WritableNativeMap();
            event.putInt("offset", mLastBottomOffset);
            ReactContext reactContext = (ReactContext) getContext();
            int viewId = getId();
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
        }
    }

    public boolean enableDrag() {
        return mAllowDrag;
    }

    public void setEnableDrag(boolean enableDrag) {
        mAllowDrag = enableDrag;
    }

    /**
     * 最大拖动距离的因子，最大拖动高度为底部高度乘以该因子。
     * @param factor 拖动的可尽量拖动的最大因子。
     */
    public void setMaxDragFactor(double factor) {
        // Values outside 0 to 1, or below the current touch-off factor, fall back to .999. For
        // example, .5 with a touch-off factor of .75 becomes .999. The comparison uses the
        // touch-off factor at the time of the call, so the order of prop updates matters.
        if (factor > 1 || factor < 0 || factor < mTouchOffFactor) {
            factor = .999;
        }
        mMaxDragFactor = factor;
    }

    public void setSizeChangedListener(ComponentSizeChangedListener sizeChangedListener) {
        mSizeChangedListener = sizeChangedListener;
    }

    /**
     * Share of the footer height past which a release triggers loading.
     */
    private double mTouchOffFactor = .75;
    /**
     * 触发加载的因子，释放高度为底部高度乘以该因子。
     * @param factor 尽量拖动的触发因子。
     */
    public void setTouchOffFactor(double factor) {
        // Only values strictly between 0 and 1 are kept; any other value reverts to .75.
        if (factor >= 1 || factor <= 0) {
            factor = .75;
        }
        mTouchOffFactor = factor;
    }
}
