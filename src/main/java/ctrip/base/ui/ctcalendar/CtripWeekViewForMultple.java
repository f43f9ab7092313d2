/*
 * Draws one week row of a calendar where several dates can be selected at once. initValue stores
 * the inclusive bounds and the selected list and triggers a redraw. drawDays then sorts each of up
 * to seven in-month cells as disabled, selected or normal and passes it to drawSingleDay with
 * status 2, 1 or 0.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Calendar;

public class CtripWeekViewForMultple extends CtripWeekViewBase {
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    private ArrayList<Calendar> mSelectedDates;//支持初始默认多选

    protected CtripWeekViewForMultple(Context context, CtripCalendarTheme calendarTheme, boolean isShowPrice, boolean isShowLabel, CtripCalendarModel calendarModel, CtripCalendarViewBase displayPriceCallBack) {
        super(context, calendarTheme, isShowPrice, isShowLabel, calendarModel, displayPriceCallBack);
    }

    /**
     * Until this is called the bounds are null and every in-month day is drawn disabled.
     */
    protected void initValue(Calendar minDate, Calendar maxDate, ArrayList<Calendar> selectedDates) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        mSelectedDates = selectedDates;
        invalidate();
    }

    @Override
    protected void drawDays(Canvas canvas) {

        super.drawDays(canvas);
        int dayNumY = 0, lineY = 0;
        if (mIsShowFourLines) {
            dayNumY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
            lineY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
        } else {
            dayNumY = (int) ((mHeight + dayNumHight) / 2f);
            lineY = (int) ((mHeight + dayNumHight) / 2f);

        }
        // Cell i is centred at (1 + 2i)/14 of the width, e.g. 250 for i = 2 when mWidth is 700.
        for (int i = 0; i < 7 && i < mDayNumbers.size(); i++) {
            if (mDayNumbers.get(i) == null) continue;
            int centerX = (1 + 2 * i) * mWidth / (2 * 7);
            CalendarSelectViewHelper.CalendarModel model = mDayNumbers.get(i);

            if (!model.isWithinCurrentMonth()) continue;
            if (mMinDate != null && mMaxDate != null && !model.getCalendar().before(mMinDate)
                    && !model.getCalendar().after(mMaxDate)) {
                boolean isDisable = model.isDisable();
                if (mIsDefaultDisable) {
                    isDisable = !(model.isEnable());
                }
                // Disabled wins over selection; a selected day gets a rounded background trimmed
                // by updateDayBgSpace before its texts are drawn over it.
                if (isDisable) {
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 2);
                } else if (CalendarUtils.isContainsCalendar(mSelectedDates, model.getCalendar())) {
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    updateDayBgSpace(i,mDayBgRectF);
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);

                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 1);
                } else {
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 0);
                }
            } else {
                // The day is out of bounds, or the bounds are unset, so it is drawn disabled.
                drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 2);
            }
        }
    }

}
