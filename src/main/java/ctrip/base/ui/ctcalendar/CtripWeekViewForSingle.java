/*
 * Draws one week row of a single-date calendar picker and paints each day cell in one of three
 * states, based on a min/max range and one selected date. initValue stores the range, the selected
 * date and a text, then requests a redraw. drawDays first runs the base drawing and then calls
 * drawSingleDay for each in-month cell with a status code. The date, label and price hooks are
 * empty in this class.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;

public class CtripWeekViewForSingle extends CtripWeekViewBase {

    /**
     * These bounds are inclusive: only days strictly before mMinDate or after mMaxDate are drawn
     * as not selectable. If either bound is null, every in-month day is drawn as not selectable.
     */
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    /**
     * This date is matched by year and day of year only, so its time of day never affects which
     * cell is highlighted.
     */
    protected Calendar mSelectedDate;

    private String mText;

    protected CtripWeekViewForSingle(Context context, CtripCalendarTheme theme, boolean isShowFourLines,
                                     boolean isDefaultDisable,
                                     CtripCalendarModel model, CtripCalendarViewBase viewBase) {
        super(context, theme, isShowFourLines, isDefaultDisable, model, viewBase);
    }

    @Override
    protected void drawDays(Canvas canvas) {
        super.drawDays(canvas);
        int len = 7;
        int cellPosY;
        int dateCellPosY;
        // Both Y values are the same in each mode. In four-line mode they sit below the top
        // margin, top text, spacing and day number. Otherwise they are centred, for example
        // mHeight 100 and dayNumHight 30 give 65.
        if (mIsShowFourLines) {
            cellPosY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
            dateCellPosY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
        } else {
            cellPosY = (int) ((mHeight + dayNumHight) / 2f);
            dateCellPosY = (int) ((mHeight + dayNumHight) / 2f);
        }

        // At most seven cells are handled, and fewer if mDayNumbers is shorter. Null entries are
        // padding and are skipped.
        for (int dayNumIndex = 0; dayNumIndex < len && dayNumIndex < mDayNumbers.size(); dayNumIndex++) {
            if (mDayNumbers.get(dayNumIndex) == null) {
                continue;
            }
            // This is the centre of column dayNumIndex out of seven. With mWidth 700, index 0
            // gives 50 and index 3 gives 350.
            int cellPosX = (2 * dayNumIndex + 1) * mWidth / 14;
            CalendarSelectViewHelper.CalendarModel dateModel = mDayNumbers.get(dayNumIndex);
            // Days that fall outside the current month are not drawn at all.
            if (!dateModel.isWithinCurrentMonth()) {
                continue;
            }
            // status: 0 normal, 1 selected, 2 not selectable
            if (mMinDate == null
                    || mMaxDate == null
                    || dateModel.getCalendar().before(mMinDate)
                    || dateModel.getCalendar().after(mMaxDate)) {
                drawSingleDay(dateModel, dayNumIndex, canvas, cellPosX, dateCellPosY, cellPosY, 2);
                continue;
            }

            boolean isDisable = dateModel.isDisable();
            // With mIsDefaultDisable, a day is disabled unless it is flagged enabled. Otherwise it
            // is enabled unless it is flagged disabled.
            if (mIsDefaultDisable) {
                isDisable = !dateModel.isEnable();
            }
            // When isUnChangeSelectedState is set, even the selected day is drawn as normal, with
            // no background.
            if (isDisable) {
                // 该天不可选
                drawSingleDay(dateModel, dayNumIndex, canvas, cellPosX, dateCellPosY, cellPosY, 2);
            } else if (isUnChangeSelectedState
                    || this.mSelectedDate == null
                    || !(this.mSelectedDate.get(Calendar.YEAR) == dateModel.getCalendar().get(Calendar.YEAR)
                    && this.mSelectedDate.get(Calendar.DAY_OF_YEAR) == dateModel.getCalendar().get(Calendar.DAY_OF_YEAR))) {
                //  can selected item
                drawSingleDay(dateModel, dayNumIndex, canvas, cellPosX, dateCellPosY, cellPosY, 0);
            } else {
                // The rounded background spans the full cell column and full height, for example
                // itemWidth 100 at index 2 gives 200 to 300. It is drawn before the day so the
                // text sits on top.
                mDayBgRectF.left = itemWidth * dayNumIndex;
                mDayBgRectF.right = itemWidth * dayNumIndex + itemWidth;
                mDayBgRectF.bottom = mHeight;
                mDayBgRectF.top = 0;

                canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);
                drawSingleDay(dateModel, dayNumIndex, canvas, cellPosX, dateCellPosY, cellPosY, 1);
            }
        }
    }

    /**
     * Fields may be null; drawDays treats null bounds as all not selectable and a null selection
     * as no highlight.
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar selectedCal, String text) {
        this.mMinDate = minDate;
        this.mMaxDate = maxDate;
        this.mSelectedDate = selectedCal;
        this.mText = text;
        invalidate();
    }

    protected void drawDate(Canvas canvas, CalendarSelectViewHelper.CalendarModel dateModel, int cellPosX, int dateCellPosY, int color, int alpha) {
    }

    protected void drawLabel(Canvas canvas, CalendarSelectViewHelper.CalendarModel dateModel) {
    }

    protected void drawPrice(Canvas canvas, CalendarSelectViewHelper.CalendarModel dateModel) {
    }

}
