package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.LayoutShadowNode;

/** The layout node of the custom scroll view and its pull header and footer; they size themselves. */
public class ScrollViewShadowNode extends LayoutShadowNode {
}
