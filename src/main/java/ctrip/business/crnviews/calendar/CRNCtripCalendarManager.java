/*
 * Exposes the native CtripCalendarView to React Native as the "CRNCalendarView" component. The
 * crnParamData prop is parsed twice, into typed CalendarParams for the values and into a
 * ReadableMap for key presence. parseCtripCalendarBuilder then copies only the keys that are
 * present into a CtripCalendarOptions.Builder and attaches listeners. Those listeners turn
 * selection, pager-height, month and scroll callbacks into events sent to the view's React tag,
 * under the names registered in getExportedCustomDirectEventTypeConstants. The refreshSomeConfigs
 * and channelData commands later update day/month configs or tips on a live view without
 * rebuilding its options.
 */
package ctrip.business.crnviews.calendar;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.CRNCalendarViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNCalendarViewManagerInterface;

import ctrip.base.ui.ctcalendar.CtripWeekViewBase;
import ctrip.base.ui.ctcalendar.RNConvertUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarView;
import ctrip.base.ui.ctcalendar.v2.callback.CtripCalendarOnMonthSelectedListener;
import ctrip.base.ui.ctcalendar.v2.callback.CtripCalendarPagerHightChangeListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarDoubleSelectedListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarScrollListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarSingleSelectedListener;
import ctrip.base.ui.ctcalendar.v2.model.CalendarUpdateConfig;
import ctrip.base.ui.ctcalendar.v2.model.DayConfig;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;
import ctrip.base.ui.ctcalendar.v2.model.OnCalendarScrolledModel;
import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;
import ctrip.business.crnviews.calendar.events.OnCalendarActioEvent;
import ctrip.business.crnviews.calendar.events.OnDidSelectedDateEvent;
import ctrip.business.crnviews.calendar.events.OnGetCurrentViewHeightEvent;
import ctrip.business.plugin.crn.calendar.CRNSingleCanlendarFragment;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.UBTLogUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/***
 * 基于{@link NativeCalendarModule}
 */
