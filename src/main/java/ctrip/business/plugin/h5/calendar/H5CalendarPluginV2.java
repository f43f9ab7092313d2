/*
 * Bridges JavaScript calls from an H5 web view to native calendar features: a date-picker
 * calendar, device calendar events, selection tips and overseas holiday lookups. Picker requests
 * are parsed on mHandler into a CtripCalendarModel whose generated id is stored with the page's
 * callback tag; the picker fragments later report the choice as event-bus events, and the matching
 * subscriber removes that id and sends the dates back through callBackToH5. Adding, updating and
 * removing events first request WRITE_CALENDAR, then hand the command to a mHandler runnable that
 * calls the shared CtripCalendarEventHelper; existence checks skip the permission step. The
 * instance registers with CtripEventBus when constructed and unregisters in onActivityDestroyed,
 * so selection results only arrive between those two points.
 */
package ctrip.business.plugin.h5.calendar;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.collection.ArrayMap;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.basebusiness.component.systemcalendar.CtripCalendarEventHelper;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5CalendarEventListener;
import ctrip.android.view.h5v2.view.H5WebView;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init registers the plugin as the web view's calendar event listener, and its JavascriptInterface
 * methods are the entry points the page calls. Its own state is the callback map and the event
 * helper; the urlCommand field it assigns is inherited.
 */
@ProguardKeep
public class H5CalendarPluginV2 extends H5Plugin implements H5CalendarEventListener {
    /**
     * Log tag passed to every LogUtil.e call in this class; as a public non-final field it can be
     * replaced per instance.
     */
    public String TAG = "Calendar_a";

    /**
     * Created once in the constructor and reused for every add, update, remove and existence call,
     * and also to build the JSON results sent back on refused permission or errors.
     */
    public CtripCalendarEventHelper ctripCalendarEventHelper;

    /**
     * Maps each picker id generated in parseCtripCalendarModel to the H5 callback tag of the
     * request that opened it. An entry is removed when a selection event with that id arrives, so
     * each request is answered once; entries are written inside mHandler runnables and read by the
     * MAIN-thread subscribers.
     */
    private ArrayMap<String, String> calendarCallbacks = new ArrayMap<>();

    public static final String FIRST_DATEPICKED_TAG = "CalendarFirstDatePicked";
    public static final String SECOND_DATEPICKED_TAG = "CalendarSecondDatePicked";
    public static final String CALENDARCONFIRMSELECTED_TAG = "CalendarConfirmSelected";

    /**
     * Builds the event helper and subscribes to the event bus as soon as the plugin is created,
     * before init attaches a web view.
     */
    public H5CalendarPluginV2() {
        initHelper();
    }

    /**
     * Makes this plugin the listener the web view reports calendar events to; event-bus
     * registration already happened in the constructor.
     */
    @Override
    public void init(H5WebView webView) {
        webView.setCalendarEventListener(this);
    }

    private void initHelper() {
        // Uses mContext as it is at construction time, together with a true flag and the "hybrid"
        // label.
        ctripCalendarEventHelper = new CtripCalendarEventHelper(mContext, true, "hybrid");
        CtripEventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        // Undoes the constructor's registration; selection events arriving after this are no
        // longer delivered, and their entries stay in calendarCallbacks.
        CtripEventBus.unregister(this);
    }

