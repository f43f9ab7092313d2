/*
 * Bridges calendar features to React Native JavaScript: it adds, updates, removes and looks up
 * system calendar events, and it opens a date-picker screen whose selection is sent back to
 * JavaScript later. For a picker, showCalendar turns the raw parameter map into a CalendarParams
 * object, builds a calendar model with parseCtripCalendarModel, stores the JavaScript callback
 * under a generated id, and launches the screen. The screen answers by posting selection events on
 * the event bus, and the @Subscribe handlers below match them to the stored callback by that id.
 * Tab switches also arrive as bus events and rebuild the model from the stored raw and parsed
 * parameters, so globalParams, calendarParams, dayConfigForTabs and currentTabIndex are state
 * shared across calls until a selection resets it. Several other methods post update or dismiss
 * events on the bus for an open picker to consume. The module registers with the bus in its
 * constructor and unregisters in invalidate.
 */
package ctrip.business.plugin.crn.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.ctrip.ubt.mobile.util.StringUtil;
import com.facebook.fbreact.specs.NativeCalendarSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.component.systemcalendar.CtripCalendarEventHelper;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.ctcalendar.CtripCalendarManager;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.MonthConfigModel;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionConfig;
import ctrip.base.ui.ctcalendar.model.CalendarLocateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabConfig;
import ctrip.base.ui.ctcalendar.model.ConfirmTopInfoModel;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.business.plugin.h5.calendar.H5CalendarPlugin;
import ctrip.business.plugin.task.CalendarCoverActionTask;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * JavaScript reaches this module under the name in NAME.
 */
@ReactModule(name = NativeCalendarModule.NAME)
public class NativeCalendarModule extends NativeCalendarSpec {

    public static final String NAME = "Calendar";
    /**
     * JavaScript callbacks that are waiting for a picker result, keyed by the open id that
     * showCalendar builds. The selection handlers remove an entry when they answer it, so each
     * callback is invoked at most once through this map.
     */
    private ArrayMap<String, Callback> calendarCallbacks = new ArrayMap<>();

    /**
     * Per-tab day configurations kept from the last parsed parameters. A non-null value is what
     * lets the tab-selection handlers rebuild the model, and resetGlobalParams clears it.
     */
    private List<Map<String, CalendarDayConfig>> dayConfigForTabs;
    /**
     * Parsed form of the parameters from the last showCalendar or refreshCalendarWithParas call.
     * The tab handlers reuse it together with globalParams.
     */
    private CalendarParams calendarParams;
    /**
     * -1 means no tab has been picked since the last reset. The result handlers add
     * currentTabIndex to the reply only when it is not -1.
     */
    private int currentTabIndex = -1;
    /**
     * Raw form of the same parameters. It is kept because parseCtripCalendarModel reads values
     * from the parsed object but uses hasKey on the raw map to tell an absent key from a field
     * that merely holds its Java default.
     */
    private ReadableMap globalParams;

