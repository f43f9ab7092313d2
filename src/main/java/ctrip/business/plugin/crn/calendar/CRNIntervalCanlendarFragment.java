/*
 * Runs the two-date interval calendar for CRN and Flutter callers on top of
 * CtripCalendarViewForInterval. loadData reads a CtripCalendarModel from the extras, applies it to
 * allDates through the single-calendar parser, and keeps the event id and dismiss delay.
 * First-date picks, second-date picks, confirm clicks, time picks, flex choices and describe
 * choices become JSONObjects broadcast as named CtripEventCenter messages. The second-date path
 * also posts on CtripEventBus and can dismiss the calendar after a delay. Between
 * onActivityCreated and onDestroyView the fragment is registered on CtripEventBus and reacts on
 * the main thread to refresh, tips, tab, confirm-button and dismiss events. Teardown sends the
 * close messages.
 */
package ctrip.business.plugin.crn.calendar;

import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.ctcalendar.CtripCalendarConfirmSelectModel;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForInterval;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeResult;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmUpdateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarSelectFlexInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectCallbackData;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.business.plugin.CalendarFastjsonPaseUtil;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.business.plugin.task.CalendarConfirmDescribeCallbackData;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 双日历
 */

@ProguardKeep
public class CRNIntervalCanlendarFragment extends CtripCalendarViewForInterval {

    /**
     * Current calendar configuration. It is replaced by refreshTab and by refresh events, and it
     * is null when the extras carry no model, so every read below checks it first.
     */
    private CtripCalendarModel model;
    /**
     * Copied from the model id in loadData, and stays null when no model was supplied.
     */
    private String mEventId;
    /**
     * Delay handed to runOnUiThread before dismissCalendar after a second date is chosen; it is 0
     * when no model was supplied.
     */
    private int cnrDismissDelayTime;

    //向CRN抛出当时选择日历自定义属性
    private String mLocalLeftLabel;
    private String mLocalRightLabel;
    private String mLocalLeftTips;
    private String mLocalRightTips;

