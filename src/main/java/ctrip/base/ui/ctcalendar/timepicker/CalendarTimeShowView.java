/*
 * Shows a read-only summary of a chosen start and end time: two title labels, two time labels and
 * a small triangle marker under each side, all inflated from one layout. Callers push text through
 * refresh and switch between an active and a greyed-out look through updateTimeEnable. The two
 * calls are independent and can come in any order.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;

public class CalendarTimeShowView extends FrameLayout {
    private TextView startTitleTv;
    private TextView endTitleTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private View startTriangleView;
    private View endTriangleView;

    /**
     * These are the colors for the disabled look, where titles and times get different colors; the
     * enabled look shares one color across all four labels.
     */
    private int disableTitleColor;
    private int disableTimeColor;
    private int enableColor;

    public CalendarTimeShowView(Context context) {
        super(context);
        init();
    }

    public CalendarTimeShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTimeShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The colors are parsed once here, so updateTimeEnable can reuse them on every call
        // without parsing again.
        disableTitleColor = Color.parseColor("#CCCCCC");
        disableTimeColor = Color.parseColor("#999999");
        enableColor = Color.parseColor("#111111");

        // The layout is inflated with attachToRoot true, so its views become children of this
        // frame and the findViewById calls below can reach them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_show_view, this, true);
        startTitleTv = findViewById(R.id.calendar_timepicker_show_start_title_tv);
        endTitleTv = findViewById(R.id.calendar_timepicker_show_end_title_tv);
        startTimeTv = findViewById(R.id.calendar_timepicker_show_start_time_tv);
        endTimeTv = findViewById(R.id.calendar_timepicker_show_end_time_tv);
        startTriangleView = findViewById(R.id.calendar_timepicker_show_triangle_start_v);
        endTriangleView = findViewById(R.id.calendar_timepicker_show_triangle_end_v);
        CalendarTextUtil.setTextBold(startTitleTv);
        CalendarTextUtil.setTextBold(endTitleTv);
        // The time labels get the extra float argument on top of the bold setting, unlike the two
        // titles.
        CalendarTextUtil.setTextBold(startTimeTv, 1.5f);
        CalendarTextUtil.setTextBold(endTimeTv, 1.5f);
    }

    public void updateTimeEnable(boolean enable) {
        startTitleTv.setTextColor(enable ? enableColor : disableTitleColor);
        endTitleTv.setTextColor(enable ? enableColor : disableTitleColor);
        startTimeTv.setTextColor(enable ? enableColor : disableTimeColor);
        endTimeTv.setTextColor(enable ? enableColor : disableTimeColor);
        // Each triangle marker swaps its background drawable together with the text colors, so it
        // follows the same enabled state as the labels beside it.
        startTriangleView.setBackground(getResources().getDrawable(enable ? R.drawable.common_calendar_timepicker_triangle_enable : R.drawable.common_calendar_timepicker_triangle_disable));
        endTriangleView.setBackground(getResources().getDrawable(enable ? R.drawable.common_calendar_timepicker_triangle_enable : R.drawable.common_calendar_timepicker_triangle_disable));
    }

    public void refresh(CalendarTimeSelectConfig config) {
        // Each field is applied only when it is non-null. A config that carries just the times
        // leaves the titles showing whatever text they had before.
        if (config.startTitle != null)
            startTitleTv.setText(config.startTitle);
        if (config.endTitle != null)
            endTitleTv.setText(config.endTitle);
        if (config.startTime != null)
            startTimeTv.setText(config.startTime);
        if (config.endTime != null)
            endTimeTv.setText(config.endTime);
    }
}