    /**
     * Hops to mHandler before logging and parsing, so the parse, the callback-map write and the
     * navigation happen there rather than on the bridge thread. A null model opens nothing; the
     * page only hears "illegal parameters" in the two cases parseCtripCalendarModel reports
     * itself.
     */
    @JavascriptInterface
    public void showCalendar(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                logIntParams(params, false);
                CtripCalendarModel ctripCalendarModel = parseCtripCalendarModel(params);
                if (ctripCalendarModel != null) {
                    // Opens the picker from parentActivity; the chosen dates come back later
                    // through the event-bus subscribers, not from this call.
                    CtripCalendarManager.goCalendar(parentActivity, ctripCalendarModel);
                }
            }
        });
    }

    /**
     * parse parameters from h5
     *
     * @param params parameters
     */
    private CtripCalendarModel parseCtripCalendarModel(String params) {
        // Returns null without any callback when the command has no arguments dictionary.
        // Otherwise the raw JSONObject is kept for has() checks while the values come from the
        // typed CalendarParams parsed from its string form: a key takes effect only if present in
        // the raw JSON, and then the parsed field is used even if it is null.
        H5URLCommand urlCommand = new H5URLCommand(params);
        JSONObject paramsJsonObject = urlCommand.getArgumentsDict();
        if (paramsJsonObject == null) {
            return null;
        }
        String paramsJson = paramsJsonObject.toString();
        boolean isGMT08 = false;
        // An empty serialized dictionary and a null typed parse are the only failures that answer
        // the page with an error.
        if (TextUtils.isEmpty(paramsJson)) {
            callBackToH5(urlCommand.getCallbackTagName(), "illegal parameters");
            return null;
        }
        // Maps the same JSON onto the params type nested in NativeCalendarModule, so this entry
        // point reads the same field names as that module.
        NativeCalendarModule.CalendarParams calendarParams = ReactNativeJson.parse(paramsJson, NativeCalendarModule.CalendarParams.class);
        if (calendarParams == null) {
            callBackToH5(urlCommand.getCallbackTagName(), "illegal parameters");
            return null;
        }

        // Every value below is applied to this one builder; the platform is marked HYBRID before
        // any request values.
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);
        builder.setInvokFromPlatform(CalendarInvokFromPlatform.HYBRID);

        // The raw configuration object is fetched only when the typed parse also produced a
        // configuration, so later blocks can read presence from one and values from the other.
        JSONObject configuration = null;
        if (calendarParams.configuration != null) {
            configuration = paramsJsonObject.optJSONObject("configuration");
        }

        try {
            // getBoolean accepts a boolean or the strings true and false; any other value throws,
            // is printed and leaves isGMT08 false. The flag then drives every date conversion
            // below and is stored on the model for transCalendar.
            if (configuration != null && configuration.has("useCNTimeZone")) {
                isGMT08 = configuration.getBoolean("useCNTimeZone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setGMT08(isGMT08);

        // Dates are converted only after isGMT08 is known, because each conversion takes the flag.
        if (paramsJsonObject.has("startDate")) {
            builder.setmMinDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.startDate, isGMT08));
        }
        if (paramsJsonObject.has("endDate")) {
            builder.setmMaxDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.endDate, isGMT08));
        }
        if (paramsJsonObject.has("currentDate")) {
            builder.setCurrentDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.currentDate, isGMT08));
        } else {
            // Without currentDate, the current time is passed as a millisecond string through the
            // same converter, so a current date is always set.
            builder.setCurrentDate(CalendarPluginTask.transDateStrToCalendar(System.currentTimeMillis() + "", isGMT08));
        }
        if (paramsJsonObject.has("selectedDate")) {
            builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.selectedDate, isGMT08));
        }
        // Applied after selectedDate and overrides it: one entry sets the selected date and clears
        // the return-selected date; two or more use only the first two as selected and
        // return-selected dates. An empty or null list leaves the earlier selectedDate in place.
        if (paramsJsonObject.has("selectedDates")) {
            if (calendarParams.selectedDates != null && calendarParams.selectedDates.size() > 0) {
                if (calendarParams.selectedDates.size() == 1) {
                    builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.selectedDates.get(0), isGMT08));
                    builder.setmReturnSelectedDate(null);
                }
                if (calendarParams.selectedDates.size() >= 2) {
                    builder.setmSelectedDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.selectedDates.get(0), isGMT08));
                    builder.setmReturnSelectedDate(CalendarPluginTask.transDateStrToCalendar(calendarParams.selectedDates.get(1), isGMT08));
                }
            }
        }

        if (paramsJsonObject.has("firstSubTitlesForDates")) {
            builder.setFirstSubTitlesForDates(calendarParams.firstSubTitlesForDates);
        }

        if (paramsJsonObject.has("firstSubTitlesColorForDates")) {
            builder.setFirstSubTitlesColorForDates(calendarParams.firstSubTitlesColorForDates);
        }

        if (paramsJsonObject.has("dayConfig")) {
            // The raw Map cast passes the parsed dayConfig through without type checks.
            builder.setDayConfig((Map) calendarParams.dayConfig);
        }

        // Both open-view flags are always set, defaulting to false when the key is missing.
        if (paramsJsonObject.has("isOpenView")) {
            builder.setIsOpenViewCalendar(calendarParams.isOpenView);
        } else {
            builder.setIsOpenViewCalendar(false);
        }

        if (paramsJsonObject.has("isOpenViewDialog")) {
            builder.setIsOpenViewDialog(calendarParams.isOpenViewDialog);
        } else {
            builder.setIsOpenViewDialog(false);
        }

        // The singular leftTip key wins over leftTips when both are present; rightTip below
        // follows the same rule.
        if (paramsJsonObject.has("leftTip")) {
            builder.setLeftTips(calendarParams.leftTip);
        } else if (paramsJsonObject.has("leftTips")) {
            builder.setLeftTips(calendarParams.leftTips);
        }

        if (paramsJsonObject.has("leftLabel")) {
            builder.setLeftLabel(calendarParams.leftLabel);
        }

        if (paramsJsonObject.has("rightTip")) {
            builder.setRightTips(calendarParams.rightTip);
        } else if (paramsJsonObject.has("rightTips")) {
            builder.setRightTips(calendarParams.rightTips);
        }

        if (paramsJsonObject.has("rightLabel")) {
            builder.setRightLabel(calendarParams.rightLabel);
        }

        // The month count uses whatever min and max dates the builder now holds, plus one so both
        // ends are included; for example, if the helper reports 2 months between a January start
        // and a March end, the builder gets 3.
        builder.setnTotalMonth(DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1);
        // Defaults used when the configuration omits selectType or colorType; both are resolved
        // into a fragment and a theme after the configuration block.
        String selectType = "single";
        String colorType = "";
        // Configuration keys apply only when both the raw object and the typed model exist. Up to
        // someSelectedLabel, presence is tested on the raw JSON; from isSlidingSelection on, only
        // a non-null typed field is checked.
        if (null != configuration && null != calendarParams.configuration) {
            NativeCalendarModule.Configuration configModel = calendarParams.configuration;
            if (configuration.has("title")) {
                builder.setmTitleText(configModel.title);
            }
            if (configuration.has("subTitle")) {
                builder.setSubTitleText(configModel.subTitle);
            }
            if (configuration.has("isInland")) {
                builder.setIsInland(configModel.isInland);
            }
            if (configuration.has("showFestivalFilter")) {
                builder.setShowHolidayBar(configModel.showFestivalFilter);
            }
            if (configuration.has("showToday")) {
                builder.setShowToday(configModel.showToday);
            }
            if (configuration.has("showTomorrow")) {
                builder.setShowTomorrow(configModel.showTomorrow);
            }
            if (configuration.has("showAfterTomorrow")) {
                builder.setShowAfterTomorrow(configModel.showAfterTomorrow);
            }
            if (configuration.has("showHolidayInfo")) {
                // showHolidayInfo is also skipped when its parsed value is null, so the builder
                // keeps its default.
                if (configModel.showHolidayInfo != null) {
                    builder.setShowVacationIcon(configModel.showHolidayInfo);
                }
            }
            if (configuration.has("dateColors")) {
                builder.setDateColors(configModel.dateColors);
            }
            if (configuration.has("tipsMessage")) {
                builder.setTipsMessage(configModel.tipsMessage);
            }

            if (configuration.has("tipsLinkUrl")) {
                // Link and image URLs are ignored when empty, whereas tipsMessage is passed even
                // if empty.
                if (!TextUtils.isEmpty(configModel.tipsLinkUrl)) {
                    builder.setTipsLinkUrl(configModel.tipsLinkUrl);
                }
            }
            if (configuration.has("customizeTipsImgUrl")) {
                if (!TextUtils.isEmpty(configModel.customizeTipsImgUrl)) {
                    builder.setCustomizeTipsImgUrl(configModel.customizeTipsImgUrl);
                }
            }
            // selectType and colorType are only captured here; a key present with a null value
            // replaces the default and later falls through to the single fragment and theme 0.
            if (configuration.has("selectType")) {
                selectType = configModel.selectType;
            }
            if (configuration.has("colorType")) {
                colorType = configModel.colorType;
            }

            // Both same-day flags are set from one value. A missing or null key forces them to
            // false, but only inside this block; with no configuration neither setter is called.
            if (configuration.has("chooseSameDay") && configModel.chooseSameDay != null) {
                builder.setCanChooseSameDayForInterval(configModel.chooseSameDay);
                builder.setbCanChooseSameDay(configModel.chooseSameDay);
            } else {
                builder.setCanChooseSameDayForInterval(false);
                builder.setbCanChooseSameDay(false);
            }

            // Any tipsColorType first sets the theme to -1, then highlights the tips message only
            // for orange, matched case-insensitively. The theme is set again after this block from
            // colorType.
            if (configuration.has("tipsColorType")) {
                String tipColorTypeStr = configModel.tipsColorType;
                builder.setCalendarTheme(-1);
                if ("orange".equalsIgnoreCase(tipColorTypeStr)) {
                    builder.highLightTipsMessage();
                }
            }

            if (configuration.has("showDaysSubTitle")) {
                builder.setIsFourLines(configModel.showDaysSubTitle);
            }
            if (configuration.has("subTitleColorType")) {
                // subTitleColorType and reverse are written straight into builder fields rather
                // than through setters.
                builder.mSubTitleColorType = configModel.subTitleColorType;
            }
            if (configuration.has("reverse")) {
                builder.mIsDefaultDisable = configModel.reverse;
            }
            // Only the one listed string changes the icon or theme color type; any other value
            // leaves the builder default.
            if (configuration.has("tipsIconType")) {
                String tipsIconTypeString = configModel.tipsIconType;
                if ("blue".equalsIgnoreCase(tipsIconTypeString)) {
                    builder.setTipsIconType(1);
                }
            }
            if (configuration.has("themeColorType")) {
                String themeColorType = configModel.themeColorType;
                if ("orange".equalsIgnoreCase(themeColorType)) {
                    builder.setThemeColorType(1);
                }
            }
            if (configuration.has("isUnScrollToDayAfterReload")) {
                builder.setIsUnScrollToDayAfterReload(configModel.isUnScrollToDayAfterReload);
            }
            if (configuration.has("isUnSelectedClose")) {
                builder.setIsUnSelectedClose(configModel.isUnSelectedClose);
            }
            if (configuration.has("isUnChangeSelectedState")) {
                builder.setIsUnChangeSelectedState(configModel.isUnChangeSelectedState);
            }
            if (configuration.has("toastMessage")) {
                builder.setToastMessage(configModel.toastMessage);
            }
            if (configuration.has("bottomConfirmText")) {
                builder.setBottomConfirmText(configModel.bottomConfirmText);
            }
            // Matched case-sensitively, unlike the color options; an unknown value leaves the
            // builder's confirm type unchanged.
            if (configuration.has("confirmSelectedType")) {
                if ("single".equals(configModel.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.SINGLE);
                } else if ("double".equals(configModel.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE);
                } else if ("both".equals(configModel.confirmSelectedType)) {
                    builder.setConfirmSelectedTypeEnum(CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH);
                }
            }
            if (configuration.has("bottomInfo")) {
                builder.setBottomInfo(configModel.bottomInfo);
            }
            if (configuration.has("bottomInfoUrl")) {
                builder.setBottomInfoUrl(configModel.bottomInfoUrl);
            }
            if (configuration.has("floatingTopPrecent")) {
                builder.setFloatingTopPrecent(configModel.floatingTopPrecent);
            }
            if (configuration.has("tipsAlignmentType")) {
                builder.setTipsAlignmentType(configModel.tipsAlignmentType);
            }
            if (configuration.has("footerTips")) {
                builder.setFooterTips(configModel.footerTips);
            }
            if (configuration.has("confirmTopInfo")) {
                builder.setConfirmTopInfo(configModel.confirmTopInfo);
            }
            if (configuration.has("leftSelectedLabel")) {
                builder.setLeftSelectedLabel(configModel.leftSelectedLabel);
            }
            if (configuration.has("rightSelectedLabel")) {
                builder.setRightSelectedLabel(configModel.rightSelectedLabel);
            }
            if (configuration.has("someSelectedLabel")) {
                builder.setSomeSelectedLabel(configModel.someSelectedLabel);
            }
            if (configModel.isSlidingSelection != null) {
                builder.setIsSlidingSelection(configModel.isSlidingSelection);
            }
            if (configModel.dismissDelayTime != null) {
                // dismissDelayTime arrives in seconds and is stored as whole milliseconds,
                // truncated: 1.5 becomes 1500 and 0.0004 becomes 0.
                builder.setDismissDelayTime((int) (configModel.dismissDelayTime * 1000.0));
            }

            if (configModel.isSecondCanReselect != null) {
                builder.setSecondCanReselect(configModel.isSecondCanReselect);
            }

            if (configModel.anchorDate != null) {
                // anchorDate goes through DateUtil.getCalendarByDateStr, not the isGMT08-aware
                // converter used for the other dates.
                builder.setAnchorDate(DateUtil.getCalendarByDateStr(configModel.anchorDate));
            }

            if (configModel.isLocalFestival != null) {
                builder.setIsLocalFestival(configModel.isLocalFestival);
            }

            if (configModel.locateInfo != null) {
                builder.setLocateInfo(configModel.locateInfo);
            }

            if (configModel.selectDisableDayTips != null) {
                builder.setSelectDisableDayTips(configModel.selectDisableDayTips);
            }

            if (configModel.showWithoutAnimation != null) {
                builder.setShowWithoutAnimation(configModel.showWithoutAnimation);
            }

            if (configModel.isBackIconArrow != null) {
                builder.setBackIconArrow(configModel.isBackIconArrow);
            }

        }

        // Always runs, so every model gets theme 1 for colorType holiday in any case and 0
        // otherwise, including requests with no configuration.
        if ("holiday".equalsIgnoreCase(colorType)) {
            builder.setCalendarTheme(1);
        } else {
            builder.setCalendarTheme(0);
        }
        // multiple and double open the interval fragment, whose result arrives as
        // OnCalendarIntervalSelectEvent; any other value opens the single fragment, which reports
        // through OnCalendarSingleSelectEvent.
        if ("multiple".equalsIgnoreCase(selectType) || "double".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNIntervalCanlendarFragment.class);
        } else {
            builder.setCalendarFragment(CRNSingleCanlendarFragment.class);
        }

        builder.setFromH5View(true);
        // The id links the picker back to this request: it is stored with the caller's callback
        // tag and returns as mEventId in the selection events. Each successful parse, including
        // refreshes, adds a new entry.
        String id = "CRNCalendar_show_" + System.currentTimeMillis();
        builder.setId(id);
        calendarCallbacks.put(id, urlCommand.getCallbackTagName());

        return builder.creat();
    }

    /**
     * Runs on the main thread. remove both looks up and consumes the entry, so a repeated id or an
     * id registered by another plugin instance is ignored. date is 0 when nothing was chosen,
     * otherwise epoch milliseconds after transCalendar; dateString is built from the untransformed
     * calendar, and holidayName is added only when non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChooseEvent(CRNSingleCanlendarFragment.OnCalendarSingleSelectEvent singleSelectEvent) {
        String callbackTagName = calendarCallbacks.remove(singleSelectEvent.mEventId);
        if (!TextUtils.isEmpty(callbackTagName)) {
            HashMap<String, Object> params = new HashMap<>();
            if (singleSelectEvent.mResultCalendar == null) {
                params.put("date", 0);
            } else {
                Calendar mResultCalendar = transCalendar(singleSelectEvent.mResultCalendar, singleSelectEvent.ctripCalendarModel);
                params.put("date", mResultCalendar.getTimeInMillis());
            }
            String dateString = CtripCalendarUtil.calendar2yyyyMMdd(singleSelectEvent.mResultCalendar);
            params.put("dateString", dateString);

            if (!StringUtil.emptyOrNull(singleSelectEvent.holidayName)) {
                params.put("holidayName", singleSelectEvent.holidayName);
            }
            callBackToH5(callbackTagName, params);
        }
    }

    /**
     * When the model's flag is explicitly false, the year, month and day are copied into a fresh
     * calendar in the default time zone at midnight, so a source at 15:30 becomes 00:00:00.000 of
     * the same day. A null or true flag returns the source unchanged, keeping its time of day.
     */
    private Calendar transCalendar(Calendar source, CtripCalendarModel model) {
        if (model.isGMT08() != null && !model.isGMT08()) {
            Calendar target = Calendar.getInstance();
            target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            target.set(Calendar.MILLISECOND, 0);
            return target;
        } else {
            return source;
        }
    }

    /**
     * date is null when both ends are missing, otherwise a two-element list of doubles in left,
     * right order with 0 for a missing end; a left end alone gives [leftMillis, 0.0]. dateString
     * and holidayName are always two-element lists, with an empty string for a null holiday name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChooseEvent(CRNIntervalCanlendarFragment.OnCalendarIntervalSelectEvent intervalSelectEvent) {
        String callbackTagName = calendarCallbacks.remove(intervalSelectEvent.mEventId);
        if (!TextUtils.isEmpty(callbackTagName)) {
            HashMap<String, Object> params = new HashMap<>();
            if (intervalSelectEvent.mLeftCalendar == null && intervalSelectEvent.mRightCalendar == null) {
                params.put("date", null);
            } else {
                List<Double> dateList = new ArrayList<>();
                if (intervalSelectEvent.mLeftCalendar == null) {
                    dateList.add(0d);
                } else {
                    Calendar mLeftCalendar = transCalendar(intervalSelectEvent.mLeftCalendar, intervalSelectEvent.ctripCalendarModel);
                    dateList.add(mLeftCalendar.getTimeInMillis() * 1.0d);
                }

                if (intervalSelectEvent.mRightCalendar == null) {
                    dateList.add(0d);
                } else {
                    Calendar mRightCalendar = transCalendar(intervalSelectEvent.mRightCalendar, intervalSelectEvent.ctripCalendarModel);
                    dateList.add(mRightCalendar.getTimeInMillis() * 1.0d);
                }
                params.put("date", dateList);
            }
            List<String> dateStringList = new ArrayList<>();
            dateStringList.add(CtripCalendarUtil.calendar2yyyyMMdd(intervalSelectEvent.mLeftCalendar));
            dateStringList.add(CtripCalendarUtil.calendar2yyyyMMdd(intervalSelectEvent.mRightCalendar));
            params.put("dateString", dateStringList);
            List<String> holidayNameList = new ArrayList<>();
            holidayNameList.add(intervalSelectEvent.mLeftHolidayName == null ? "" : intervalSelectEvent.mLeftHolidayName);
            holidayNameList.add(intervalSelectEvent.mRightHolidayName == null ? "" : intervalSelectEvent.mRightHolidayName);
            params.put("holidayName", holidayNameList);
            callBackToH5(callbackTagName, params);
        }
    }

    /**
     * Stores the command in the inherited urlCommand field and in a final local used by the
     * callbacks. With no parentActivity nothing is requested and the page gets no reply.
     */
    @JavascriptInterface
    public void addCalendarEvent(String json) {
        writeLog(json);
        final H5URLCommand command = urlCommand = new H5URLCommand(json);
        if (parentActivity != null) {
            CTPermissionHelper.CTPermissionCallback callback = new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    // Granted only if some returned entry names WRITE_CALENDAR,
                    // case-insensitively, with a grantResult of 0. Null or empty arrays count as
                    // refused and get the -201 result.
                    boolean permissionsGranted = false;
                    if (permissions != null && permissions.length > 0 && results != null && results.length > 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])) {
                                if (0 == results[i].grantResult) {
                                    permissionsGranted = true;
                                }
                            }
                        }
                    }
                    if (!permissionsGranted) {
                        callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                        return;
                    }

                    // The helper call itself is posted to mHandler by addCalendarAfterPermission.
                    addCalendarAfterPermission(command);
                }

                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                    LogUtil.e(TAG, "request permission error:" + message);
                }
            };
            CTPermissionHelper.requestPermissions(this.parentActivity, new String[]{"android.permission.WRITE_CALENDAR"}, true, callback);

        }
    }

    /**
     * Same permission flow as addCalendarEvent; only the granted path differs, calling
     * updateCalendarAfterPermission.
     */
    @JavascriptInterface
    public void updateCalendarEvent(String json) {
        writeLog(json);
        final H5URLCommand command = urlCommand = new H5URLCommand(json);
        if (parentActivity != null) {
            CTPermissionHelper.CTPermissionCallback callback = new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    boolean permissionsGranted = false;
                    if (permissions != null && permissions.length > 0 && results != null && results.length > 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])) {
                                if (0 == results[i].grantResult) {
                                    permissionsGranted = true;
                                }
                            }
                        }
                    }
                    if (!permissionsGranted) {
                        callBackToH5(command.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                        return;
                    }

                    updateCalendarAfterPermission(command);
                }

                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    callBackToH5(command.getCallbackTagName(),
                            ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                    LogUtil.e(TAG, "request permission error:" + message);
                }
            };
            CTPermissionHelper.requestPermissions(this.parentActivity, new String[]{"android.permission.WRITE_CALENDAR"}, true, callback);

        }
    }

    /**
     * Same permission flow again, ending in removeCalendarAfterPermission.
     */
    @JavascriptInterface
    public void removeCalendarEvent(String json) {
        writeLog(json);
        final H5URLCommand command = urlCommand = new H5URLCommand(json);
        if (parentActivity != null) {
            CTPermissionHelper.CTPermissionCallback callback = new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    boolean permissionsGranted = false;
                    if (permissions != null && permissions.length > 0 && results != null && results.length > 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])) {
                                if (0 == results[i].grantResult) {
                                    permissionsGranted = true;
                                }
                            }
                        }
                    }
                    if (!permissionsGranted) {
                        callBackToH5(command.getCallbackTagName(),
                                ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                        return;
                    }

                    removeCalendarAfterPermission(command);
                }

                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    callBackToH5(command.getCallbackTagName(),
                            ctripCalendarEventHelper.getJSONObjectResult(0, "(-201)未授权"));
                    LogUtil.e(TAG, "request permission error:" + message);
                }
            };

            CTPermissionHelper.requestPermissions(this.parentActivity, new String[]{"android.permission.WRITE_CALENDAR"}, true, callback);

        }
    }

    /**
     * Existence checks need no permission: the command goes straight to the overload below, which
     * runs on mHandler.
     */
    @JavascriptInterface
    public void isCalendarEventExist(String json) {
        writeLog(json);
        urlCommand = new H5URLCommand(json);
        isCalendarEventExist(urlCommand);
    }

    /**
     * Parses the tips model on the calling bridge thread and posts it to the event bus as is, with
     * no null check.
     */
    @JavascriptInterface
    public void showSelectTips(String params) {
        CtripCalendarSelectTipsModel ctripCalendarSelectTipsModel = (CtripCalendarSelectTipsModel) ReactNativeJson.parse(params, CtripCalendarSelectTipsModel.class);
        CtripEventBus.post(ctripCalendarSelectTipsModel);
    }

    @JavascriptInterface
    public void refreshCalendarWithParas(final String params) {
        // Logged on the bridge thread before the hop, under the hybrid reload trace name.
        logReloadParams(params, false);
        // Like showCalendar, this parses through mHandler rather than on the calling bridge
        // thread. It still registers a new id and callback tag in calendarCallbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CtripCalendarModel ctripCalendarModel = parseCtripCalendarModel(params);
                if (ctripCalendarModel != null) {
                    // The refreshed model is posted on the event bus instead of opening a new
                    // picker.
                    CtripEventBus.post(ctripCalendarModel);
                }
            }
        });
    }

    @JavascriptInterface
    public void updateConfirmTopInfo(String params) {
        CRNIntervalCanlendarFragment.ConfirmTopInfoEvent infoEvent = (CRNIntervalCanlendarFragment.ConfirmTopInfoEvent) ReactNativeJson.parse(params, CRNIntervalCanlendarFragment.ConfirmTopInfoEvent.class);
        // Unlike showSelectTips, a null parse is dropped rather than posted.
        if (infoEvent != null) {
            CtripEventBus.post(infoEvent);
        }
    }

    @JavascriptInterface
    public void abroadHolidaysRequest(final String paramString) {
        // The request model is parsed from the whole param string, and each callback recovers the
        // callback tag from that same string again.
        final CtripHolidayUtil.CityHolidayRequestModel requestModel = (CtripHolidayUtil.CityHolidayRequestModel) ReactNativeJson.parse(paramString, CtripHolidayUtil.CityHolidayRequestModel.class);
        CtripHolidayUtil.requestAbroadCityHoliday(requestModel, new CtripHolidayUtil.OnAbroadCityHolidayCallBack() {

            @Override
            public void onResult(Map<String, CtripHolidayUtil.CityHolidayCell> abroadHolidays) {
                JSONObject resultJSON = new JSONObject();
                JSONObject holidays = new JSONObject();
                // Each entry becomes an object with name and isStart under its original key; an
                // exception for one entry is swallowed and that key is left out while the rest
                // continue.
                for (String key : abroadHolidays.keySet()) {
                    try {
                        JSONObject cellJSON = new JSONObject();
                        CtripHolidayUtil.CityHolidayCell value = abroadHolidays.get(key);
                        cellJSON.put("name", value.name);
                        cellJSON.put("isStart", value.isStart);
                        holidays.put(key, cellJSON);
                    } catch (Exception e) {
                    }
                }
                try {
                    // isSuccess is 1 even when the map is empty, which gives an empty holidays
                    // object.
                    resultJSON.put("isSuccess", 1);
                    resultJSON.put("holidays", holidays);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5URLCommand paramsURLCommand = new H5URLCommand(paramString);
                String callBackTag = paramsURLCommand.getCallbackTagName();
                callBackToH5(callBackTag, resultJSON);
            }

            @Override
            public void onErro() {
                // Failure answers with isSuccess 0 and no holidays key.
                JSONObject resultJSON = new JSONObject();
                try {
                    resultJSON.put("isSuccess", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5URLCommand paramsURLCommand = new H5URLCommand(paramString);
                String callBackTag = paramsURLCommand.getCallbackTagName();
                callBackToH5(callBackTag, resultJSON);
            }
        });
    }

    /**
     * Writes the device-calendar event on mHandler. A command without an arguments dictionary ends
     * with no callback, a missing event object gets an Invalid arguments result, and any
     * exception, including from the helper, is logged and answered with the -203 result.
     */
    @Override
    public void addCalendarAfterPermission(final H5URLCommand urlCommand) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramObj = urlCommand.getArgumentsDict();
                    if (paramObj != null) {
                        JSONObject eventObj = paramObj.optJSONObject("event");
                        if (eventObj == null) {
                            callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        // parse args
                        String title = eventObj.optString("title", "");
                        String desc = eventObj.optString("desc", "");
                        String location = eventObj.optString("location", "");
                        // Missing fields fall back to empty text, 0 for start and end, no alarm
                        // and a 10-minute reminder; the times go to the helper unchanged.
                        long begin = eventObj.optLong("start", 0);
                        long end = eventObj.optLong("end", 0);
                        boolean hasAlarm = eventObj.optBoolean("hasAlarm", false);
                        int reminders = eventObj.optInt("remindMinutes", 10);
                        JSONObject object = ctripCalendarEventHelper.addEvent(title, desc, location, begin, end, hasAlarm, reminders);
                        callBackToH5(urlCommand.getCallbackTagName(), object);

                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "addCalendarEvent", e);
                    callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-203)参数错误", "Server error!"));

                }
            }
        });
    }

    /**
     * Same parsing, defaults and error replies as adding, but calls updateEvent.
     */
    public void updateCalendarAfterPermission(final H5URLCommand urlCommand) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramObj = urlCommand.getArgumentsDict();

                    if (paramObj != null) {
                        JSONObject eventObj = paramObj.optJSONObject("event");
                        if (eventObj == null) {
                            JSONObject object =
                                    (ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            callBackToH5(urlCommand.getCallbackTagName(), object);
                            return;
                        }

                        // parse args
                        String title = eventObj.optString("title", "");
                        String desc = eventObj.optString("desc", "");
                        String location = eventObj.optString("location", "");
                        long begin = eventObj.optLong("start", 0);
                        long end = eventObj.optLong("end", 0);
                        boolean hasAlarm = eventObj.optBoolean("hasAlarm", false);
                        int reminders = eventObj.optInt("remindMinutes", 10);
                        JSONObject object = ctripCalendarEventHelper.updateEvent(title, desc, location, begin, end, hasAlarm, reminders);
                        callBackToH5(urlCommand.getCallbackTagName(), object);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "updateCalendarEvent", e);
                    callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-203)参数错误", "Server error!"));

                }
            }
        });
    }

    /**
     * Only title, start and end are read for removal. Its exception reply uses the two-argument
     * result form, without the -203 code.
     */
    public void removeCalendarAfterPermission(final H5URLCommand urlCommand) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramObj = urlCommand.getArgumentsDict();
                    if (paramObj != null) {
                        JSONObject eventObj = paramObj.optJSONObject("event");
                        if (eventObj == null) {
                            callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Invalid arguments!"));
                            return;
                        }
                        String title = eventObj.optString("title", "");
                        long begin = eventObj.optLong("start", 0);
                        long end = eventObj.optLong("end", 0);

                        JSONObject object = ctripCalendarEventHelper.removeEvent(title, begin, end);
                        callBackToH5(urlCommand.getCallbackTagName(), object);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "removeCalendarEvent", e);
                    callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "Server error!"));
                }
            }
        });
    }

    /**
     * Checks existence by title, start and end. Unlike the add path, a missing event object here
     * gets the -203 result with Invalid arguments.
     */
    public void isCalendarEventExist(final H5URLCommand urlCommand) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramObj = urlCommand.getArgumentsDict();
                    if (paramObj != null) {
                        JSONObject eventObj = paramObj.optJSONObject("event");
                        if (eventObj == null) {
                            JSONObject object = ctripCalendarEventHelper.getJSONObjectResult(0, "(-203)参数错误", "Invalid arguments!");
                            callBackToH5(urlCommand.getCallbackTagName(), object);
                            return;
                        }
                        // parse args
                        String title = eventObj.optString("title", "");
                        long begin = eventObj.optLong("start", 0);
                        long end = eventObj.optLong("end", 0);
                        JSONObject jsonObject = ctripCalendarEventHelper.isCalendarEventExist(title, begin, end);
                        callBackToH5(urlCommand.getCallbackTagName(), jsonObject);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "isCalendarEventExist", e);
                    callBackToH5(urlCommand.getCallbackTagName(), ctripCalendarEventHelper.getJSONObjectResult(0, "(-203)参数错误", "Server error!"));
                }
            }
        });
    }


    /**
     * Records the raw parameter string under the configuration key; isCrnMode picks the crn or
     * hybrid trace name, and this class always passes false.
     */
    public static void logIntParams(String params, boolean isCrnMode) {
        Map<String, Object> m = new HashMap<>();
        m.put("configuration", params);
        UBTLogUtil.logTrace(isCrnMode ? "o_platform_calendar_crn" : "o_platform_calendar_hybrid", m);
    }

    /**
     * Reload counterpart of logIntParams, called by refreshCalendarWithParas with the hybrid trace
     * name.
     */
    public static void logReloadParams(String params, boolean isCrnMode) {
        Map<String, Object> m = new HashMap<>();
        m.put("configuration", params);
        UBTLogUtil.logTrace(isCrnMode ? "o_platform_calendar_reload_crn" : "o_platform_calendar_reload_hybrid", m);
    }
}
