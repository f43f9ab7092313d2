/*
 * Header view for the custom scroll view. It supplies a release height and a maximum pull height,
 * and it reports both state and offset changes to JS. Both heights scale one cached height by
 * factors set from JS. The cache is seeded after the first layout and falls back to 72 when no
 * height has been measured. Each change is sent only when it differs from the last value, as a
 * CommonScrollEvent on the React event dispatcher. Size changes are passed to an optional
 * listener.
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

public class ScrollHeader extends ReactViewGroup {
    private int mMeasureHeight;
    private int mUpdatedWidth;
    private int mUpdatedHeight;
    /**
     * Both start at -1, so the first state and the first offset are always sent.
     */
    private int mLastScrollState = -1;
    private int mLastTopOffset = -1;
    private ComponentSizeChangedListener mSizeChangedListener;
    private boolean mAllowRefresh = true;
    /**
     * Share of the header height it may be pulled to; setMaxPullFactor keeps it at or above the
     * touch-off factor.
     */
    private double mMaxPullFactor = .999;
    public ScrollHeader(Context context) {
        super(context);
        // 布局完成后记录测量高度
        post(new Runnable() {
            @Override
            public void run() {
                mMeasureHeight = getMeasuredHeight();
            }
        });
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
     * Height past which a release triggers a refresh. The first height of at least 1 is cached,
     * including the 72 fallback. For example, 120 px at .75 gives 90, and with no measurement 72
     * at .75 gives 54.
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
     * Uses the same cached height as getReleaseHeight; 120 px at .999 gives 119.
     */
    public int getMaxPullHeight() {
        if (mMeasureHeight < 1) {
            mMeasureHeight = getMeasuredHeight();
        }

        if (mMeasureHeight < 1) {
            mMeasureHeight = 72;
        }
        return (int) (mMeasureHeight * mMaxPullFactor);
    }

    public void onHeaderStateChange(int status) {
        if (mLastScrollState != status) {
            mLastScrollState = status;
            WritableMap event = new WritableNativeMap();
            // The state is sent as the string form of the integer.
            event.putString("state", Integer.toString(mLastScrollState));
            ReactContext reactContext = (ReactContext) getContext();
            int viewId = getId();
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            Event e = new CommonScrollEvent(surfaceId, viewId, ScrollHeaderManager.EVENT_STATE_CHANGE_TOP, event);
            // Throws a NullPointerException when no dispatcher is found for this view's tag.
            Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)).dispatchEvent(e);
        }
    }

    public void onHeaderOffsetChange(int offset) {
        if (mLastTopOffset != offset) {
            mLastTopOffset = offset;
            WritableMap event = new WritableNativeMap();
            // The offset is sent as an int under the offset key.
            event.putInt("offset", mLastTopOffset);
            ReactContext reactContext = (ReactContext) getContext();
            int viewId = getId();
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            Event e = new CommonScrollEvent(surfaceId, viewId, ScrollHeaderManager.EVENT_OFFSET_CHANGE_TOP, event);
            // Like the state event, this throws if no dispatcher is found for the view's tag.
            Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)).dispatchEvent(e);
        }
    }

    public boolean enableRefresh() {
        return mAllowRefresh;
    }

    public void setEnableRefresh(boolean allowRefresh) {
        mAllowRefresh = allowRefresh;
    }

    /**
     * 最大下拉距离的因子，最大下拉高度为头部高度乘以该因子。
     * @param factor 拖动的可尽量拖动的最大因子。
     */
    public void setMaxPullFactor(double factor) {
        // Values outside 0 to 1, or below the current touch-off factor, fall back to .999. For
        // example, .6 with a touch-off factor of .75 becomes .999.
        if (factor > 1 || factor < 0 || factor < mTouchOffFactor) {
            factor = .999;
        }
        mMaxPullFactor = factor;
    }

    public void setSizeChangedListener(ComponentSizeChangedListener sizeChangedListener) {
        mSizeChangedListener = sizeChangedListener;
    }

    /**
     * Share of the header height past which a release triggers a refresh.
     */
    private double mTouchOffFactor = .75;
    /**
     * 触发刷新的因子，释放高度为头部高度乘以该因子。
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
