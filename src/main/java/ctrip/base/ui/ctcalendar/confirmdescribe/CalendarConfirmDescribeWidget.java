/*
 * Bottom confirm bar of a calendar, showing start and end dates with weekday text, a confirm
 * button and an optional flexible-date list. setConfig applies optional text and visibility
 * overrides and may create the flexible list. setSelectedDate fills the date labels and records in
 * mCurrentDataSelectStatus whether none, one or both dates are chosen. On a confirm click that
 * status decides whether the listener is asked to show a toast or receives the confirm callback.
 * Every confirm click is then logged, using the listener's base log map.
 */
package ctrip.base.ui.ctcalendar.confirmdescribe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CalendarUtils;
import ctrip.base.ui.ctcalendar.flexible.CalendarFlexibleDateListView;
import ctrip.base.ui.ctcalendar.flexible.CalendarFlexibleDateListViewEventListener;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleSearchConfig;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 日历底部确认栏
 */
public class CalendarConfirmDescribeWidget extends FrameLayout implements View.OnClickListener {

    private RelativeLayout mConfirmDescribeContainer;
    private View mConfirmDescribeDivider;
    private TextView mFromDateTv;
    private TextView mToDateTv;
    private TextView mFromDateDescribeTv;
    private TextView mToDateDescribeTv;
    private TextView mConfirmBtn;
    private FrameLayout mCustomContainer1;
    private CalendarFlexibleDateListView mFlexibleDateListView;

    /**
     * When true, setDateTvDisplay leaves the labels of a non-null date untouched, so texts set
     * through setConfig stay visible.
     */
    private boolean mIgnoreDefaultText;

    /**
     * Placeholders are shown only when a date is null. setConfig must run before setSelectedDate
     * for replaced placeholders to appear.
     */
    private String mFromDatePlaceHolder = "开始日期";
    private String mToDatePlaceHolder = "结束日期";
    /**
     * These default to null and are passed to showCalendarToast as they are. The log records a
     * null toast as an empty string.
     */
    public String mEmptySelectedConfirmToast;
    public String mNotEnoughSelectedConfirmToast;

    private CalendarConfirmDescribeEventListener mEventListener;
    /**
     * This stays null until setSelectedDate is first called.
     */
    private DataSelectStatus mCurrentDataSelectStatus;

    public CalendarConfirmDescribeWidget(Context context) {
        this(context, null);
    }

    public CalendarConfirmDescribeWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarConfirmDescribeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the returned view is this widget itself, so the lookups below
        // search its inflated children.
        View contentView = layoutInflater.inflate(R.layout.common_calendar_confirm_describe_widget, this,true);
        mCustomContainer1 = contentView.findViewById(R.id.confirm_describe_custom_container1);
        mFromDateTv = contentView.findViewById(R.id.confirm_describe_from_date_tv);
        mToDateTv = contentView.findViewById(R.id.confirm_describe_to_date_tv);
        mFromDateDescribeTv = contentView.findViewById(R.id.confirm_describe_from_date_describe_tv);
        mToDateDescribeTv = contentView.findViewById(R.id.confirm_describe_to_date_describe_tv);
        mConfirmBtn = contentView.findViewById(R.id.calendar_confirm_btn_tv);
        mConfirmDescribeContainer = contentView.findViewById(R.id.confirm_describe_date_container);
        mConfirmDescribeDivider = contentView.findViewById(R.id.confirm_describe_divider);

        // The button starts with the grey inactive background until both dates are set.
        mConfirmBtn.setBackground(createConfirmBg(false));
        mConfirmBtn.setOnClickListener(this);

