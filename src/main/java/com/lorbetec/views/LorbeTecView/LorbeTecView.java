package com.lorbetec.views.LorbeTecView;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * The "A11yOrderView" container: the order key tells screen readers where this view comes in
 * the reading order of its screen, and makes the view a stop for them.
 */
public class LorbeTecView extends ReactViewGroup {
    private String mOrderKey;

    public LorbeTecView(Context context) {
        super(context);
    }

    public void setOrderKey(String orderKey) {
        mOrderKey = orderKey;
        setImportantForAccessibility(orderKey == null ? IMPORTANT_FOR_ACCESSIBILITY_AUTO : IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public String getOrderKey() {
        return mOrderKey;
    }
}
