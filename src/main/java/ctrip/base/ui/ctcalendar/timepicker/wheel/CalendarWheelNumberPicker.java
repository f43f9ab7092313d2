/*
 * Wheel picker for the calendar time picker. It extends the base wheel view to turn off fading
 * edges and to restyle item text whenever an item's selection state changes.
 */
package ctrip.base.ui.ctcalendar.timepicker.wheel;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;

public class CalendarWheelNumberPicker extends BaseWheelPickerView {


    public CalendarWheelNumberPicker(Context context) {
        super(context);
    }


    public CalendarWheelNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarWheelNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The empty override means this class does no fading-edge setup of its own.
     */
    @Override
    protected void initializeFadingEdges() {
        // 关闭模糊边缘
    }

    @Override
    protected void updateTextStyleWhenPickChange(boolean isSelected, TextPaint paint) {
        // A stroke width of 1.5 with FILL_AND_STROKE thickens the selected glyphs. A width of 0
        // puts unselected items back to normal weight, so bold from an earlier selection does not
        // stay on the paint.
        if (isSelected) {
            CalendarTextUtil.setTextPaintBold(paint,1.5f);
            paint.setColor(getResources().getColor(R.color.common_calendar_timepicker_selected_color));
        } else {
            CalendarTextUtil.setTextPaintBold(paint,0);
            paint.setColor(getResources().getColor(R.color.common_calendar_timepicker_normal_color));

        }
    }

}
