/*
 * Draws one week row of the calendar for picking a departure and a return date. drawDays walks the
 * seven day cells and checks each against the allowed range, the disabled flags and the two
 * selected dates. It paints a rounded background behind each selected end and a separate interval
 * background behind the days between them, then hands each cell to drawSingleDay with a status of
 * 0 normal, 1 selected or 2 unselectable. drawSingleDay picks theme colors and draws the day
 * number or today text, the price or end label, an optional label and a holiday or vacation
 * marker. initValue must supply both bounds before any day can be drawn as selectable.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

/**
 * 日历周视图，区间（去程/返程）选择
 *
 */
public class CtripWeekViewForInterval extends CtripWeekViewBase {

    /**
     * Range bounds for selectable days; while either is null, every in-month day is drawn as
     * unselectable.
     */
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    /**
     * Departure date, matched against cells by year and day of year, so its time of day does not
     * matter.
     */
    protected Calendar mSelectedDate;
    /**
     * Return date, matched the same way by year and day of year.
     */
    protected Calendar mReturnSelectedDate;
    protected String mLeftLable; // 左边文案
    protected String mRightLable; // 右边文案
    protected String mLeftToast; // 左边toast提示
    protected String mRightToast; // 右边toast提示
    private String mText;

    protected CtripWeekViewForInterval(Context context, CtripCalendarTheme calendarTheme, boolean isShowFourLines, boolean isDefaultDisable) {
        super(context, calendarTheme, isShowFourLines, isDefaultDisable);
    }


