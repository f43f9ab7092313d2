/*
 * A horizontal row of equally wide TextView items pinned to the bottom of a FrameLayout parent.
 * Callers set mCount and the per-position TabItem entries, then call generate, which rebuilds one
 * clickable view per count and paints them. refreshItems repaints every child from mItems and
 * mSelectPosition, so the colour setters and setSelectTab take effect at once. setItem alone does
 * not repaint. A tap first asks the listener whether to intercept it, and otherwise selects the
 * item and reports it back.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom bar of a tab page: one item per tab with its title, icon and badge, in the normal or
 * the selected colour. Tapping an item selects it, unless its tab intercepts the tap.
 */
public class CRNTabBar extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelect(int tabPosition, long id);

        boolean onInterruptSelect(int position);
    }

    /** What one item shows. */
    public static class TabItem {
        public String title;
        public Drawable icon;
        public Drawable selectedIcon;
        public Integer badge;
        public Integer badgeColor;
        public Typeface typeface;
        public int fontSize;
        public boolean interruptSelect;
    }

    /**
     * Can hold more or fewer entries than mCount. Views with no matching entry show an empty title
     * and no icon.
     */
    private final List<TabItem> mItems = new ArrayList<>();
    private OnTabSelectListener mTabListener;
    /**
     * Sets how many item views generate builds. At 0, setSelectTab accepts any non-negative
     * position.
     */
    private int mCount;
    /**
     * In dp, converted to pixels by generate: 56 at density 3 gives 168px.
     */
    private int mItemHeight = 56;
    /**
     * ARGB colours for unselected and selected titles.
     */
    private int mNormalColor = 0xff666666;
    private int mSelectedColor = 0xff0086f6;
    /**
     * Starts at 0, so the first item paints as selected until setSelectTab changes it.
     */
    private int mSelectPosition;

    public CRNTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTabListener(OnTabSelectListener listener) {
        mTabListener = listener;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        refreshItems();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        refreshItems();
    }

    /**
     * Applied as padding, so the bar's background also covers the space it adds.
     */
    public void setTopMargin(int topMargin) {
        setPadding(getPaddingLeft(), topMargin, getPaddingRight(), getPaddingBottom());
    }

    public void setBottomMargin(int bottomMargin) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMargin);
    }

    /** Sets what item pos shows; items are added up to pos as needed. */
    public void setItem(int pos, TabItem item) {
        // Pads the list with blank items so that set cannot go out of range. setItem(3) on an
        // empty list adds four items, then replaces index 3.
        while (mItems.size() <= pos) {
            mItems.add(new TabItem());
        }
        mItems.set(pos, item);
    }

    public TabItem getItem(int pos) {
        // Returns null for out-of-range positions instead of throwing, so callers must handle
        // null.
        return pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
    }

    public boolean isInterruptSelect(int position) {
        TabItem item = getItem(position);
        return item != null && item.interruptSelect;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /** Builds one item view per tab. */
    public void generate() {
        // Clearing first keeps the views in step with mCount when the tabs are rebuilt.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mCount; i++) {
            final int position = i;
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener can take the tap for itself. The selection and colours then
                    // stay as they were.
                    if (mTabListener != null && mTabListener.onInterruptSelect(position)) {
                        return;
                    }
                    setSelectTab(position);
                }
            });
            // Width 0 with weight 1 shares the row equally among the items.
            addView(itemView, new LayoutParams(0, (int) (mItemHeight * density), 1));
        }
        refreshItems();
    }

    /** Selects the tab and tells the listener. */
    public void setSelectTab(int position) {
        // Out-of-range positions are ignored, so mSelectPosition and the listener stay untouched.
        if (position < 0 || (mCount > 0 && position >= mCount)) {
            return;
        }
        mSelectPosition = position;
        refreshItems();
        if (mTabListener != null) {
            // The position is also passed as the id.
            mTabListener.onTabSelect(position, position);
        }
    }

    private void refreshItems() {
        // Walks the built views, not mItems, so items set beyond the view count are not painted.
        for (int i = 0; i < getChildCount(); i++) {
            TextView itemView = (TextView) getChildAt(i);
            TabItem item = getItem(i);
            boolean selected = i == mSelectPosition;
            // A positive badge is appended to the title: "Home" with badge 3 shows "Home (3)",
            // while a badge of 0 or null adds nothing.
            String title = item == null || item.title == null ? "" : item.title;
            if (item != null && item.badge != null && item.badge > 0) {
                title = title + " (" + item.badge + ")";
            }
            itemView.setText(title);
            itemView.setTextColor(selected ? mSelectedColor : mNormalColor);
            if (item != null) {
                // A typeface or size is applied only when present, so a view keeps any earlier
                // value when the item leaves it unset.
                if (item.typeface != null) {
                    itemView.setTypeface(item.typeface);
                }
                if (item.fontSize > 0) {
                    // setTextSize(float) reads the value as sp.
                    itemView.setTextSize(item.fontSize);
                }
                // The selected icon shows only while the item is selected and only when it is set,
                // and the normal icon is the fallback. The icon is placed above the title.
                Drawable icon = selected && item.selectedIcon != null ? item.selectedIcon : item.icon;
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            itemView.setSelected(selected);
        }
    }
}
