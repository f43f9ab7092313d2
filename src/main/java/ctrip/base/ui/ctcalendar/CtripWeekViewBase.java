/*
 * A single calendar week row drawn on a canvas, with seven equal cells. init binds the cell
 * models, and onSizeChanged derives the cell width from the view width. The subclasses' drawDays
 * calls drawSingleDay for each cell with a state of normal, selected or disabled. Within a cell,
 * lines stack around the day-number baseline: the first line sits above it, and the price and
 * label lines sit below it. Each step is one digit height plus a fixed gap. All cells share the
 * paints, so each draw sets a paint's colour right before using it.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import ctrip.foundation.util.DeviceUtil;

/**
 * One week row of the calendar list: seven day cells, each with an optional first line (holiday,
 * leave day, caption), the day number, a price line and, with four lines, a label line. The
 * subclasses decide per cell whether it is normal (0), selected (1) or disabled (2).
 */
public class CtripWeekViewBase extends View {

    /** Price colour taken from the theme. */
    public static final int PRICE_DEFAULT = 0;
    /**
     * Aliases of theme colours. Note that a price or label colour of 0 equals PRICE_DEFAULT and is
     * drawn in the theme primary colour instead.
     */
    public static final int PRICE_NOMAL_COLOR = CtripCalendarTheme.CALENDAR_GREY;
    public static final int PRICE_ORANGE_COLOR = CtripCalendarTheme.CALENDAR_ORANGE;
    public static final int PRICE_GREEN_COLOR = CtripCalendarTheme.CALENDAR_GREEN;
    public static final int PRICE_BLUE_COLOR = CtripCalendarTheme.CALENDAR_BLUE;
    public static final int PRICE_NEW_GREY_COLOR = CtripCalendarTheme.CALENDAR_NEW_GREY;
    public static final int LABEL_DEFAULT = CtripCalendarTheme.CALENDAR_GREY;
    public static final int LABEL_RED = CtripCalendarTheme.CALENDAR_RED;
    public static final int LABEL_BLUE = CtripCalendarTheme.CALENDAR_BLUE;
    public static final int LABEL_GREEN = CtripCalendarTheme.CALENDAR_GREEN;
    public static final int LABEL_BLACK = CtripCalendarTheme.CALENDAR_BLACK;
    public static final int LABEL_NEW_GREY_COLOR = CtripCalendarTheme.CALENDAR_NEW_GREY;

    /** Colour of the number of a working day. */
    protected static final int WORK_DAY = CtripCalendarTheme.CALENDAR_BLACK;

    /** How a selected cell is drawn. */
    public enum SpecialStyleType {
        /** Selected within a range: the light band colour, the text keeps its colour. */
        STYLE_CHOOSE_INTERVAL
    }

    /**
     * These dip sizes are converted to pixels once, when the view is constructed.
     */
    protected final float CELL_MAGIN_TOP = DeviceUtil.getPixelFromDip(6);
    protected final float CELL_TEXT_SPACE = DeviceUtil.getPixelFromDip(2);
    protected final float mDp2 = DeviceUtil.getPixelFromDip(2);

    protected CtripCalendarTheme mCalendarTheme;
    protected CtripCalendarModel mCalendarModel;
    protected CtripCalendarViewBase calendarViewBase;
    /**
     * Decides both the fixed row height and whether label lines are drawn.
     */
    protected boolean mIsShowFourLines;
    protected boolean mIsDefaultDisable;
    /**
     * This and themeColorType stay false and 0 when the view is built without a model.
     */
    protected boolean isUnChangeSelectedState;
    protected int themeColorType;

    /**
     * Never null after init, so the hit test and drawing skip null checks.
     */
    protected ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers = new ArrayList<>();
    protected int mWidth;
    protected int mHeight;
    /**
     * Set to the view width divided by 7 once the size is known, and 0 before that.
     */
    public int itemWidth;
    public int itemHeight;
    private int mType;
    private String mMonth;
    /**
     * Stays -1 until the row is bound to a list position.
     */
    private int mBindPosition = -1;