    /**
     * 绘制日历的内容
     */
    @Override
    protected void drawDays(Canvas canvas) {
        // The base class draws first; everything below is painted on top of it.
        super.drawDays(canvas);
        float dayNumHeight = mDayNumPaint.getTextSize();
        float textHeight = mDayTextPaint.getTextSize();

        int y;
        int todayY;
        // y is the baseline of the day number and todayY that of the today text; in four-line mode
        // both move up by 2dp plus the label text height to leave room for the price and label
        // rows.
        if (mIsShowFourLines) {
            y = (int) ((mHeight + dayNumHeight) / 2) - DeviceUtil.getPixelFromDip((float) 2) - ((int) Math.ceil(mLabelPaint.getTextSize()));
            todayY = (int) ((mHeight + textHeight) / 2) - DeviceUtil.getPixelFromDip((float) 2) - ((int) Math.ceil(mLabelPaint.getTextSize()));
        } else {
            // Both baselines use the day number height here, e.g. mHeight 140 and text size 40
            // give (140 + 40) / 2 - 10 = 80.
            y = (int) ((mHeight + dayNumHeight) / 2) - 10;
            todayY = (int) ((mHeight + dayNumHeight) / 2) - 10;
        }

        // Cells past the end of mDayNumbers or holding null stay blank.
        for (int i = 0; i < 7; i++) {
            if (i < mDayNumbers.size() && mDayNumbers.get(i) != null) {

                // Center of column i in fourteenths of the width, e.g. mWidth 700 gives 50 for
                // column 0 and 350 for column 3.
                int x = (i * 2 + 1) * mWidth / 14;
                CalendarSelectViewHelper.CalendarModel day = mDayNumbers.get(i);
                if (!day.isWithinCurrentMonth()) { // 如果不是本月的数据源数据，不予展示
                    continue;
                }

                // The range test runs before the disabled and selection tests, so an out-of-range
                // day never gets a highlight.
                if (mMinDate == null || mMaxDate == null || day.getCalendar().before(mMinDate) || day.getCalendar().after(mMaxDate)) { // 超出最小值和最大值范围，按不可选状态绘制
                    drawSingleDay(day, i, canvas, x, todayY, y, 2);
                    continue;
                }

                // With mIsDefaultDisable a day must be explicitly enabled to be selectable;
                // otherwise it is selectable unless explicitly disabled.
                boolean isDisable = (mIsDefaultDisable) ? (!day.isEnable()) : (day.isDisable());
                if (isDisable) { // 不可选
                    drawSingleDay(day, i, canvas, x, todayY, y, 2);
                } else if (mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) == day.getCalendar().get(Calendar.YEAR)
                        && mSelectedDate.get(Calendar.DAY_OF_YEAR) == day.getCalendar().get(Calendar.DAY_OF_YEAR)) { // 离开时间
                    // The background fills the whole cell of column i; since the departure test
                    // comes first, a day equal to both dates is drawn as the departure end.
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);

                    drawSingleDay(day, i, canvas, x, todayY, y, 1, true);
                } else if (mReturnSelectedDate != null && mReturnSelectedDate.get(Calendar.YEAR) == day.getCalendar().get(Calendar.YEAR)
                        && mReturnSelectedDate.get(Calendar.DAY_OF_YEAR) == day.getCalendar().get(Calendar.DAY_OF_YEAR)) {  // 返程时间
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);

                    // false makes drawSingleDay use the right-hand label for the return end.
                    drawSingleDay(day, i, canvas, x, todayY, y, 1, false);
                } else { // 非选中状态
                    // Strict before/after leaves both ends to the branches above, and the interval
                    // background is drawn only when both dates are set.
                    if (mSelectedDate != null && mReturnSelectedDate != null
                            && mSelectedDate.before(day.getCalendar()) && mReturnSelectedDate.after(day.getCalendar())) {
                        mDayBgRectF.left = itemWidth * i;
                        mDayBgRectF.right = itemWidth * i + itemWidth;
                        mDayBgRectF.bottom = mHeight;
                        mDayBgRectF.top = 0;
                        canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mIntervalBgPaint);
                    }
                    drawSingleDay(day, i, canvas, x, todayY, y, 0);
                }
            }
        }
    }

    /**
     * 画单个日期数据
     *
     * @param status 0 正常，1 选中，2 不可选
     * @param isLeft 是否为左边（离开）日期
     */
    protected void drawSingleDay(CalendarSelectViewHelper.CalendarModel day, int position, Canvas canvas, int x, int todayY, int y, int status, boolean isLeft) {
        // For the end cells drawn by drawDays, a non-empty end label replaces the day's price
        // text.
        String price = day.getPrice();
        String label = day.getLabel();
        if (isLeft) {
            if (!TextUtils.isEmpty(mLeftLable)) {
                price = mLeftLable;
            }
        } else {
            if(!TextUtils.isEmpty(mRightLable)) {
                price = mRightLable;
            }
        }
        int dayNumColor;
        // Status 0 uses the theme primary color for date type 2 or for weekend columns whose date
        // type is not 1, and a fixed color otherwise; any status other than 0, 1 or 2 throws.
        if (status == 2) {
            dayNumColor = mCalendarTheme.getDisableTextColor();
        } else if (status == 0) {
            if (day.getDateType() == 2 || (isWeekend(position) && day.getDateType() != 1)) {
                dayNumColor = mCalendarTheme.getPrimaryColor();
            } else {
                dayNumColor = 0xff333333;
            }
        } else if (status == 1) {
            dayNumColor = mCalendarTheme.getChooseTextColor();
        } else {
            throw new IllegalStateException("status not support");
        }

        float dayY;
        // Today shows the text "今天" with mDayTextPaint at todayY instead of the day number.
        if (day.isToday()) {

            mDayTextPaint.setColor(dayNumColor);
            dayY = todayY;
            canvas.drawText("今天", x, dayY, mDayTextPaint);
        } else {
            mDayNumPaint.setColor(dayNumColor);
            dayY = y;
            canvas.drawText(String.valueOf(day.getCalendar().get(Calendar.DAY_OF_MONTH)), x, dayY, mDayNumPaint);
        }

        // With no price text, neither the price nor the label row is drawn.
        if (!StringUtil.emptyOrNull(price)) {
            int priceColor = day.getPriceColor();
            // Outside the holiday theme, any price color other than the normal tip color becomes
            // the highlight color; the holiday theme always uses the normal color.
            if (priceColor != mCalendarTheme.getBottomTipNormalColor() && !(mCalendarTheme instanceof CtripCalendarHolidayTheme)) {
                priceColor = mCalendarTheme.getBottomTipHightLightColor();
            } else {
                priceColor = mCalendarTheme.getBottomTipNormalColor();
            }
            mPricePaint.setColor(filterTextColor(priceColor, status));
            float priceY;
            if (mIsShowFourLines) {
                // Example: dayY 80 and price text size 20 give priceY 110, and the label sits at
                // 130 plus 2dp.
                priceY = dayY + mPricePaint.getTextSize() / 2 + mPricePaint.getTextSize();
                if (!StringUtil.emptyOrNull(label)) {
                    int textColor = day.getLabelColor();
                    mLabelPaint.setColor(filterTextColor(textColor, status));
                    canvas.drawText(label, x, priceY + mPricePaint.getTextSize() + DeviceUtil.getPixelFromDip((float) 2), mLabelPaint);
                }
            } else {
                // Two-line mode puts the price one text height plus 4dp below the day and draws no
                // label.
                priceY = dayY + mPricePaint.getTextSize() + DeviceUtil.getPixelFromDip(4f);
            }
            canvas.drawText(price, x, priceY, mPricePaint);
        }
        // The marker is drawn whether or not a price exists; a holiday takes precedence over a
        // vacation.
        if (day.isHoliday()) {
            drawHoliday(canvas, status, position, todayY);
        } else {
            drawVacation(canvas, status, position, todayY);
        }
    }

    /**
     * Replaces all range, selection and label state at once, then invalidate() schedules a redraw
     * with the new values.
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, Calendar returnSelectedDate,
                             String text, String leftLable, String leftToast, String rightLable, String rightToast) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        mSelectedDate = selectedDate;
        mReturnSelectedDate = returnSelectedDate;
        mText = text;
        mLeftLable = leftLable;
        mLeftToast = leftToast;
        mRightLable = rightLable;
        mRightToast = rightToast;
        invalidate();
    }

    /**
     * The three draw hooks are empty because drawDays draws every cell's date, price and label
     * itself.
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
