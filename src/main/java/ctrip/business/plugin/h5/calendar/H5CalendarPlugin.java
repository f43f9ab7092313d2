/*
 * Connects a web page to native date picking, system calendar events and holiday lookups, and
 * answers each request through the callback tag carried in its H5URLCommand. A picker request is
 * parsed into a calendar model, and the model's generated event id is stored in calendarCallbacks
 * together with the page's callback tag. The picker's selection events come back over the event
 * bus on the main thread, where they are matched by that id, removed, and turned into a result map
 * for the page. Calendar-event requests first ask for WRITE_CALENDAR and then run the read or
 * write on mHandler through the shared event helper. Every constructor registers the instance on
 * the event bus and onActivityDestroyed unregisters it, so bus events reach it only between those
 * two calls.
 */
package ctrip.business.plugin.h5.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.collection.ArrayMap;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.basebusiness.component.systemcalendar.CtripCalendarEventHelper;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.view.h5.interfaces.H5CalendarEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.base.ui.ctcalendar.CtripCalendarManager;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.business.plugin.crn.calendar.CRNIntervalCanlendarFragment;
import ctrip.business.plugin.crn.calendar.CRNSingleCanlendarFragment;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历选择H5插件
 */
@ProguardKeep
public class H5CalendarPlugin extends H5Plugin implements H5CalendarEventListener {


    public static final String CALENDARCONFIRMSELECTED_TAG = "CalendarConfirmSelected";
    public static final String FIRST_DATEPICKED_TAG = "CalendarFirstDatePicked";
    public static final String SECOND_DATEPICKED_TAG = "CalendarSecondDatePicked";

    /**
     * Log tag passed to LogUtil.e in the permission-error paths and in the calendar-event failure
     * paths.
     */
    public String TAG = "Calendar_a";

    /**
     * Pending picker requests: the event id created in parseCtripCalendarModel, mapped to the page
     * callback tag it must answer. An entry is added on every successful parse, refreshes
     * included. Entries are removed only when one of the two onCalendarChooseEvent handlers
     * receives that id, so each id is answered at most once.
     */
    private ArrayMap<String, String> calendarCallbacks = new ArrayMap<>();

    /**
     * Each of the three constructors ends in initHelper, so every instance gets its own event
     * helper and bus registration however it is attached.
     */
    public H5CalendarPlugin() {
        initHelper();
    }

    public H5CalendarPlugin(H5Fragment attachedFragment) {
        super(attachedFragment);
        initHelper();
    }

    public H5CalendarPlugin(H5WebView attachedView) {
        super(attachedView);
        initHelper();
    }

    @Override
    public void init(H5WebView attachedView) {
        // Registers this plugin as the web view's calendar event listener; it does not call
        // initHelper, because the constructors already did.
        attachedView.setCalendarEventListener(this);
    }


    /**
     * Shared by the add, update, remove and exists paths, both for the system calendar call and
     * for building failure results through getJSONObjectResult(0, message).
     */
    public CtripCalendarEventHelper ctripCalendarEventHelper;

    private void initHelper() {
        // The helper is built from mContext as it stands when the constructor runs. The subscriber
        // methods below receive nothing until the register call that follows.
        ctripCalendarEventHelper = new CtripCalendarEventHelper(mContext, true, "hybrid");
        CtripEventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        // Pairs with the register in initHelper; after this, results for ids still pending in
        // calendarCallbacks are no longer delivered to this instance.
        CtripEventBus.unregister(this);
    }

