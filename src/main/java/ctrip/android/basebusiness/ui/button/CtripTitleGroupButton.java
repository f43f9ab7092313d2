/*
 * Tabs are rebuilt from a text list, each a TextView whose tap reports its position and the tag at
 * that position. setIndex is the only place colours and underlines are drawn, so setting the theme
 * or the line colour redraws through it with the current index. Tags live in their own list and
 * can be set before or after the texts.
 */
package ctrip.android.basebusiness.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Tabs in the title bar; a tap selects a tab and tells the listener its index and tag. */
public class CtripTitleGroupButton extends LinearLayout {

    public enum TitleGroupColorEnum {
        /**
         * Selected tabs are white and the others a translucent white on the blue bar; the other
         * themes use blue and dark grey.
         */
        BLUE_TITLE_BAR(Color.WHITE, Color.parseColor("#CCFFFFFF")),
        WHITE_TITLE_BAR(Color.parseColor("#0086F6"), Color.parseColor("#333333")),
        GRAY_TITLE_BAR(Color.parseColor("#0086F6"), Color.parseColor("#333333"));

        final int selectedColor;
        final int normalColor;

        TitleGroupColorEnum(int selectedColor, int normalColor) {
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
        }
    }

    public interface OnTabItemSelectedListener {
        void onTabItemClicked(int whichButton, String tagName);
    }

    private final List<String> tagNames = new ArrayList<>();
    private TitleGroupColorEnum theme = TitleGroupColorEnum.BLUE_TITLE_BAR;
    private int indicatorLineColor;
    private int index;
    private OnTabItemSelectedListener listener;

    public CtripTitleGroupButton(Context context) {
        this(context, null);
    }

    public CtripTitleGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTabItemArrayText(List<String> texts) {
        removeAllViews();
        for (int i = 0; texts != null && i < texts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 10 dp on the sides and half that above and below.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tab beyond the tag list reports an empty tag. The listener runs before
                        // setIndex, so getIndex still returns the old tab inside the callback.
                        listener.onTabItemClicked(position, position < tagNames.size() ? tagNames.get(position) : "");
                    }
                    setIndex(position);
                }
            });
            addView(tab);
        }
        // Keeps the index within the new tabs: index 3 with two tabs becomes 1, and with no tabs
        // it becomes 0.
        setIndex(Math.min(index, Math.max(0, getChildCount() - 1)));
    }

    public void setTagNameList(List<String> tags) {
        tagNames.clear();
        if (tags != null) {
            tagNames.addAll(tags);
        }
    }

    public void setTheme(TitleGroupColorEnum theme) {
        // A null theme falls back to blue.
        this.theme = theme == null ? TitleGroupColorEnum.BLUE_TITLE_BAR : theme;
        setIndex(index);
    }

    /** Colour of the line under the selected tab; 0 keeps the theme's colour. */
    public void setIndicatorLineColor(int color) {
        indicatorLineColor = color;
        setIndex(index);
    }

    public int getIndex() {
        return index;
    }

    /**
     * No range check: an index matching no child leaves every tab unselected.
     */
    public void setIndex(int index) {
        this.index = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setTextColor(selected ? theme.selectedColor : theme.normalColor);
            if (selected) {
                GradientDrawable line = new GradientDrawable();
                // The line is 2 px wide; a colour of 0 means none was set, so the theme's selected
                // colour is used.
                line.setStroke(2, indicatorLineColor != 0 ? indicatorLineColor : theme.selectedColor);
                LayerDrawable underline = new LayerDrawable(new Drawable[]{line});
                // Insets of -2 push the left, top and right edges of the stroke outside the tab,
                // so only the bottom edge shows as an underline.
                underline.setLayerInset(0, -2, -2, -2, 0);
                tab.setBackground(underline);
            } else {
                tab.setBackground(null);
            }
        }
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        this.listener = listener;
    }
}
