/*
 * Draws one week row of the calendar for picking a single date. drawDays finds each cell's column,
 * draws out-of-range or disabled days as unselectable, and gives the selected day a rounded
 * background and the selected status. All other days are drawn as normal. initValue sets the range
 * and selection and triggers a redraw.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;

import ctrip.foundation.util.DeviceUtil;

import java.util.Calendar;

/**
 * 日历周视图，单个日期选择
 *
 */
public class CtripWeekViewForSingle extends CtripWeekViewBase {

    /**
     * While either bound is null, every in-month day is drawn as unselectable.
     */
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    /**
     * Matched against cells by year and day of year, ignoring time of day.
     */
    protected Calendar mSelectedDate;
    private String mText;

    protected CtripWeekViewForSingle(Context context, CtripCalendarTheme calendarTheme, boolean isShowFourLines, boolean isDefaultDisable) {
        super(context, calendarTheme, isShowFourLines, isDefaultDisable);
    }


    /**
     * 绘制日历的内容
     */
    @Override
    protected void drawDays(Canvas canvas) {
        super.drawDays(canvas);
        float dayNumHeight = mDayNumPaint.getTextSize();
        float textHeight = mDayTextPaint.getTextSize();

        int y;
        int todayY;
        // In four-line mode the baselines move up by 2dp plus the label text height; otherwise
        // both sit 10px above the vertical midpoint.
        if (mIsShowFourLines) {
            y = (int) ((mHeight + dayNumHeight) / 2) - DeviceUtil.getPixelFromDip((float) 2) - ((int) Math.ceil(mLabelPaint.getTextSize()));
            todayY = (int) ((mHeight + textHeight) / 2) - DeviceUtil.getPixelFromDip((float) 2) - ((int) Math.ceil(mLabelPaint.getTextSize()));
        } else {
            y = (int) ((mHeight + dayNumHeight) / 2) - 10;
            todayY = (int) ((mHeight + dayNumHeight) / 2) - 10;
        }

        // status: 0 正常，1 选中，2 不可选
        for (int i = 0; i < 7; i++) {
            if (i < mDayNumbers.size() && mDayNumbers.get(i) != null) {

                // Column center, e.g. mWidth 700 puts column 0 at 50 and column 6 at 650.
                int x = (i * 2 + 1) * mWidth / 14;
                CalendarSelectViewHelper.CalendarModel day = mDayNumbers.get(i);
                if (!day.isWithinCurrentMonth()) { // 如果不是本月的数据源数据，不予展示
                    continue;
                }

                // Range is tested before the disabled flags and the selection, so an out-of-range
                // day is never highlighted.
                if (mMinDate == null || mMaxDate == null || day.getCalendar().before(mMinDate) || day.getCalendar().after(mMaxDate)) { // 超出最小值和最大值范围，按不可选状态绘制
                    drawSingleDay(day, i, canvas, x, todayY, y, 2);
                    continue;
                }

                // With mIsDefaultDisable a day needs an explicit enable; otherwise only an
                // explicit disable blocks it.
                boolean isDisable = (mIsDefaultDisable) ? (!day.isEnable()) : (day.isDisable());
                if (isDisable) { // 不可选
                    drawSingleDay(day, i, canvas, x, todayY, y, 2);
                } else if (mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) == day.getCalendar().get(Calendar.YEAR)
                        && mSelectedDate.get(Calendar.DAY_OF_YEAR) == day.getCalendar().get(Calendar.DAY_OF_YEAR)) { // 选中日期
                    // The rounded background covers the whole cell of column i before the selected
                    // day is drawn over it.
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;

                    mDayBgRectF.top = 0;
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);

                    drawSingleDay(day, i, canvas, x, todayY, y, 1);
                } else { // 非选中状态
                    drawSingleDay(day, i, canvas, x, todayY, y, 0);
                }
            }
        }
    }

    /**
     * Replaces range and selection together and schedules a redraw through invalidate().
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, String text) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        mSelectedDate = selectedDate;
        mText = text;
        invalidate();
    }

    /**
     * Empty because drawDays draws every cell itself through drawSingleDay.
     */
    @Override
    protected void drawDate(Canvas canvas, CalendarSelectViewHelper.CalendarModel day, int currentCellY, int currentCellHeight, int x, int y) {

    }

    @Override
    protected void drawPrice(Canvas canvas, CalendarSelectViewHelper.CalendarModel day) {

    }

    @Override
    protected void drawLabel(Canvas canvas, CalendarSelectViewHelper.CalendarModel day) {

    }

}
