/*
 * Exposes the native calendar to Flutter: showing and dismissing the date picker, updating its
 * tips and confirm area, and adding, updating, removing or checking system calendar events.
 * showCalendar cannot reply right away. It stores its Result in calendarOpenCallbacks under a
 * generated event id and passes that id to CalendarPluginTask. The two @Subscribe handlers, which
 * receive events only after getPluginName has registered this object with CtripEventBus, later
 * remove the Result by the event's mEventId and answer with the chosen date or interval. The
 * system-event methods reply through success or error callbacks. The picker update methods send no
 * reply.
 */
package ctrip.business.plugin.flutter.calendar;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.base.ui.ctcalendar.CtripCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.business.plugin.CalendarFastjsonPaseUtil;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.business.plugin.crn.calendar.CRNIntervalCanlendarFragment;
import ctrip.business.plugin.crn.calendar.CRNSingleCanlendarFragment;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.business.plugin.task.SystemCalendarPluginTask;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class FlutterCalendarPlugin extends CTBaseFlutterPlugin {
    /**
     * Pending showCalendar replies keyed by event id. Entries are added in showCalendar and
     * removed either on its error path or when a matching selection event arrives.
     */
    private ArrayMap<String, MethodChannel.Result> calendarOpenCallbacks = new ArrayMap<>();

    @Override
    public String getPluginName() {
        // The event bus registration lives here, so the selection handlers below only receive
        // events once the plugin name has been queried.
        CtripEventBus.register(this);
        return "Calendar";
    }

    @CTFlutterPluginMethod
    public void showCalendar(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        String eventId = null;
        // A Result is only tracked when Flutter supplied one. With a null callback, eventId stays
        // null and the picker is shown with no reply expected.
        if (successCallback != null) {
            // The id is the prefix followed by the current time in milliseconds, and it is the key
            // the selection handlers use to find this Result.
            eventId = "FlutterCalendar_show_" + System.currentTimeMillis();
            calendarOpenCallbacks.put(eventId, successCallback);
        }
        String argStr = "";
        if ( argWhole != null ) {
            argStr = argWhole.toString();
        }
        // Parameters are logged before parsing, so arguments that fail to parse are still
        // recorded.
        CalendarPluginTask.logInitCalendarParams(argStr, CalendarInvokFromPlatform.FLUTTER);
        NativeCalendarModule.CalendarParams calendarParams = CalendarFastjsonPaseUtil.parseObject( argStr, NativeCalendarModule.CalendarParams.class);

        // Returns with an error reply when there is no activity or the arguments don't parse.
        if (activity == null || calendarParams == null) {
            // The stored entry is dropped before the error reply so the map does not keep a Result
            // that has already been answered.
            if (eventId != null) {
                calendarOpenCallbacks.remove(eventId);
                // The message tells the two causes apart; a parse failure is reported even if the
                // activity is also null.
                successCallback.error("-1", calendarParams == null ? "calendarParams parse erro" : "activity is null", "");
            }
            return;
        }
        // The eventId travels with the request, and the selection handlers look up the reply by
        // the event's mEventId.
        CalendarPluginTask.showCalendar(activity,calendarParams, eventId, CalendarInvokFromPlatform.FLUTTER);
    }

    @CTFlutterPluginMethod
    public void refreshCalendarWithParas(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        String argStr = "";
        if ( argWhole != null ) {
            argStr = argWhole.toString();
        }
        CalendarPluginTask.logReloadCalendarParams(argStr, CalendarInvokFromPlatform.FLUTTER);
        NativeCalendarModule.CalendarParams calendarParams = CalendarFastjsonPaseUtil.parseObject( argStr, NativeCalendarModule.CalendarParams.class);
        // Only a parse failure gets a reply (an error). A successful refresh sends nothing back to
        // Flutter.
        if (calendarParams == null) {
            successCallback.error("-1", "calendarParams parse erro", "");
            return;
        }
        CalendarPluginTask.refreshCalendarWithParas(CalendarPluginTask.parseCtripCalendarModel(calendarParams, 0));
    }
    @CTFlutterPluginMethod
    public void showSelectTips(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Uses the parseObject overload that takes the JSONObject itself. The parsed model,
        // possibly null, goes straight to the task, and no reply is sent.
        CtripCalendarSelectTipsModel ctripCalendarSelectTipsModel = CalendarFastjsonPaseUtil.parseObject(argWhole, CtripCalendarSelectTipsModel.class);
        CalendarPluginTask.showSelectTips(ctripCalendarSelectTipsModel);
    }

    @CTFlutterPluginMethod
    public void updateConfirmTopInfo(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Like the other update methods, this only parses the argument and passes it on;
        // successCallback is not used.
        CRNIntervalCanlendarFragment.ConfirmTopInfoEvent updateEvent = CalendarFastjsonPaseUtil.parseObject(argWhole, CRNIntervalCanlendarFragment.ConfirmTopInfoEvent.class);
        CalendarPluginTask.updateConfirmTopInfo(updateEvent);
    }

    @CTFlutterPluginMethod
    public void updateTimeSelectInfo(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        CalendarTimeSelectConfig registerEvent = CalendarFastjsonPaseUtil.parseObject(argWhole, CalendarTimeSelectConfig.class);
        CalendarPluginTask.updateTimeSelectInfo(registerEvent);
    }
    @CTFlutterPluginMethod
    public void updateConfirmDescribeInfo(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        CalendarConfirmDescribeConfig registerEvent = CalendarFastjsonPaseUtil.parseObject(argWhole, CalendarConfirmDescribeConfig.class);
        CalendarPluginTask.updateConfirmDescribeInfo(registerEvent);
    }
    @CTFlutterPluginMethod
    public void dismissCalendar(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Closes the picker without touching calendarOpenCallbacks or replying to this call.
        CalendarPluginTask.dismissCalendar();
    }

    /**
     * Handles a single-date selection. It answers only the showCalendar call whose id matches
     * event.mEventId.
     */
    @Subscribe
    public void onCalendarChooseEvent(CRNSingleCanlendarFragment.OnCalendarSingleSelectEvent event) {
        // Removing instead of reading makes each stored Result answered at most once. Events with
        // unknown or already-used ids find null and are ignored.
        MethodChannel.Result methodChannel = calendarOpenCallbacks.remove(event.mEventId);
        if (methodChannel == null) {
            return;
        }
        JSONObject resultJSON = new JSONObject();
        // With no chosen calendar, "date" is 0. Otherwise it is the millisecond time of the
        // calendar returned by transCalendar, which uses the event's calendar model.
        if (event.mResultCalendar == null) {
            try {
                resultJSON.put("date", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Calendar parseCal = CalendarPluginTask.transCalendar(event.mResultCalendar, event.ctripCalendarModel);
            try {
                resultJSON.put("date", parseCal.getTimeInMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each key is written in its own try block, so a failure on one key does not stop the
        // others from being filled in.
        try {
            resultJSON.put("dateString", CtripCalendarUtil.calendar2yyyyMMdd(event.mResultCalendar));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A null or empty holiday name is sent as an empty string.
            resultJSON.put("holidayName", TextUtils.isEmpty(event.holidayName) ? "" : event.holidayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        methodChannel.success(resultJSON);
    }

    /**
     * Handles an interval selection the same way as the single-date handler. The result JSON is
     * built entirely by the interval fragment's helper.
     */
    @Subscribe
    public void onCalendarChooseEvent(CRNIntervalCanlendarFragment.OnCalendarIntervalSelectEvent event) {
        MethodChannel.Result methodChannel = calendarOpenCallbacks.remove(event.mEventId);
        if (methodChannel == null) {
            return;
        }
        methodChannel.success(CRNIntervalCanlendarFragment.getSecondDateSelectedJSONObject(event));
    }


    @CTFlutterPluginMethod
    public void addEvent(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // A null parse result ends the call with no reply to Flutter.
        NativeCalendarModule.AddCalendarEventParams addCalendarEventParams = CalendarFastjsonPaseUtil.parseObject(argWhole, NativeCalendarModule.AddCalendarEventParams.class);
        if (addCalendarEventParams == null) {
            return;
        }
        // The task's callback is mapped onto the Result: onSuccess forwards its JSON, and onErro
        // becomes an error with code "-1" and the task's message.
        SystemCalendarPluginTask.addEvent(activity, addCalendarEventParams, new SystemCalendarPluginTask.SystemCalendarPluginTaskCallback() {
            @Override
            public void onSuccess(JSONObject successJSONObject) {
                successCallback.success(successJSONObject);
            }

            @Override
            public void onErro(String erroMessage) {
                successCallback.error("-1", erroMessage, "");
            }
        });
    }

    @CTFlutterPluginMethod
    public void updateEvent(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Parses the same AddCalendarEventParams type as addEvent. A null result returns without a
        // reply.
        NativeCalendarModule.AddCalendarEventParams addCalendarEventParams = CalendarFastjsonPaseUtil.parseObject(argWhole, NativeCalendarModule.AddCalendarEventParams.class);
        if (addCalendarEventParams == null) {
            return;
        }
        SystemCalendarPluginTask.updateEvent(activity, addCalendarEventParams, new SystemCalendarPluginTask.SystemCalendarPluginTaskCallback() {
            @Override
            public void onSuccess(JSONObject successJSONObject) {
                successCallback.success(successJSONObject);
            }

            @Override
            public void onErro(String erroMessage) {
                successCallback.error("-1", erroMessage, "");
            }
        });
    }

    @CTFlutterPluginMethod
    public void removeEvent(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Uses the same parameter type and the same callback-to-Result mapping as addEvent, but
        // calls removeEvent on the task.
        NativeCalendarModule.AddCalendarEventParams addCalendarEventParams = CalendarFastjsonPaseUtil.parseObject(argWhole, NativeCalendarModule.AddCalendarEventParams.class);
        if (addCalendarEventParams == null) {
            return;
        }
        SystemCalendarPluginTask.removeEvent(activity, addCalendarEventParams, new SystemCalendarPluginTask.SystemCalendarPluginTaskCallback() {
            @Override
            public void onSuccess(JSONObject successJSONObject) {
                successCallback.success(successJSONObject);
            }

            @Override
            public void onErro(String erroMessage) {
                successCallback.error("-1", erroMessage, "");
            }
        });
    }

    @CTFlutterPluginMethod
    public void isEventExist(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // Whether the event exists is reported through the task's success JSON. Failures come back
        // as an error with code "-1", like the other event methods.
        NativeCalendarModule.AddCalendarEventParams addCalendarEventParams = CalendarFastjsonPaseUtil.parseObject(argWhole, NativeCalendarModule.AddCalendarEventParams.class);
        if (addCalendarEventParams == null) {
            return;
        }
        SystemCalendarPluginTask.isEventExist(activity, addCalendarEventParams, new SystemCalendarPluginTask.SystemCalendarPluginTaskCallback() {
            @Override
            public void onSuccess(JSONObject successJSONObject) {
                successCallback.success(successJSONObject);
            }

            @Override
            public void onErro(String erroMessage) {
                successCallback.error("-1", erroMessage, "");
            }
        });
    }
}
