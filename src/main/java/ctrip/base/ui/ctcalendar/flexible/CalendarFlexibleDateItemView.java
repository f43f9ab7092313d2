/*
 * Renders one option of the horizontal flexible-date list. It inflates a label and a check icon
 * into itself. setData then maps a model's text, status and disable flag onto the label text, the
 * icon's visibility, the text color and a rounded background.
 */
package ctrip.base.ui.ctcalendar.flexible;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.foundation.util.DeviceUtil;

/**
 * 灵活日期容器 Item View
 */
public class CalendarFlexibleDateItemView extends FrameLayout {
    private TextView mDisplayTv;
    private ImageView mSelectedIcon;

    public CalendarFlexibleDateItemView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarFlexibleDateItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarFlexibleDateItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true returns this view itself, so the lookups below search
        // the children just added to it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_flexible_date_list_item, this, true);
        mDisplayTv = root.findViewById(R.id.calendar_flexible_date_display_tv);
        mSelectedIcon = root.findViewById(R.id.calendar_flexible_date_selected_icon);
    }

    /**
     * 设置 Item View 显示数据
     *
     * @param itemModel 灵活日期数据
     */
    public void setData(CalendarFlexibleDateModel itemModel) {
        mDisplayTv.setText(itemModel.getDisplay());
        // Only a status of exactly 1 counts as selected; status 0 or 2 both render as unselected.
        setStatus(itemModel.getStatus() == 1, itemModel.isDisable());
    }

    /**
     * Selection takes precedence over the disable flag. A model that is both selected and disabled
     * still shows the icon and the selected text color. The disabled text color applies only to
     * unselected items.
     */
    private void setStatus(boolean isSelected, boolean isDisable) {
        setBackground(getBgDrawable(isSelected));
        if (isSelected) {
            mSelectedIcon.setVisibility(View.VISIBLE);
            mDisplayTv.setTextColor(Color.parseColor("#006FF6"));
        } else {
            mSelectedIcon.setVisibility(View.GONE);
            if (isDisable) {
                mDisplayTv.setTextColor(Color.parseColor("#AAAAAA"));
            } else {
                mDisplayTv.setTextColor(Color.parseColor("#111111"));
            }
        }
    }

    /**
     * Builds a new drawable on every call instead of sharing one. Its corner radius is 4 dp
     * converted to pixels, and the selection flag picks its fill color.
     */
    private GradientDrawable getBgDrawable(boolean isSelected) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(4f));
        gradientDrawable.setColor(Color.parseColor(isSelected ? "#EBF3FF" : "#F5F7FA"));
        return gradientDrawable;
    }
}
