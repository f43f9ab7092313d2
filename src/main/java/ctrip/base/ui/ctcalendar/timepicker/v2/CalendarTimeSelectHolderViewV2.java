/*
 * Combines the v2 pickers and the v2 confirm view into one panel that fulfils the base holder's
 * contract. Config updates and the listener go to both children, while the enabled state reaches
 * only the confirm view. The selected times are read back from the picker view: the start as hour
 * and minute joined by a colon, and the end as the duration wheel's value.
 */
package ctrip.base.ui.ctcalendar.timepicker.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectHolderBaseView;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectListener;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;

public class CalendarTimeSelectHolderViewV2 extends CalendarTimeSelectHolderBaseView {

    private CalendarTimePickerConfirmViewV2 mConfirmViewV2;
    private CalendarTimePicksViewV2 mTimePicksViewV2;

    public CalendarTimeSelectHolderViewV2(Context context) {
        super(context);
        init();
    }

    public CalendarTimeSelectHolderViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTimeSelectHolderViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The panel is clickable, so touches landing on it are consumed here rather than passing
        // through to views behind it.
        setClickable(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_select_holder_layout_v2, this, true);
        mConfirmViewV2 = (CalendarTimePickerConfirmViewV2) findViewById(R.id.calendar_timepicker_show_confim_view_v2);
        // Because attachToRoot is true, inflate returns this view itself. That means
        // view.findViewById and the plain findViewById above search the same tree.
        mTimePicksViewV2 = (CalendarTimePicksViewV2) view.findViewById(R.id.calendar_timepicker_pick_view_v2);
    }

    @Override
    public void onExtendStateChange(boolean isExtend) {

    }

    @Override
    public void updateTimeSelectViewShow(CalendarTimeSelectConfig config) {
        // The pickers are filled before the confirm view refreshes, and each child reads the same
        // config independently.
        mTimePicksViewV2.updatePickerData(config);
        mConfirmViewV2.refresh(config);
    }

    @Override
    public void setTimeSelectListener(CalendarTimeSelectListener timeSelectListener) {
        mConfirmViewV2.setTimeSelectListener(timeSelectListener);
        mTimePicksViewV2.setTimeSelectListener(timeSelectListener);
    }

    @Override
    public void onDateEnableChanged(boolean enable) {
        if (enable) {
            mConfirmViewV2.updateConfimEnable(true);
        } else {
            mConfirmViewV2.updateConfimEnable(false);
        }
    }

    @Override
    public String getCurrentSelectedStartTime() {
        String hour = mTimePicksViewV2.getPickerNum1();
        String min = mTimePicksViewV2.getPickerNum2();
        // Both parts must be present. For hour 09 and minute 30 the result is 09:30, and if either
        // wheel returns null the whole start time is null.
        if (hour != null && min != null) {
            return hour + ":" + min;
        }
        return null;
    }

    @Override
    public String getCurrentSelectedEndTime() {
        return mTimePicksViewV2.getPickerNum3();
    }
}
