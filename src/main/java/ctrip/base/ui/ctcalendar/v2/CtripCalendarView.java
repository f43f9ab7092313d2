/*
 * Hosts one scrolling calendar child, either horizontal or vertical, and feeds it options, month
 * data and refresh configs. setOptions must run first: it decides from the start and end months
 * whether to rebuild the shared CtripCalendarViewData, stores a clone of the options, creates the
 * child on first use and passes everything to the child's setConfigs. refreshConfigs then patches
 * day or month configs into the stored options and re-sends them on the UI thread. showSelectTips
 * and dismissSelectTips use the child without a null check, so they must be called after
 * setOptions. In CRN mode, every requestLayout also triggers a manual measure and layout.
 */
package ctrip.base.ui.ctcalendar.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.v2.model.CalendarUpdateConfig;
import ctrip.base.ui.ctcalendar.v2.model.DayConfig;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;
import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.horizontal.HorizontalCalendarView;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.vertical.VerticalCalendarView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

public class CtripCalendarView extends FrameLayout {
    public static final String TAG = "CtripCalendarView";
    /**
     * Created once by updateView and reused after that; a later style change does not replace it.
     */
    private CalendarScrollBaseView calendarBaseView;
    private CtripCalendarOptions mCalendarOptions;
    private Context context;
    /**
     * The month data is kept across setOptions calls, so unchanged months are not rebuilt.
     */
    private CtripCalendarViewData ctripCalendarViewData = new CtripCalendarViewData();
    private boolean isCRNView;

    // 去重上报
    private boolean hasCall = false;

    public CtripCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CtripCalendarView(Context context) {
        this(context, null);
    }