        CalendarTextUtil.setTextBold(mFromDateTv);
        CalendarTextUtil.setTextBold(mToDateTv);
        CalendarTextUtil.setTextBold(mFromDateDescribeTv);
        CalendarTextUtil.setTextBold(mToDateDescribeTv);
    }

    /**
     * A null argument keeps the current value, so a config can leave this flag unset.
     */
    public void setIgnoreDefaultTextIfNotNull(Boolean ignoreDefaultText){
        if(ignoreDefaultText != null){
            mIgnoreDefaultText = ignoreDefaultText;
        }
    }

    /**
     * Every override is applied only when its field is non-null, so a repeated call changes only
     * what it sets. The describe texts are parsed as HTML.
     */
    public void setConfig(CalendarConfirmDescribeConfig config){
        if(config == null){
            return;
        }

        setIgnoreDefaultTextIfNotNull(config.getIgnoreDefaultText());

        if(config.getFromDate() != null){
            mFromDateTv.setText(config.getFromDate());
        }
        if(config.getToDate() != null){
            mToDateTv.setTextColor(Color.parseColor("#111111"));
            mToDateTv.setText(config.getToDate());
        }
        if(config.getFromDateDescribe() != null){
            mFromDateDescribeTv.setVisibility(VISIBLE);
            mFromDateDescribeTv.setText(Html.fromHtml(config.getFromDateDescribe()));
        }
        if(config.getToDateDescribe() != null){
            mToDateDescribeTv.setVisibility(VISIBLE);
            mToDateDescribeTv.setText(Html.fromHtml(config.getToDateDescribe()));
        }
        if(config.getConfirmText() != null){
            mConfirmBtn.setText(config.getConfirmText());
        }
        if(config.getFromDatePlaceHolder() != null){
            mFromDatePlaceHolder = config.getFromDatePlaceHolder();
        }
        if(config.getToDatePlaceHolder() != null){
            mToDatePlaceHolder = config.getToDatePlaceHolder();
        }
        if(config.getEmptySelectedConfirmToast() != null){
            mEmptySelectedConfirmToast = config.getEmptySelectedConfirmToast();
        }
        if(config.getNotEnoughSelectedConfirmToast() != null){
            mNotEnoughSelectedConfirmToast = config.getNotEnoughSelectedConfirmToast();
        }

        // Only an explicit false hides the date row and divider. Nothing in this class makes them
        // visible again.
        if(config.getIsShowDateDescribe() != null && !config.getIsShowDateDescribe()){
            mConfirmDescribeContainer.setVisibility(GONE);
            mConfirmDescribeDivider.setVisibility(GONE);
        }

        setFlexibleConfig(config.getFlexibleSearchConfig());
    }

    /**
     * The list is created and added once; later calls only reload its models. A null config keeps
     * any existing list as it is.
     */
    private void setFlexibleConfig(CalendarFlexibleSearchConfig config){
        if(config == null){
            return;
        }
        if(mFlexibleDateListView == null){
            mFlexibleDateListView = new CalendarFlexibleDateListView(getContext());
            mFlexibleDateListView.setCalendarFlexibleDateListViewEventListener(new CalendarFlexibleDateListViewEventListener() {
                @Override
                public Map<String, Object> getBaseLogMap() {
                    return CalendarConfirmDescribeWidget.this.getBaseLogMap();
                }

                @Override
                public void onFlexibleDateSelect(CalendarFlexibleDateModel selectedModel) {
                    // mEventListener is read when the event fires, so a listener set after this
                    // point still receives selections.
                    if (mEventListener != null) {
                        mEventListener.onFlexibleDateSelect(selectedModel);
                    }
                }
            });

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DeviceUtil.getPixelFromDip(12);
            mCustomContainer1.addView(mFlexibleDateListView, layoutParams);
        }
        mFlexibleDateListView.setFlexibleDateModels(config);
    }

    /**
     * 设置开始日期、结束日期展示
     */
    public void setSelectedDate(Calendar fromDate, Calendar toDate){
        setDateTvDisplay(fromDate, mFromDateTv, mFromDateDescribeTv, mFromDatePlaceHolder);
        setDateTvDisplay(toDate, mToDateTv, mToDateDescribeTv, mToDatePlaceHolder);

        // The status is EmptySelected whenever fromDate is null, even if toDate is set. It is
        // NotEnoughSelected when only toDate is missing.
        if(fromDate == null || toDate == null){
            mConfirmBtn.setBackground(createConfirmBg(false));

            if(fromDate != null){
                mCurrentDataSelectStatus = DataSelectStatus.NotEnoughSelected;
            } else {
                mCurrentDataSelectStatus = DataSelectStatus.EmptySelected;
            }
        } else {
            mConfirmBtn.setBackground(createConfirmBg(true));
            mCurrentDataSelectStatus = DataSelectStatus.CompleteSelected;
        }
    }

    /**
     * The describe view is hidden when the date is null and shown with the weekday name otherwise.
     */
    private void setDateTvDisplay(Calendar calendar, TextView dateTv, TextView describeTv, String emptyDisplay){
        boolean ignoreDefaultText = ignoreDefaultText(calendar);
        if(calendar != null){
            // With the ignore flag, text, colour and visibility stay as they were. A describe view
            // hidden by an earlier null date therefore remains hidden.
            if(ignoreDefaultText){
                return;
            }
            dateTv.setText(CalendarUtils.calendarToDisplayMMdd(calendar));
            dateTv.setTextColor(Color.parseColor("#111111"));

            describeTv.setText(CalendarUtils.calendarToWeekName(calendar));
            describeTv.setVisibility(VISIBLE);
        } else {
            dateTv.setText(emptyDisplay);
            dateTv.setTextColor(Color.parseColor("#006FF6"));

            describeTv.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mConfirmBtn){
            handleConfirmBtnClick();
        }
    }

    /**
     * A null status, before any setSelectedDate call, falls to the last branch and confirms like a
     * complete selection, while the log records disable as 1. Toasts and callbacks are skipped
     * without a listener, but logging always runs.
     */
    private void handleConfirmBtnClick(){
        String toast = null;
        if(mCurrentDataSelectStatus == DataSelectStatus.EmptySelected){
            if(mEventListener != null){
                toast = mEmptySelectedConfirmToast;
                mEventListener.showCalendarToast(mEmptySelectedConfirmToast);
            }
        } else if(mCurrentDataSelectStatus == DataSelectStatus.NotEnoughSelected){
            if(mEventListener != null){
                toast = mNotEnoughSelectedConfirmToast;
                mEventListener.showCalendarToast(mNotEnoughSelectedConfirmToast);
            }
        } else {
            if(mEventListener != null){
                // The confirm callback receives null when no flexible list was ever created.
                CalendarFlexibleDateModel calendarFlexibleDateModel = (mFlexibleDateListView != null ? mFlexibleDateListView.getCurrentSelectedModel() : null);
                mEventListener.onConfirmDescribeConfirmBtnClick(calendarFlexibleDateModel);
            }
        }

        Map<String, Object> eventMap = getBaseLogMap();
        eventMap.put("display", mConfirmBtn.getText().toString());
        eventMap.put("disable", mCurrentDataSelectStatus == DataSelectStatus.CompleteSelected? 0 : 1);
        eventMap.put("toast", toast == null? "" : toast);
        UBTLogUtil.logTrace("c_platform_calendar_tab_confirm", eventMap);
    }

    /**
     * A new HashMap is built on each call, so callers can add entries without changing the
     * listener's map.
     */
    private Map<String, Object> getBaseLogMap(){
        Map<String, Object> baseLogMap = new HashMap<>();
        if(mEventListener != null && mEventListener.getBaseLogMap() != null){
            baseLogMap.putAll(mEventListener.getBaseLogMap());
        }
        return baseLogMap;
    }

    /**
     * true gives the blue active background and false the grey one. With a single colour set, the
     * gradient type draws a solid fill.
     */
    private GradientDrawable createConfirmBg(boolean moreThanTwoDates){
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(DeviceUtil.getPixelFromDip(6));
        String bgColor = moreThanTwoDates ? "#0066F6" : "#d6d6d6";
        gd.setColor(Color.parseColor(bgColor));
        return gd;
    }

    enum DataSelectStatus {
        EmptySelected,
        NotEnoughSelected,
        CompleteSelected
    }

    /**
     * The calendar argument is not used; the result is always the stored flag.
     */
    private boolean ignoreDefaultText(Calendar calendar){
        return mIgnoreDefaultText;
    }

    public void setCalendarConfirmDescribeEventListener(CalendarConfirmDescribeEventListener eventListener){
        this.mEventListener = eventListener;
    }
}
