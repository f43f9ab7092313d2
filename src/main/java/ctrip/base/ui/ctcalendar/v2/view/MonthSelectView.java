/*
 * Hosts one month-picker implementation, chosen by the options' display type, and forwards data to
 * it. setDate stores the options, position, month count and listener, then calls updateView.
 * updateView either creates and configures the child or, on a refresh without a month change, only
 * pushes fresh subtitle configs into it. The CENTER type uses the center view. Both horizontal
 * types share the horizontal view and differ only in whether subtitles are shown.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.view.interfaces.OnMonthSelectMonthChangedListener;

/**
 * Description: 月份选择器
 */
public class MonthSelectView extends LinearLayout {

    private Context context;

    private MonthSelectBaseView monthSelectView;
    private CtripCalendarOptions.MonthDisPlayType style;
    private CtripCalendarOptions options;
    private int totalMonth;
    private int currentPosition;
    private OnMonthSelectMonthChangedListener dateChangedListener;

    public MonthSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every argument is stored before updateView runs, since it reads them from the fields;
     * diffConfig is only passed through.
     */
    public void setDate(CtripCalendarOptions options, int currentPosition, int totalMonth, OnMonthSelectMonthChangedListener dateChangedListener, DiffConfig diffConfig) {
        this.options = options;
        this.style = options.getMonthDisplayType();
        this.dateChangedListener = dateChangedListener;
        this.totalMonth = totalMonth;
        this.currentPosition = currentPosition;
        updateView(diffConfig);
    }

    /**
     * Only forwards the value; until setDate creates the child, this does nothing.
     */
    public void setCurrentPosition(int currentPosition) {
        if (monthSelectView != null) {
            monthSelectView.setCurrentPosition(currentPosition);
        }
    }

    /**
     * Returns the child's height in pixels from dimension resources. CENTER and the plain
     * horizontal style share one value, the subtitle style has its own, and any other type gets 0.
     */
    public float getMonthSelectViewHight() {
        if (style == CtripCalendarOptions.MonthDisPlayType.CENTER || style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL) {
            return getResources().getDimension(R.dimen.calendar_h_title_hight);
        }
        if (style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL_SUBTITLE) {
            return getResources().getDimension(R.dimen.calendar_h_titleH_hight);
        }
        return 0;
    }

    private void updateView(DiffConfig diffConfig) {
        // A full setup runs when no child exists yet, or on a global refresh that changes months.
        // In the second case the existing child is reused and only reconfigured.
        if (monthSelectView == null || diffConfig.isFromGlobalRefresh && diffConfig.isMonthChange) {//首次创建，或全局刷新且月份变化时重建
            if (monthSelectView == null) {
                if (style == CtripCalendarOptions.MonthDisPlayType.CENTER) {
                    monthSelectView = new MonthSelectCenterMonthView(context);
                } else if (style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL) {
                    monthSelectView = new MonthSelectHorizontalView(context);
                } else if (style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL_SUBTITLE) {
                    monthSelectView = new MonthSelectHorizontalView(context);
                }
                addView(monthSelectView);
            }
            if (monthSelectView != null) {
                // The subtitle flags are set before setCurrentCalendar, so the child already holds
                // them when it receives the calendar data.
                if (style != CtripCalendarOptions.MonthDisPlayType.CENTER) {
                    if (style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL) {
                        monthSelectView.setShowSubTitle(false);
                    } else if (style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL_SUBTITLE) {
                        monthSelectView.setShowSubTitle(true);
                        monthSelectView.setSubTitle(options.getMonthTitleConfigs());
                    }
                }
                // The float dimension is truncated to whole pixels.
                monthSelectView.setCurrentCalendar(options, currentPosition, totalMonth, (int) getMonthSelectViewHight());
                monthSelectView.setOnDateChangedListener(dateChangedListener);
            }
        } else {
            // Otherwise, only the subtitle style with a config map does anything. The child is
            // refreshed in place and, after a global refresh, recentered with the short delay.
            if ((style == CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL_SUBTITLE) && options.getMonthTitleConfigs() != null) {
                monthSelectView.setShowSubTitle(true);
                monthSelectView.setSubTitle(options.getMonthTitleConfigs());
                monthSelectView.updateView(true);
                if (diffConfig.isFromGlobalRefresh) {
                    monthSelectView.scrollToCurrent(false);
                }
            }
        }
    }

    /**
     * Only keeps the context that is later used to create the child view.
     */
    private void init(Context context) {
        this.context = context;
    }
}