    public CtripCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        // Runs from every constructor, before any options arrive.
        CtripHolidayUtil.getInstance().initHolidayInfo(true);

    }

    /**
     * CRN共用原生方法入口
     */
    public void setOptions(final CtripCalendarOptions calendarOptions, boolean isCRN) {
        // The flag must be stored before the delegate call, because setOptions copies it into
        // DiffConfig.
        isCRNView = isCRN;
        setOptions(calendarOptions);
    }

    /**
     * 调用入口,初始化数据源 以及UI
     */
    public void setOptions(final CtripCalendarOptions calendarOptions) {
        if (calendarOptions == null) {
            LogUtil.e(TAG, "calendarOptions is null, will get default options");
            // A null argument leaves the current options and view as they are.
            return;
        }
        // 配置diff信息
        DiffConfig diffConfig = new DiffConfig();
        diffConfig.isCRNView = isCRNView;
        // isFromGlobalRefresh is true here and false in refreshConfigs, which tells the child
        // which entry point triggered the update.
        diffConfig.isFromGlobalRefresh = true;
        if (null != mCalendarOptions) {
            // Only the start and end months are compared; if the days change but the months stay
            // the same, the month data is not rebuilt.
            if (CtripCalendarUtil.calendarsIsSameMonth(mCalendarOptions.getStartCalendar(), calendarOptions.getStartCalendar())
                    && CtripCalendarUtil.calendarsIsSameMonth(mCalendarOptions.getEndCalendar(), calendarOptions.getEndCalendar())
                    ) {
                diffConfig.isMonthChange = false;
            } else {
                diffConfig.isMonthChange = true;
                ctripCalendarViewData.initCalendarViewData(calendarOptions.getStartCalendar(), calendarOptions.getEndCalendar());
            }
        } else {
            // On the first call there is nothing to compare against, so the data is always built.
            ctripCalendarViewData.initCalendarViewData(calendarOptions.getStartCalendar(), calendarOptions.getEndCalendar());
        }

        try {
            // The clone keeps later edits by the caller from changing the view's state. If cloning
            // throws, the previous options stay, or null, in which case updateView does nothing.
            mCalendarOptions = calendarOptions.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        updateView(diffConfig);
        // 只在首次调用时上报
        onCallCalendarLog(mCalendarOptions);
    }

    /**
     * 更新数据
     */
    private void updateView(DiffConfig diffConfig) {
        if (mCalendarOptions == null)
            return;
        LogUtil.e(TAG, "getCalendarStyle " + mCalendarOptions.getCalendarStyle());
        switch (mCalendarOptions.getCalendarStyle()) {
            case HORIZONTAL:
                LogUtil.e(TAG, "HORIZONTAL");
                if (null == calendarBaseView) {
                    calendarBaseView = new HorizontalCalendarView(context);
                    addView(calendarBaseView);
                }
                // The same setConfigs call is made for both styles; only the class of the child
                // created differs.
                calendarBaseView.setConfigs(mCalendarOptions, diffConfig, ctripCalendarViewData);
                break;
            default:
                // 垂直样式
                LogUtil.e(TAG, "VERTICAL");
                if (null == calendarBaseView) {
                    calendarBaseView = new VerticalCalendarView(context);
                    addView(calendarBaseView);
                }
                calendarBaseView.setConfigs(mCalendarOptions, diffConfig, ctripCalendarViewData);
                break;
        }

    }

    /**
     * 刷新天数等各种Cell 配置信息,这时候可能日期刷新（比如选定日子变化),还是没有日期变化,看传入的配置怎么返回
     * 外部调用刷新数据源方法
     *
     * @param dayConfigs   cell 角标配置
     * @param monthConfigs 月配置
     */
    public void refreshConfigs(final Map<String, DayConfig> dayConfigs, final Map<String, MonthSubTitleModel> monthConfigs) {

        CalendarUpdateConfig calendarUpdateConfig = new CalendarUpdateConfig();
        calendarUpdateConfig.monthConfig = monthConfigs;
        calendarUpdateConfig.dayConfig = dayConfigs;
        refreshConfigs(calendarUpdateConfig);
    }

    public void refreshConfigs(CalendarUpdateConfig config) {
        // Ignored until setOptions has created the child.
        if (mCalendarOptions == null || calendarBaseView == null)
            return;
        if (config == null)
            return;
        // A null map keeps the existing config, so either one can be updated alone.
        if (config.dayConfig != null) {
            mCalendarOptions.setDayConfigs(config.dayConfig);
        }
        if (config.monthConfig != null) {
            mCalendarOptions.setMonthTitleConfigs(config.monthConfig);
        }

        // The stored options are updated on the calling thread, and the child update is posted to
        // the UI thread, so this can be called from a background thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiffConfig diffConfig = new DiffConfig();
                diffConfig.isCRNView = isCRNView;
                diffConfig.isFromGlobalRefresh = false;
                diffConfig.isMonthChange = false;
                // isMonthChange is always false here, so the child keeps its month layout and only
                // re-applies cell and title configs.
                calendarBaseView.setConfigs(mCalendarOptions, diffConfig, ctripCalendarViewData);
            }
        });


    }

    /**
     * 外部显示引导气泡
     */
    public void showSelectTips(ViewCalendarSelectTipsModel viewCalendarSelectTipsModel) {
        calendarBaseView.showSelectTips(viewCalendarSelectTipsModel, this);
    }

    public void dismissSelectTips() {
        calendarBaseView.dismissToastPopupWindow();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The layout pass is forced only for CRN views; native hosts lay out as usual.
        if (isCRNView) {
            post(measureAndLayout);
        }
    }

    /**
     * 底层CRN数据刷新,View 不会刷新导致 measure /layout ,只能手动measure 触发
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // The child is re-measured at the current size in EXACTLY mode and laid out at the
            // same position, so only its content is updated.
            int width = getWidth();
            int height = getHeight();
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            if (widthSpec > 0 && heightSpec > 0) {
                measure(widthSpec, heightSpec);
                layout(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
            }
        }
    };

    /**
     * 日历曝光
     */
    private void onCallCalendarLog(CtripCalendarOptions pageOption) {
        // hasCall is set even when logging is skipped, so only the first call in the view's
        // lifetime sends the two traces.
        if (!hasCall) {
            Map<String, Object> result = CtripCalendarUtil.getEmbedLogBase(pageOption);
            UBTLogUtil.logTrace("o_platform_calendar_call", result);
            UBTLogUtil.logTrace("o_bbz_calendar_call_pv", result);
        }
        hasCall = true;
    }

}
