/*
 * Draws one day cell of the calendar: a day number, a top line for holiday or selection text, a
 * price, an optional description and an info icon. setDateModel stores the DayModel and
 * CtripCalendarOptions and calls updateView, which fills texts and visibility and then calls
 * updateColor to pick text colors, background and icon from the model, its DayConfig and the
 * options. setSelect and setPriceText later change selection or price without a full refresh. Both
 * read the stored model, so setDateModel must run first.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;
import ctrip.base.ui.ctcalendar.v2.model.DayConfig;
import ctrip.base.ui.ctcalendar.v2.model.DayModel;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

/**
 * 描述:单个日期 cell 布局
 */
public class DatePagerDayView extends LinearLayout {


    public static final int DEFAULT_GREY_COLOR = 0xff444444;

    public static final int BLACK_COLOR = 0xff111111;

    public static final int WHITE_COLOR_TRANS = 0xffffffff;

    public static final int WHITE_COLOR = 0xffffffff;

    public static final int RED_COLOR = CtripCalendarV2ThemeUtil.RED_COLOR;

    public static final int TEXT_UN_ABLE = 0xffcccccc;

    // 假日
    private TextView mHoliday;
    // 日期数字
    private TextView mDayOfMonth;
    // 价格
    private TextView mPrice;
    // 描述
    private TextView mDescription;
    // 对应日期 Icon
    private ImageView mDayOfMonthIcon;

    // 数据源
    private DayModel model;
    /** 功能配置类*/
    private CtripCalendarOptions options;

    // 是否是选中的
    private boolean isSelect;

    public DatePagerDayView(Context context) {
        this(context, null);
    }

    public DatePagerDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePagerDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot true, so the layout's children are added to this cell and the
        // returned view is the cell itself, which the lookups below search.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.calendar_month_data_day_view, this, true);

