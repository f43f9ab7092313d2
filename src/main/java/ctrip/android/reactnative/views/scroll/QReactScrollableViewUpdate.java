package ctrip.android.reactnative.views.scroll;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;

/** What the shadow node hands the view: the scroll position and the sticky header indices. */
public class QReactScrollableViewUpdate {
    public double x;
    public double y;
    private final WritableMap mScrollPosition;
    private final ReadableArray mHeaderIndices;

    public QReactScrollableViewUpdate(WritableMap scrollPosition, ReadableArray headerIndices) {
        mScrollPosition = scrollPosition;
        mHeaderIndices = headerIndices;
    }

    public WritableMap getScrollPosition() {
        return mScrollPosition;
    }

    /** The sticky header indices as a JSON array, e.g. "[0,3]". */
    public String getHeaderIndices() {
        JSONArray array = new JSONArray();
        for (int i = 0; mHeaderIndices != null && i < mHeaderIndices.size(); i++) {
            array.put(mHeaderIndices.getInt(i));
        }
        return array.toString();
    }
}
