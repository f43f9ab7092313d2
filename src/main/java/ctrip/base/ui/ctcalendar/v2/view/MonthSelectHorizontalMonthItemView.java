/*
 * Shows one month tab of a horizontal month picker: a month label, an optional subtitle and an
 * underline. The owner calls setLineColor, setPosition, setDate and setSelect. setDate stores the
 * model and the subtitle flag, then redraws the text. setSelect turns the underline on or off and
 * switches both texts between the stored theme color and fixed grey tones. The position is only
 * stored, so the owner can read it back when the tab is tapped.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;
import ctrip.base.ui.ctcalendar.v2.model.MonthSelectModel;

import java.util.Calendar;

public class MonthSelectHorizontalMonthItemView extends LinearLayout {
    public static final int COLOR_TEXT_SUBTITLE_NORMAL = 0xff444444;//默认副标题颜色
    public static final int COLOR_TEXT_DATE_NORMAL = 0xff111111;//默认日期颜色

    /**
     * Serves as both the underline color and the text color of a selected tab; it keeps the
     * default until setLineColor is called.
     */
    private int themeColor = CtripCalendarV2ThemeUtil.DEFAULT_THEME_COLOR;
    private Context context;
    private View mLine;
    private TextView mSubTitle;

    private boolean isSelect;//是否选中
    private MonthSelectModel model;
    private int position;//当前position
    private TextView mDate;
    private boolean showSubTile;

    public MonthSelectHorizontalMonthItemView(Context context) {
        this(context, null);
    }

    public MonthSelectHorizontalMonthItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSelectHorizontalMonthItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the item layout with this view as its parent, so the label, subtitle and underline
     * become its children, then centers them.
     */
    public void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.calendar_month_date_hor_item_view, this);
        mDate = (TextView) view.findViewById(R.id.mDate);
        mSubTitle = (TextView) view.findViewById(R.id.mSubTitle);
        mLine = view.findViewById(R.id.mLine);

        setGravity(Gravity.CENTER);
    }

    public void setLineColor(int themeColor) {
        this.themeColor = themeColor;
        mLine.setBackgroundColor(themeColor);
    }

    public void setDate(MonthSelectModel model) {
        setDate(model, false);
    }

    /**
     * Both values are stored before the redraw, since updateView reads them from the fields.
     */
    public void setDate(MonthSelectModel model, boolean showSubTile) {
        this.model = model;
        this.showSubTile = showSubTile;
        updateView();
    }

    public Calendar getCalendar() {
        return model.calendar;
    }

    /**
     * Does nothing while the model or its calendar is null. Calendar.MONTH is zero-based, hence
     * the plus one.
     */
    private void updateView() {
        if (model != null && model.calendar != null) {
            int year = model.calendar.get(Calendar.YEAR);
            int month = model.calendar.get(Calendar.MONTH) + 1;
            String date;
            // Only January carries the year. The full text is built and its first two characters
            // are dropped, so a four-digit year shows as its last two digits followed by 年1月.
            // Other months show just the number and 月.
            if (month == 1) {
                String longDate = year + "年" + month + "月";
                date = longDate.substring(2, longDate.length());
            } else {
                date = month + "月";
            }
            mDate.setText(date);

            if (showSubTile) {
                mSubTitle.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(model.subTitle())) {//subtitle为空的时候，用隐藏代替，防止不对齐
                    mSubTitle.setVisibility(INVISIBLE);
                } else {
                    mSubTitle.setText(model.subTitle());
                }
            } else {
                // GONE, unlike INVISIBLE, frees the subtitle's space when subtitles are off.
                mSubTitle.setVisibility(GONE);
            }

            // Reapplies the underline and colors from the current selection flag, which setDate
            // leaves unchanged.
            setLine();
            setTextColor();
        }
    }

    public void setSelect(boolean select) {
        isSelect = select;
        setLine();
        setTextColor();
    }

    private void setLine() {
        mLine.setVisibility(isSelect ? VISIBLE : INVISIBLE);
    }

    /**
     * Selected tabs use themeColor for both texts; unselected tabs use the two fixed constants
     * above.
     */
    private void setTextColor() {
        mDate.setTextColor(isSelect ? themeColor : COLOR_TEXT_DATE_NORMAL);
        mSubTitle.setTextColor(isSelect ? themeColor : COLOR_TEXT_SUBTITLE_NORMAL);
    }

    public MonthSelectModel getModel() {
        return model;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Index in the owner's strip, read back in its click handler.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