    @Override
    protected void loadData() {
        super.loadData();
        // A missing key yields null and leaves the fields below at their defaults, while a value
        // of another type fails this cast.
        model = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
        if (model != null) {
            mEventId = model.getId();
            cnrDismissDelayTime = model.getDismissDelayTime();
            // An empty tips message leaves whatever tip text the base view already has.
            if (!TextUtils.isEmpty(model.getTipsMessage())) {
                this.setTipText(model.getTipsMessage());
            }
            // Reuses the single-calendar parser so both calendars apply a model to allDates the
            // same way; refreshTab and the refresh event call it again with each new model.
            CRNSingleCanlendarFragment.parseCalendarModel(model, allDates);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The @Subscribe handlers below receive events only from this point until the unregister
        // in onDestroyView.
        CtripEventBus.register(this);
    }

    @Override
    public void onLeftDateSelected(CtripCalendarSelectModel data) {
        super.onLeftDateSelected(data);
        // The label and tip are re-read on every pick, so a model swapped in by a refresh takes
        // effect on the next selection.
        if (model != null) {
            mLocalLeftTips = model.getLeftTips();
            mLocalLeftLabel = model.getLeftLabel();
        }
        // Either value being non-empty is enough, and the true flag marks the left side; when both
        // are empty, setSelectTips is skipped.
        if (!TextUtils.isEmpty(mLocalLeftTips) || !TextUtils.isEmpty(mLocalLeftLabel)) {
            setSelectTips(mLocalLeftLabel, mLocalLeftTips, true);
        }
        triggerCallbackLeft(data, data.source);
    }

    @Override
    public void onRightDataSelected(CtripCalendarSelectModel data) {
        super.onRightDataSelected(data);
        if (model != null) {
            mLocalRightTips = model.getRightTips();
            mLocalRightLabel = model.getRightLabel();
        }
        if (!TextUtils.isEmpty(mLocalRightTips) || !TextUtils.isEmpty(mLocalRightLabel)) {
            setSelectTips(mLocalRightLabel, mLocalRightTips, false);
        }
        triggerCallbackRight(data);
    }

    /**
     * Lets code holding this fragment, such as receivers of OnCalendarTabSelectedEvent, push a new
     * model; unlike the event-bus refresh, exceptions from refreshCalendarData propagate to the
     * caller here.
     */
    public void refreshTab(CtripCalendarModel ctripCalendarModel) {
        this.model = ctripCalendarModel;
        CRNSingleCanlendarFragment.parseCalendarModel(ctripCalendarModel, allDates);
        refreshCalendarData(ctripCalendarModel);
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // The event carries this fragment so a subscriber can answer the tab change, for example
        // by calling refreshTab.
        OnCalendarTabSelectedEvent event = new OnCalendarTabSelectedEvent();
        event.fragment = this;
        event.selectedIndex = position;
        CtripEventBus.post(event);
    }

    @Override
    protected void onConfirmButtonClickCallBack(CtripCalendarConfirmSelectModel model) {
        super.onConfirmButtonClickCallBack(model);
        // The parameter named model shadows the field, so the dates and holiday names come from
        // the confirm selection while this.model supplies the calendar configuration used to
        // transform the dates.
        CtripCalendarConfirmSelectSelectEvent event = new CtripCalendarConfirmSelectSelectEvent();
        event.isFromH5View = isFromH5View();
        event.leftSelectDate = model.leftSelectDate;
        event.leftHolidayName = model.leftHolidayName;
        event.rightHolidayName = model.rightHolidayName;
        event.rightSelectDate = model.rightSelectDate;
        event.ctripCalendarModel = this.model;
        onCalendarConfirmSelectedEvent(event);
    }

    /**
     * The parameter shadows the field here too, and this.model is the calendar configuration. The
     * first pick only becomes a CalendarFirstDatePicked message and is not posted on the event
     * bus.
     */
    private void triggerCallbackLeft(CtripCalendarSelectModel model, String source) {
        OnCalendarIntervalFirstSelectEvent event = new OnCalendarIntervalFirstSelectEvent();
        event.isFromH5View = isFromH5View();
        event.mEventId = mEventId;
        event.mLeftCalendar = model.leftSelectDate;
        event.ctripCalendarModel = this.model;
        event.source = source;
        if (null != this.model) {
            event.calendarContainerId = this.model.getCalendarContainerId();
        }
        onCalendarFirstDateChooseEventSendMessage(event);
    }

    private void triggerCallbackRight(CtripCalendarSelectModel model) {
        // A null selection sends nothing and never schedules a dismissal.
        if (model != null) {
            OnCalendarIntervalSelectEvent event = new OnCalendarIntervalSelectEvent();
            event.isFromH5View = isFromH5View();

            event.mEventId = mEventId;
            event.mLeftCalendar = model.leftSelectDate;
            event.mRightCalendar = model.rightSelectDate;
            event.ctripCalendarModel = this.model;
            event.mLeftHolidayName = model.leftHolidayName;
            event.mRightHolidayName = model.rightHolidayName;

            event.source = model.source;
            if (null != this.model) {
                event.calendarContainerId = this.model.getCalendarContainerId();
            }
            // The second pick goes out on two channels: the CalendarSecondDatePicked message and
            // an event-bus post of the same event object.
            onCalendarChooseEventSendMessage(event);

            CtripEventBus.post(event);
            // With isUnSelectedClose false, date picking is locked and the calendar closes after
            // cnrDismissDelayTime; with it true, the calendar stays open for further picks.
            if (!isUnSelectedClose) {
                mCanSelectDate = false;///选择之后，不让用户操作日历。
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCalendar();
                    }
                }, cnrDismissDelayTime);
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers this and every handler below on the main thread, whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCalendarShowSelectTipsEvent(CtripCalendarSelectTipsModel model) {
        showSelectTips(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCalendarRefreshWithParasEvent(CtripCalendarModel model) {
        // The model and allDates are replaced even if the refresh below throws, and that exception
        // is printed.
        this.model = model;
        CRNSingleCanlendarFragment.parseCalendarModel(model, allDates);
        try {
            this.refreshCalendarData(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarDissmissEvent(DismissCalendarModelEvent event) {
        // Every registered instance closes its activity on any posted DismissCalendarModelEvent.
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConfirmTopInfoEvent(ConfirmTopInfoEvent event) {
        // Only value3 and describe are carried over into the update info passed to the base view.
        if (null != event) {
            CalendarConfirmUpdateInfo info = new CalendarConfirmUpdateInfo();
            info.value3 = event.value3;
            info.describe = event.describe;
            updateConfirmBtnData(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConfirmButtonEvent(ConfirmButtonEvent event) {
        if (null != event) {
            updateConfirmBtnText(event.confirmText);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTab(CalendarTopTabModel.CalendarTopTabModelEvent model) {
        if (model != null) {
            // mTabTitleView is inherited, and a null event leaves the tabs unchanged.
            mTabTitleView.updateTab(model);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTimeSelectInfoEvent(CalendarTimeSelectConfig config) {
        updateTimeSelectData(config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConfirmDescribeInfoEvent(CalendarConfirmDescribeConfig config) {
        updateConfirmDescribeInfo(config);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops bus events from reaching a view that is being torn down.
        CtripEventBus.unregister(this);
        // Runs on every view teardown, so the close messages go out after a confirmed selection as
        // well as after a cancel.
        CRNIntervalCanlendarFragment.sendCalendarCloseMessage();
        super.onDestroyView();
    }

    @Override
    protected void onCalendarTimeSelectConfimClickCallback(CalendarTimeSelectCallbackData callbackData) {
        super.onCalendarTimeSelectConfimClickCallback(callbackData);
        // A FLUTTER caller gets the _flutter message name; every other platform value gets the
        // _crn name.
        String name = (getInvokFromPlatform() == CalendarInvokFromPlatform.FLUTTER ? "c_platform_calendar_time_confirm_flutter" : "c_platform_calendar_time_confirm_crn");
        CtripEventCenter.getInstance().sendMessage(name,
                JsonUtil.simpleObjectToJson(callbackData));
    }

    @Override
    protected void onCalendarTimeSelectTimePickChangedCallback(CalendarTimeSelectCallbackData callbackData) {
        super.onCalendarTimeSelectTimePickChangedCallback(callbackData);
        // The platform choice works the same way as in the confirm callback, with separate names
        // for picker changes.
        String name = (getInvokFromPlatform() == CalendarInvokFromPlatform.FLUTTER ? "c_platform_calendar_time_picker_confirm_flutter" : "c_platform_calendar_time_picker_confirm_crn");
        CtripEventCenter.getInstance().sendMessage(name,
                JsonUtil.simpleObjectToJson(callbackData));
    }

    @Override
    protected void onFlexInfoSelectCallback(CalendarSelectFlexInfo flexInfo) {
        super.onFlexInfoSelectCallback(flexInfo);
        // calendarContainerId here is the inherited field, not the model's getCalendarContainerId
        // that the date events use.
        onFlexInfoSelectEventSendMessage(flexInfo, calendarContainerId);
    }

    private static void onFlexInfoSelectEventSendMessage(CalendarSelectFlexInfo flexInfo, String calendarContainerId) {
        // The payload is built by CalendarConfirmDescribeCallbackData and serialized through
        // fastjson, and it is null if that conversion fails.
        CtripEventCenter.getInstance().sendMessage("c_platform_calendar_flex_info_selected",
                CalendarFastjsonPaseUtil.parseJSONObjectFromModel(CalendarConfirmDescribeCallbackData.toCallbackDataFromFlexInfo(flexInfo, calendarContainerId)));
    }

    @Override
    protected void onConfirmDescribeSelectedCallback(CalendarConfirmDescribeResult callbackData) {
        super.onConfirmDescribeSelectedCallback(callbackData);
        onConfirmDescribeSelectedSendMessage(callbackData, calendarContainerId);
    }

    private static void onConfirmDescribeSelectedSendMessage(CalendarConfirmDescribeResult event, String calendarContainerId) {
        // It uses the same fastjson conversion as the flex message, so a failed conversion sends a
        // null payload.
        CtripEventCenter.getInstance().sendMessage("c_platform_calendar_describe_info_confirm",
                CalendarFastjsonPaseUtil.parseJSONObjectFromModel(CalendarConfirmDescribeCallbackData.toCallbackData(event, calendarContainerId)));
    }


    /**
     * Carries a confirm result into onCalendarConfirmSelectedEvent, whose calendar model decides
     * how the dates are transformed to millis.
     */
    @ProguardKeep
    public static class CtripCalendarConfirmSelectSelectEvent {
        public Calendar leftSelectDate;
        public Calendar rightSelectDate;
        public String leftHolidayName;
        public String rightHolidayName;
        public CtripCalendarModel ctripCalendarModel;
        public boolean isFromH5View;
    }

    /**
     * Builds the payload from whichever dates are set. With only the left date, it sends a single
     * "date" in millis, a "dateString", and a "holidayName" only when one exists. With both dates,
     * each key holds a two-element array, and a missing holiday name becomes "" so the arrays stay
     * aligned.
     */
    public static void onCalendarConfirmSelectedEvent(CtripCalendarConfirmSelectSelectEvent eventSelectedEvent) {
        //双日历选择结束会发送这个回调
        JSONObject jsonObject = new JSONObject();
        if (eventSelectedEvent.leftSelectDate != null && eventSelectedEvent.rightSelectDate == null) {
            try {
                // transCalendar adjusts the calendar according to the model before its millis are
                // taken, while dateString is formatted from the untransformed date.
                jsonObject.put("date", CalendarPluginTask.transCalendar(eventSelectedEvent.leftSelectDate, eventSelectedEvent.ctripCalendarModel).getTimeInMillis());
                jsonObject.put("dateString", CtripCalendarUtil.calendar2yyyyMMdd(eventSelectedEvent.leftSelectDate));
                // The holiday key is left out when the name is null or empty.
                if (!StringUtil.emptyOrNull(eventSelectedEvent.leftHolidayName)) {
                    jsonObject.put("holidayName", eventSelectedEvent.leftHolidayName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eventSelectedEvent.leftSelectDate != null && eventSelectedEvent.rightSelectDate != null) {
            JSONArray dateArray = new JSONArray();
            dateArray.put(CalendarPluginTask.transCalendar(eventSelectedEvent.leftSelectDate, eventSelectedEvent.ctripCalendarModel).getTimeInMillis());
            dateArray.put(CalendarPluginTask.transCalendar(eventSelectedEvent.rightSelectDate, eventSelectedEvent.ctripCalendarModel).getTimeInMillis());
            JSONArray dateStringArray = new JSONArray();
            dateStringArray.put(CtripCalendarUtil.calendar2yyyyMMdd(eventSelectedEvent.leftSelectDate));
            dateStringArray.put(CtripCalendarUtil.calendar2yyyyMMdd(eventSelectedEvent.rightSelectDate));
            JSONArray holidayNameArray = new JSONArray();
            holidayNameArray.put(eventSelectedEvent.leftHolidayName == null ? "" : eventSelectedEvent.leftHolidayName);
            holidayNameArray.put(eventSelectedEvent.rightHolidayName == null ? "" : eventSelectedEvent.rightHolidayName);
            try {
                jsonObject.put("date", dateArray);
                jsonObject.put("dateString", dateStringArray);
                jsonObject.put("holidayName", holidayNameArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The message is sent even when the left date is null, in which case the object is empty.
        CtripEventCenter.getInstance().sendMessage("CalendarConfirmSelected", jsonObject);
    }

    /**
     * Empty marker event; posting one makes each registered calendar finish its activity.
     */
    @ProguardKeep
    public static class DismissCalendarModelEvent {
    }

    /**
     * Posting this replaces the confirm button text; a null event is ignored.
     */
    @ProguardKeep
    public static class ConfirmButtonEvent {
        public String confirmText;
    }

    /**
     * Posting this refreshes the confirm area's top info with these two strings.
     */
    @ProguardKeep
    public static class ConfirmTopInfoEvent {
        public String value3;
        public String describe;
    }

    /**
     * Payload for the first date of an interval, sent as the CalendarFirstDatePicked message.
     */
    @ProguardKeep
    public static class OnCalendarIntervalFirstSelectEvent {
        public String mEventId;
        public Calendar mLeftCalendar;
        public boolean isFromH5View;
        public CtripCalendarModel ctripCalendarModel;
        public String calendarContainerId;
        public String source;
    }

    private static void onCalendarFirstDateChooseEventSendMessage(OnCalendarIntervalFirstSelectEvent event) {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException, the fields put so far are still sent, and null container id or
        // source values leave those keys out, because org.json's put removes a key when its value
        // is null.
        try {
            jsonObject.put("date", CalendarPluginTask.transCalendar(event.mLeftCalendar, event.ctripCalendarModel).getTimeInMillis());
            jsonObject.put("dateString", CtripCalendarUtil.calendar2yyyyMMdd(event.mLeftCalendar));
            jsonObject.put("calendarContainerId", event.calendarContainerId);
            jsonObject.put("source", event.source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage("CalendarFirstDatePicked", jsonObject);
    }

    /**
     * Payload for a completed interval. It is both turned into a CalendarSecondDatePicked message
     * and posted on CtripEventBus.
     */
    @ProguardKeep
    public static class OnCalendarIntervalSelectEvent {
        public String mEventId;
        public Calendar mLeftCalendar;
        public Calendar mRightCalendar;
        public String mLeftHolidayName;
        public String mRightHolidayName;
        public boolean isFromH5View;
        public CtripCalendarModel ctripCalendarModel;
        public String calendarContainerId;
        public String source;
    }

    private static void onCalendarChooseEventSendMessage(OnCalendarIntervalSelectEvent event) {
        JSONObject jsonObject = getSecondDateSelectedJSONObject(event);
        CtripEventCenter.getInstance().sendMessage("CalendarSecondDatePicked", jsonObject);
    }

    /**
     * Public so other code can build the same payload. It returns an empty object unless both
     * dates are set. For example, with only the right holiday named, holidayName becomes ["",
     * name].
     */
    public static JSONObject getSecondDateSelectedJSONObject(OnCalendarIntervalSelectEvent event) {
        JSONObject jsonObject = new JSONObject();
        if (event.mLeftCalendar != null && event.mRightCalendar != null) {
            JSONArray dateArray = new JSONArray();
            dateArray.put(CalendarPluginTask.transCalendar(event.mLeftCalendar, event.ctripCalendarModel).getTimeInMillis());
            dateArray.put(CalendarPluginTask.transCalendar(event.mRightCalendar, event.ctripCalendarModel).getTimeInMillis());
            JSONArray dateStringArray = new JSONArray();
            dateStringArray.put(CtripCalendarUtil.calendar2yyyyMMdd(event.mLeftCalendar));
            dateStringArray.put(CtripCalendarUtil.calendar2yyyyMMdd(event.mRightCalendar));
            JSONArray holidayNameArray = new JSONArray();
            holidayNameArray.put(event.mLeftHolidayName == null ? "" : event.mLeftHolidayName);
            holidayNameArray.put(event.mRightHolidayName == null ? "" : event.mRightHolidayName);
            try {
                jsonObject.put("date", dateArray);
                jsonObject.put("dateString", dateStringArray);
                jsonObject.put("holidayName", holidayNameArray);
                // A null container id or source removes its key instead of storing a null.
                jsonObject.put("calendarContainerId", event.calendarContainerId);
                jsonObject.put("source", event.source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Posted on each tab change with the new index and the fragment that raised it.
     */
    @ProguardKeep
    public static class OnCalendarTabSelectedEvent {
        public int selectedIndex;
        public CRNIntervalCanlendarFragment fragment;
    }

    /**
     * Sends three close messages in a fixed order, the last one through
     * sendCalendarCloseEventForCalendarJS.
     */
    public static void sendCalendarCloseMessage() {
        CtripEventCenter.getInstance().sendMessage("OnCalendarDisAppear", null);
        CtripEventCenter.getInstance().sendMessage("CalendarCancel", null);
        sendCalendarCloseEventForCalendarJS();
    }

    /**
     * Public on its own so that just this dismiss message can be sent without the other two close
     * messages.
     */
    public static void sendCalendarCloseEventForCalendarJS() {
        CtripEventCenter.getInstance().sendMessage("onCalendarDismiss2", null);
    }

}