    /**
     * 日历选择
     */
    @JavascriptInterface
    public void showCalendar(final String paramString) {
        // JavascriptInterface methods are invoked on the bridge's background thread rather than
        // the UI thread, so logging, parsing and launching the picker are posted to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Logs the raw parameter string as a hybrid launch (isCRN false) before parsing,
                // so requests that then fail to parse are still traced.
                logIntParams(paramString, false);
                CtripCalendarModel ctripCalendarModel = parseCtripCalendarModel(paramString);
                // A null model means the arguments were absent or unusable, and no picker opens.
                // The page is told "illegal parameters" only for the unusable case, not when
                // getArgumentsDict returned null.
                if (ctripCalendarModel != null) {
                    CtripCalendarManager.goCalendar(h5Activity, ctripCalendarModel);
                }
            }
        });
    }

    /**
     * 解析参数 生成ctripCalendarModel
     */
    private CtripCalendarModel parseCtripCalendarModel(final String paramString) {
        // Reads the same arguments two ways: jsonDic, the raw JSON, answers whether a key was sent
        // at all, while parse, the typed CalendarParams, supplies the values. A typed field cannot
        // tell an absent key from a default. So most setters below are called only when
        // jsonDic.has(key) is true, and otherwise the builder keeps its own default.
        H5URLCommand urlCommand = new H5URLCommand(paramString);
        JSONObject jsonDic = urlCommand.getArgumentsDict();
        if (jsonDic == null) {
            // With no arguments dictionary there is no callback to the page and no entry is added
            // to calendarCallbacks.
            return null;
        }
        String argumentsJson = jsonDic.toString();
        if (TextUtils.isEmpty(argumentsJson)) {
            callBackToH5(urlCommand.getCallbackTagName(), "illegal parameters");
            return null;
        }
        // Re-serialises the dictionary and binds it to CalendarParams; a null result means the
        // JSON could not be bound, and that is reported back as "illegal parameters".
        NativeCalendarModule.CalendarParams parse = ReactNativeJson.parse(argumentsJson, NativeCalendarModule.CalendarParams.class);
        if (parse  == null ) {
            callBackToH5(urlCommand.getCallbackTagName(), "illegal parameters");
            return null;
        }
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);
        builder.setInvokFromPlatform(CalendarInvokFromPlatform.HYBRID);

        NativeCalendarModule.Configuration configuration = parse.configuration;
        JSONObject jsonConfigureDic = null;
        // The raw configuration object is looked at only when the typed configuration also bound,
        // so every configuration read below needs both to be non-null.
        if (configuration != null){
            jsonConfigureDic = jsonDic.optJSONObject("configuration");
        }
        boolean isGMT08 = false;
        // useCNTimeZone is read from the raw JSON. getBoolean accepts a boolean or the strings
        // "true"/"false" and throws JSONException for anything else, which leaves isGMT08 false.
        // The flag feeds every date conversion below.
        try {
            if (jsonConfigureDic != null
                    && jsonConfigureDic.has("useCNTimeZone")) {
                isGMT08 = jsonConfigureDic.getBoolean("useCNTimeZone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored on the model so the result handlers can later decide, through transCalendar,
        // whether to rebuild returned dates at local midnight.
        builder.setGMT08(isGMT08);

        // Start and end bound the selectable range and are set only when sent. When either is
        // absent, mMinDate or mMaxDate keeps the builder's default, which the month count below
        // then uses.
        if (jsonDic.has("startDate")) {
            Calendar startCalendar = CalendarPluginTask.transDateStrToCalendar(parse.startDate, isGMT08);
            builder.setmMinDate(startCalendar);
        }

        if (jsonDic.has("endDate")) {
            Calendar endCalendar = CalendarPluginTask.transDateStrToCalendar(parse.endDate, isGMT08);
            builder.setmMaxDate(endCalendar);
        }
        if (jsonDic.has("currentDate")) {
            Calendar currentCalendar = CalendarPluginTask.transDateStrToCalendar(parse.currentDate, isGMT08);
            builder.setCurrentDate(currentCalendar);
        } else {
            // Without currentDate, the current time in epoch milliseconds is turned into a string
            // so it goes through the same converter and time-zone flag as the dates the page
            // supplies.
            Calendar currentCalendar = CalendarPluginTask.transDateStrToCalendar(System.currentTimeMillis() + "", isGMT08);
            builder.setCurrentDate(currentCalendar);
        }

        // selectedDate sets only the start selection; a non-empty selectedDates handled next
        // overrides it.
        if (jsonDic.has("selectedDate")) {
            Calendar selectCalendar = CalendarPluginTask.transDateStrToCalendar(parse.selectedDate, isGMT08);
            builder.setmSelectedDate(selectCalendar);
        }
        // Runs after selectedDate, so a non-empty selectedDates wins. One entry sets the start and
        // clears the return date. Two or more use the first two as start and return and ignore the
        // rest. An empty or null list changes nothing.
        if (jsonDic.has("selectedDates")) {
            List<String> selectedDates = parse.selectedDates;
            if (selectedDates != null && selectedDates.size() > 0) {
                if (selectedDates.size() == 1) {
                    Calendar selectCalendar = CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08);
                    builder.setmSelectedDate(selectCalendar);
                    builder.setmReturnSelectedDate(null);
                }
                if (selectedDates.size() >= 2) {
                    Calendar slectedCalendar = CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08);
                    builder.setmSelectedDate(slectedCalendar);
                    Calendar returnCalendar = CalendarPluginTask.transDateStrToCalendar(selectedDates.get(1), isGMT08);
                    builder.setmReturnSelectedDate(returnCalendar);
                }
            }
        }


        if (jsonDic.has("firstSubTitlesForDates")) {
            builder.setFirstSubTitlesForDates(parse.firstSubTitlesForDates);
        }

        if (jsonDic.has("firstSubTitlesColorForDates")) {

            builder.setFirstSubTitlesColorForDates(parse.firstSubTitlesColorForDates);
        }

        if (jsonDic.has("dayConfig")) {
            builder.setDayConfig((Map) parse.dayConfig);
        }

        // Unlike most keys, isOpenView and isOpenViewDialog are forced to false when absent rather
        // than left at the builder default.
        if (jsonDic.has("isOpenView")) {
            builder.setIsOpenViewCalendar(parse.isOpenView);
        } else {
            builder.setIsOpenViewCalendar(false);
        }
        if (jsonDic.has("isOpenViewDialog")) {
            builder.setIsOpenViewDialog(parse.isOpenViewDialog);
        } else {
            builder.setIsOpenViewDialog(false);
        }
        // The singular key takes precedence: when both leftTip and leftTips are sent, only leftTip
        // is used. rightTip and rightTips below follow the same rule.
        if (jsonDic.has("leftTip")) {
            builder.setLeftTips(parse.leftTip);
        } else if (jsonDic.has("leftTips")) {
            builder.setLeftTips(parse.leftTips);
        }
        if (jsonDic.has("leftLabel")) {//自定义日历左边的标签
            builder.setLeftLabel(parse.leftLabel);
        }

        if (jsonDic.has("rightTip")) {
            builder.setRightTips(parse.rightTip);
        } else if (jsonDic.has("rightTips")) {
            builder.setRightTips(parse.rightTips);
        }
        if (jsonDic.has("rightLabel")) {//自定义日历右边的标签
            builder.setRightLabel(parse.rightLabel);
        }

        // 设置月的总数
        builder.setnTotalMonth(DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1);

        // Defaults used after the configuration block: the single-day fragment and the non-holiday
        // theme, unless configuration overrides them.
        String selectType = "single";
        String colorType = "";

        if (jsonConfigureDic != null && configuration != null) {
            if (jsonConfigureDic.has("title")) {
                builder.setmTitleText(configuration.title);
            }
            if (jsonConfigureDic.has("subTitle")) {
                builder.setSubTitleText(configuration.subTitle);
            }
            if (jsonConfigureDic.has("isInland")) {
                builder.setIsInland(configuration.isInland);
            }
            if (jsonConfigureDic.has("showFestivalFilter")) {
                //过滤节假日
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            }
            //今天 明天 后天
            if (jsonConfigureDic.has("showToday")) {
                builder.setShowToday(configuration.showToday);
            }
            if (jsonConfigureDic.has("showTomorrow")) {
                builder.setShowTomorrow(configuration.showTomorrow);
            }
            if (jsonConfigureDic.has("showAfterTomorrow")) {
                builder.setShowAfterTomorrow(configuration.showAfterTomorrow);
            }
            // showHolidayInfo is also checked for null, so an explicit JSON null leaves the
            // builder default in place instead of being passed on.
            if (jsonConfigureDic.has("showHolidayInfo") && configuration.showHolidayInfo != null) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }
            if (jsonConfigureDic.has("dateColors")) {
                builder.setDateColors(configuration.dateColors);
            }
            if (jsonConfigureDic.has("tipsMessage")) {
                builder.setTipsMessage(configuration.tipsMessage);
            }
            //selectType: single为选择单天; double或multiple为选择区间
            if (jsonConfigureDic.has("selectType")) {
                selectType = configuration.selectType;
            }

            if (jsonConfigureDic.has("colorType")) {
                colorType = configuration.colorType;
            }
            // One value drives both the interval and the single-day same-day flags. When the key
            // is absent or null, both are set to false rather than left at their defaults.
            if (jsonConfigureDic.has("chooseSameDay") && configuration.chooseSameDay != null) { //选择同一天
                builder.setCanChooseSameDayForInterval(configuration.chooseSameDay);// 区间选择时，可以支持选择同一天
                builder.setbCanChooseSameDay(configuration.chooseSameDay);
            } else {
                builder.setCanChooseSameDayForInterval(false);
                builder.setbCanChooseSameDay(false);
            }

            //orange 时高亮提示信息
            if (jsonConfigureDic.has("tipsColorType")) {
                String tipsColorType = configuration.tipsColorType;
                // The theme is set to -1 whenever tipsColorType is present, and only the value
                // "orange" (any case) also highlights the tips message.
                builder.setCalendarTheme(-1);
                if ("orange".equalsIgnoreCase(tipsColorType)) {
                    builder.highLightTipsMessage();
                }
            }

            //日历格子显示 4行或者5行
            if (jsonConfigureDic.has("showDaysSubTitle")) {
                builder.setIsFourLines(configuration.showDaysSubTitle);
            }

            //副标题颜色类型
            if (jsonConfigureDic.has("subTitleColorType")) {
                // These two are written straight to builder fields rather than through setters;
                // reverse ends up in mIsDefaultDisable.
                builder.mSubTitleColorType = configuration.subTitleColorType;
            }
            if (jsonConfigureDic.has("reverse")) {
                builder.mIsDefaultDisable = configuration.reverse;
            }

            //添加蓝色图标显示
            if (jsonConfigureDic.has("tipsIconType")) {
                // Only "blue" (any case) sets icon type 1; any other value leaves the builder
                // default.
                String tipsIconType = configuration.tipsIconType;
                if ("blue".equalsIgnoreCase(tipsIconType)) {
                    builder.setTipsIconType(1);
                }
            }

            //日历主题改成橙色风格
            if (jsonConfigureDic.has("themeColorType")) {
                // Only "orange" (any case) switches the theme color type to 1; other values are
                // ignored.
                String themeColorType = configuration.themeColorType;
                if ("orange".equalsIgnoreCase(themeColorType)) {
                    builder.setThemeColorType(1);
                }
            }

            if (jsonConfigureDic.has("isUnScrollToDayAfterReload")) {
                builder.setIsUnScrollToDayAfterReload(configuration.isUnScrollToDayAfterReload);
            }
            if (jsonConfigureDic.has("isUnSelectedClose")) {
                builder.setIsUnSelectedClose(configuration.isUnSelectedClose);
            }
            if (jsonConfigureDic.has("isUnChangeSelectedState")) {
                builder.setIsUnChangeSelectedState(configuration.isUnChangeSelectedState);
            }

            if (jsonConfigureDic.has("toastMessage")) {//toast的提示
                builder.setToastMessage(configuration.toastMessage);
            }

            if (jsonConfigureDic.has("bottomConfirmText")) {//底部确认按钮
                builder.setBottomConfirmText(configuration.bottomConfirmText);
            }

            if (jsonConfigureDic.has("confirmSelectedType")) {//确定按钮时回调出参的选中类型
                // Matched case-sensitively against "single", "double" and "both"; any other value
                // leaves the builder's confirm type unchanged.
                if ("single".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.SINGLE);
                } else if ("double".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE);
                } else if ("both".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH);
                }
            }

            if (jsonConfigureDic.has("bottomInfo")) {//日历底部信息
                builder.setBottomInfo(configuration.bottomInfo);
            }
            if (jsonConfigureDic.has("bottomInfoUrl")) {//日历底部信息跳转的H5页面URL
                builder.setBottomInfoUrl(configuration.bottomInfoUrl);
            }

            if (jsonConfigureDic.has("floatingTopPrecent")) {//独立日历半透明div自上而下百分比
                builder.setFloatingTopPrecent(configuration.floatingTopPrecent);
            }

            if (jsonConfigureDic.has("tipsAlignmentType")) {//日历页面顶部标题的对齐方式
                builder.setTipsAlignmentType(configuration.tipsAlignmentType);
            }
            if (jsonConfigureDic.has("footerTips")) {//底部提示
                builder.setFooterTips(configuration.footerTips);
            }
            if (jsonConfigureDic.has("confirmTopInfo")) {//设置确认弹窗的顶部信息
                builder.setConfirmTopInfo(configuration.confirmTopInfo);
            }

            if (jsonConfigureDic.has("leftSelectedLabel")) {//设置自定义标签
                builder.setLeftSelectedLabel(configuration.leftSelectedLabel);
            }
            if (jsonConfigureDic.has("rightSelectedLabel")) {//设置自定义标签
                builder.setRightSelectedLabel(configuration.rightSelectedLabel);
            }
            if (jsonConfigureDic.has("someSelectedLabel")) {//设置自定义标签
                builder.setSomeSelectedLabel(configuration.someSelectedLabel);
            }
            // From here the checks test the typed field for null instead of calling jsonDic.has,
            // so a key sent with JSON null is treated the same as an absent one.
            if (configuration.isSlidingSelection != null) {
                // 设置是否开启二段式开始结束日期滑动选择
                builder.setIsSlidingSelection(configuration.isSlidingSelection);
            }
            if (configuration.dismissDelayTime != null) {
                //设置日历页面自动弹回的延迟，传入单位为秒
                builder.setDismissDelayTime((int) (configuration.dismissDelayTime * 1000));
            }

            if (configuration.isSecondCanReselect != null) {
                //设置能否重新选择第二段
                builder.setSecondCanReselect(configuration.isSecondCanReselect);
            }
            if (configuration.anchorDate != null) {
                //设置锚定日期
                builder.setAnchorDate(DateUtil.getCalendarByDateStr(configuration.anchorDate));
            }
            if (configuration.isLocalFestival != null) {
                //设置是否支持目的地的本地节日过滤
                builder.setIsLocalFestival(configuration.isLocalFestival);
            }

            if (configuration.locateInfo != null) {
                //设置底部实时定位信息
                builder.setLocateInfo(configuration.locateInfo);
            }
            if (configuration.selectDisableDayTips != null) {
                //设置不可选日期点击时的提示信息
                builder.setSelectDisableDayTips(configuration.selectDisableDayTips);
            }

            if (configuration.showWithoutAnimation != null) {
                //日历启动时不需要动画
                builder.setShowWithoutAnimation(configuration.showWithoutAnimation);
            }
            if (configuration.isBackIconArrow != null) {
                //左上角返回按钮样式
                builder.setBackIconArrow(configuration.isBackIconArrow);
            }

        }

        // Runs after the configuration block, so it fixes the final theme whatever was set above.
        // The theme is 1 when colorType is "holiday" in any case, and 0 otherwise, including when
        // no configuration was sent.
        if ("holiday".equalsIgnoreCase(colorType)) {
            builder.setCalendarTheme(1);
        } else {
            builder.setCalendarTheme(0);
        }

        // "multiple" or "double" in any case picks the interval fragment. Anything else picks the
        // single-day one, including a null selectType from an explicit JSON null. The two
        // onCalendarChooseEvent overloads take the event types nested in these two fragment
        // classes.
        if ("multiple".equalsIgnoreCase(selectType)
                || "double".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNIntervalCanlendarFragment.class);
        } else {
            builder.setCalendarFragment(CRNSingleCanlendarFragment.class);
        }

        builder.setFromH5View(true);

        // The id is the prefix plus the current epoch milliseconds. Two parses within the same
        // millisecond get the same id, and the later put below replaces the earlier callback tag.
        final String eventId = "CRNCalendar_show_" + System.currentTimeMillis();
        builder.setId(eventId);

        // Recorded for every model built here, whether showCalendar then launches it or
        // refreshCalendarWithParas posts it.
        calendarCallbacks.put(eventId, urlCommand.getCallbackTagName());
        return builder.creat();
    }

    /**
     * Handles a single-day result. remove both looks up and clears the pending entry, so a
     * repeated id, or an id this instance never issued, finds no tag and is ignored. The page
     * receives "date" as epoch milliseconds (0 when nothing was chosen), "dateString", and
     * "holidayName" only when one is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChooseEvent(CRNSingleCanlendarFragment.OnCalendarSingleSelectEvent event) {

        final String callBackTag = calendarCallbacks.remove(event.mEventId);
        if (!TextUtils.isEmpty(callBackTag)) {
            Map<String, Object> selectedMap = new HashMap<>();
            if (event.mResultCalendar == null) {
                selectedMap.put("date", 0);
            } else {
                // transCalendar may move the instant to local midnight, while dateString below is
                // formatted from the calendar as it arrived.
                selectedMap.put("date", transCalendar(event.mResultCalendar, event.ctripCalendarModel).getTimeInMillis());
            }
            // calendar2yyyyMMdd receives mResultCalendar even when it is null; what it returns
            // then is up to that helper.
            String dateString = CtripCalendarUtil.calendar2yyyyMMdd(event.mResultCalendar);
            selectedMap.put("dateString", dateString);
            if (!StringUtil.emptyOrNull(event.holidayName)) {
                selectedMap.put("holidayName", event.holidayName);
            }

            callBackToH5(callBackTag, selectedMap);
        }
    }

    /**
     * 非东八区时，按本地时区重建当天零点的日期
     */
    private Calendar transCalendar(Calendar originCalendar, CtripCalendarModel ctripCalendarModel) {
        // Returns the calendar unchanged when the model's GMT+8 flag is null or true. Otherwise it
        // reads year, month and day in the original calendar's own zone and rebuilds them at
        // 00:00:00.000 in the device's default zone. So a calendar showing the 15th becomes local
        // midnight of the 15th, even when the two zones differ by several hours.
        if (ctripCalendarModel.isGMT08() == null || ctripCalendarModel.isGMT08()) {
            return originCalendar;
        }
        Calendar currentCalendar = Calendar.getInstance();
        int curYear = originCalendar.get(Calendar.YEAR);
        int curMonth = originCalendar.get(Calendar.MONTH);
        int curDay = originCalendar.get(Calendar.DAY_OF_MONTH);
        currentCalendar.set(curYear, curMonth, curDay, 0, 0, 0);
        // The six-argument set leaves the milliseconds from getInstance()'s current time, so they
        // are zeroed separately; otherwise the result would carry up to 999 stray milliseconds.
        currentCalendar.set(Calendar.MILLISECOND, 0);
        return currentCalendar;
    }


    /**
     * Handles an interval result with the same id lookup and one-time removal as the single-day
     * handler. "date" is null when both sides are missing. Otherwise it is a two-element list of
     * epoch milliseconds as doubles, left then right, with 0.0 standing for a missing side.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChooseEvent(CRNIntervalCanlendarFragment.OnCalendarIntervalSelectEvent event) {
        final String callBackTag = calendarCallbacks.remove(event.mEventId);
        if (!TextUtils.isEmpty(callBackTag)) {
            Map<String, Object> selectedMap = new HashMap<>();
            if (event.mLeftCalendar == null && event.mRightCalendar == null) {
                selectedMap.put("date", null);
            } else {
                ArrayList<Double> transDates = new ArrayList<>();
                if (event.mLeftCalendar == null) {
                    transDates.add(0.0);
                } else {
                    transDates.add(transCalendar(event.mLeftCalendar, event.ctripCalendarModel).getTimeInMillis() * 1.0);
                }
                if (event.mRightCalendar == null) {
                    transDates.add(0.0);
                } else {
                    transDates.add(transCalendar(event.mRightCalendar, event.ctripCalendarModel).getTimeInMillis() * 1.0);
                }

                selectedMap.put("date", transDates);
            }
            // "dateString" always carries two entries, left then right, each from
            // calendar2yyyyMMdd of the calendar as it arrived, including when a side is null.
            ArrayList<String> dateStrings = new ArrayList<>();

            if (event.mLeftCalendar == null) {
                dateStrings.add(CtripCalendarUtil.calendar2yyyyMMdd(event.mLeftCalendar));
            } else {
                dateStrings.add(CtripCalendarUtil.calendar2yyyyMMdd(event.mLeftCalendar));
            }
            if (event.mRightCalendar == null) {
                dateStrings.add(CtripCalendarUtil.calendar2yyyyMMdd(event.mRightCalendar));
            } else {
                dateStrings.add(CtripCalendarUtil.calendar2yyyyMMdd(event.mRightCalendar));
            }

            selectedMap.put("dateString", dateStrings);

            // Holiday names are likewise always a pair, with an empty string for a side that has
            // none, so positions line up with "date" and "dateString".
            ArrayList<String> holidays = new ArrayList<>();
            holidays.add(event.mLeftHolidayName == null ? "" : event.mLeftHolidayName);
            holidays.add(event.mRightHolidayName == null ? "" : event.mRightHolidayName);
            selectedMap.put("holidayName", holidays);


            callBackToH5(callBackTag, selectedMap);
        }
    }


    /**
     * 添加日历事件
     **/
    @JavascriptInterface
    public void addCalendarEvent(String paramString) {
        // Logs the raw request, stores the command in the shared urlCommand field and then copies
        // it into a final local. The permission callback uses the local, so it keeps answering
        // this call even if another bridge call replaces urlCommand meanwhile.
        writeLog(paramString);
        urlCommand = new H5URLCommand(paramString);
        // Without an activity, no permission request is made and the page gets no reply.
        if (h5Activity != null) {
            final H5URLCommand command = urlCommand;
            CTPermissionHelper.requestPermissions(h5Activity, new String[]{Manifest.permission.WRITE_CALENDAR}
                    , true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            boolean hasPermission = false;
                            // Only a granted WRITE_CALENDAR counts. results[i] is read for
                            // permissions[i], so the two arrays are treated as parallel; empty or
                            // null arrays leave hasPermission false.
                            if (permissions != null && permissions.length > 0
                                    && results != null && results.length > 0) {
                                //检查权限
                                for (int i = 0; i < permissions.length; i++) {
                                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i])
                                            && results[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                                        hasPermission = true;
                                        break;
                                    }
                                }
                            }

                            if (hasPermission) {
                                addCalendarAfterPermission(command);
                            } else {//未授权时
                                // Denial and permission errors both send the same "(-201)" message
                                // with a null third argument; the error path also logs the
                                // message.
                                callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            }
                        }

                        @Override
                        public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            LogUtil.e(TAG, "request permission error:" + msg);
                        }
                    });
        }
    }

    /**
     * 更新日历事件
     **/
    @JavascriptInterface
    public void updateCalendarEvent(String paramString) {
        // Same permission flow as addCalendarEvent, continuing to updateCalendarAfterPermission
        // once WRITE_CALENDAR is granted.
        writeLog(paramString);
        urlCommand = new H5URLCommand(paramString);
        if (h5Activity != null) {
            final H5URLCommand command = urlCommand;
            CTPermissionHelper.requestPermissions(h5Activity, new String[]{Manifest.permission.WRITE_CALENDAR}
                    , true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            boolean hasPermission = false;
                            if (permissions != null && permissions.length > 0
                                    && results != null && results.length > 0) {
                                //检查权限
                                for (int i = 0; i < permissions.length; i++) {
                                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i])
                                            && results[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                                        hasPermission = true;
                                        break;
                                    }
                                }
                            }

                            if (hasPermission) {
                                updateCalendarAfterPermission(command);
                            } else {//未授权时
                                callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            }
                        }

                        @Override
                        public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            LogUtil.e(TAG, "request permission error:" + msg);
                        }
                    });
        }
    }

    /**
     * 删除日历事件
     **/
    @JavascriptInterface
    public void removeCalendarEvent(String paramString) {
        // Same permission flow again, continuing to removeCalendarAfterPermission once granted.
        writeLog(paramString);
        urlCommand = new H5URLCommand(paramString);
        if (h5Activity != null) {
            final H5URLCommand command = urlCommand;
            CTPermissionHelper.requestPermissions(h5Activity, new String[]{Manifest.permission.WRITE_CALENDAR}
                    , true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            boolean hasPermission = false;
                            if (permissions != null && permissions.length > 0
                                    && results != null && results.length > 0) {
                                //检查权限
                                for (int i = 0; i < permissions.length; i++) {
                                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i])
                                            && results[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                                        hasPermission = true;
                                        break;
                                    }
                                }
                            }

                            if (hasPermission) {
                                removeCalendarAfterPermission(command);
                            } else {//未授权时
                                callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            }
                        }

                        @Override
                        public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            callBackToH5(command.getCallbackTagName(), "(-201)未授权", null);
                            LogUtil.e(TAG, "request permission error:" + msg);
                        }
                    });
        }
    }

    /**
     * 日历事件是否存在
     **/
    @JavascriptInterface
    public void isCalendarEventExist(String paramString) {
        // Stores urlCommand like the other calendar-event calls, but requests no permission before
        // the lookup.
        writeLog(paramString);
        urlCommand = new H5URLCommand(paramString);
        isCalendarEventExist(urlCommand);
    }

    @JavascriptInterface
    public void showSelectTips(String paramString) {
        // The parsed tips model is posted on the bus directly from the bridge thread, without
        // going through mHandler.
        CtripCalendarSelectTipsModel eventModel = ReactNativeJson.parse(paramString, CtripCalendarSelectTipsModel.class);
        CtripEventBus.post(eventModel);
    }

    /**
     * 按新参数刷新日历
     */
    @JavascriptInterface
    public void refreshCalendarWithParas(final String paramString) {
        // Like showCalendar, this runs through mHandler. Parsing also registers a
        // new callback entry under a new event id, just as showCalendar does.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                logReloadParams(paramString, false);
                CtripCalendarModel ctripCalendarModel = parseCtripCalendarModel(paramString);
                if (ctripCalendarModel != null) {
                    // The rebuilt model goes onto the bus instead of to goCalendar, so it reaches
                    // bus subscribers for that model type rather than opening a new screen.
                    CtripEventBus.post(ctripCalendarModel);
                }
            }
        });
    }

    @JavascriptInterface
    public void updateConfirmTopInfo(final String paramString) {
        CRNIntervalCanlendarFragment.ConfirmTopInfoEvent topInfoEvent = ReactNativeJson.parse(paramString, CRNIntervalCanlendarFragment.ConfirmTopInfoEvent.class);
        // Posted only when the JSON binds to a ConfirmTopInfoEvent; otherwise the call does
        // nothing.
        if (topInfoEvent != null) {
            CtripEventBus.post(topInfoEvent);
        }
    }

    /**
     * 其余地区节假日的请求接口
     */
    @JavascriptInterface
    public void abroadHolidaysRequest(final String paramString) {

        // The request model is parsed from the raw string, and each callback rebuilds an
        // H5URLCommand from that same string to find the tag to answer.
        CtripHolidayUtil.CityHolidayRequestModel parse = ReactNativeJson.parse(paramString, CtripHolidayUtil.CityHolidayRequestModel.class);
        CtripHolidayUtil.requestAbroadCityHoliday(parse, new CtripHolidayUtil.OnAbroadCityHolidayCallBack() {
            @Override
            public void onResult(Map<String, CtripHolidayUtil.CityHolidayCell> cellMap) {

                // Success reply shape:
                // {"isSuccess":1,"holidays":{key:{"name":...,"isStart":...}}}, with at most one
                // entry per key in cellMap.
                JSONObject jsonObject = new JSONObject();
                JSONObject json = new JSONObject();
                Set<String> cellKeys = cellMap.keySet();


                for (String key : cellKeys) {
                    try {
                        JSONObject cellJson = new JSONObject();
                        CtripHolidayUtil.CityHolidayCell cityHolidayCell = cellMap.get(key);
                        cellJson.put("name", cityHolidayCell.name);
                        cellJson.put("isStart", cityHolidayCell.isStart);
                        json.put(key, cellJson);
                    } catch (Exception e) {
                        // A failure on one cell, including a null value for its key, skips only
                        // that key; the remaining cells are still returned.
                        continue;
                    }

                }

                try {
                    jsonObject.put("isSuccess", 1);
                    jsonObject.put("holidays", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                H5URLCommand urlCommand = new H5URLCommand(paramString);
                callBackToH5(urlCommand.getCallbackTagName(), jsonObject);
            }

            @Override
            public void onErro() {
                // The failure reply is just {"isSuccess":0}, with no holidays object.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("isSuccess", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                H5URLCommand urlCommand = new H5URLCommand(paramString);
                callBackToH5(urlCommand.getCallbackTagName(), jsonObject);
            }
        });
    }


    @Override
    public void addCalendarAfterPermission(final H5URLCommand command) {
        // Runs on mHandler. The request must carry an "event" object, or the page gets code 0 with
        // "Invalid arguments!". If getArgumentsDict returns null, nothing is sent back. Any
        // exception is answered with code 0 and "Server error!".
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject argsDict = command.getArgumentsDict();
                    if (argsDict != null) {
                        JSONObject eventArgs = argsDict.optJSONObject("event");
                        if (eventArgs == null) {
                            callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        String title = eventArgs.optString("title", "");
                        String desc = eventArgs.optString("desc", "");
                        String location = eventArgs.optString("location", "");
                        // optLong truncates a fractional number and falls back to 0 when the value
                        // is missing or not numeric, so an absent start or end reaches the helper
                        // as 0.
                        long start = eventArgs.optLong("start", 0);
                        long end = eventArgs.optLong("end", 0);
                        boolean hasAlarm = eventArgs.optBoolean("hasAlarm", false);
                        // Without remindMinutes, a 10-minute reminder is passed; it is sent even
                        // when hasAlarm is false, and the helper decides whether to use it.
                        int remindMinutes = eventArgs.optInt("remindMinutes", 10);
                        JSONObject result = ctripCalendarEventHelper.addEvent(title, desc, location, start, end, hasAlarm, remindMinutes);
                        callBackToH5(command.getCallbackTagName(), result);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "addCalendarEvent", e);
                    callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Server error!"));
                }
            }
        });
    }

    public void updateCalendarAfterPermission(final H5URLCommand command) {
        // Same argument handling, defaults and replies as addCalendarAfterPermission, but the
        // values go to the helper's updateEvent, which decides how the existing event is matched.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject argsDict = command.getArgumentsDict();
                    if (argsDict != null) {
                        JSONObject eventArgs = argsDict.optJSONObject("event");
                        if (eventArgs == null) {
                            callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        String title = eventArgs.optString("title", "");
                        String desc = eventArgs.optString("desc", "");
                        String location = eventArgs.optString("location", "");
                        long start = eventArgs.optLong("start", 0);
                        long end = eventArgs.optLong("end", 0);
                        boolean hasAlarm = eventArgs.optBoolean("hasAlarm", false);
                        int remindMinutes = eventArgs.optInt("remindMinutes", 10);
                        JSONObject result = ctripCalendarEventHelper.updateEvent(title, desc, location, start, end, hasAlarm, remindMinutes);
                        callBackToH5(command.getCallbackTagName(), result);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "updateCalendarEvent", e);
                    callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Server error!"));
                }
            }
        });
    }

    public void removeCalendarAfterPermission(final H5URLCommand command) {
        // Needs only title, start and end from the "event" object, with the same defaults,
        // missing-event reply and error reply as the add path.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject argsDict = command.getArgumentsDict();
                    if (argsDict != null) {
                        JSONObject eventArgs = argsDict.optJSONObject("event");
                        if (eventArgs == null) {
                            callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        String title = eventArgs.optString("title", "");
                        long start = eventArgs.optLong("start", 0);
                        long end = eventArgs.optLong("end", 0);
                        JSONObject result = ctripCalendarEventHelper.removeEvent(title, start, end);
                        callBackToH5(command.getCallbackTagName(), result);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "removeCalendarEvent", e);
                    callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Server error!"));
                }
            }
        });
    }

    public void isCalendarEventExist(final H5URLCommand command) {
        // Uses the same three fields and replies as the remove path; the helper's existence result
        // is sent back unchanged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject argsDict = command.getArgumentsDict();
                    if (argsDict != null) {
                        JSONObject eventArgs = argsDict.optJSONObject("event");
                        if (eventArgs == null) {
                            callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        String title = eventArgs.optString("title", "");
                        long start = eventArgs.optLong("start", 0);
                        long end = eventArgs.optLong("end", 0);
                        JSONObject checkResult = ctripCalendarEventHelper.isCalendarEventExist(title, start, end);
                        callBackToH5(command.getCallbackTagName(), checkResult);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "isCalendarEventExist", e);
                    callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Server error!"));
                }
            }
        });
    }

    /**
     * Static, so it can be called with isCRN true or false. The raw parameter string is traced
     * under "configuration", with the event name chosen by isCRN.
     */
    public static void logIntParams(String paramString, boolean isCRN) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("configuration", paramString);

        String eventName = isCRN ? "o_platform_calendar_crn" : "o_platform_calendar_hybrid";
        UBTLogUtil.logTrace(eventName, paramMap);
    }

    /**
     * Reload counterpart of logIntParams; refreshCalendarWithParas calls it with isCRN false
     * before parsing.
     */
    public static void logReloadParams(String paramString, boolean isCRN) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("configuration", paramString);
        String eventName = isCRN ? "o_platform_calendar_reload_crn" : "o_platform_calendar_reload_hybrid";
        UBTLogUtil.logTrace(eventName, paramMap);
    }

}