    /**
     * A reusable rect for cell backgrounds, so the drawing code does not allocate one per cell.
     */
    protected final RectF mDayBgRectF = new RectF();
    /**
     * All text paints are centre-aligned, so drawText takes the cell's centre x.
     */
    protected final Paint mDayNumPaint = textPaint(17, true);
    protected final Paint mPricePaint = textPaint(11, false);
    protected final Paint mLabelPaint = textPaint(10, false);
    protected final Paint mTopTextPaint = textPaint(10, false);
    protected final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mIntervalBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSliderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPressCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Digit heights, measured once, that set the vertical steps between a cell's lines.
     */
    protected float dayNumHight;
    protected float priceHight;
    protected float lableHight;
    protected float topTextHight;

    public CtripWeekViewBase(Context context, CtripCalendarTheme theme, boolean isShowFourLines, boolean isDefaultDisable,
                             CtripCalendarModel model, CtripCalendarViewBase viewBase) {
        super(context);
        mCalendarTheme = theme;
        mIsShowFourLines = isShowFourLines;
        mIsDefaultDisable = isDefaultDisable;
        mCalendarModel = model;
        calendarViewBase = viewBase;
        if (model != null) {
            themeColorType = model.getThemeColorType();
            isUnChangeSelectedState = model.isUnChangeSelectedState();
        }
        // Falls back to the default theme colour when no theme is given.
        mBgPaint.setColor(theme != null ? theme.getPrimaryColor() : CtripCalendarTheme.mDefalutThemeColor);
        mIntervalBgPaint.setColor(CalendarUtils.getThemeLightColorByType(themeColorType));
        mPressCoverPaint.setColor(Color.parseColor("#1A000000"));
        dayNumHight = textHeight(mDayNumPaint);
        priceHight = textHeight(mPricePaint);
        lableHight = textHeight(mLabelPaint);
        topTextHight = textHeight(mTopTextPaint);
        // The height is fixed here and onMeasure always reports it, whatever the height spec says.
        mHeight = CalendarUtils.getCurrLineHeight(isShowFourLines);
        itemHeight = mHeight;
    }

