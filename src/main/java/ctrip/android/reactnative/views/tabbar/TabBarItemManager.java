/*
 * Maps the JavaScript props of "CRNTabBarItem" onto a TabBarItemView. These props cover the title
 * text, the icons, the badge and the selection interrupt flag. Font weight and font style strings
 * are reduced to small integer codes before they reach the view. React children are never attached
 * to the Android view tree. The four child methods keep them in the item's content list instead.
 * After each batch of prop updates, styleTitle runs once, so the text styling is applied with
 * every font prop already in place.
 */
package ctrip.android.reactnative.views.tabbar;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.views.tabbar.view.TabBarItemView;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

import javax.annotation.Nonnull;

public class TabBarItemManager extends ViewGroupManager<TabBarItemView> {
    private static final String NORMAL = "normal";
    private static final String ITALIC = "italic";

    public TabBarItemManager() {
    }

    @Override
    @Nonnull
    protected TabBarItemView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        LogUtil.d("CRNTabBarItem createViewInstance");
        return new TabBarItemView(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return "CRNTabBarItem";
    }

    @ReactProp(name = "title")
    public void setTitle(TabBarItemView view, String title) {
        view.setTitle(title);
    }

    @ReactProp(name = "fontFamily")
    public void setFontFamily(TabBarItemView view, String fontFamily) {
        view.setFontFamily(fontFamily);
    }

    /**
     * Only the strings "100" through "900" are accepted: exactly three characters, ending in "00",
     * with a first digit from 1 to 9. For example, "600" gives 6 * 100 = 600, while "650", "bold"
     * and "1000" give -1.
     */
    private int parseNumericFontWeight(String fontWeightString) {
        return fontWeightString.length() == 3 && fontWeightString.endsWith("00") && fontWeightString.charAt(0) <= '9' && fontWeightString.charAt(0) >= '1' ? 100 * (fontWeightString.charAt(0) - '0') : -1;
    }

    @ReactProp(name = "fontWeight")
    public void setFontWeight(TabBarItemView view, String fontWeightString) {
        int fontWeightNumeric = fontWeightString != null ? this.parseNumericFontWeight(fontWeightString) : -1;
        int fontWeight = 0;
        // Any weight of 500 or more, or the word "bold", maps to 1, and everything else maps to 0.
        // For example, "500" gives 1, while "400", "normal" and null give 0. The values 0 and 1
        // equal Typeface.NORMAL and Typeface.BOLD.
        if (fontWeightNumeric >= 500 || "bold".equals(fontWeightString)) {
            fontWeight = 1;
        }
        view.setFontWeight(fontWeight);
    }

    @ReactProp(name = "fontStyle")
    public void setFontStyle(TabBarItemView view, String fontStyleString) {
        // Null and unrecognised styles fall back to 0, and "italic" gives 2. These values equal
        // Typeface.NORMAL and Typeface.ITALIC.
        int textStyle = 0;
        if (fontStyleString != null) {
            if (ITALIC.equals(fontStyleString)) {
                textStyle = 2;
            } else if (NORMAL.equals(fontStyleString)) {
                textStyle = 0;
            }
        }
        view.setFontStyle(textStyle);

    }

    @ReactProp(name = "fontSize")
    public void setFontSize(TabBarItemView view, Integer fontSize) {
        // A null or non-positive size is ignored rather than reset. Clearing fontSize in
        // JavaScript therefore leaves the previous size in place.
        if (fontSize != null && fontSize > 0 && view != null && view.getResources() != null) {
            view.setFontSize(fontSize);
        }
    }


    @ReactProp(name = "unselectedIcon")
    public void setUnselectedIcon(TabBarItemView view, ReadableMap sourceMap) {
        view.setUnselectedIconSource(sourceMap);
    }

    @ReactProp(name = "selectedIcon")
    public void setSelectedIcon(TabBarItemView view, ReadableMap sourceMap) {
        // A null selected icon is ignored and the previous one stays. The unselectedIcon prop, by
        // contrast, passes null straight through.
        if (sourceMap != null) {
            view.setSelectedIconSource(sourceMap);
        }
    }

    @ReactProp(name="badge")
    public void setBadge(TabBarItemView view, Integer badge) {
        LogUtil.d("CRNTabBarItem setBadge");
        view.setBadge(badge);
    }

    @ReactProp(name = "iconSize")
    public void setIconSize(TabBarItemView view,Integer iconSize){
        if (iconSize != null && iconSize > 0 && view != null && view.getResources() != null) {
            view.setImgSize(iconSize);
        }
    }

    /**
     * Integer.MAX_VALUE is the default for an unset or removed color. It is turned into null so
     * the view can tell "no badge color" apart from a real color value.
     */
    @ReactProp(name = "badgeColor", customType = "Color", defaultInt = Integer.MAX_VALUE)
    public void setBadgeColor(TabBarItemView view, int color) {
        view.setBadgeColor(color != Integer.MAX_VALUE ? Integer.valueOf(color) : null);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put("onPress", MapBuilder.of("registrationName", "onPress"))
                .build();
    }

    @ReactProp(name="interruptSelect")
    public void setInterruptSelect(TabBarItemView view, Boolean interrupt) {
        LogUtil.d("CRNTabBarItem interruptSelect");
        view.setItemInterruptSelect(interrupt);
    }

    @Override
    protected void onAfterUpdateTransaction(TabBarItemView view) {
        LogUtil.d("CRNTabBarItem onAfterUpdateTransaction");
        // Running after super means every prop in the transaction has already been stored. Font
        // family, weight, style and size are then applied together, whatever order they arrived
        // in.
        super.onAfterUpdateTransaction(view);
        view.styleTitle();
    }

    /**
     * The React children live only in the content list, so the child count and lookups reflect
     * that list and not the Android view's own children.
     */
    @Override
    public int getChildCount(TabBarItemView parent) {
        return parent.content.size();
    }

    @Override
    public View getChildAt(TabBarItemView parent, int index) {
        return parent.content.get(index);
    }

    @Override
    public void addView(TabBarItemView parent, View child, int index) {
        // React's index goes straight to List.add, so it must lie between 0 and the current size.
        parent.content.add(index, child);
    }

    @Override
    public void removeViewAt(TabBarItemView parent, int index) {
        // This removes the entry from the content list only. No Android view is detached, because
        // none was ever attached.
        parent.content.remove(index);
    }
}
