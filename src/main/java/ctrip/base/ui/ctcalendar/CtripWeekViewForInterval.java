/*
 * Draws one week row of a calendar for picking a date range: a start date, an optional return
 * date, and the days between them. drawDays walks the seven cells and sorts each one as disabled,
 * start, return, inside the range or plain. It paints any background into the shared mDayBgRectF
 * and then hands off to a drawSingleDay overload with a status of 0, 1 or 2. The 11-argument
 * overload handles start and return cells. It picks the price, label and first-line texts for that
 * side, draws them, and adds slider marks and a press cover when the host calendar allows sliding
 * selection. initValue supplies the dates and texts and requests a redraw.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;
import java.util.Set;

public class CtripWeekViewForInterval extends CtripWeekViewBase {
    /**
     * Inclusive bounds of selectable days, compared with before/after, so the time fields count
     * too; when either is null every in-month day is drawn disabled.
     */
    protected Calendar mMinDate;
    protected Calendar mMaxDate;
    /**
     * Start of the range; drawDays matches it to a cell by year and day of year, so its time of
     * day is ignored there.
     */
    protected Calendar mSelectedDate;
    /**
     * End of the range; it may be null while only the start is chosen, and drawSliderLine then
     * shows marks on both sides of the start cell.
     */
    protected Calendar mReturnSelectedDate;
    /**
     * When non-empty, it replaces the price text in the start cell; mRightLable does the same for
     * the return cell.
     */
    protected String mLeftLable;
    protected String mLeftToast;
    protected String mRightLable;
    protected String mRightToast;
    /**
     * When non-empty, these replace the model's fourth-line label in the start and return cells
     * respectively.
     */
    protected String mLine4LeftLable;
    protected String mLine4RightLable;
    /**
     * Caption drawn on the first line of the start or return cell through drawFirstLineAction; an
     * empty value counts as absent.
     */
    private String mLeftSelectedLable;
    private String mRightSelectedLable;

    private String mText;
    private String mSomeSelectedLabel;//当mSelectedDate和mReturnSelectedDate为同一天时显示的文案

    private static final int SLIDER_LINE_LEFT = DeviceUtil.getPixelFromDip(3);//滑块第一条线距离左边框的距离
    private static final int SLIDER_LINE_PADDING = DeviceUtil.getPixelFromDip(1);//滑块第一条与第二条线的间距
    private static final int SLIDER_LINE_WIDTH = DeviceUtil.getPixelFromDip(1);//滑块单条线的宽度
    private static final int SLIDER_LINE_HEIGHT = DeviceUtil.getPixelFromDip(10);//滑块单条线的高度
    private static final int SLIDER_LINE_RADIUS = DeviceUtil.getPixelFromDip(2);//滑块单条线的圆角
    /**
     * Holds yyyyMMdd strings from CtripCalendarUtil.calendar2yyyyMMdd; a day found here goes
     * through the start-date branch but gets no caption.
     */
    private Set mMultipleSelectDateSet;

    protected CtripWeekViewForInterval(Context context, CtripCalendarTheme calendarTheme,
            boolean isShowPrice, boolean isShowLabel, CtripCalendarModel calendarModel, CtripCalendarViewBase displayPriceCallBack) {
        super(context, calendarTheme, isShowPrice, isShowLabel, calendarModel, displayPriceCallBack);
    }

    @Override
    protected void drawDays(Canvas canvas) {

        // The base pass runs first, so everything below paints over it.
        super.drawDays(canvas);
        int dayNumY = 0, lineY = 0;
        // In four-line mode the day number sits at a fixed offset below the top text; otherwise
        // its baseline centres it vertically, e.g. mHeight 120 and dayNumHight 30 give 75.
        if (mIsShowFourLines) {
            dayNumY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
            lineY = (int) (CELL_MAGIN_TOP + topTextHight + CELL_TEXT_SPACE + dayNumHight);
        } else {
            dayNumY = (int) ((mHeight + dayNumHight) / 2f);
            lineY = (int) ((mHeight + dayNumHight) / 2f);

        }
        // At most seven cells, fewer if mDayNumbers is shorter; null entries and days outside the
        // displayed month stay blank.
        for (int i = 0; i < 7 && i < mDayNumbers.size(); i++) {
            if (mDayNumbers.get(i) == null) continue;
            // Centre of cell i when the width is split into seven equal columns, e.g. mWidth 700
            // gives 50 for i = 0 and 650 for i = 6.
            int centerX = (1 + 2 * i) * mWidth / (2 * 7);
            CalendarSelectViewHelper.CalendarModel model = mDayNumbers.get(i);
            if (!model.isWithinCurrentMonth()) continue;
            // Only days inside the inclusive bounds can be selected; the rest fall to the disabled
            // branch at the end.
            if (mMinDate != null && mMaxDate != null && !model.getCalendar().before(mMinDate)
                    && !model.getCalendar().after(mMaxDate)) {
                boolean isDisable = model.isDisable();
                // With mIsDefaultDisable set, a day is disabled unless it is explicitly enabled,
                // instead of enabled unless it is explicitly disabled.
                if (mIsDefaultDisable) {
                    isDisable = !(model.isEnable());
                }
                boolean isMultipleSelect = mMultipleSelectDateSet != null && mMultipleSelectDateSet.size() > 0 && mMultipleSelectDateSet.contains(CtripCalendarUtil.calendar2yyyyMMdd(model.getCalendar()));
                // Branch order matters: disabled wins over selection. When start and return are
                // the same day, the start branch handles it and passes isBothDay true so the
                // shared caption can show.
                if (isDisable) {
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 2);
                } else if ((mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) == model.getCalendar().get(Calendar.YEAR) && mSelectedDate.get(Calendar.DAY_OF_YEAR) == model.getCalendar().get(Calendar.DAY_OF_YEAR)) || isMultipleSelect) {
                    //选中的起始日期。补充说明：返回时间和出发时间可能为同一天。需相应兼容。
                    Paint paint = mBgPaint;
                    SpecialStyleType chooseStyleType = null;
                    // With the sliding style, the cell uses the interval paint and keeps the
                    // full-cell rectangle without updateDayBgSpace.
                    if (calendarViewBase != null && calendarViewBase.isSupportSlidingSelectedStyleTypeTips()) {
                        chooseStyleType = SpecialStyleType.STYLE_CHOOSE_INTERVAL;//指定为单页面选中时的背景样式
                        paint = mIntervalBgPaint;
                    }
                    // mDayBgRectF is shared state: drawCover later reuses this rectangle for the
                    // press overlay, so it must be set before drawSingleDay.
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    if (chooseStyleType != SpecialStyleType.STYLE_CHOOSE_INTERVAL)
                        updateDayBgSpace(i, mDayBgRectF);
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, paint);
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 1, true, CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, mReturnSelectedDate), chooseStyleType, isMultipleSelect);
                } else if ((mReturnSelectedDate != null && mReturnSelectedDate.get(Calendar.YEAR) == model.getCalendar().get(Calendar.YEAR) && mReturnSelectedDate.get(Calendar.DAY_OF_YEAR) == model.getCalendar().get(Calendar.DAY_OF_YEAR))) {
                    //选中的返程日期
                    Paint paint = mBgPaint;
                    SpecialStyleType chooseStyleType = null;
                    if (calendarViewBase != null && calendarViewBase.isSupportSlidingSelectedStyleTypeTips()) {
                        chooseStyleType = SpecialStyleType.STYLE_CHOOSE_INTERVAL;//指定为单页面选中时的背景样式
                        paint = mIntervalBgPaint;

                    }
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    if (chooseStyleType != SpecialStyleType.STYLE_CHOOSE_INTERVAL)
                        updateDayBgSpace(i, mDayBgRectF);
                    canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, paint);
                    // isLeft false selects the right-side texts and slider marks; multiple
                    // selection never applies on this branch.
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 1, false, CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, mReturnSelectedDate), chooseStyleType, false);
                } else if (mSelectedDate != null && mReturnSelectedDate != null && mSelectedDate.before(model.getCalendar()) && mReturnSelectedDate.after(model.getCalendar())) {
                    //处于选中的区间内
                    mDayBgRectF.left = itemWidth * i;
                    mDayBgRectF.right = itemWidth * i + itemWidth;
                    mDayBgRectF.bottom = mHeight;
                    mDayBgRectF.top = 0;
                    // Days strictly between start and return get a square-cornered full-cell band,
                    // so neighbouring cells join into one strip; no band appears unless both dates
                    // are set.
                    canvas.drawRect(mDayBgRectF, mIntervalBgPaint);
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 0);
                } else {
                    drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 0);
                }
            } else {
                // The day is outside the bounds, or the bounds are not yet set, so it is drawn
                // disabled.
                drawSingleDay(model, i, canvas, centerX, lineY, dayNumY, 2);
            }
        }
    }

    /**
     * Draws a start or return cell: isLeft picks which side's overrides apply, and status together
     * with specialStyleType picks the colours. drawDays calls it only with status 1.
     */
    private void drawSingleDay(CalendarSelectViewHelper.CalendarModel model, int i, Canvas canvas, int centerX, int lineY, int dayNumY, int status, boolean isLeft, boolean isBothDay, SpecialStyleType specialStyleType, boolean isMultipleSelect) {
        String price = model.getPrice();
        String label = model.getLabel();
        String secondPriceLabel = null;
        // The start side uses mLeftLable for the price line and falls back to the model's price;
        // an empty caption becomes null so the later emptiness check is uniform.
        if (isLeft) {
            price = TextUtils.isEmpty(mLeftLable) ? model.getPrice() : mLeftLable;
            secondPriceLabel = mLeftSelectedLable;
            secondPriceLabel = TextUtils.isEmpty(secondPriceLabel) ? null : secondPriceLabel;
        } else {
            price = TextUtils.isEmpty(mRightLable) ? model.getPrice() : mRightLable;
            secondPriceLabel = mRightSelectedLable;
            secondPriceLabel = TextUtils.isEmpty(secondPriceLabel) ? null : secondPriceLabel;
        }
        if (isLeft) {
            label = mLine4LeftLable;
            label = TextUtils.isEmpty(label) ? model.getLabel() : label;
        } else {
            label = mLine4RightLable;
            label = TextUtils.isEmpty(label) ? model.getLabel() : label;
        }
        // When both dates fall on one day, a non-empty mSomeSelectedLabel replaces the side
        // caption.
        if (isBothDay && !TextUtils.isEmpty(mSomeSelectedLabel)) {
            secondPriceLabel = mSomeSelectedLabel;
        }
        //多选的日期不显示选中文案
        if (isMultipleSelect) {
            secondPriceLabel = null;
        }
        //普通状态，或区间样式下的选中状态
        boolean isSelectedState = (status == 0 || (status == 1 && specialStyleType == SpecialStyleType.STYLE_CHOOSE_INTERVAL));
        int textColor = WORK_DAY;
        if (status == 2) {
            textColor = mCalendarTheme.getDisableTextColor();
        } else if (isSelectedState) {
            textColor = model.getDateType() == 2 ? mCalendarTheme.getPrimaryColor() : WORK_DAY;
        } else if (status == 1 && !isSelectedState) {
            textColor = mCalendarTheme.getChooseTextColor();
        }
        boolean isShowDis = isShowIcon(model);
        // The measured bounds of the day number position the icon and, outside four-line mode, the
        // vertical centre of the slider marks.
        Rect rect = new Rect();
        mDayNumPaint.setColor(textColor);
        int s = model.getCalendar().get(Calendar.DAY_OF_MONTH);
        // A custom day text from the model replaces the plain day-of-month number.
        String text = TextUtils.isEmpty(model.getShowDayText()) ? String.valueOf(s) : model.getShowDayText();
        canvas.drawText(text, centerX, dayNumY, mDayNumPaint);
        mDayNumPaint.getTextBounds(text, 0, text.length(), rect);
        if (isShowDis) {
            drawIcon(canvas, centerX, dayNumY, status, rect, "",
                    model.getCustomizeDayIconSelected(), model.getCustomizeDayIconUnSelected(),
                    model.getCustomizeDayIconSelectedResId(), model.getCustomizeDayIconUnSelectedResId());
        }
        // A null price is drawn as an empty string so drawText never receives null.
        if (price == null) price = "";
        int priceColor = getPriceColor(model);
        priceColor = filterTextColor(priceColor, status, specialStyleType);
        mPricePaint.setColor(priceColor);
        float priceY = dayNumY;
        // Both layouts put the price one line below the day number; only the four-line layout adds
        // the label a further line below it.
        if (mIsShowFourLines) {
            priceY = priceY + priceHight + CELL_TEXT_SPACE;
            if (!StringUtil.emptyOrNull(label)) {

                int labelColor = model.getLabelColor();
                labelColor = filterTextColor(labelColor, status, specialStyleType);
                mLabelPaint.setColor(labelColor);
                canvas.drawText(label, centerX, priceY + lableHight + CELL_TEXT_SPACE, mLabelPaint);
            }
        } else {
            priceY = priceY + priceHight + CELL_TEXT_SPACE;
        }
        canvas.drawText(price, centerX, priceY, mPricePaint);
        // A caption, when present, takes the first line in place of the model's own first-line
        // text.
        if (!TextUtils.isEmpty(secondPriceLabel)) {
            drawFirstLineAction(canvas, status, i, lineY, secondPriceLabel, specialStyleType);
        } else {
            drawFirstLineTextWithLevel(model, i, canvas, lineY, status, specialStyleType);
        }
        //选中状态（status == 1）下才有滑块
        if (status == 1 && isCanSlidingSelection()) {
            drawSliderLine(canvas, centerX, lineY, isLeft, rect, status, specialStyleType);
            drawCover(canvas, model.getCalendar());
        }

    }

    /**
     * 绘制日历滑块(L|L  L|L)
     *
     * @param canvas
     * @param centerX
     * @param centerY
     * @param left        控制最左侧的滑块（值为True时在最左侧显示出来）
     * @param dayMumRect 当前日期数字占据的空间
     */
    private void drawSliderLine(Canvas canvas, int centerX, float centerY, boolean left, Rect dayMumRect, int status, SpecialStyleType specialStyleType) {
        RectF rect1 = null, rect2 = null, rect3 = null, rect4 = null;
        // Outer x of the left and right mark pairs is the cell edge inset by SLIDER_LINE_LEFT,
        // e.g. centerX 50, itemWidth 100 and a 9 px inset give xLeft 9 and xRight 91.
        float xRight = centerX + itemWidth / 2.0F - SLIDER_LINE_LEFT;
        float xLeft = centerX - itemWidth / 2.0F + SLIDER_LINE_LEFT;
        float yT, yB;
        // In four-line mode centerY is the mark centre; otherwise it is the day number's baseline,
        // so the marks are raised by half the glyph height to centre on it.
        if (mIsShowFourLines) {
            yT = centerY - SLIDER_LINE_HEIGHT / 2;
            yB = yT + SLIDER_LINE_HEIGHT;
        } else {
            yT = centerY - dayMumRect.height() / 2 - SLIDER_LINE_HEIGHT / 2;
            yB = yT + SLIDER_LINE_HEIGHT;
        }

        // Each pair is two SLIDER_LINE_WIDTH bars, the second offset by width plus padding, e.g.
        // xLeft 9 with 3 px bars and a 3 px gap gives bars at 9–12 and 15–18.
        if ((mSelectedDate != null && mReturnSelectedDate == null) || CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, mReturnSelectedDate)) {
            //只选了起始日期，或起止为同一天时，左右两侧都显示滑块
            rect1 = new RectF(xLeft, yT, xLeft + SLIDER_LINE_WIDTH, yB);
            rect2 = new RectF(xLeft + SLIDER_LINE_PADDING + SLIDER_LINE_WIDTH, yT, xLeft + SLIDER_LINE_WIDTH + SLIDER_LINE_PADDING + SLIDER_LINE_WIDTH, yB);

            rect3 = new RectF(xRight - SLIDER_LINE_WIDTH, yT, xRight, yB);
            rect4 = new RectF(xRight - SLIDER_LINE_WIDTH - SLIDER_LINE_PADDING - SLIDER_LINE_WIDTH, yT, xRight - SLIDER_LINE_WIDTH - SLIDER_LINE_PADDING, yB);
        } else if (left) {
            if (mSelectedDate != null && mReturnSelectedDate != null && !CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, mReturnSelectedDate)) {
                rect1 = new RectF(xLeft, yT, xLeft + SLIDER_LINE_WIDTH, yB);
                rect2 = new RectF(xLeft + SLIDER_LINE_PADDING + SLIDER_LINE_WIDTH, yT, xLeft + SLIDER_LINE_WIDTH + SLIDER_LINE_PADDING + SLIDER_LINE_WIDTH, yB);
            }
        } else {
            if (mSelectedDate != null && mReturnSelectedDate != null && !CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, mReturnSelectedDate)) {
                rect3 = new RectF(xRight - SLIDER_LINE_WIDTH, yT, xRight, yB);
                rect4 = new RectF(xRight - SLIDER_LINE_WIDTH - SLIDER_LINE_PADDING - SLIDER_LINE_WIDTH, yT, xRight - SLIDER_LINE_WIDTH - SLIDER_LINE_PADDING, yB);
            }
        }
        // The interval style takes the mark colour from the theme type; the other style uses a
        // fixed ARGB colour.
        if (specialStyleType == SpecialStyleType.STYLE_CHOOSE_INTERVAL) {
            mSliderLinePaint.setColor(CalendarUtils.getSliderLineThemeColorByType(themeColorType));
        } else {
            mSliderLinePaint.setColor(Color.parseColor("#80FFFFFF"));
        }
        if (rect1 != null) canvas.drawRoundRect(rect1, SLIDER_LINE_RADIUS, SLIDER_LINE_RADIUS, mSliderLinePaint);
        if (rect2 != null) canvas.drawRoundRect(rect2, SLIDER_LINE_RADIUS, SLIDER_LINE_RADIUS, mSliderLinePaint);
        if (rect3 != null) canvas.drawRoundRect(rect3, SLIDER_LINE_RADIUS, SLIDER_LINE_RADIUS, mSliderLinePaint);
        if (rect4 != null) canvas.drawRoundRect(rect4, SLIDER_LINE_RADIUS, SLIDER_LINE_RADIUS, mSliderLinePaint);

    }

    /**
     * Overlays the press cover on mDayBgRectF, the rectangle drawDays set for this cell, when its
     * date is the one pressed during sliding. drawSingleDay calls it only after
     * isCanSlidingSelection() is true, which requires calendarViewBase to be non-null.
     */
    protected void drawCover(Canvas canvas, Calendar calendar) {
        if (CtripCalendarUtil.calendarsIsSameDay(calendar, calendarViewBase.currentSlidPressDate)
                || CtripCalendarUtil.calendarsIsSameDay(calendar, calendarViewBase.currentSlidPressDate)) {
            canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mPressCoverPaint);
        }
    }

    /**
     * Left empty, like drawLabel and drawDate below; this view draws price and label text inside
     * drawSingleDay instead.
     */
    protected void drawPrice(Canvas canvas, CalendarSelectViewHelper.CalendarModel model) {

    }

    protected void drawLabel(Canvas canvas, CalendarSelectViewHelper.CalendarModel model) {
    }

    protected void drawDate(Canvas canvas, CalendarSelectViewHelper.CalendarModel model, int xT, int xL, int xR, int xB) {
    }

    /**
     * Stores the bounds, dates, texts and multi-select set, then invalidates so drawDays runs with
     * them; before this call every in-month day draws disabled.
     */
    protected void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, Calendar returnSelectDate,
                             String text, String leftLable, String leftToast, String rightLable, String rightToast,
                             String line4Left, String line4Right, String leftSelectedLabel, String rightSelectedLabel,
                             String someSelectedLabel, Set multipleSelectDateSet) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        mSelectedDate = selectedDate;
        mReturnSelectedDate = returnSelectDate;
        mText = text;
        mLeftLable = leftLable;
        mLeftToast = leftToast;
        mRightLable = rightLable;
        mRightToast = rightToast;
        mLine4LeftLable = line4Left;
        mLine4RightLable = line4Right;
        mLeftSelectedLable = leftSelectedLabel;
        mRightSelectedLable = rightSelectedLabel;
        mSomeSelectedLabel = someSelectedLabel;
        mMultipleSelectDateSet = multipleSelectDateSet;
        invalidate();
    }

    /**
     * Applies the same range and disable rules as drawDays, so the two must change together. A
     * null model, a day outside the month, missing bounds or an out-of-range day all return true.
     */
    public boolean isDateDisable(CalendarSelectViewHelper.CalendarModel model) {
        if (model != null && model.isWithinCurrentMonth() && mMinDate != null && mMaxDate != null
                && !model.getCalendar().before(mMinDate)
                && !model.getCalendar().after(mMaxDate)) {
            boolean isDisable = model.isDisable();
            if (mIsDefaultDisable) {
                isDisable = !(model.isEnable());
            }
            return isDisable;
        }
        return true;
    }

    /**
     * Sliding depends on the host view; any host other than CtripCalendarViewForInterval,
     * including null, gives false.
     */
    boolean isCanSlidingSelection() {
        if (calendarViewBase instanceof CtripCalendarViewForInterval) {
            return ((CtripCalendarViewForInterval) calendarViewBase).isCanSlidingSelection();
        }
        return false;
    }
}