    public NativeCalendarModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here lets the @Subscribe handlers receive picker events for the module's
        // whole life. invalidate undoes it.
        CtripEventBus.register(this);
    }


    /**
     * Each event operation builds a fresh helper bound to the activity it is given. The true flag
     * and the "crn" tag are passed through unchanged.
     */
    private CtripCalendarEventHelper createCalendarEventHelper(Activity activity) {
        return new CtripCalendarEventHelper(activity, true, "crn");
    }


    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {
        // Unregistering before the parent teardown stops the bus from delivering picker events to
        // a module that is being invalidated.
        CtripEventBus.unregister(this);
        super.invalidate();
    }

    @Override
    public void addEvent(ReadableMap params, Callback callback) {
        // Only calendar-write access is requested. The event is written inside the permission
        // callback, so the JavaScript callback is answered asynchronously once the permission
        // result is known.
        String[] permissions = {Manifest.permission.WRITE_CALENDAR};
        CTPermissionHelper.requestPermissions(getCurrentActivity(), permissions, false, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                // A null or empty permission or result array is treated the same as a denial.
                if (strings != null && strings.length > 0 && permissionResults != null && permissionResults.length > 0) {
                    boolean hasPermission = false;
                    // Walks the two arrays as parallel lists, so permissionResults must have an
                    // entry at every index of strings. The loop stops at the first granted
                    // WRITE_CALENDAR entry.
                    for (int i = 0; i < strings.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(strings[i]) && permissionResults[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                            break;
                        }
                    }

                    // Exactly one of the two following branches runs, so the callback gets either
                    // the helper's result or a single failure map.
                    if (hasPermission) {
                        // The activity is fetched again when the permission is answered, not
                        // captured before the request was made.
                        addEventDirect(getCurrentActivity(), params, callback);
                    }

                    if (!hasPermission) {
                        callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                    }

                } else {
                    callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                }
            }

            @Override
            public void onPermissionsError(@Nullable String messages, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                // An error during the request gets the same failure map as a denial, so JavaScript
                // cannot tell the two apart. The message is logged only.
                callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                LogUtil.e("NativeCalendarModule", "requestPermissionsByFragment error. " + messages);
            }
        });
    }

    /**
     * remindMinutes falls back to its field default of 10 when the converter leaves it unset. The
     * first callback argument is always the success map, so any outcome detail from the helper
     * travels in the second argument, the JSON result converted to a map.
     */
    private void addEventDirect(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.addEvent(eventModel.title, eventModel.desc, eventModel.location, eventModel.start, eventModel.end, eventModel.hasAlarm, eventModel.remindMinutes);
        callback.invoke(CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    @Override
    public void addEventByURL(ReadableMap params, Callback callback){
    }

    private void addEventDirectByURL(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.addEventByURL(eventModel.title, eventModel.desc, eventModel.location, eventModel.start, eventModel.end, eventModel.hasAlarm, eventModel.remindMinutes, eventModel.url);
        callback.invoke(CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Uses the same permission flow as addEvent and then hands off to updateEventDirect.
     */
    @Override
    public void updateEvent(ReadableMap params, Callback callback) {
        H5CalendarPlugin h5Callback = new H5CalendarPlugin();
        h5Callback.updateCalendarEvent("");

        String[] permissions = {Manifest.permission.WRITE_CALENDAR};
        CTPermissionHelper.requestPermissions(getCurrentActivity(), permissions, false, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                if (strings != null && strings.length > 0 && permissionResults != null && permissionResults.length > 0) {
                    boolean hasPermission = false;
                    for (int i = 0; i < strings.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(strings[i]) && permissionResults[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                            break;
                        }
                    }

                    if (hasPermission) {
                        updateEventDirect(getCurrentActivity(), params, callback);
                    }

                    if (!hasPermission) {
                        callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                    }

                } else {
                    callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                }
            }

            @Override
            public void onPermissionsError(@Nullable String messages, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                callback.invoke(CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                LogUtil.e("NativeCalendarModule", "requestPermissionsByFragment error. " + messages);
            }
        });
    }

    /**
     * Passes the same fields as addEventDirect, in the same order, to the helper's update call,
     * and replies in the same two-argument shape.
     */
    private void updateEventDirect(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.updateEvent(eventModel.title,  eventModel.desc, eventModel.location,eventModel.start, eventModel.end, eventModel.hasAlarm, eventModel.remindMinutes);
        callback.invoke(CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Uses the same permission flow as addEvent. Every reply here goes through
     * CRNPluginManager.gotoCallback instead of invoking the callback directly.
     */
    @Override
    public void removeEvent(ReadableMap params, Callback callback) {
        String[] permissions = {Manifest.permission.WRITE_CALENDAR};
        CTPermissionHelper.requestPermissions(getCurrentActivity(), permissions, false, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                if (strings != null && strings.length > 0 && permissionResults != null && permissionResults.length > 0) {
                    boolean hasPermission = false;
                    for (int i = 0; i < strings.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(strings[i]) && permissionResults[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                            break;
                        }
                    }

                    if (hasPermission) {
                        removeEventDirect(getCurrentActivity(), params, callback);
                    }

                    if (!hasPermission) {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                    }

                } else {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                }
            }

            @Override
            public void onPermissionsError(@Nullable String messages, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Permissions Denied"));
                LogUtil.e("NativeCalendarModule", "requestPermissionsByFragment error. " + messages);
            }
        });
    }

    /**
     * Only title, start and end are passed to the helper to identify the event. The other
     * converted fields are ignored.
     */
    private void removeEventDirect(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.removeEvent(eventModel.title, eventModel.start, eventModel.end);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }


    @Override
    public void removeEventByURL(ReadableMap params, Callback callback){

    }

    private void removeEventDirectByURL(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.removeEventByURL(eventModel.url, eventModel.start, eventModel.end);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Unlike the write operations, this lookup requests no permission and calls the helper
     * straight away with the current activity.
     */
    @Override
    public void isEventExist(ReadableMap params, Callback callback) {
        isEventExistedDirect(getCurrentActivity(), params, callback);
    }

    private void isEventExistedDirect(Activity activity, ReadableMap params, Callback callback) {
        AddCalendarEventParams eventModel = ReactNativeJson.convertToPOJO(params, AddCalendarEventParams.class);
        CtripCalendarEventHelper calendarEventHelper = createCalendarEventHelper(activity);
        JSONObject result = calendarEventHelper.isCalendarEventExist(eventModel.title, eventModel.start, eventModel.end);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Stores both the raw and the parsed parameters before anything can fail, because the tab
     * handlers rebuild the model from them later. A failed conversion replies with a failure map
     * and calls the interval fragment's close notification.
     */
    @Override
    public void showCalendar(ReadableMap params, Callback callback) {
        H5CalendarPlugin.logIntParams(getRealDataStr(params), true);
        this.globalParams = params;
        this.calendarParams = ReactNativeJson.convertToPOJO(params, CalendarParams.class);
        if (calendarParams == null) {
            callback.invoke(CRNPluginManager.buildFailedMap(-1, "Parameters is illegal!"));
            CRNIntervalCanlendarFragment.sendCalendarCloseEventForCalendarJS();
            return;
        }

        // An id is created and the callback stored only when a callback exists. The id is the
        // prefix plus the current milliseconds, for example "CRNCalendar_show_123456", and it is
        // given to the model so the selection event can carry it back.
        String openId = null;
        if (callback != null) {
            openId = "CRNCalendar_show_" + System.currentTimeMillis();
            calendarCallbacks.put(openId, callback);
        }
        // Tab index 0 opens the picker on the first tab. The parameter of the same name shadows
        // the currentTabIndex field, so parsing never changes the field.
        CtripCalendarModel pluginModel = parseCtripCalendarModel(calendarParams, params, 0, openId);
        // When there is no current activity, the picker is not opened, the callback (if any) gets
        // a failure map, and the close notification is sent.
        if (getCurrentActivity() == null) {
            if (callback != null) {
                callback.invoke(CRNPluginManager.buildFailedMap(-1, "currentActivity is null!"));
            }
            CRNIntervalCanlendarFragment.sendCalendarCloseEventForCalendarJS();
        } else {
            CtripCalendarManager.goCalendar(getCurrentActivity(), pluginModel);
        }
    }

    /**
     * Any exception from toString is swallowed and yields an empty string, so the logging steps in
     * showCalendar and refreshCalendarWithParas cannot stop them.
     */
    private String getRealDataStr(ReadableMap params) {
        try {
            return params.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the picker model from the parsed params. For most fields it first checks the raw map,
     * rawData or configMap, with hasKey, so that an absent key leaves the builder's own default
     * instead of forcing a Java default such as false or 0. Fields held in wrapper or object types
     * are checked for null instead. The tab index picks the per-tab configuration when tabs are
     * present, and openId, if not null, becomes the model id that matches the stored callback.
     */
    private CtripCalendarModel parseCtripCalendarModel(CalendarParams params, ReadableMap rawData, int currentTabIndex, String openId) {
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);
        builder.setInvokFromPlatform(CalendarInvokFromPlatform.CRN);
        Map<String, CalendarDayConfig> dayConfig = params.dayConfig;
        Configuration configuration = params.configuration;
        ReadableMap configMap = null;
        // The field is overwritten only when these params carry per-tab day configs, so a value
        // from an earlier call stays in place until resetGlobalParams clears it.
        if (params.dayConfigForTabs != null) {
            dayConfigForTabs = params.dayConfigForTabs;
        }
        // With tabs, the configuration and day config of the selected tab replace the top-level ones
        if (params.topTabNames != null) {
            if (params.configurationForTabs != null) {
                // The index must be within the list, or get throws. Index 2 with a two-element
                // list fails, for example.
                configuration = params.configurationForTabs.get(currentTabIndex);
                // Takes the raw map of the same tab so the hasKey checks below look at that tab's
                // keys. The raw array must exist whenever the parsed list does. When tabs are
                // given without configurationForTabs, configMap stays null and the whole
                // configuration block below is skipped.
                configMap = rawData.getArray("configurationForTabs").getMap(currentTabIndex);
            }
            if (params.dayConfigForTabs != null) {
                dayConfig = params.dayConfigForTabs.get(currentTabIndex);
            }
            builder.setTopTabNames(new ArrayList<>(params.topTabNames));
        } else {
            // Without tabs, the raw top-level configuration map drives the hasKey checks. It may
            // be null if the key is absent.
            configMap = rawData.getMap("configuration");
        }
        if (dayConfig != null) {
            builder.setDayConfig(dayConfig);
        }

        // The time-zone flag is read from the raw map under useCNTimeZone and defaults to false.
        // It governs how every date string below is converted.
        boolean isGMT08 = false;
        if (configMap != null && configMap.hasKey("useCNTimeZone")) {
            isGMT08 = configMap.getBoolean("useCNTimeZone");
        }
        builder.setGMT08(isGMT08);
        // Minimum and maximum dates are set only when their keys exist, so otherwise the builder
        // keeps its own bounds.
        if (rawData.hasKey("startDate")) {
            builder.setmMinDate(CalendarPluginTask.transDateStrToCalendar(params.startDate, isGMT08));
        }
        if (rawData.hasKey("endDate")) {
            builder.setmMaxDate(CalendarPluginTask.transDateStrToCalendar(params.endDate, isGMT08));
        }
        if (rawData.hasKey("currentDate")) {
            builder.setCurrentDate(CalendarPluginTask.transDateStrToCalendar(params.currentDate, isGMT08));
        } else {
            // With no currentDate, the current time is passed as a string of milliseconds, so the
            // converter is relied on to accept that form.
            builder.setCurrentDate(CalendarPluginTask.transDateStrToCalendar("" + System.currentTimeMillis(), isGMT08));
        }

        if (openId != null) {
            builder.setId(openId);
        }

        if (rawData.hasKey("selectedDate")) {
            builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(params.selectedDate, isGMT08));
        }
        // Runs after selectedDate, so a non-empty selectedDates overrides it. One entry sets only
        // the start and clears the return date. Two or more use the first two; ["a","b","c"] gives
        // start "a" and return "b". An empty list leaves selectedDate's value in place.
        if (rawData.hasKey("selectedDates")) {
            List<String> selectedDates = params.selectedDates;
            if (selectedDates != null && selectedDates.size() > 0) {
                if (selectedDates.size() == 1) {
                    builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08));
                    builder.setmReturnSelectedDate(null);
                }
                if (selectedDates.size() >= 2) {
                    builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(0), isGMT08));
                    builder.setmReturnSelectedDate(CalendarPluginTask.transDateStrToCalendar(selectedDates.get(1), isGMT08));
                }
            }
        }

        if (rawData.hasKey("firstSubTitlesForDates")) {
            builder.setFirstSubTitlesForDates(params.firstSubTitlesForDates);
        }
        if (rawData.hasKey("firstSubTitlesColorForDates")) {
            builder.setFirstSubTitlesColorForDates(params.firstSubTitlesColorForDates);
        }
        // Both open-view flags are set to false explicitly when their keys are absent.
        if (rawData.hasKey("isOpenView")) {
            builder.setIsOpenViewCalendar(params.isOpenView);
        } else {
            builder.setIsOpenViewCalendar(false);
        }
        if (rawData.hasKey("isOpenViewDialog")) {
            builder.setIsOpenViewDialog(params.isOpenViewDialog);
        } else {
            builder.setIsOpenViewDialog(false);
        }

        // The singular key wins when both forms are present. The same rule holds for rightTip and
        // rightTips below.
        if (rawData.hasKey("leftTip")) {
            builder.setLeftTips(params.leftTip);
        } else if (rawData.hasKey("leftTips")) {
            builder.setLeftTips(params.leftTips);
        }
        if (rawData.hasKey("leftLabel")) {
            builder.setLeftLabel(params.leftLabel);
        }

        if (rawData.hasKey("rightTip")) {
            builder.setRightTips(params.rightTip);
        } else if (rawData.hasKey("rightTips")) {
            builder.setRightTips(params.rightTips);
        }
        if (rawData.hasKey("rightLabel")) {
            builder.setRightLabel(params.rightLabel);
        }


        // The month count is the month span between the minimum and maximum dates plus one. A span
        // of 2 months, January to March for example, shows 3 months.
        builder.setnTotalMonth(DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1);
        // These defaults remain in effect when no configuration is applied: single selection and
        // an empty color type, which later gives theme 0.
        String selectType = "single";
        String colorType = "";
        // The configuration block runs only when both the parsed object and the raw map exist,
        // because every primitive field is gated on the raw map's keys.
        if (configuration != null && configMap != null) {
            if (configMap.hasKey("businessCode")) {
                builder.setBizType(configuration.businessCode);
            }
            if (configMap.hasKey("title")) {
                builder.setmTitleText(configuration.title);
            }
            if (configMap.hasKey("subTitle")) {
                builder.setSubTitleText(configuration.subTitle);
            }


            if (configMap.hasKey("isInland")) {
                builder.setIsInland(configuration.isInland);
            }

            if (configMap.hasKey("showFestivalFilter")) {
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            }

            if (configMap.hasKey("showToday")) {
                builder.setShowToday(configuration.showToday);
            }
            if (configMap.hasKey("showTomorrow")) {
                builder.setShowTomorrow(configuration.showTomorrow);
            }
            if (configMap.hasKey("showAfterTomorrow")) {
                builder.setShowAfterTomorrow(configuration.showAfterTomorrow);
            }
            // The null check keeps the Boolean from being unboxed when JavaScript sent an explicit
            // null.
            if (configMap.hasKey("showHolidayInfo") && configuration.showHolidayInfo != null) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }

            if (configMap.hasKey("dateColors")) {
                builder.setDateColors(configuration.dateColors);
            }

            if (configMap.hasKey("tipsMessage")) {
                builder.setTipsMessage(configuration.tipsMessage);
            }
            if (configMap.hasKey("tipsLinkUrl") && !TextUtils.isEmpty(configuration.tipsLinkUrl)) {
                builder.setTipsLinkUrl(configuration.tipsLinkUrl);
            }

            if (configMap.hasKey("customizeTipsImgUrl") && !TextUtils.isEmpty(configuration.customizeTipsImgUrl)) {
                builder.setCustomizeTipsImgUrl(configuration.customizeTipsImgUrl);
            }

            if (configMap.hasKey("selectType")) {
                selectType = configuration.selectType;
            }
            if (configMap.hasKey("colorType")) {
                colorType = configuration.colorType;
            }
            // The same flag drives both the interval setting and the general same-day setting. An
            // absent or null value sets both to false.
            if (configMap.hasKey("chooseSameDay") && configuration.chooseSameDay != null) {
                builder.setCanChooseSameDayForInterval(configuration.chooseSameDay);
                builder.setbCanChooseSameDay(configuration.chooseSameDay);
            } else {
                builder.setCanChooseSameDayForInterval(false);
                builder.setbCanChooseSameDay(false);
            }

            // Any tipsColorType sets the theme to -1, and "orange", in any case, also highlights
            // the tips message. The theme value set here is replaced after this block, where
            // colorType sets it to 1 or 0.
            if (configMap.hasKey("tipsColorType")) {
                String tipsColorType = configuration.tipsColorType;
                builder.setCalendarTheme(-1);
                if ("orange".equalsIgnoreCase(tipsColorType)) {
                    builder.highLightTipsMessage();
                }
            }
            if (configMap.hasKey("showDaysSubTitle")) {
                builder.setIsFourLines(configuration.showDaysSubTitle);
            }

            if (configMap.hasKey("subTitleColorType")) {
                // These two values are written straight into builder fields because they have no
                // setter calls.
                builder.mSubTitleColorType = configuration.subTitleColorType;
            }
            if (configMap.hasKey("reverse")) {
                builder.mIsDefaultDisable = configuration.reverse;
            }
            // Only "blue" is recognised. A non-empty custom icon gives type 3 plus that icon, and
            // otherwise type 1. Any other value leaves the builder default.
            if (configMap.hasKey("tipsIconType") && "blue".equalsIgnoreCase(configuration.tipsIconType)) {
                if (configuration.customizeTipsIcon != null && !configuration.customizeTipsIcon.isEmpty()) {
                    builder.setTipsIconType(3);
                    builder.setCustomizeTipsIcon(configuration.customizeTipsIcon);
                } else {
                    builder.setTipsIconType(1);
                }

            }

            // Only "orange", in any case, is recognised, and it maps to theme color type 1.
            if (configMap.hasKey("themeColorType") && "orange".equalsIgnoreCase(configuration.themeColorType)) {
                builder.setThemeColorType(1);
            }
            if (configMap.hasKey("isUnScrollToDayAfterReload")) {
                builder.setIsUnScrollToDayAfterReload(configuration.isUnScrollToDayAfterReload);
            }
            if (configMap.hasKey("isUnSelectedClose")) {
                builder.setIsUnSelectedClose(configuration.isUnSelectedClose);
            }

            if (configMap.hasKey("isUnChangeSelectedState")) {
                builder.setIsUnChangeSelectedState(configuration.isUnChangeSelectedState);
            }
            if (configMap.hasKey("toastMessage")) {
                builder.setToastMessage(configuration.toastMessage);
            }
            if (configMap.hasKey("bottomConfirmText")) {
                builder.setBottomConfirmText(configuration.bottomConfirmText);
            }
            // Matching here is case-sensitive, unlike the equalsIgnoreCase checks elsewhere. An
            // unrecognised value leaves the builder's default.
            if (configMap.hasKey("confirmSelectedType")) {
                if ("single".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.SINGLE);
                } else if ("double".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE);
                } else if ("both".equals(configuration.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH);
                }
            }


            if (configMap.hasKey("bottomInfo")) {
                builder.setBottomInfo(configuration.bottomInfo);
            }

            if (configMap.hasKey("bottomInfoUrl")) {
                builder.setBottomInfoUrl(configuration.bottomInfoUrl);
            }

            if (configMap.hasKey("floatingTopPrecent")) {
                builder.setFloatingTopPrecent(configuration.floatingTopPrecent);
            }

            if (configMap.hasKey("tipsAlignmentType")) {
                builder.setTipsAlignmentType(configuration.tipsAlignmentType);
            }

            if (configMap.hasKey("footerTips")) {
                builder.setFooterTips(configuration.footerTips);
            }
            if (configMap.hasKey("confirmTopInfo")) {
                builder.setConfirmTopInfo(configuration.confirmTopInfo);
            }
            if (configMap.hasKey("leftSelectedLabel")) {
                builder.setLeftSelectedLabel(configuration.leftSelectedLabel);
            }

            if (configMap.hasKey("rightSelectedLabel")) {
                builder.setRightSelectedLabel(configuration.rightSelectedLabel);
            }

            if (configMap.hasKey("someSelectedLabel")) {
                builder.setSomeSelectedLabel(configuration.someSelectedLabel);
            }

            // From here on, presence is judged by null alone, since these fields are wrapper or
            // object types that stay null when the key is absent.
            if(configuration.isSlidingSelection != null){
                builder.setIsSlidingSelection(configuration.isSlidingSelection);
            }

            if(configuration.dismissDelayTime != null){
                // Converts seconds to whole milliseconds by truncation: 1.5 gives 1500 and 0.0015
                // gives 1.
                builder.setDismissDelayTime((int) (configuration.dismissDelayTime*1000));
            }

            if(configuration.isSecondCanReselect != null){
                builder.setSecondCanReselect(configuration.isSecondCanReselect);
            }

            if(configuration.timeSelectConfig != null){
                builder.setCalendarTimeSelectConfig(configuration.timeSelectConfig);
            }

            if(configuration.anchorDate != null){
                // anchorDate is parsed with DateUtil rather than transDateStrToCalendar, so the
                // time-zone flag does not apply to it.
                builder.setAnchorDate(DateUtil.getCalendarByDateStr(configuration.anchorDate));
            }
            if(configuration.isLocalFestival != null){
                builder.setIsLocalFestival(configuration.isLocalFestival);
            }
            if(configuration.locateInfo != null){
                builder.setLocateInfo(configuration.locateInfo);
            }
            if(configuration.selectDisableDayTips != null){
                builder.setSelectDisableDayTips(configuration.selectDisableDayTips);
            }
            if(configuration.showWithoutAnimation != null){
                builder.setShowWithoutAnimation(configuration.showWithoutAnimation);
            }
            if(configuration.isBackIconArrow != null){
                builder.setBackIconArrow(configuration.isBackIconArrow);
            }
            if(configuration.calendarContainerId != null){
                builder.setCalendarContainerId(configuration.calendarContainerId);
            }
            if(configuration.confirmDescribeConfig != null){
                builder.setConfirmDescribeConfig(configuration.confirmDescribeConfig);
            }
            if (configuration.topTabConfig != null){
                builder.setTopTabConfig(configuration.topTabConfig);
            }
            if (configuration.dateSelectionConfig != null){
                builder.setDateSelectionConfig(configuration.dateSelectionConfig);
            }
            if (configuration.sectionMonthConfig != null){
                builder.setMonthConfig(configuration.sectionMonthConfig);
            }

        }
        // "holiday", in any case, selects theme 1. Every other value, including the empty default,
        // selects theme 0.
        if ("holiday".equalsIgnoreCase(colorType)) {
            builder.setCalendarTheme(1);
        } else {
            builder.setCalendarTheme(0);
        }
        // The selection type picks the fragment class. "double" gives the interval picker.
        // "multiple" gives the multi-picker, clears the single and return dates, and converts the
        // whole selectedDates list. Anything else, including the default "single", gives the
        // single picker.
        if ("double".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNIntervalCanlendarFragment.class);
        } else if ("multiple".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNMultipleCalendarFragment.class);
            builder.setmSelectedDate(null);
            builder.setmReturnSelectedDate(null);
            if (params != null) {
                builder.setSelectedDates(CalendarPluginTask.transToCalendarList(params.selectedDates, isGMT08));
            }
        } else {
            builder.setCalendarFragment(CRNSingleCanlendarFragment.class);
        }
        return builder.creat();
    }


    /**
     * Replaces the stored raw and parsed parameters and rebuilds the model for tab 0 with no id.
     * It then posts the model on the bus for an open picker to pick up. The callback is used only
     * for the failure reply.
     */
    @Override
    public void refreshCalendarWithParas(ReadableMap params, Callback callback) {
        H5CalendarPlugin.logReloadParams(getRealDataStr(params), true);
        this.globalParams = params;
        this.calendarParams = ReactNativeJson.convertToPOJO(params, CalendarParams.class);
        if (calendarParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Parameters is illegal!"));
            return;
        }
        CtripCalendarModel plugin = parseCtripCalendarModel(calendarParams, params, 0, null);
        if (plugin != null) {
            CtripEventBus.post(plugin);
        }
    }

    /**
     * Converts the map to a tips model and posts it on the bus. The callback is not invoked.
     */
    @Override
    public void showSelectTips(ReadableMap params, Callback callback) {
        CtripCalendarSelectTipsModel ctripCalendarSelectTipsModel = ReactNativeJson.convertToPOJO(params, CtripCalendarSelectTipsModel.class);
        CtripEventBus.post(ctripCalendarSelectTipsModel);
    }

    @Override
    public void updateConfirmTopInfo(ReadableMap params, Callback callback) {
        // Each of these update methods converts the map to its event type and posts it only when
        // the conversion gives a non-null object. None of them invokes the callback.
        CRNIntervalCanlendarFragment.ConfirmTopInfoEvent event = ReactNativeJson.convertToPOJO(params, CRNIntervalCanlendarFragment.ConfirmTopInfoEvent.class);
        if (event != null) {
            CtripEventBus.post(event);
        }
    }

    @Override
    public void updateTimeSelectInfo(ReadableMap params, Callback callback){
        CalendarTimeSelectConfig event = ReactNativeJson.convertToPOJO(params, CalendarTimeSelectConfig.class);
        if (event != null) {
            CtripEventBus.post(event);
        }
    }

    @Override
    public void updateConfirmDescribeInfo(ReadableMap params , Callback callback){
        CalendarConfirmDescribeConfig event = ReactNativeJson.convertToPOJO(params, CalendarConfirmDescribeConfig.class);
        // Unlike the neighbouring update methods, this one hands the converted config to the
        // plugin task instead of posting it on the bus.
        CalendarPluginTask.updateConfirmDescribeInfo(event);
    }

    @Override
    public void dismissCalendar(ReadableMap params , Callback callback){
       // Posts a fresh dismiss event whatever the params hold.
       CtripEventBus.post(new CRNIntervalCanlendarFragment.DismissCalendarModelEvent());
    }
    @Override
    public void updateConfirmButtonText(ReadableMap params, Callback callback) {
        CRNIntervalCanlendarFragment.ConfirmButtonEvent event = ReactNativeJson.convertToPOJO(params, CRNIntervalCanlendarFragment.ConfirmButtonEvent.class);
        if (event != null) {
            CtripEventBus.post(event);
        }
    }

    @Override
    public void coverCalendarPageAction(ReadableMap params, Callback callback) {
        CalendarCoverActionTask.CalendarCoverParams calendarCoverParams = ReactNativeJson.convertToPOJO(params, CalendarCoverActionTask.CalendarCoverParams.class);

        // The callback is answered when the task reports back, with the success map and the task's
        // JSON result converted to a map.
        CalendarCoverActionTask.coverCalendarPageAction(calendarCoverParams, new CalendarCoverActionTask.OnCalendarCoverActionListener() {

            @Override
            public void onResult(JSONObject result) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
            }
        });
    }

    @Override
    public void abroadHolidaysRequest(final ReadableMap params, final Callback callback) {
        CtripHolidayUtil.CityHolidayRequestModel model = ReactNativeJson.convertToPOJO(params, CtripHolidayUtil.CityHolidayRequestModel.class);
        // Both outcomes send the success map as the first argument, so JavaScript must read
        // isSuccess in the second argument: 1 with a holidays map, or 0 alone.
        CtripHolidayUtil.requestAbroadCityHoliday(model, new CtripHolidayUtil.OnAbroadCityHolidayCallBack() {
            @Override
            public void onResult(Map<String, CtripHolidayUtil.CityHolidayCell> response) {
                WritableNativeMap resultMap = new WritableNativeMap();
                WritableMap holidays = Arguments.createMap();
                // Copies each response entry into a nested map under the same key, for example
                // {"k": {"name": ..., "isStart": ...}}. Only the name and isStart fields are
                // carried over.
                for (String key : response.keySet()) {
                    WritableMap holiday = Arguments.createMap();
                    CtripHolidayUtil.CityHolidayCell item = response.get(key);
                    holiday.putString("name", item.name);
                    holiday.putInt("isStart", item.isStart);
                    holidays.putMap(key, holiday);
                }
                resultMap.putInt("isSuccess", 1);
                resultMap.putMap("holidays", holidays);

                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultMap);
            }

            @Override
            public void onErro() {
                WritableNativeMap resultMap = new WritableNativeMap();
                resultMap.putInt("isSuccess", 0);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultMap);
            }
        });
    }


    @Override
    public void setTab(ReadableMap params) {
    }

    /**
     * Shape of the showCalendar and refresh parameters, filled by ReactNativeJson.convertToPOJO
     * from keys with matching names. Its primitive booleans read false when a key is absent, which
     * is why the raw map is checked before they are used.
     */
    @ProguardKeep
    public static class CalendarParams implements Serializable {
        public String startDate;
        public String endDate;
        public String currentDate;
        public String selectedDate;
        public List<String> selectedDates;
        public Map<String, CalendarDayConfig> dayConfig;
        /**
         * One day-config map per tab, read at the selected tab's index.
         */
        public List<Map<String, CalendarDayConfig>> dayConfigForTabs;
        public Configuration configuration;
        /**
         * One configuration per tab, read at the selected tab's index together with the raw array
         * of the same name.
         */
        public List<Configuration> configurationForTabs;
        public Map<String, String> firstSubTitlesForDates;
        public Map<String, String> firstSubTitlesColorForDates;
        public List<String> topTabNames;


        public boolean isOpenView;
        public boolean isOpenViewDialog;

        public String leftLabel;
        /**
         * leftTip takes priority over leftTips, and rightTip over rightTips, when both are sent.
         */
        public String leftTip;
        public String leftTips;
        public String rightLabel;
        public String rightTip;
        public String rightTips;

    }

    /**
     * Picker options for one screen or one tab. Primitive fields are applied only when the raw map
     * has their key, while the wrapper and object fields are applied when they are non-null.
     */
    @ProguardKeep
    public static class Configuration implements Serializable {
        public String businessCode;
        public String title;
        public String subTitle;
        public String subTitleColorType;
        public String calendarType;
        public String colorType;
        public String selectType;
        public boolean isInland;
        public boolean isGMT08;
        public boolean showFestivalFilter;
        public boolean reverse;
        public boolean showDaysSubTitle;
        public boolean showToday;
        public boolean showTomorrow;
        public boolean showAfterTomorrow;
        public boolean isUnScrollToDayAfterReload;
        public boolean isUnSelectedClose;
        public boolean isUnChangeSelectedState;

        /**
         * Boolean rather than boolean, so an explicit null can be told apart and skipped.
         */
        public Boolean chooseSameDay;
        public Boolean showHolidayInfo;

        public Map<String, String> dateColors;
        public String tipsMessage;
        public String tipsColorType;
        public String tipsIconType;
        public String tipsLinkUrl;
        public String customizeTipsIcon;
        public String customizeTipsImgUrl;

        public String themeColorType;
        public String toastMessage;
        public String bottomConfirmText;
        public String confirmSelectedType;
        public String bottomInfo;
        public String bottomInfoUrl;
        public int tipsAlignmentType;
        public int floatingTopPrecent;
        public String footerTips;
        public ConfirmTopInfoModel confirmTopInfo;

        public String someSelectedLabel;
        public String leftSelectedLabel;
        public String rightSelectedLabel;
        public Boolean isSlidingSelection;
        /**
         * Given in seconds and converted to milliseconds when applied to the builder.
         */
        public Double dismissDelayTime;
        public Boolean isSecondCanReselect;
        public CalendarTimeSelectConfig timeSelectConfig;
        public String anchorDate;
        public Boolean useCNTimeZone;
        public Boolean isLocalFestival;
        public String selectDisableDayTips;
        public CalendarLocateInfo locateInfo;
        public Boolean showWithoutAnimation;
        public Boolean isBackIconArrow;
        public String calendarContainerId;
        public CalendarConfirmDescribeConfig confirmDescribeConfig;
        public CalendarTopTabConfig topTabConfig;
        public CalendarDateSelectionConfig dateSelectionConfig;
        public Map<String, MonthConfigModel> sectionMonthConfig;
        public Map<String, MonthSubTitleModel> hMonthConfig;

    }

    /**
     * Display settings for a single day. It is passed to the builder inside a map without being
     * read in this module.
     */
    @ProguardKeep
    public static class CalendarDayConfig implements Serializable {

        public String title;
        public String titleColorType;
        public String subTitle;
        public String subTitleColorType;
        public String showDayText;
        public String firstLineText;

        public boolean disable;
        public boolean highligtTitle;
        public boolean allowSelectDisable;
        public int dayDefaultColorType;
        public String customizeDayIconSelected;
        public String customizeDayIconUnSelected;
        public boolean infoIconType;
    }

    /**
     * Parameters for the system calendar operations. Each operation reads only the fields it
     * needs: removal and lookup, for example, use only title, start and end.
     */
    @ProguardKeep
    public static class AddCalendarEventParams {
        public String title;
        public String desc;
        public String location;
        public long start;
        public long end;
        public boolean hasAlarm;
        /**
         * Default reminder used when the converter leaves the field unset.
         */
        public int remindMinutes = 10;
        public String url;
    }

    /**
     * Answers the single-picker callback whose id the event carries, and removes it so it cannot
     * be answered twice. resetGlobalParams runs whether or not a callback matched. A null result
     * gives date 0, and otherwise date is the converted calendar's time in milliseconds.
     */
    @Subscribe
    public void onCalendarChooseEvent(CRNSingleCanlendarFragment.OnCalendarSingleSelectEvent event) {
        Callback callback = calendarCallbacks.remove(event.mEventId);
        if (callback != null) {
            WritableNativeMap resultMap = new WritableNativeMap();
            if (event.mResultCalendar == null) {
                // The bridge's numeric type is double, and millisecond values fit exactly within a
                // double's integer range.
                resultMap.putDouble("date", 0);
            } else {
                long date = 0;
                date = CalendarPluginTask.transCalendar(event.mResultCalendar, event.ctripCalendarModel).getTimeInMillis();
                resultMap.putDouble("date", date);
            }
            // The formatted string is added even when the result calendar is null. The value in
            // that case comes from the formatting utility.
            resultMap.putString("dateString", CtripCalendarUtil.calendar2yyyyMMdd(event.mResultCalendar));
            if (currentTabIndex != -1) {
                resultMap.putInt("currentTabIndex", currentTabIndex);
            }
            if (!StringUtil.emptyOrNull(event.holidayName)) {
                resultMap.putString("holidayName", event.holidayName);
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultMap);
        }
        // Clearing the shared state means the next showCalendar starts fresh, and the tab handlers
        // stop rebuilding models until new tab configs arrive.
        resetGlobalParams();
    }

    /**
     * Same flow as the single handler, but with a pair of dates. date is null when both sides are
     * missing. Otherwise it is a two-element array with 0 for a missing side, so [start, 0] means
     * only the left date was chosen.
     */
    @Subscribe
    public void onCalendarChooseEvent(CRNIntervalCanlendarFragment.OnCalendarIntervalSelectEvent event) {
        Callback callback = calendarCallbacks.remove(event.mEventId);
        if (callback != null) {
            WritableNativeMap resultMap = new WritableNativeMap();
            if (event.mLeftCalendar == null && event.mRightCalendar == null) {
                resultMap.putArray("date", null);
            } else {
                WritableArray dateArray = new WritableNativeArray();
                if (event.mLeftCalendar == null) {
                    dateArray.pushDouble(0);
                } else {
                    long date = CalendarPluginTask.transCalendar(event.mLeftCalendar, event.ctripCalendarModel).getTimeInMillis();
                    dateArray.pushDouble(date);
                }
                if (event.mRightCalendar == null) {
                    dateArray.pushDouble(0);
                } else {
                    long date = CalendarPluginTask.transCalendar(event.mRightCalendar, event.ctripCalendarModel).getTimeInMillis();
                    dateArray.pushDouble(date);
                }
                resultMap.putArray("date", dateArray);
            }
            // dateString always has two entries, left then right, whether or not either side is
            // null.
            WritableArray dateString = new WritableNativeArray();
            dateString.pushString(CtripCalendarUtil.calendar2yyyyMMdd(event.mLeftCalendar));
            dateString.pushString(CtripCalendarUtil.calendar2yyyyMMdd(event.mRightCalendar));
            resultMap.putArray("dateString", dateString);

            if (currentTabIndex != -1) {
                resultMap.putInt("currentTabIndex", currentTabIndex);
            }
            // holidayName always has two entries, and a null name becomes an empty string to keep
            // the positions fixed.
            WritableArray holidayNames = new WritableNativeArray();
            holidayNames.pushString(event.mLeftHolidayName == null ? "" : event.mLeftHolidayName);
            holidayNames.pushString(event.mRightHolidayName == null ? "" : event.mRightHolidayName);
            resultMap.putArray("holidayName", holidayNames);

            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultMap);
        }
        resetGlobalParams();
    }

    /**
     * Rebuilds the model only when per-tab day configs are stored, the fragment is present and the
     * index is not -1. The chosen index is recorded so later results can report it, and the new
     * model is built with no id and handed straight to the fragment.
     */
    @Subscribe
    public void onTabSelectedEvent(CRNSingleCanlendarFragment.OnCalendarTabSelectedEvent event) {
        if (dayConfigForTabs != null && event.fragment != null && event.selectedIndex != -1) {
            currentTabIndex = event.selectedIndex;
            CtripCalendarModel newModel = parseCtripCalendarModel(calendarParams, globalParams, event.selectedIndex, null);
            event.fragment.refreshTab(newModel);
        }
    }

    /**
     * Same handling as the single-picker tab event, for the interval fragment's event type.
     */
    @Subscribe
    public void onTabSelectedEvent(CRNIntervalCanlendarFragment.OnCalendarTabSelectedEvent event) {
        if (dayConfigForTabs != null && event.fragment != null && event.selectedIndex != -1) {
            currentTabIndex = event.selectedIndex;
            CtripCalendarModel newModel = parseCtripCalendarModel(calendarParams, globalParams, event.selectedIndex, null);
            event.fragment.refreshTab(newModel);
        }
    }

    /**
     * Returns the shared picker state to its initial values. currentTabIndex goes back to -1 so
     * results omit it until a tab is chosen again.
     */
    private void resetGlobalParams() {
        this.globalParams = null;
        this.calendarParams = null;
        this.currentTabIndex = -1;
        this.dayConfigForTabs = null;
    }

}