    private static Paint textPaint(int dp, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DeviceUtil.getPixelFromDip(dp));
        paint.setFakeBoldText(bold);
        return paint;
    }

    /** The height of digits in the paint, from baseline to cap. */
    private static float textHeight(Paint paint) {
        Rect rect = new Rect();
        // Uses the bounds of the "0" glyph, which is a digit with no descender.
        paint.getTextBounds("0", 0, 1, rect);
        return rect.height();
    }

    public void setCalendarViewBase(CtripCalendarViewBase calendarViewBase) {
        this.calendarViewBase = calendarViewBase;
    }

    /** Binds the row: its list position, its seven cells, its row type and its month. */
    public void init(int position, ArrayList<CalendarSelectViewHelper.CalendarModel> dayNumbers, int type, String month) {
        // Keeps the caller's list itself and not a copy, and replaces null with an empty list.
        mDayNumbers = dayNumbers != null ? dayNumbers : new ArrayList<CalendarSelectViewHelper.CalendarModel>();
        mType = type;
        mMonth = month;
        mBindPosition = position;
        invalidate();
    }

    public void bindPosition(int position) {
        // Changes only the position, without redrawing.
        mBindPosition = position;
    }

    public int getBindPosition() {
        return mBindPosition;
    }

    public int getType() {
        return mType;
    }

    public String getMonth() {
        return mMonth;
    }

    public ArrayList<CalendarSelectViewHelper.CalendarModel> getmDayNumbers() {
        return mDayNumbers;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /** The cell under x, or null past the row's cells. */
    public CalendarSelectViewHelper.CalendarModel getDateFromOffset(float x) {
        // Before layout, itemWidth is 0, so a hit test returns null instead of dividing by zero.
        if (itemWidth <= 0 || mDayNumbers == null) {
            return null;
        }
        // The int cast truncates toward zero. With itemWidth 154, x 500 gives cell 3, and x -10
        // also gives cell 0.
        int index = (int) (x / itemWidth);
        // The limit of 7 rejects x in the leftover pixels at the right edge. For example, 1079 on
        // a 1080 px row gives 7, which returns null.
        if (index < 0 || index >= mDayNumbers.size() || index >= 7) {
            return null;
        }
        return mDayNumbers.get(index);
    }

    public CalendarSelectViewHelper.CalendarModel getDateFromOffsetOneLine(float x) {
        return getDateFromOffset(x);
    }

    /** The view popups over a tapped day are anchored to. */
    public View getSelectDayPopView(float x) {
        // The base row always returns itself, whatever x is.
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // Integer division leaves a remainder at the right edge: 1080 / 7 gives 154, with 2 px
        // unused.
        itemWidth = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDays(canvas);
    }

    /** Draws the cells; the subclasses draw them by their selection. */
    protected void drawDays(Canvas canvas) {
        // Covers a draw that comes before onSizeChanged has stored the width.
        if (mWidth == 0) {
            mWidth = getWidth();
            itemWidth = mWidth / 7;
        }
    }

    /** Draws one cell in a state: its first line, number, price and (four lines) label. */
    protected void drawSingleDay(CalendarSelectViewHelper.CalendarModel model, int i, Canvas canvas, int centerX, int lineY, int dayNumY, int status) {
        // Disabled wins over selected. An unselected rest day takes the theme primary colour, and
        // any other day takes the working-day black.
        int textColor;
        if (status == 2) {
            textColor = mCalendarTheme.getDisableTextColor();
        } else if (status == 1) {
            textColor = mCalendarTheme.getChooseTextColor();
        } else {
            textColor = model.getDateType() == CalendarSelectViewHelper.CalendarModel.DATE_TYPE_REST_DAY ? mCalendarTheme.getPrimaryColor() : WORK_DAY;
        }
        // A custom day text, when set, replaces the day-of-month number.
        String text = TextUtils.isEmpty(model.getShowDayText()) ? String.valueOf(model.getCalendar().get(Calendar.DAY_OF_MONTH)) : model.getShowDayText();
        mDayNumPaint.setColor(textColor);
        canvas.drawText(text, centerX, dayNumY, mDayNumPaint);
        // The measured bounds of the drawn number let drawIcon place the icon at the number's
        // top-right corner.
        if (isShowIcon(model)) {
            Rect rect = new Rect();
            mDayNumPaint.getTextBounds(text, 0, text.length(), rect);
            drawIcon(canvas, centerX, dayNumY, status, rect, "", model.getCustomizeDayIconSelected(), model.getCustomizeDayIconUnSelected(),
                    model.getCustomizeDayIconSelectedResId(), model.getCustomizeDayIconUnSelectedResId());
        }
        // The price baseline sits one price-text height plus the gap below the number's baseline.
        // The label sits the same kind of step below the price, even when no price is drawn.
        float priceY = dayNumY + priceHight + CELL_TEXT_SPACE;
        if (!TextUtils.isEmpty(model.getPrice())) {
            // Resolves the model's price colour first, then lets the cell state override it.
            mPricePaint.setColor(filterTextColor(getPriceColor(model), status, null));
            canvas.drawText(model.getPrice(), centerX, priceY, mPricePaint);
        }
        if (mIsShowFourLines && !TextUtils.isEmpty(model.getLabel())) {
            mLabelPaint.setColor(filterTextColor(model.getLabelColor(), status, null));
            canvas.drawText(model.getLabel(), centerX, priceY + lableHight + CELL_TEXT_SPACE, mLabelPaint);
        }
        // The first line is drawn last, from lineY and the cell index rather than centerX.
        drawFirstLineTextWithLevel(model, i, canvas, lineY, status, null);
    }

    /** The first line of a cell, over its number: set text, else leave day, else holiday, else today. */
    protected void drawFirstLineTextWithLevel(CalendarSelectViewHelper.CalendarModel model, int i, Canvas canvas, int lineY, int status, SpecialStyleType specialStyleType) {
        // Priority is a set first-line text, then the leave-day name in its own colour, then the
        // holiday text, then the today caption.
        String text = model.getFirstLineText();
        int color = mCalendarTheme.getPrimaryColor();
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(model.getLeaveName())) {
            text = model.getLeaveName();
            // A leave colour that is empty or unparsable falls back to the working-day black.
            color = parseColor(model.getLeaveColor(), WORK_DAY);
        }
        if (TextUtils.isEmpty(text) && model.isHoliday()) {
            text = model.getColorlessText();
        }
        // Compares the cell's date to the current time on every draw, so the caption moves when
        // the date changes.
        if (TextUtils.isEmpty(text) && CalendarUtils.calendarsIsSameDay(model.getCalendar(), Calendar.getInstance())) {
            text = "今天";
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mTopTextPaint.setColor(filterTextColor(color, status, specialStyleType));
        // The baseline is one digit height plus the gap above lineY.
        canvas.drawText(text, getCellCenterX(i), lineY - dayNumHight - CELL_TEXT_SPACE, mTopTextPaint);
    }

    /** A caption (e.g. of the start or return day) on the first line of a selected cell. */
    protected void drawFirstLineAction(Canvas canvas, int status, int i, int lineY, String text, SpecialStyleType specialStyleType) {
        mTopTextPaint.setColor(filterTextColor(mCalendarTheme.getPrimaryColor(), status, specialStyleType));
        canvas.drawText(text, getCellCenterX(i), lineY - dayNumHight - CELL_TEXT_SPACE, mTopTextPaint);
    }

    private int getCellCenterX(int i) {
        // Multiplying before dividing keeps precision. With mWidth 1080, cell 3 gives 7 * 1080 /
        // 14 = 540, and cell 6 gives 14040 / 14, truncated to 1002.
        return (2 * i + 1) * mWidth / 14;
    }

    /** The price colour of a cell; the default is the theme's. */
    protected int getPriceColor(CalendarSelectViewHelper.CalendarModel model) {
        // A price colour of 0 means the theme's primary colour.
        return model.getPriceColor() == PRICE_DEFAULT ? mCalendarTheme.getPrimaryColor() : model.getPriceColor();
    }

    /** Text on a selected cell is white (unless within a range band), on a disabled one grey. */
    protected int filterTextColor(int color, int status, SpecialStyleType specialStyleType) {
        if (status == 2) {
            return mCalendarTheme.getDisableTextColor();
        }
        // A selected cell inside a range band keeps the given colour, while any other selected
        // cell turns to the choose colour.
        if (status == 1 && specialStyleType != SpecialStyleType.STYLE_CHOOSE_INTERVAL) {
            return mCalendarTheme.getChooseTextColor();
        }
        return color == PRICE_DEFAULT ? mCalendarTheme.getPrimaryColor() : color;
    }

    protected boolean isShowIcon(CalendarSelectViewHelper.CalendarModel model) {
        // An icon is drawn only when at least one resource id is set; the URLs do not count here.
        return model.getCustomizeDayIconSelectedResId() != 0 || model.getCustomizeDayIconUnSelectedResId() != 0;
    }

    /** A small icon at the top right of the day number (the selected or unselected one). */
    protected void drawIcon(Canvas canvas, int centerX, int dayNumY, int status, Rect dayNumRect, String text,
                            String selectedUrl, String unSelectedUrl, int selectedResId, int unSelectedResId) {
        // States 0 and 2 both use the unselected icon, and a missing id for the state draws
        // nothing.
        int resId = status == 1 ? selectedResId : unSelectedResId;
        if (resId == 0) {
            return;
        }
        Drawable drawable = getResources().getDrawable(resId);
        int size = DeviceUtil.getPixelFromDip(10);
        int left = centerX + dayNumRect.width() / 2;
        // Places the icon's vertical centre on the number's top. For example, with baseline 100, a
        // number 40 high and a 20 px icon, the icon spans 50 to 70, centred on 60.
        int top = dayNumY - dayNumRect.height() - size / 2;
        drawable.setBounds(left, top, left + size, top + size);
        drawable.draw(canvas);
    }

    /** Leaves a gap around a selected cell's background. */
    protected void updateDayBgSpace(int i, RectF rectF) {
        // Insets each side by mDp2, so the width and height each shrink by twice that.
        rectF.left += mDp2;
        rectF.right -= mDp2;
        rectF.top += mDp2;
        rectF.bottom -= mDp2;
    }

    private static int parseColor(String color, int defaultColor) {
        try {
            // Returns the default both for an empty string and when Color.parseColor throws on a
            // malformed one.
            return TextUtils.isEmpty(color) ? defaultColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
