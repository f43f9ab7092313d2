package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The page view of a page-drawn tab, as its first child. */
public class CustomerTabBarLayoutView extends FrameLayout {
    public CustomerTabBarLayoutView(Context context) {
        super(context);
    }
}