@SuppressWarnings({"deprecation", "NullableProblems"})
@ReactModule(name = CRNCtripCalendarManager.NAME)
@ProguardKeep
public class CRNCtripCalendarManager extends SimpleViewManager<CtripCalendarView>
        implements CRNCalendarViewManagerInterface<CtripCalendarView> {

    // Returned by getName and used in @ReactModule, so JS must use exactly this component name.
    public final static String NAME = "CRNCalendarView";

    // Command ids published by getCommandsMap.
    private static final int REFRESH_SOME_CONFIGS = 0x00000001;
    private static final int CHANNEL_DATA = 0x00000002;
    // Built in the constructor with this manager, and receiveCommand passes every command to it.
    private final ViewManagerDelegate<CtripCalendarView> mDelegate;

    public CRNCtripCalendarManager() {
        mDelegate = new CRNCalendarViewManagerDelegate<>(this);
    }

    @Override
    protected CtripCalendarView createViewInstance(ThemedReactContext reactContext) {
        // The themed context is a ReactContext, and the listeners depend on that when they cast
        // getContext() to dispatch events.
        return new CtripCalendarView(reactContext);
    }

    @ReactProp(name = "crnParamData")
    @Override
    public void setCrnParamData(final CtripCalendarView calendarView, String crnParamData) {
        // RN Native日历埋点
        UBTLogUtil.logTrace("o_platform_calendar_crn_view", new HashMap<String, String>(){
            {
                // The raw payload is logged before any validation, so null or unparseable props
                // are still recorded, with null logged as an empty string.
                put("configuration", crnParamData == null ? "" : crnParamData.toString());
            }
        });

        if (crnParamData == null) return;
        // The typed parse supplies values, while the ReadableMap built next only answers hasKey. A
        // typed field cannot tell an absent key from its default value, so both forms are needed.
        NativeCalendarModule.CalendarParams calendarParams = JSON.parseObject(crnParamData, NativeCalendarModule.CalendarParams.class);
        if (calendarParams == null) return;
        try {
            ReadableMap rnPropsMap = RNConvertUtil.convertJsonToMap(crnParamData);
            CtripCalendarOptions.Builder builder = parseCtripCalendarBuilder(calendarParams, rnPropsMap,  calendarView);
            // A null builder, returned for multi-tab params, leaves the view's current options
            // unchanged.
            if (builder != null) calendarView.setOptions(builder.build(), true);
        } catch (JSONException e) {
            // The prop setter cannot declare JSONException, so a conversion failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    private CtripCalendarOptions.Builder parseCtripCalendarBuilder(NativeCalendarModule.CalendarParams params, ReadableMap rnPropsMap, final CtripCalendarView calendarView) {
        CtripCalendarOptions.Builder builder = new CtripCalendarOptions.Builder();
        final NativeCalendarModule.Configuration configuration = params.configuration;
        Map<String, NativeCalendarModule.CalendarDayConfig> dayConfig = params.dayConfig;
        Map<String, MonthSubTitleModel> hMonthConfig = null;
        if (configuration != null) {
            hMonthConfig = configuration.hMonthConfig;
        }
        List<String> topNamesList = params.topTabNames;
        // Any non-null topTabNames list, even an empty one, makes the whole prop a no-op here.
        if (topNamesList != null) return null;// 多Tab的RN日历不在此处理

        ReadableMap configurationMap = rnPropsMap.hasKey("configuration") ? rnPropsMap.getMap("configuration") : null;

        // True only if the raw configuration map contains isGMT08 and the typed value is true. For
        // example, {"configuration":{}} gives false. The listeners below capture this value, so
        // the timestamps they send use the same mode as the date parsing.
        final boolean isGMT08 = !(configurationMap == null || configuration == null || !configurationMap.hasKey("isGMT08") || !configuration.isGMT08);
        builder.setGMT08(isGMT08);
        if (dayConfig != null) {
            builder.setDayConfigs(transDayConfig(dayConfig));
        }
        if (hMonthConfig != null) {
            builder.setMonthTitleConfigs(hMonthConfig);
        }

        // Each date key is applied only when it is present in the raw JSON, so an omitted key
        // keeps the builder's default.
        if (rnPropsMap.hasKey("startDate")) {
            builder.setStartCalendar(CalendarPluginTask.transDateStrToCalendar(params.startDate, isGMT08));
        }
        if (rnPropsMap.hasKey("endDate")) {
            builder.setEndCalendar(CalendarPluginTask.transDateStrToCalendar(params.endDate, isGMT08));
        }
        if (rnPropsMap.hasKey("currentDate")) {
            builder.setCurrentCalendar(CalendarPluginTask.transDateStrToCalendar(params.currentDate, isGMT08));
        }
        if (rnPropsMap.hasKey("selectedDate")) {
            builder.setSelectCalendarStart(CalendarPluginTask.transDateStrToCalendar(params.selectedDate, isGMT08));
        }
        // Runs after selectedDate and overrides its start. One entry sets the start and clears the
        // end, two or more entries use only the first two, and an empty list leaves selectedDate
        // in effect.
        if (rnPropsMap.hasKey("selectedDates")) {
            List<String> selectedDates = params.selectedDates;
            if (selectedDates != null && selectedDates.size() > 0) {
                if (selectedDates.size() == 1) {
                    builder.setSelectCalendarStart(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08));
                    builder.setSelectCalendarEnd(null);
                }
                if (selectedDates.size() >= 2) {
                    builder.setSelectCalendarStart(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08));
                    builder.setSelectCalendarEnd(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(1), isGMT08));
                }
            }
        }
        if (configuration != null && configurationMap != null) {
            if (configurationMap.hasKey("businessCode")) {
                builder.setBiztype(configuration.businessCode);
            }
            if (configurationMap.hasKey("showToday")) {
                builder.setShowToday(configuration.showToday);
            }
            if (configurationMap.hasKey("showHolidayInfo") && configuration.showHolidayInfo != null) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }
            if (configurationMap.hasKey("showDaysSubTitle")) {
                builder.setIsFourLines(configuration.showDaysSubTitle);
            }
            if (configurationMap.hasKey("themeColorType")) {
                // "orange" maps to 1 and "royalBlue" to 2, ignoring case; any other value leaves
                // the builder's theme untouched.
                if ("orange".equalsIgnoreCase(configuration.themeColorType)) {
                    builder.setThemeColorType(1);
                }
                if ("royalBlue".equalsIgnoreCase(configuration.themeColorType)) {
                    builder.setThemeColorType(2);
                }
            }
            if (configurationMap.hasKey("reverse")) {
                builder.setReverse(configuration.reverse);
            }

            if (configurationMap.hasKey("calendarType")) {
                // Only "default" gives the vertical style, and every other value gives horizontal.
                // Within horizontal, the month display type is set only for the three named
                // values, so an unknown string keeps the builder's default display type.
                if ("default".equalsIgnoreCase(configuration.calendarType)) {
                    builder.setCalendarStyle(CtripCalendarOptions.CalendarStyle.VERTICAL);
                } else {
                    builder.setCalendarStyle(CtripCalendarOptions.CalendarStyle.HORIZONTAL);
                    if ("horizontalScroll".equalsIgnoreCase(configuration.calendarType)) {
                        builder.setMonthDisplayType(CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL);
                    } else if ("horizontalScrollSubTitle".equalsIgnoreCase(configuration.calendarType)) {
                        builder.setMonthDisplayType(CtripCalendarOptions.MonthDisPlayType.HORIZONTAL_SCROLL_SUBTITLE);
                    } else if ("horizontalDefault".equalsIgnoreCase(configuration.calendarType)) {
                        builder.setMonthDisplayType(CtripCalendarOptions.MonthDisPlayType.CENTER);
                    }
                }
            }

            // Whenever configuration exists, the select type is always set explicitly. A missing
            // key or any value other than "double" (case-insensitive) yields SINGLE.
            String selectType = configurationMap.hasKey("selectType") ? configuration.selectType : "single";
            if ("double".equalsIgnoreCase(selectType)) {
                builder.setDateSelectType(CtripCalendarOptions.DateSelectType.DOUBLE);
            } else {
                builder.setDateSelectType(CtripCalendarOptions.DateSelectType.SINGLE);
            }
            if (configurationMap.hasKey("isUnScrollToDayAfterReload")) {
                builder.setIsUnScrollToDayAfterReload(configuration.isUnScrollToDayAfterReload);
            }
            // 设置起止日期同一天时是否可选择此日期
            if (configurationMap.hasKey("chooseSameDay") && configuration.chooseSameDay != null) {
                // Whenever configuration exists, same-day choice is explicitly false unless the
                // key is present with a non-null value.
                builder.setCanChooseSameDay(configuration.chooseSameDay);
            } else {
                builder.setCanChooseSameDay(false);
            }
            // 选择状态的字段定制
            if (configurationMap.hasKey("leftSelectedLabel")) {
                builder.setLeftSelectedLabel(configuration.leftSelectedLabel);
            }
            if (configurationMap.hasKey("rightSelectedLabel")) {
                builder.setRightSelectedLabel(configuration.rightSelectedLabel);
            }
            if (configurationMap.hasKey("someSelectedLabel")) {
                builder.setSomeSelectedLabelbel(configuration.someSelectedLabel);
            }
            if (configurationMap.hasKey("isUnChangeSelectedState")) {
                builder.setIsUnChangeSelectedState(configuration.isUnChangeSelectedState);
            }
            if (configurationMap.hasKey("toastMessage")) {
                builder.setToastMessage(configuration.toastMessage);
            }
        }
        // Listeners are attached even without a configuration. Each one reads the context and view
        // id at callback time, not at build time.
        builder.setViewCalendarDoubleSelectedListener(new OnViewCalendarDoubleSelectedListener() {

            @Override
            public void onLeftDateSelected(ViewCalendarSelectedModel viewCalendarSelectedModel) {
                super.onLeftDateSelected(viewCalendarSelectedModel);

                // A left-date pick is sent as an action callback of type onDidSelectedFirstDate.
                // The final pair arrives later through onRightDateSelected as a select event.
                ReactContext reactContext = (ReactContext) calendarView.getContext();
                int reactTag = calendarView.getId();
                int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
                OnCalendarActioEvent event = new OnCalendarActioEvent(surfaceId, reactTag,
                        getActionCallbackMap(ACTION_NAME_SELECTED_FIRSTDATE, getCallBackSingleSelectedDate(viewCalendarSelectedModel, isGMT08)));

                // requireNonNull turns a missing dispatcher for this tag into a
                // NullPointerException instead of silently dropping the event.
                Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                        reactTag)).dispatchEvent(event);

            }

            @Override
            public void onRightDateSelected(List<ViewCalendarSelectedModel> list) {
                super.onRightDateSelected(list);
                ReactContext reactContext = (ReactContext) calendarView.getContext();
                int reactTag = calendarView.getId();
                int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
                // The payload holds parallel two-element arrays built by
                // getCallBackDoubleSelectedDate.
                OnDidSelectedDateEvent event = new OnDidSelectedDateEvent(surfaceId, calendarView.getId(), getCallBackDoubleSelectedDate(list, isGMT08));

                Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                        reactTag)).dispatchEvent(event);
            }
        });
        builder.setViewCalendarSingleSelectedListener(new OnViewCalendarSingleSelectedListener() {
            @Override
            public void onDateSingleSelected(ViewCalendarSelectedModel viewCalendarSelectedModel) {
                super.onDateSingleSelected(viewCalendarSelectedModel);
                ReactContext reactContext = (ReactContext) calendarView.getContext();
                int reactTag = calendarView.getId();
                int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
                // A single pick sends the same select event as a double pick, but with scalar
                // date, dateString and holidayName fields.
                OnDidSelectedDateEvent event = new OnDidSelectedDateEvent(surfaceId, calendarView.getId(), getCallBackSingleSelectedDate(viewCalendarSelectedModel, isGMT08));

                Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                        reactTag)).dispatchEvent(event);
            }

            @Override
            public void onDateSingleCancleSelected(ViewCalendarSelectedModel viewCalendarSelectedModel) {
                // Cancelling a single selection sends nothing to JS.
                super.onDateSingleCancleSelected(viewCalendarSelectedModel);
            }
        });
        builder.setCalendarPagerHightChangeListener(new CtripCalendarPagerHightChangeListener() {
            @Override
            public void onPagerHightChange(int hight) {
                ReactContext reactContext = (ReactContext) calendarView.getContext();
                int reactTag = calendarView.getId();
                int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
                // The pager height is forwarded unchanged, in whatever unit the listener reports.
                OnGetCurrentViewHeightEvent event = new OnGetCurrentViewHeightEvent(surfaceId, calendarView.getId(), hight);

                Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                        reactTag)).dispatchEvent(event);
            }
        });
        builder.setCalendarOnMonthSelectedListener(new CtripCalendarOnMonthSelectedListener() {
            @Override
            public void onMonthSelectedListener(Calendar calendar) {
                ReactContext reactContext = (ReactContext) calendarView.getContext();
                int reactTag = calendarView.getId();
                int surfaceId = UIManagerHelper.getSurfaceId(reactContext);

                WritableMap params = com.facebook.react.bridge.Arguments.createMap();
                // The month goes out as {type:"didSelectedMonth", param:{month}}, with the month
                // formatted by calendar2yyyyMM.
                params.putString("month", CtripCalendarUtil.calendar2yyyyMM(calendar));

                OnCalendarActioEvent event = new OnCalendarActioEvent(surfaceId, reactTag,
                        getActionCallbackMap(ACTION_NAME_SELECTED_MONTH, params));

                Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                        reactTag)).dispatchEvent(event);
            }
        });
        builder.setViewCalendarScrollListener(new OnViewCalendarScrollListener() {
            @Override
            public void onScrolled(OnCalendarScrolledModel scrolledModel) {
                super.onScrolled(scrolledModel);
                WritableMap params = null;
                try {
                    // The scrolled model is serialized with fastjson and converted to a
                    // WritableMap. Any failure leaves params null, so that scroll event is dropped
                    // rather than crashing the callback.
                    params = ReactNativeJson.convertJsonToMap(JSONObject.parseObject(JSON.toJSONString(scrolledModel)));
                } catch (Exception ignore) {
                }
                if (params != null) {
                    ReactContext reactContext = (ReactContext) calendarView.getContext();
                    int reactTag = calendarView.getId();
                    int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
                    OnCalendarActioEvent event = new OnCalendarActioEvent(surfaceId, reactTag,
                            getActionCallbackMap(ACTION_NAME_ONSCROLLED, params));

                    Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext,
                            reactTag)).dispatchEvent(event);
                }
            }
        });
        return builder;
    }

    // 选中首个日期回调
    private static final String ACTION_NAME_SELECTED_FIRSTDATE = "onDidSelectedFirstDate";

    // 点击月份回调
    private static final String ACTION_NAME_SELECTED_MONTH = "didSelectedMonth";

    private static final String ACTION_NAME_ONSCROLLED = "onScrolled";

    // Builds the {type, param} envelope shared by every OnCalendarActioEvent, so JS tells actions
    // apart by the type string.
    private WritableMap getActionCallbackMap(String type, WritableMap data) {
        WritableMap params = com.facebook.react.bridge.Arguments.createMap();

        params.putString("type", type);
        params.putMap("param", data);

        return params;
    }

    // Null input returns null and an empty map returns an empty map; null entries are skipped, and
    // keys are kept as given. A title color type that is empty uses the red theme color when
    // highlighted and the fixed 0xFF111111 otherwise; a non-empty one is resolved by the
    // fragment's mapping. Subtitle type "1" gives LABEL_GREEN, "2" LABEL_BLUE and "3" the
    // royal-blue theme color, while "0" and any other value give LABEL_RED.
    private Map<String, DayConfig> transDayConfig(Map<String, NativeCalendarModule.CalendarDayConfig> dayConfigMap) {
        if (dayConfigMap == null) return null;
        Map<String, DayConfig> mapDayConfig = new HashMap<>();
        if (dayConfigMap != null && !dayConfigMap.isEmpty()) {
            for (String key : dayConfigMap.keySet()) {
                NativeCalendarModule.CalendarDayConfig calendarDayConfig = dayConfigMap.get(key);
                if (calendarDayConfig == null) continue;
                DayConfig dayConfig = new DayConfig();

                dayConfig.setInfoIconType(calendarDayConfig.infoIconType ? 1 : 0);
                dayConfig.setDisable(calendarDayConfig.disable);
                dayConfig.setPrice(calendarDayConfig.title == null ? "" : calendarDayConfig.title);
                dayConfig.setLabel(calendarDayConfig.subTitle == null ? "" : calendarDayConfig.subTitle);
                if (TextUtils.isEmpty(calendarDayConfig.titleColorType)) {
                    dayConfig.setPriceColor(calendarDayConfig.highligtTitle ? CtripCalendarV2ThemeUtil.RED_COLOR : 0xFF111111);
                } else {
                    dayConfig.setPriceColor(CRNSingleCanlendarFragment.getPriceColor(calendarDayConfig.titleColorType));
                }
                dayConfig.setAllowSelectDisable(calendarDayConfig.allowSelectDisable);
                //DefaultDate 的labelColor
                int labelColor = CtripWeekViewBase.LABEL_RED;
                if ("2".equalsIgnoreCase(calendarDayConfig.subTitleColorType)) {
                    labelColor = CtripWeekViewBase.LABEL_BLUE;
                } else if ("1".equalsIgnoreCase(calendarDayConfig.subTitleColorType)) {
                    labelColor = CtripWeekViewBase.LABEL_GREEN;
                } else if ("0".equalsIgnoreCase(calendarDayConfig.subTitleColorType)) {
                    labelColor = CtripWeekViewBase.LABEL_RED;
                } else if ("3".equalsIgnoreCase(calendarDayConfig.subTitleColorType)) {
                    labelColor = CtripCalendarV2ThemeUtil.ROYAL_BLUE_THEMECOLOR;
                }
                dayConfig.setLabelColor(labelColor);
                dayConfig.setDayDefaultColorType(calendarDayConfig.dayDefaultColorType);
                mapDayConfig.put(key, dayConfig);
            }
        }
        return mapDayConfig;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // 注册给JS的回调事件
        Map<String, Map<String, String>> eventsMap = MapBuilder.of("topDidSelectedDate",
                MapBuilder.of("registrationName", "onDidSelectedDate"),
                "topGetCurrentViewHeight",
                MapBuilder.of("registrationName", "onGetCurrentViewHeight"),
                "topActionCallback", MapBuilder.of("registrationName", "onActionCallback"));

        return eventsMap;
    }

    // --------------CRNCalendarViewManagerInterface实现  Start--------------
    @Override
    public void receiveCommand(CtripCalendarView view, String commandName, ReadableArray args) {
        // All commands are routed through the delegate rather than handled here.
        mDelegate.receiveCommand(view, commandName, args);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // The keys are the command names JS uses, and the values match the constants above.
        Map<String, Integer> commandMap = new HashMap<>();
        commandMap.put("refreshSomeConfigs", REFRESH_SOME_CONFIGS);
        commandMap.put("channelData", CHANNEL_DATA);
        return commandMap;
    }

    @SuppressWarnings("deprecation")
    private static long calendar2Timestamp(Calendar calendar, boolean isGMT08) {
        if (calendar == null) {
            return 0;
        } else if (!isGMT08) {
            Calendar calendarWithoutHourMinute = Calendar.getInstance();
            calendarWithoutHourMinute.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // set(year, month, day, hour, minute, second) does not touch milliseconds, so they
            // must be cleared, or the current instant's milliseconds would leak into the result.
            calendarWithoutHourMinute.set(Calendar.MILLISECOND, 0);
            calendar = calendarWithoutHourMinute;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 普通单选的回调
     */
    private WritableMap getCallBackSingleSelectedDate(ViewCalendarSelectedModel viewCalendarSelectedModel, boolean isGMT08) {
        WritableMap callBackResult = com.facebook.react.bridge.Arguments.createMap(); // 点击日期数值信息
        if (viewCalendarSelectedModel != null) {
            // WritableMap has no long setter, so epoch milliseconds go out as a double, which
            // holds them exactly. A null model yields an empty map.
            callBackResult.putDouble("date", calendar2Timestamp(viewCalendarSelectedModel.calendar, isGMT08));
            callBackResult.putString("dateString", CtripCalendarUtil.calendar2yyyyMMdd(viewCalendarSelectedModel.calendar));
            String holidayName = viewCalendarSelectedModel.holidayName != null ? viewCalendarSelectedModel.holidayName : "";
            callBackResult.putString("holidayName", holidayName);
        }
        return callBackResult;
    }

    /**
     * 双日期组件回调
     */
    private WritableMap getCallBackDoubleSelectedDate(List<ViewCalendarSelectedModel> viewCalendarSelectedModelList, boolean isGMT08) {
        WritableMap callBackResult = com.facebook.react.bridge.Arguments.createMap();
        ViewCalendarSelectedModel leftModel;
        ViewCalendarSelectedModel righttModel;
        // A list with fewer than two entries yields an empty map, and only the first two entries
        // are used. In each array, index 0 is the left date and index 1 the right date.
        if (viewCalendarSelectedModelList != null && viewCalendarSelectedModelList.size() >= 2) {
            leftModel = viewCalendarSelectedModelList.get(0);
            righttModel = viewCalendarSelectedModelList.get(1);

            WritableNativeArray dateArray = new WritableNativeArray();
            dateArray.pushDouble(calendar2Timestamp(leftModel.calendar, isGMT08));
            dateArray.pushDouble(calendar2Timestamp(righttModel.calendar, isGMT08));
            callBackResult.putArray("date", dateArray);

            WritableNativeArray dateStrArray = new WritableNativeArray();
            dateStrArray.pushString(CtripCalendarUtil.calendar2yyyyMMdd(leftModel.calendar));
            dateStrArray.pushString(CtripCalendarUtil.calendar2yyyyMMdd(righttModel.calendar));
            callBackResult.putArray("dateString", dateStrArray);

            WritableNativeArray holidayNameArray = new WritableNativeArray();
            holidayNameArray.pushString(leftModel.holidayName != null ? leftModel.holidayName : "");
            holidayNameArray.pushString(righttModel.holidayName != null ? righttModel.holidayName : "");
            callBackResult.putArray("holidayName", holidayNameArray);
        }
        return callBackResult;
    }

    @Override
    public void setCrnSomeConfigs(CtripCalendarView view, String crnSomeConfigs) {
    }

    @Override
    public void refreshSomeConfigs(CtripCalendarView view, String crnSomeConfigs) {
        // An empty or null string is neither logged nor applied. Otherwise the raw string is
        // logged with metric value 0 before parsing.
        if (TextUtils.isEmpty(crnSomeConfigs)) return;

        // RN Native日历埋点
        UBTLogUtil.logMetric("o_platform_calendar_crn_view_someconfig", 0f, new HashMap<String, String>() {
            {
                put("configuration", crnSomeConfigs);
            }
        });

        CRNCalendarUpdateConfig calendarUpdateConfig = JSONObject.parseObject(crnSomeConfigs, CRNCalendarUpdateConfig.class);
        if (calendarUpdateConfig == null) return;
        // Only day and month configs are refreshed; other options set through crnParamData stay as
        // they were.
        view.refreshConfigs(transToNativeCalendarUpdateConfig(calendarUpdateConfig));
    }

    @Override
    public void channelData(CtripCalendarView view, String channelData) {
        // An empty payload is dropped before the JSON parse in the channel command.
        if (TextUtils.isEmpty(channelData)) return;
        CRNCalendarViewChannelCommand.doChannelCommand(view, channelData);
    }

    // A null input returns null; a null dayConfig is carried through as null by transDayConfig.
    private CalendarUpdateConfig transToNativeCalendarUpdateConfig(CRNCalendarUpdateConfig crnCalendarUpdateConfig) {
        if (crnCalendarUpdateConfig != null) {
            CalendarUpdateConfig updateConfig = new CalendarUpdateConfig();
            updateConfig.dayConfig = transDayConfig(crnCalendarUpdateConfig.dayConfig);
            updateConfig.monthConfig = crnCalendarUpdateConfig.hMonthConfig;
            return updateConfig;
        }
        return null;
    }

    @Override
    public ViewManagerDelegate<CtripCalendarView> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ProguardKeep
    public static class CRNCalendarUpdateConfig implements Serializable {

        /**
         * fastjson binds these public fields by name, so "dayConfig" and "hMonthConfig" are the
         * JSON keys that refreshSomeConfigs accepts.
         */
        public Map<String, NativeCalendarModule.CalendarDayConfig> dayConfig;
        public Map<String, MonthSubTitleModel> hMonthConfig;
    }
}
