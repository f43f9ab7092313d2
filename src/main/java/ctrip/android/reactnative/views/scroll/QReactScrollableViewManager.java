/*
 * Registers the native "ScrollableView" component for React Native and maps its props and commands
 * onto QReactScrollableView. Position and headers reach the view two ways: string props are parsed
 * from JSON here, and the shadow node sends a parsed position and header list as extra data that
 * updateExtraData applies. Every scroll path ends in the double-coordinate scrollTo, which
 * converts DIP to pixels. Sticky headers are set through setHeads. Commands arrive through
 * receiveCommand and are forwarded to the generated delegate.
 */
package ctrip.android.reactnative.views.scroll;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.ScrollableViewManagerDelegate;
import com.facebook.react.viewmanagers.ScrollableViewManagerInterface;

import java.util.Map;

public class QReactScrollableViewManager extends ViewGroupManager<QReactScrollableView> implements ScrollableViewManagerInterface<QReactScrollableView> {

    /**
     * Built around this manager so that prop and command calls from the generated delegate land on
     * the interface methods implemented below; getDelegate returns this same instance.
     */
    public ViewManagerDelegate<QReactScrollableView> mDelegate = new ScrollableViewManagerDelegate<>(this);

    private static final String REACT_CLASS = "ScrollableView";

    /**
     * sticky 属性
     * */
    public static final String PROP_STICKY_HEADER_INDICES = "stickyHeaderIndices";

    public static final String PROP_SCROLL_POSITION = "scrollPosition";

    /**
     * The shadow node registered here collects scrollPosition and stickyHeaderIndices into the
     * extra data that updateExtraData consumes.
     */
    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return QReactScrollableViewShadowNode.class;
    }

    @Override
    public QReactScrollableView createViewInstance(ThemedReactContext reactContext) {
        return new QReactScrollableView(reactContext);
    }

    @Override
    public QReactScrollableViewShadowNode createShadowNodeInstance() {
        return new QReactScrollableViewShadowNode();
    }

    @ReactProp(name = "removeClippedSubviews")
    public void setRemoveClippedSubviews(QReactScrollableView view, boolean removeClippedSubviews) {
        view.setRemoveClippedSubviews(removeClippedSubviews);
    }

    @Override
    public void addView(QReactScrollableView parent, View child, int index) {
        super.addView(parent, child, index);
    }

    @Override
    public void removeViewAt(QReactScrollableView parent, int index) {
        super.removeViewAt(parent, index);
    }

    @Override
    public void removeAllViews(QReactScrollableView parent) {
        super.removeAllViews(parent);
    }

    /**
     * Null views are ignored; coordinates arrive in DIP and the view receives integer pixels.
     */
    public void scrollTo(QReactScrollableView view, double x, double y) {
        if (view != null) {
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10.3
            // DIP at density 2 gives 20.6 + 0.5 = 21.1, which is cast to 21.
            int nowX = (int) (PixelUtil.toPixelFromDIP(x) + (float) 0.5);
            int nowY = (int) (PixelUtil.toPixelFromDIP(y) + (float) 0.5);
            view.scrollTo(nowX, nowY);
        }
    }

    @Override
    public void updateExtraData(QReactScrollableView view, Object extraData) {
        // The cast holds because the shadow node class this manager registers enqueues a
        // QReactScrollableViewUpdate as its extra data; the position is applied before the sticky
        // indices.
        QReactScrollableViewUpdate ReactScrollableViewUpdate = (QReactScrollableViewUpdate) extraData;
        scrollTo(view, ReactScrollableViewUpdate.x, ReactScrollableViewUpdate.y);
        setStickyHeaderIndices(view, ReactScrollableViewUpdate.getHeaderIndices());
    }

    @Override
    @ReactProp(name = PROP_STICKY_HEADER_INDICES)
    public void setStickyHeaderIndices(QReactScrollableView view, String headerIndices) {
        // Null or empty text leaves the previously set headers in place.
        if (TextUtils.isEmpty(headerIndices)) {
            return;
        }
        // Expects JSON array text such as "[0,3,7]", which becomes the int array {0,3,7} passed to
        // the view.
        JSONArray array = JSON.parseArray(headerIndices);
        if (array == null) {
            return;
        }
        int[] ret = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            ret[i] = array.getIntValue(i);
        }
        view.setHeads(ret);
    }

    @Override
    @ReactProp(name = PROP_SCROLL_POSITION)
    public void setScrollPosition(QReactScrollableView view, String scrollPosition) {
        if (TextUtils.isEmpty(scrollPosition)) {
            return;
        }
        // Expects JSON object text such as {"x":0,"y":120}; a value that cannot be read as a
        // number aborts without scrolling, while an absent key gives null, so {"y":120} scrolls to
        // (0,120).
        JSONObject array = JSON.parseObject(scrollPosition);
        if (array == null) {
            return;
        }
        Double x = Double.valueOf(0);
        Double y = Double.valueOf(0);
        try{
          x = array.getDouble("x");
          y = array.getDouble("y");
        } catch (Exception e) {
          // 处理报错
          return;
        }
        // 缺少的坐标按 0 处理
        scrollTo(view, x == null ? 0 : x.doubleValue(), y == null ? 0 : y.doubleValue());
    }

    @Override
    public void receiveCommand(QReactScrollableView view, String commandType, ReadableArray args) {
       mDelegate.receiveCommand(view, commandType, args);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // The command "scrollTo" gets id 1; receiveCommand hands it to the delegate, and
        // scrollTo(view, String) takes the same JSON position text as the scrollPosition prop.
        return MapBuilder.of("scrollTo", 1);
    }


    @Override
    public void scrollTo(QReactScrollableView view, String scrollPosition) {
        // Uses the same parsing as setScrollPosition, for scrolling issued as a command instead of
        // a prop.
        if (TextUtils.isEmpty(scrollPosition)) {
            return;
        }
        JSONObject array = JSON.parseObject(scrollPosition);
        if (array == null) {
            return;
        }
        Double x = Double.valueOf(0);
        Double y = Double.valueOf(0);
        try{
          x = array.getDouble("x");
          y = array.getDouble("y");
        } catch (Exception e) {
          // 处理报错
          return;
        }
        // 缺少的坐标按 0 处理
        scrollTo(view, x == null ? 0 : x.doubleValue(), y == null ? 0 : y.doubleValue());
    }

    @Override
    public void setContentInset(QReactScrollableView view, String contentInset) {

    }

    @Override
    public ViewManagerDelegate<QReactScrollableView> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        // Must match the component name used on the JS side, or the native view cannot be
        // resolved.
        return REACT_CLASS;
    }

    public void setStickyHeaderIndices(QReactScrollableView view, ReadableArray array) {

    }
}
