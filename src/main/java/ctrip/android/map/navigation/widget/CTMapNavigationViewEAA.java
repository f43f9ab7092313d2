/*
 * Two static helpers used by the navigation widgets: one makes a view be announced by
 * accessibility services as a button, the other applies a font size whose unit depends on whether
 * dynamic type is supported.
 */
package ctrip.android.map.navigation.widget;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;

/**
 * 导航视图无障碍
 */
class CTMapNavigationViewEAA {

    /**
     * 读出来按钮
     *
     * @param view view
     */
    static void setViewAccessibilityButton(View view) {
        if (view != null) {
            // Installing this delegate replaces any delegate already set on the view, so calling
            // it again on a recycled row is harmless.
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(v, info);
                    // 设置读出来自定义按钮类型
                    info.setClassName(Button.class.getName());
                }
            });
        }
    }


    /**
     * 设置文字大小
     *
     * @param textView 文本
     * @param sp       size
     */
    static void setTextSizeNum(TextView textView, float sp) {
        if (textView == null) {
            // A null view is ignored rather than rejected.
            return;
        }
        // With dynamic type on, the value is in sp and scales with the user's font setting;
        // otherwise it is in dp and ignores that setting, so 12 stays 12 dp at any font scale.
        textView.setTextSize(CTNavigationExternalApiProvider.isDynamicTypeFontSupported()
                ?
                TypedValue.COMPLEX_UNIT_SP
                :
                TypedValue.COMPLEX_UNIT_DIP, sp);
    }
}
