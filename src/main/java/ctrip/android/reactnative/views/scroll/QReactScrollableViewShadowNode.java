/*
 * Keeps the layout node's copy of scrollPosition and stickyHeaderIndices and passes them to the
 * view manager after layout. Each prop setter stores its value and calls markUpdated.
 * onCollectExtraUpdates then packs the position map, header list and x/y into a
 * QReactScrollableViewUpdate and enqueues it under the node's tag. The manager's updateExtraData
 * then scrolls the view and sets its headers.
 */
package ctrip.android.reactnative.views.scroll;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

public class QReactScrollableViewShadowNode extends LayoutShadowNode {

    private WritableMap mScrollPosition = Arguments.createMap();
    private ReadableArray mHeaderIndices = Arguments.createArray();

    /**
     * The last accepted scroll point in DIP, copied onto every update so the manager can scroll
     * without reading the map.
     */
    private double x;
    private double y;

    @ReactProp(name = PROP_SCROLL_POSITION)
    public void setScrollPosition(ReadableMap updatedStartPoint) {
        Assertions.assertNotNull(updatedStartPoint, "ScrollableView setScrollPosition 接收到的参数是null， 联系 QRN 开发团队解决");
        if (mScrollPosition == null) {
            mScrollPosition = Arguments.createMap();
        }
        // A coordinate counts only if it is present and numeric; a string such as "10" is treated
        // as missing.
        boolean hasUpdatedX =
                updatedStartPoint.hasKey("x")
                        && updatedStartPoint.getType("x") == ReadableType.Number;
        boolean hasUpdatedY =
                updatedStartPoint.hasKey("y")
                        && updatedStartPoint.getType("y") == ReadableType.Number;

        if (!hasUpdatedX && !hasUpdatedY) {
            // no point update provided, do nothing.
            return;
        }

        // When only one axis is given, the other resets to 0, so {y: 50} after {x: 20, y: 10}
        // yields (0, 50), not (20, 50).
        if (hasUpdatedX) {
            double X = updatedStartPoint.getDouble("x");
            mScrollPosition.putDouble("x", X);
            this.x = X;
        } else {
            mScrollPosition.putDouble("x", 0);
            this.x = 0;
        }

        if (hasUpdatedY) {
            double y = updatedStartPoint.getDouble("y");
            mScrollPosition.putDouble("y", y);
            this.y = y;
        } else {
            mScrollPosition.putDouble("y", 0);
            this.y = 0;
        }

        markUpdated();
    }

    @ReactProp(name = PROP_STICKY_HEADER_INDICES)
    public void setStickyHeaderIndices(ReadableArray value) {
        // Null is replaced with an empty list instead of being stored, so the update never carries
        // a null array.
        mHeaderIndices = value != null ? value : Arguments.createArray();
        markUpdated();
    }

    private static final String PROP_SCROLL_POSITION = "scrollPosition";
    private static final String PROP_STICKY_HEADER_INDICES = "stickyHeaderIndices";

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiUpdater) {
        super.onCollectExtraUpdates(uiUpdater);
        // Every enqueued update repeats the stored x/y, so applying it scrolls the view back to
        // that point even when only the header list changed.
        QReactScrollableViewUpdate  ReactScrollableViewUpdate = new QReactScrollableViewUpdate(mScrollPosition, mHeaderIndices);
        ReactScrollableViewUpdate.x = this.x;
        ReactScrollableViewUpdate.y = this.y;
        uiUpdater.enqueueUpdateExtraData(getReactTag(), ReactScrollableViewUpdate);
    }
}
