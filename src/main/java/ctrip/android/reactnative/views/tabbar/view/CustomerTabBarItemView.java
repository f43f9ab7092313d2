package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/** A tab drawn by the page itself, laid over its slot in the bar at its own height. */
public class CustomerTabBarItemView extends FrameLayout {
    private int mPos;
    private int mCustomerHeight;
    private boolean mInterruptSelect;

    public CustomerTabBarItemView(Context context) {
        super(context);
    }

    public void setPos(Integer pos) {
        mPos = pos == null ? 0 : pos;
    }

    public int getPos() {
        return mPos;
    }

    public void setCustomerHeight(int customerHeight) {
        mCustomerHeight = customerHeight;
    }

    public int getCustomerHeight() {
        return mCustomerHeight;
    }

    public void setInterruptSelect(Boolean interrupt) {
        mInterruptSelect = interrupt != null && interrupt;
    }

    public boolean isInterruptSelect() {
        return mInterruptSelect;
    }

    /** The tab was tapped: JS hears "onPress" with the tab's position. */
    public void pressed() {
        WritableMap data = Arguments.createMap();
        data.putInt("pos", mPos);
        TabBarEvent.dispatch(this, "onPress", data);
    }
}
