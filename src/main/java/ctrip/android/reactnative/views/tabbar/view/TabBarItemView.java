/*
 * Collects a tab's title, font, icon and badge settings from JS, together with its page views in
 * content. Icon sources go through IconResolver and are sized by mImgSize at the moment they
 * resolve. styleTitle builds the typeface from the family, weight and style. toTabItem copies the
 * current settings into a CRNTabBar.TabItem for the bar, and pressed sends "onPress" to JS.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.views.tabbar.utils.IconResolver;

/**
 * One tab: its title, font, icons and badge shown in the bar, and the page views of the tab
 * (content), which the tab bar shows when the tab is selected.
 */
public class TabBarItemView extends FrameLayout {
    /**
     * Public and mutable, so other code can add or remove the tab's page views directly.
     */
    public List<View> content = new ArrayList<>();

    private String mTitle;
    private String mFontFamily;
    /**
     * Only 1 has an effect (bold). Any other value gives a normal weight.
     */
    private int mFontWeight;
    /**
     * Only 2 has an effect (italic). Any other value gives a normal style.
     */
    private int mFontStyle;
    private int mFontSize;
    private int mImgSize;
    private Integer mBadge;
    private Integer mBadgeColor;
    private boolean mInterruptSelect;
    private Drawable mIcon;
    private Drawable mSelectedIcon;
    private Typeface mTypeface;

    public TabBarItemView(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily;
    }

    /** 1 is bold, 0 normal. */
    public void setFontWeight(int fontWeight) {
        mFontWeight = fontWeight;
    }

    /** 2 is italic, 0 normal. */
    public void setFontStyle(int fontStyle) {
        mFontStyle = fontStyle;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    /**
     * Null maps to 0, which leaves icons at the size they already have.
     */
    public void setImgSize(Integer imgSize) {
        mImgSize = imgSize == null ? 0 : imgSize;
    }

    public void setBadge(Integer badge) {
        mBadge = badge;
    }

    public void setBadgeColor(Integer badgeColor) {
        mBadgeColor = badgeColor;
    }

    public void setItemInterruptSelect(Boolean interrupt) {
        mInterruptSelect = interrupt != null && interrupt;
    }

    /**
     * The icon is sized with the mImgSize current at this call, so setImgSize must run first for
     * the size to apply.
     */
    public void setUnselectedIconSource(ReadableMap source) {
        IconResolver.setIconSource(source, new IconResolver.IconResolverListener() {
            @Override
            public void setDrawable(Drawable drawable) {
                mIcon = sized(drawable);
            }
        }, getContext());
    }

    public void setSelectedIconSource(ReadableMap source) {
        IconResolver.setIconSource(source, new IconResolver.IconResolverListener() {
            @Override
            public void setDrawable(Drawable drawable) {
                mSelectedIcon = sized(drawable);
            }
        }, getContext());
    }

    private Drawable sized(Drawable drawable) {
        if (drawable != null && mImgSize > 0) {
            // Square bounds in pixels: 24dp at density 3 gives 0..72 on both sides.
            int px = (int) (mImgSize * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, px, px);
        }
        return drawable;
    }

    /** Makes the title typeface from the family, weight and style. */
    public void styleTitle() {
        // Weight 1 with style 2 gives BOLD | ITALIC. Any other values reduce to NORMAL.
        int style = (mFontWeight == 1 ? Typeface.BOLD : Typeface.NORMAL) | (mFontStyle == 2 ? Typeface.ITALIC : Typeface.NORMAL);
        // Must be called again after the family, weight or style changes, because toTabItem copies
        // mTypeface as it currently stands.
        mTypeface = Typeface.create(mFontFamily, style);
    }

    /** What the bar shows for this tab. */
    public CRNTabBar.TabItem toTabItem() {
        // A snapshot of the settings: changes made later reach the bar only through another
        // toTabItem and setItem.
        CRNTabBar.TabItem item = new CRNTabBar.TabItem();
        item.title = mTitle;
        item.icon = mIcon;
        item.selectedIcon = mSelectedIcon;
        item.badge = mBadge;
        item.badgeColor = mBadgeColor;
        item.typeface = mTypeface;
        item.fontSize = mFontSize;
        item.interruptSelect = mInterruptSelect;
        return item;
    }

    /** The tab was tapped: JS hears "onPress". */
    public void pressed() {
        // Sends "onPress" with an empty data map, unlike the page-drawn tab, which adds its
        // position.
        TabBarEvent.dispatch(this, "onPress", Arguments.createMap());
    }
}
