/*
 * Converts calendar parameters from a cross-platform caller into a CtripCalendarModel, shows it,
 * and relays later updates to an open calendar. showCalendar calls parseCtripCalendarModel. That
 * method fills a builder from the top-level dates and selection, swaps in the configuration and
 * day config of the chosen tab, and applies buildConfiguration last, before the model is created.
 * Date strings go through transDateStrToCalendar, which accepts either an 8-character date string
 * or a number of epoch milliseconds. The update methods post their non-null argument on
 * CtripEventBus, and the log methods record a metric holding the raw configuration and the
 * platform name.
 */
package ctrip.business.plugin.task;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.base.ui.ctcalendar.CtripCalendarManager;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.business.plugin.crn.calendar.CRNIntervalCanlendarFragment;
import ctrip.business.plugin.crn.calendar.CRNMultipleCalendarFragment;
import ctrip.business.plugin.crn.calendar.CRNSingleCanlendarFragment;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProguardKeep
public class CalendarPluginTask {

    /**
     * Parses with tab index 0, so the first tab's settings apply when tabs are given. The model is
     * tagged with the caller's platform and key, then opened on the UI thread: directly if already
     * on the main thread, otherwise through a posted Runnable. If the builder is missing, the
     * model is still passed to goCalendar, just untagged.
     */
    public static void showCalendar(final Activity activity, NativeCalendarModule.CalendarParams newParams, String key, CalendarInvokFromPlatform platform) {
        CtripCalendarModel model = parseCtripCalendarModel(newParams, 0);
        if (model != null && model.getBuilder() != null) {
            model.getBuilder().setInvokFromPlatform(platform);
            model.getBuilder().setId(key);
        }
        if (ThreadUtils.isMainThread()) {
            CtripCalendarManager.goCalendar(activity, model);
        } else {
            // Copied into a final local so the anonymous Runnable can capture it.
            final CtripCalendarModel model1 = model;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CtripCalendarManager.goCalendar(activity, model1);
                }
            });
        }
    }

    /**
     * Fills the builder in a fixed order: time zone, date range and selection, month count, tab
     * overrides, day config, then the remaining configuration. Because buildConfiguration runs
     * last, its settings win over earlier ones. For example, a "multiple" selectType clears the
     * selected dates taken from params. params must not be null. When the per-tab lists are
     * non-empty, selectedTabIndex must be a valid index into them, or get throws.
     */
    public static CtripCalendarModel parseCtripCalendarModel(NativeCalendarModule.CalendarParams params, int selectedTabIndex) {
        //model builder
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);

        //configuration & dayConfig
        NativeCalendarModule.Configuration configuration = params.configuration;
        Map<String, NativeCalendarModule.CalendarDayConfig> dayConfig = params.dayConfig;
        boolean useCNTimeZone = false; //是否使用北京时间
        // Defaults to false when the configuration or its flag is absent; the null check also
        // keeps unboxing from throwing. The flag comes from the top-level configuration, before
        // any tab override replaces it.
        if (configuration != null && configuration.useCNTimeZone != null) {
            useCNTimeZone = configuration.useCNTimeZone;
        }
        builder.setGMT08(useCNTimeZone);

        //dates && selectedDate && currentDate && selectedDates
        builder.setIsOpenViewCalendar(params.isOpenView);
        builder.setIsOpenViewDialog(params.isOpenViewDialog);
        // Each date is converted only when present, so a null leaves the builder's default. All of
        // them use the top-level time-zone flag.
        if (params.startDate != null) {
            builder.setmMinDate(transDateStrToCalendar(params.startDate, useCNTimeZone));
        }
        if (params.endDate != null) {
            builder.setmMaxDate(transDateStrToCalendar(params.endDate, useCNTimeZone));
        }
        if (params.currentDate != null) {
            builder.setCurrentDate(transDateStrToCalendar(params.currentDate, useCNTimeZone));
        }
        if (params.selectedDate != null) {
            builder.setmSelectedDate(transDateStrToCalendar(params.selectedDate, useCNTimeZone));
        }
        // selectedDates overrides selectedDate. One entry sets the start and clears the return
        // date. With two or more entries, the first becomes the start and the second the return
        // date, and any further entries are ignored. An empty list changes nothing.
        if (params.selectedDates != null) {
            List<String> selectedItems = params.selectedDates;
            if (selectedItems != null && selectedItems.size() > 0) {
                if (selectedItems.size() == 1) {
                    builder.setmSelectedDate(transDateStrToCalendar(selectedItems.get(0), useCNTimeZone));
                    builder.setmReturnSelectedDate(null);
                }
                if (selectedItems.size() >= 2) {
                    builder.setmSelectedDate(transDateStrToCalendar(selectedItems.get(0), useCNTimeZone));
                    builder.setmReturnSelectedDate(transDateStrToCalendar(selectedItems.get(1), useCNTimeZone));
                }
            }
        }

        //number of months
        if (builder.mMinDate != null && builder.mMaxDate != null) {
            // Set only when both ends of the range are known; the count is the span DateUtil
            // reports between them, plus one.
            builder.setnTotalMonth(DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1);
        }

        //top tabs
        if (params.topTabNames != null && params.topTabNames.size() > 0) {
            // Tab overrides are considered only when tab names exist. The selected tab's
            // configuration and day config replace the top-level ones entirely rather than being
            // merged. A null entry for that tab leaves configuration null, so buildConfiguration
            // is skipped.
            builder.setTopTabNames(new ArrayList<>(params.topTabNames));
            if (params.configurationForTabs != null && params.configurationForTabs.size() > 0) {
                configuration = params.configurationForTabs.get(selectedTabIndex);
            }
            if (params.dayConfigForTabs != null && params.dayConfigForTabs.size() > 0) {
                dayConfig = params.dayConfigForTabs.get(selectedTabIndex);
            }
        }

        //day config
        if (dayConfig != null) {
            builder.setDayConfig(dayConfig);
        }

        //others  configs
        if (configuration != null) {
            buildConfiguration(builder, configuration);
        }

        return builder.creat();
    }

    /**
     * Copies the configuration onto the builder. Some setters run unconditionally and so pass null
     * values straight through, while others run only for non-null values and otherwise keep the
     * builder's defaults. Order matters in places: the theme set from colorType is later replaced
     * whenever tipsColorType is present.
     */
    private static void buildConfiguration(CtripCalendarModel.CalendarSelectExchangeModelBuilder builder, NativeCalendarModule.Configuration configuration) {
        //业务code
        builder.setBizType(configuration.businessCode);
        //主title
        builder.setmTitleText(configuration.title);
        //标题下面是否显示,副title
        builder.setSubTitleText(configuration.subTitle);
        //是否设置  今天  明天  后天   顶部切换按钮
        builder.setShowToday(configuration.showToday);
        builder.setShowTomorrow(configuration.showTomorrow);
        builder.setShowAfterTomorrow(configuration.showAfterTomorrow);

        if (configuration.showHolidayInfo != null) {//选择是否显示节假日
            builder.setShowVacationIcon(configuration.showHolidayInfo);
        }
        // 设置日历中日期字体颜色
        if (configuration.dateColors != null) {
            builder.setDateColors(configuration.dateColors);
        }
        // 底部提示信息
        if (configuration.tipsMessage != null) {
            builder.setTipsMessage(configuration.tipsMessage);
        }
        if (!TextUtils.isEmpty(configuration.tipsLinkUrl)) {
            builder.setTipsLinkUrl(configuration.tipsLinkUrl);
        }
        // 辅助说明图片链接地址
        if (!TextUtils.isEmpty(configuration.customizeTipsImgUrl)) {
            builder.setCustomizeTipsImgUrl(configuration.customizeTipsImgUrl);
        }

        //设置 日历 颜色主题 type
        if ("holiday".equalsIgnoreCase(configuration.colorType)) {//主题颜色
            builder.setCalendarTheme(1);
        } else {
            builder.setCalendarTheme(0);
        }

        //可以选择同一天
        if (configuration.chooseSameDay != null) {
            builder.setCanChooseSameDayForInterval(configuration.chooseSameDay);
            builder.setbCanChooseSameDay(configuration.chooseSameDay);
        } else {
            builder.setCanChooseSameDayForInterval(false);
            builder.setbCanChooseSameDay(false);
        }
        // set tip color type
        if (configuration.tipsColorType != null) {
            String colorType = configuration.tipsColorType;
            // Any non-null tipsColorType overwrites the theme chosen above with -1. Only "orange",
            // ignoring case, also highlights the tips message.
            builder.setCalendarTheme(-1);
            if ("orange".equalsIgnoreCase(colorType)) {
                builder.highLightTipsMessage();
            }
        }

        //是否显示副标题
        builder.setIsFourLines(configuration.showDaysSubTitle);
        //副标题文字颜色
        builder.mSubTitleColorType = configuration.subTitleColorType;
        //日历默认状态是否可选
        builder.mIsDefaultDisable = configuration.reverse;
        //TipsIconType
        if ("blue".equalsIgnoreCase(configuration.tipsIconType)) {
            // Any value other than "blue" leaves the builder's icon type unchanged.
            builder.setTipsIconType(1);
        }
        //主题色
        if ("orange".equalsIgnoreCase(configuration.themeColorType)) {
            // Any value other than "orange" leaves the builder's theme color type unchanged.
            builder.setThemeColorType(1);
        }
        // setIsUnScrollToDayAfterReload
        builder.setIsUnScrollToDayAfterReload(configuration.isUnScrollToDayAfterReload);
        // setIsUnSelectedClose
        builder.setIsUnSelectedClose(configuration.isUnSelectedClose);
        // setIsUnChangeSelectedState
        builder.setIsUnChangeSelectedState(configuration.isUnChangeSelectedState);
        // setToastMessage
        if (configuration.toastMessage != null) {
            builder.setToastMessage(configuration.toastMessage);
        }
        // set bottom confirm text
        if (configuration.bottomConfirmText != null) {
            builder.setBottomConfirmText(configuration.bottomConfirmText);
        }
        // set confirm select type
        if (configuration.confirmSelectedType != null) {
            // Matched case-sensitively, unlike the other string options; an unrecognised value
            // leaves the builder's default.
            if ("single".equals(configuration.confirmSelectedType)) {
                builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.SINGLE);
            } else if ("double".equals(configuration.confirmSelectedType)) {
                builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE);
            } else if ("both".equals(configuration.confirmSelectedType)) {
                builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH);
            }
        }
        // set bottom info
        if (configuration.bottomInfo != null) {
            builder.setBottomInfo(configuration.bottomInfo);
        }
        // set bottom info url
        if (configuration.bottomInfoUrl != null) {
            builder.setBottomInfoUrl(configuration.bottomInfoUrl);
        }

        //浮层高度占比
        builder.setFloatingTopPrecent(configuration.floatingTopPrecent);

        // set tips alignment type
        builder.setTipsAlignmentType(configuration.tipsAlignmentType);

        // set bottom tips info
        if (configuration.footerTips != null) {
            builder.setFooterTips(configuration.footerTips);
        }

        //确认按钮上方提示语
        if (null != configuration.confirmTopInfo) {
            builder.setConfirmTopInfo(configuration.confirmTopInfo);
        }

        //setLeftSelectedLabel
        if (null != configuration.leftSelectedLabel) {
            builder.setLeftSelectedLabel(configuration.leftSelectedLabel);
        }

        //setRightSelectedLabel
        if (null != configuration.rightSelectedLabel) {
            builder.setRightSelectedLabel(configuration.rightSelectedLabel);
        }

        //setSomeSelectedLabel
        if (null != configuration.someSelectedLabel) {
            builder.setSomeSelectedLabel(configuration.someSelectedLabel);
        }

        //setIsSlidingSelection
        if (null != configuration.isSlidingSelection) {
            builder.setIsSlidingSelection(configuration.isSlidingSelection);
        }

        //setDismissDelayTime
        if (null != configuration.dismissDelayTime) {
            // Converts seconds to milliseconds, and the cast truncates: 1.5 becomes 1500, and
            // 0.0004 becomes 0.
            builder.setDismissDelayTime((int) (configuration.dismissDelayTime * 1000.0));
        }

        //setSecondCanReselect
        if (null != configuration.isSecondCanReselect) {
            builder.setSecondCanReselect(configuration.isSecondCanReselect);
        }

        //设置 TimePicker 样式
        if (configuration.timeSelectConfig != null) {
            builder.setCalendarTimeSelectConfig(configuration.timeSelectConfig);
        }

        //定位使用
        if (null != configuration.anchorDate) {
            // Parsed with DateUtil directly instead of transDateStrToCalendar, so a millisecond
            // string and the time-zone flag do not apply here.
            builder.setAnchorDate(DateUtil.getCalendarByDateStr(configuration.anchorDate));
        }
        //选择类型：double区间，multiple多选，其他单选
        String selectType = configuration.selectType;
        // Picks the fragment by matching, ignoring case: "double" gives the interval calendar and
        // "multiple" gives multi-select. Null or any other value gives the single calendar.
        if ("double".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNIntervalCanlendarFragment.class);
        } else if ("multiple".equalsIgnoreCase(selectType)) {    //多选日历
            builder.setCalendarFragment(CRNMultipleCalendarFragment.class);
            // Multi-select clears the start and return dates set earlier from params, so a
            // preselection only survives in the other modes.
            builder.setmSelectedDate(null);
            builder.setmReturnSelectedDate(null);
        } else {
            builder.setCalendarFragment(CRNSingleCanlendarFragment.class);
        }

        // setIsLocalFestival
        if (null != configuration.isLocalFestival) builder.setIsLocalFestival(configuration.isLocalFestival);

        //set locate info
        if (configuration.locateInfo != null) {
            builder.setLocateInfo(configuration.locateInfo);
        }

        // set select disable day tips
        if (configuration.selectDisableDayTips != null) {
            builder.setSelectDisableDayTips(configuration.selectDisableDayTips);
        }

        // 设置是否显示动画
        if (configuration.showWithoutAnimation != null) {
            builder.setShowWithoutAnimation(configuration.showWithoutAnimation);
        }

        // 返回按钮图标是否是箭头形式
        if (configuration.isBackIconArrow != null) {
            builder.setBackIconArrow(configuration.isBackIconArrow);
        }

        //日历容器弹层的ID
        if (configuration.calendarContainerId != null) {
            builder.setCalendarContainerId(configuration.calendarContainerId);
        }

        // setConfirmDescribeConfig
        if (null != configuration.confirmDescribeConfig) {
            builder.setConfirmDescribeConfig(configuration.confirmDescribeConfig);
        }

        // set top tab config
        if (configuration.topTabConfig != null) {
            builder.setTopTabConfig(configuration.topTabConfig);
        }

        // set date selection config
        if (configuration.dateSelectionConfig != null) {
            builder.setDateSelectionConfig(configuration.dateSelectionConfig);
        }
    }

    /**
     * Pushes a rebuilt model to an already open calendar through the event bus; a null model posts
     * nothing.
     */
    public static void refreshCalendarWithParas(CtripCalendarModel model) {
        if (model != null) {
            CtripEventBus.post(model);
        }
    }

    /**
     * Same pattern for selection tips: posted on the bus only when non-null.
     */
    public static void showSelectTips(CtripCalendarSelectTipsModel model) {
        if (model != null) {
            CtripEventBus.post(model);
        }
    }

    /**
     * Posts a confirm-top-info change, skipping null.
     */
    public static void updateConfirmTopInfo(CRNIntervalCanlendarFragment.ConfirmTopInfoEvent event) {
        if (event != null) {
            CtripEventBus.post(event);
        }
    }

    /**
     * Posts a time-picker config update, skipping null.
     */
    public static void updateTimeSelectInfo(CalendarTimeSelectConfig config) {
        if (config != null) {
            CtripEventBus.post(config);
        }
    }

    /**
     * Posts a confirm-describe config update, skipping null.
     */
    public static void updateConfirmDescribeInfo(CalendarConfirmDescribeConfig config) {
        if (config != null) {
            CtripEventBus.post(config);
        }
    }

    public static void dismissCalendar() {
        // Takes no arguments and posts a fresh dismiss event on every call.
        CtripEventBus.post(new CRNIntervalCanlendarFragment.DismissCalendarModelEvent());
    }

    public static void logInitCalendarParams(String configuration, CalendarInvokFromPlatform platform) {
        Map<String, String> map = new HashMap<>();
        map.put("configuration", configuration);
        // A null platform is logged as a null platform name rather than throwing.
        map.put("platformName", platform != null ? platform.getName() : null);
        // The metric value is always 0; the useful data is in the tag map.
        UBTLogUtil.logMetric("o_platform_calendar_plugin_init_param", 0F, map);
    }

    public static void logReloadCalendarParams(String configuration, CalendarInvokFromPlatform platform) {
        Map<String, String> map = new HashMap<>();
        map.put("configuration", configuration);
        map.put("platformName", platform != null ? platform.getName() : null);
        // Reload counterpart of the init metric, with the same tags under a different metric name.
        UBTLogUtil.logMetric("o_platform_calendar_plugin_reload_param", 0F, map);
    }

    public static Calendar transDateStrToCalendar(String dateStr, boolean useCnTimeZone) {
        // An 8-character string is read as a date string by DateUtil, without the time-zone flag.
        // Anything else is read as epoch milliseconds.
        if (dateStr != null && dateStr.length() == 8) {
            return DateUtil.getCalendarByDateStr(dateStr);
        } else {
            long time = 0;
            try {
                // Null or unparseable input throws here and is swallowed, leaving time at 0. The
                // result is then whatever RNUtils returns for 0 in the chosen zone.
                time = Long.parseLong(dateStr);
            } catch (Exception e) {
            }
            return RNUtils.getCalendar(time, useCnTimeZone);
        }
    }

    public static ArrayList<Calendar> transToCalendarList(List<String> items, boolean useCnTimeZone) {
        // Returns null rather than an empty list for null or empty input.
        if (items == null || items.size() == 0) {
            return null;
        }
        ArrayList<Calendar> mList = new ArrayList();
        for (String item : items) {
            Calendar calendar = transDateStrToCalendar(item, useCnTimeZone);
            // Null conversions are skipped, so the result can be shorter than the input.
            if (calendar != null) {
                mList.add(calendar);
            }
        }
        return mList;
    }

    public static Calendar transCalendar(Calendar inputDate, CtripCalendarModel calendarModel) {
        Calendar outDate = inputDate;
        // Acts only when the model explicitly says false, not when the flag is null. In that case
        // it keeps the year, month and day fields of the input at local midnight in the default
        // zone. For example, day D at 15:30 becomes day D at 00:00:00.000. Otherwise the same
        // instance is returned. inputDate must be non-null on that path.
        if (calendarModel != null && calendarModel.isGMT08() != null && !calendarModel.isGMT08()) {
            Calendar cNew = Calendar.getInstance();
            cNew.set(inputDate.get(Calendar.YEAR), inputDate.get(Calendar.MONTH), inputDate.get(Calendar.DATE), 0, 0, 0);
            cNew.set(Calendar.MILLISECOND, 0);
            outDate = cNew;
        }
        return outDate;
    }

    /**
     * 根据js中的主题色获取native端的主题色，默认蓝色
     */
    public static int transToNativeThemeColorType(String itemColorType) {
        // Matched ignoring case: "orange" gives 1, "AlizarinRed" gives 2, and any other value,
        // including null, keeps 0.
        int themeType = 0;
        if ("orange".equalsIgnoreCase(itemColorType)) {
            themeType = 1;
        } else if ("AlizarinRed".equalsIgnoreCase(itemColorType)) {
            themeType = 2;
        }

        return themeType;
    }
}