        mHoliday = ((TextView) view.findViewById(R.id.mHoliday));
        mDayOfMonth = ((TextView) view.findViewById(R.id.mDayOfMonth));
        mPrice = ((TextView) view.findViewById(R.id.mPrice));
        mDescription = ((TextView) view.findViewById(R.id.mDescription));
        mDayOfMonthIcon = ((ImageView) view.findViewById(R.id.mDayOfMonthIcon));
    }

    public void setDateModel(DayModel model, CtripCalendarOptions options) {
        this.model = model;
        this.options = options;

        updateView();
    }

    // 根据数据源刷新视图
    private void updateView() {
        // Copies the model's flag into the view so updateColor and getSelect start from the
        // model's state.
        isSelect = model.isSelect;

        if (model.isEmpty) {
            // INVISIBLE rather than GONE keeps the placeholder's slot in the grid. Returning here
            // skips every read of calendar and options.
            setVisibility(View.INVISIBLE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        boolean isToday = isShowToday();
        boolean iconIsShow = dateIsShowIcon();

        // 设置对应的 calendar 的信息，目前仅设置为日期，day of month
        mDayOfMonth.setText(model.calendar.get(Calendar.DATE) + "");

        if (iconIsShow) {
            mDayOfMonthIcon.setVisibility(View.VISIBLE); // 显示icon
        } else {
            mDayOfMonthIcon.setVisibility(View.GONE);
        }
        // 设置对应的假期信息
        {
            // Later checks override earlier ones: a start day takes the left label, an end day the
            // right label, and a day that is both takes the some-label when set. For example, with
            // left and right labels set but the some-label empty, a one-day range shows the right
            // label. Only when none of these is chosen does it fall back to holiday text, then 班
            // or 休 when vacation icons are on and dateType is 1 or 2, then 今天 for today.
            String actuallyNeedShow = null;

            if (model.isStartDay) {
                if (StringUtil.isNotEmpty(options.getLeftSelectedLabel())) {
                    actuallyNeedShow = options.getLeftSelectedLabel();
                }
            }
            if (model.isEndDay) {
                if (StringUtil.isNotEmpty(options.getRightSelectedLabel())) {
                    actuallyNeedShow = options.getRightSelectedLabel();
                }
            }
            if (model.isStartDay && model.isEndDay) {
                if (StringUtil.isNotEmpty(options.getSomeSelectedLabel())) {
                    actuallyNeedShow = options.getSomeSelectedLabel();
                }
            }
            if (StringUtil.isEmpty(actuallyNeedShow)) {
                if (StringUtil.isNotEmpty(model.holiday)) {
                    actuallyNeedShow = model.holiday;
                } else if (options.isShowVacationIcon() && model.dateType == 1) {
                    actuallyNeedShow = "班";
                } else if (options.isShowVacationIcon() && model.dateType == 2) {
                    actuallyNeedShow = "休";
                }
                if (actuallyNeedShow == null) {
                    if (isToday) {
                        actuallyNeedShow = "今天";
                    }
                }
            }
            mHoliday.setText(actuallyNeedShow == null ? "" : actuallyNeedShow);
        }
        //第四行 显示逻辑
        if(options.isFourLines()){
            mDescription.setVisibility(VISIBLE);

        }else{
            mDescription.setVisibility(GONE);
        }

        // 显示描述和价格
        if (model.dayConfig != null) {
            if (TextUtils.isEmpty(model.dayConfig.getLabel())) {
                mDescription.setText("");
            } else {
                mDescription.setText(model.dayConfig.getLabel());
            }

            if (TextUtils.isEmpty(model.dayConfig.getPrice())) {
                mPrice.setText("");
            } else {
                mPrice.setText(model.dayConfig.getPrice());
            }
        } else {
            mDescription.setText("");
            mPrice.setText("");
        }
        // Uses the flag just copied from the model, so a redraw drops any selection set through
        // setSelect that the model does not share.
        updateColor(isSelect);
    }

    /**
     * Changes only the view's flag, not model.isSelect. On deselect the price goes back to the
     * DayConfig price, undoing any text set by setPriceText. On select the current price text
     * stays.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        if (!isSelect) {
            // 还原成之前的数据，即之前设置到 dayCofig 的数据
            if (model.dayConfig != null) {
                if (!TextUtils.isEmpty(model.dayConfig.getPrice())) {
                    mPrice.setText(model.dayConfig.getPrice());
                } else {
                    mPrice.setText("");
                }
            } else {
                mPrice.setText("");
            }
        }
        updateColor();
    }

    /**
     * A non-empty text replaces the price shown. Otherwise the DayConfig price is restored, or the
     * price is blank when there is no config or no price.
     */
    public void setPriceText(String priceText){
        if (mPrice != null) {
            if (StringUtil.isNotEmpty(priceText)) {
                mPrice.setText(priceText);
            } else {
                if (model.dayConfig != null) {
                    if (!TextUtils.isEmpty(model.dayConfig.getPrice())) {
                        mPrice.setText(model.dayConfig.getPrice());
                    } else {
                        mPrice.setText("");
                    }
                } else {
                    mPrice.setText("");
                }
            }
        }
    }

    // 判断这个日期是否是可用的
    private boolean dateIsAble() {
        return model.isAble;
    }

    // 这一天是否显示icon
    private boolean dateIsShowIcon() {
        return model.dayConfig != null && model.dayConfig.getInfoIconType() == DayConfig.SHOW_CELL_ICON;
    }

    // 是否是今天，如果是今天，返回值为 true
    private boolean isShowToday() {
        return options.isShowToday() && CtripCalendarUtil.calendarsIsSameDay(model.calendar, options.getCurrentCalendar());
    }

    // 是否应该用灰色的那种不可达的状态
    private boolean isGreyEnable() {
        // True only when the DayConfig asks for DAY_GREY_COLOR_TYPE; with no config the day keeps
        // its normal colors.
        if (model.dayConfig != null
                && model.dayConfig.getDayDefaultColorType() == DayConfig.DAY_GREY_COLOR_TYPE) {
            return true;
        }
        return false;
    }

    private void updateColor() {
        updateColor(isSelect);
    }

    /**
     * Colors follow a fixed priority. A disabled day uses TEXT_UN_ABLE everywhere; otherwise a
     * selected day uses white; otherwise the grey color type uses TEXT_UN_ABLE for day, holiday
     * and price; otherwise day number and holiday turn red when dateType is 2 and black otherwise.
     * Price uses the DayConfig price color, falling back to black when that color is 0 or there is
     * no config. The description ignores the grey type and uses the label color, or
     * DEFAULT_GREY_COLOR when that is 0.
     */
    private void updateColor(boolean isSelect) {
        boolean selectL = model.isSelectLight;
        // The parameter is overwritten locally, so the view's own isSelect field keeps its value.
        if (options.isUnChangeSelectedState()) { // 不改变选中状态时，均按未选中显示
            isSelect = false;
            selectL = false;
        }

        // 这个日期是否可用
        boolean dateIsAble = dateIsAble();

        // 这一天是否需要显示Icon
        boolean iconIsShow = dateIsShowIcon();

        // 对灰色状态的标记
        boolean greyEnable = isGreyEnable();

        // 更新 day of month color
        mDayOfMonth.setTextColor(dateIsAble ? (isSelect ? WHITE_COLOR : greyEnable ? TEXT_UN_ABLE : (model.dateType == 2) ? RED_COLOR : BLACK_COLOR) : TEXT_UN_ABLE);

        // 更新 holiday color
        mHoliday.setTextColor(dateIsAble ? (isSelect ? WHITE_COLOR : greyEnable ? TEXT_UN_ABLE : (model.dateType == 2) ? RED_COLOR : BLACK_COLOR) : TEXT_UN_ABLE);

        // 更新 Price color
        mPrice.setTextColor(dateIsAble ? (isSelect ? WHITE_COLOR : greyEnable ? TEXT_UN_ABLE : model.dayConfig != null && model.dayConfig.getPriceColor() != 0 ? model.dayConfig.getPriceColor() : BLACK_COLOR) : TEXT_UN_ABLE);

        // 更新描述文字
        mDescription.setTextColor(dateIsAble ? (isSelect ? WHITE_COLOR :  model.dayConfig != null && model.dayConfig.getLabelColor() != 0 ? model.dayConfig.getLabelColor() : DEFAULT_GREY_COLOR) : TEXT_UN_ABLE);

        // 设置背景
        if (dateIsAble) {
            // Reached only for an enabled day, so a disabled day never gets a background even when
            // selected or lightly selected. A full selection takes the themed drawable ahead of
            // the light background color.
            if (isSelect) {
                setBackground(CtripCalendarV2ThemeUtil
                        .getThemeColorSelectedDrawableByType(options
                                .getThemeColorType()));
            } else if (selectL) {
                setBackgroundColor(CtripCalendarV2ThemeUtil
                        .getThemeColorLightSelectedBgByType(options
                                .getThemeColorType()));
            } else {
                setBackground(null);
            }
        } else {
            setBackground(null);
        }

        // 图标，选中与未选中使用不同的资源
        if (iconIsShow) {
            // Index 0 of the theme's icon array is the selected icon and index 1 the unselected
            // one.
            if (isSelect) {
                mDayOfMonthIcon.setImageResource(CtripCalendarV2ThemeUtil
                        .getIconResIdArrayByType(options.getThemeColorType())[0]);
            } else {
                mDayOfMonthIcon.setImageResource(CtripCalendarV2ThemeUtil
                        .getIconResIdArrayByType(options.getThemeColorType())[1]);

            }
        } else {
            mDayOfMonthIcon.setImageDrawable(null);
        }
    }

    public Calendar getCalendar() {
        return model.calendar;
    }

    public DayModel getDayModel(){
        return model;
    }

    /**
     * Returns the view's flag, which can differ from model.isSelect after setSelect.
     */
    public boolean getSelect() {
        return isSelect;
    }

}
