package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.widget.FrameLayout;

/** A page-drawn tab as JS hands it to the bar: its item view and its page layout, as children. */
public class CustomerTabBar extends FrameLayout {
    public CustomerTabBar(Context context) {
        super(context);
    }
}
