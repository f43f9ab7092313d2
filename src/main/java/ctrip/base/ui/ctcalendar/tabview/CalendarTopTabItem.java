/*
 * A single calendar tab view inflated from a layout, with a title, an optional tag badge and an
 * indicator bar under the title. setTabColor stores the theme color, which setSelected reuses for
 * the selected title color, so setTabColor must run before setSelected(true). Until then the
 * stored color is 0 and a selected title gets color 0.
 */
package ctrip.base.ui.ctcalendar.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.foundation.util.DeviceUtil;

public class CalendarTopTabItem extends FrameLayout {
    private TextView mTitleTv;
    private TextView mTagTv;
    private ViewGroup mContentLayout;
    private View mIndicatorView;
    /**
     * Written by setTabColor and read by setSelected; it is 0 until a tab color is set.
     */
    private int mSelectedColorInt;

    public CalendarTopTabItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true the returned view is this item, so the lookups search its
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_calendar_top_tab_item_layout, this, true);
        mTitleTv = view.findViewById(R.id.calendar_tab_item_title_tv);
        mTagTv = view.findViewById(R.id.calendar_tab_item_tag_tv);
        mContentLayout = view.findViewById(R.id.calendar_tab_item_layout);
        mIndicatorView = view.findViewById(R.id.calendar_tab_item_indicator_view);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * A null or empty tag hides the badge. Otherwise the badge is shown and its background is
     * tinted only when backgroundColor is non-zero and the background is a GradientDrawable.
     */
    public void setTag(String tag, int backgroundColor) {
        if(TextUtils.isEmpty(tag)) {
            mTagTv.setVisibility(GONE);
        }else {
            mTagTv.setVisibility(VISIBLE);
            mTagTv.setText(tag);

            Drawable drawable = mTagTv.getBackground();
            // A backgroundColor of 0 keeps the layout's own badge background, so 0 means no tint.
            if(backgroundColor != 0 && drawable instanceof GradientDrawable) {
                ((GradientDrawable)drawable).setColor(backgroundColor);
            }
        }
    }

    public void setTagWithOrangeBg(String tag) {
        setTag(tag, Color.parseColor("#FF7700"));
    }

    public void setTagWithRedBg(String tag) {
        setTag(tag, Color.parseColor("#F5190A"));
    }

    public void setTagWithType(String tag, int tabType) {
        // type 1 uses the orange background, everything else the red one
        if(tabType == 1) {
            setTagWithOrangeBg(tag);
        }else {
            setTagWithRedBg(tag);
        }
    }

    /**
     * This reuses the existing params as FrameLayout params, or creates wrap-content params when
     * there are none; align is a Gravity value such as Gravity.END | Gravity.CENTER_VERTICAL.
     */
    public void setContentAlign(int align) {
        FrameLayout.LayoutParams params = (LayoutParams) mContentLayout.getLayoutParams();
        if(params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = align;
        mContentLayout.setLayoutParams(params);
    }

    public void setTitleSize(float sp) {
        // The size is in sp, so it scales with the user's font-size setting.
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleBold() {
        CalendarTextUtil.setTextBold(mTitleTv);
    }

    public void setIndicatorViewWidth(int width) {
        // The indicator must already have layout params, which inflation provides; the width is in
        // pixels.
        ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
        layoutParams.width = width;
        mIndicatorView.setLayoutParams(layoutParams);
    }

    /**
     * One color serves two uses: it fills the indicator background now, and setSelected reads it
     * later for the selected title text.
     */
    public void setTabColor(int color) {
        mIndicatorView.setBackground(createIndicatorViewBg(color));
        this.mSelectedColorInt = color;
    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab does not resize when
        // selection changes.
        mIndicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if(selected) {
            mTitleTv.setTextColor(mSelectedColorInt);
        }else {
            mTitleTv.setTextColor(Color.parseColor("#111111"));
        }
    }

    private Drawable createIndicatorViewBg(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DeviceUtil.getPixelFromDip(1f));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A null tagName leaves the badge as it is, while an empty tagName hides it through setTag.
     */
    public void update(CalendarTopTabModel.CalendarTopTabModelEvent event) {
        if(event.tagName != null) {
            setTagWithType(event.tagName, event.tagType);
        }
    }
}
