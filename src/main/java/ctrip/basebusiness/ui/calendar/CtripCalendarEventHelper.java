/*
 * Adds, removes and checks events in the device calendar through the Android calendar content
 * provider. The static initializer chooses the provider URIs by SDK level before any instance
 * exists. addEvent and removeEvent first resolve a calendar id from the first calendars row, then
 * validate their inputs and report the outcome as a JSON object built by getJSONObjectResult.
 * Reads go through the privacy-checked query proxy, so they may get null or cached cursors, while
 * inserts and deletes use the content resolver directly. Events are matched by exact title, start
 * and end.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.TimeZone;

import org.json.JSONObject;

public class CtripCalendarEventHelper {
    private Context context;
    /**
     * These URIs stay empty until the static block below sets them, and every provider call parses
     * them on each use.
     */
    private static String CalendarURL = "";
    private static String CalendarEventURL = "";
    private static String CalendarReminderURL = "";

    /**
     * These values become the "result" field of the JSON returned by addEvent and removeEvent.
     */
    public static class CalendarEventResult {
        public static final int FAILED = 0;
        public static final int SUCCESS = 1;
    }

    public CtripCalendarEventHelper(Context context) {
        this.context = context;
    }

    /**
     * The calendar id is checked before the arguments, so a device with no calendar reports "No
     * account!" even for an empty title. A reminder row is added unless reminderMinites is -1; if
     * that insert returns null the result is FAILED, although the event row has already been
     * inserted.
     */
    public JSONObject addEvent(String title, String description, String location, long startTime, long endTime,
            boolean hasAlarm, int reminderMinites) {
        String calId = getCalendarId();
        if (TextUtils.isEmpty(calId)) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "No account!");
        }
        if (TextUtils.isEmpty(title)) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "Title required!");
        }
        if (startTime <= 0) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "Start required!");
        }
        if (endTime <= 0) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "End required!");
        }
        ContentValues event = new ContentValues();
        event.put("calendar_id", calId);
        event.put("title", title);
        event.put("description", description);
        event.put("eventLocation", location);
        event.put("eventTimezone", TimeZone.getDefault().getID());
        event.put("dtstart", Long.valueOf(startTime));
        event.put("dtend", Long.valueOf(endTime));
        event.put("hasAlarm", hasAlarm ? 1 : 0);


        Uri newEvent = context.getContentResolver().insert(Uri.parse(CalendarEventURL), event);
        if (newEvent != null && reminderMinites != -1) {
            ContentValues reminders = new ContentValues();
            // The event id is parsed from the last path segment of the inserted URI, and this
            // links the reminder row to the new event.
            long eventId = ContentUris.parseId(newEvent);
            reminders.put("event_id", Long.valueOf(eventId));
            reminders.put("minutes", Integer.valueOf(reminderMinites));
            // In the calendar provider, method 1 is the alert reminder type.
            reminders.put("method", Integer.valueOf(1));
            Uri newReminder = context.getContentResolver().insert(Uri.parse(CalendarReminderURL), reminders);
            if (newReminder == null) {
                return getJSONObjectResult(CalendarEventResult.FAILED, "");
            }
        }
        return getJSONObjectResult(CalendarEventResult.SUCCESS, "");
    }

    public JSONObject removeEvent(String title, long startTime, long endTime) {
        String calId = getCalendarId();
        if (TextUtils.isEmpty(calId)) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "No account!");
        }
        if (TextUtils.isEmpty(title)) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "Title required!");
        }
        if (startTime <= 0) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "Start required!");
        }
        if (endTime <= 0) {
            return getJSONObjectResult(CalendarEventResult.FAILED, "End required!");
        }
        // Every non-deleted row with this exact title, dtstart and dtend is deleted, with the
        // times bound as decimal strings, for example 1500 becomes "1500". Only a return of -1
        // counts as failure, so deleting zero matching rows still reports SUCCESS.
        if (context.getContentResolver().delete(Uri.parse(CalendarEventURL),
                "title=? and dtstart=? and dtend=? and deleted != 1",
                new String[]{title, startTime + "", endTime + ""}) != -1)
            return getJSONObjectResult(CalendarEventResult.SUCCESS, "");
        else
            return getJSONObjectResult(CalendarEventResult.FAILED, "delete error");
    }

    /**
     * Queries all calendars with no projection or filter and takes the _id of the first row. A
     * null or empty cursor leaves "", which callers report as "No account!".
     */
    private String getCalendarId() {
        String calendarIdString = "";
        Cursor calendarIdCursor = null;
        try {
            calendarIdCursor = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
                    context.getContentResolver(), Uri.parse(CalendarURL), null, null, null, null);
            if (calendarIdCursor != null && calendarIdCursor.getCount() > 0) {
                calendarIdCursor.moveToFirst();
                calendarIdString = calendarIdCursor.getString(calendarIdCursor.getColumnIndex("_id"));
            }
        } catch (Throwable thrown) {
            // The proxy declares throws Exception, so any throwable is rethrown unchanged rather
            // than wrapped.
            throw sneakyThrow(thrown);
        } finally {
            if (calendarIdCursor != null) {
                calendarIdCursor.close();
            }
        }
        return calendarIdString;
    }

    /**
     * Unlike the other operations, this one does not resolve a calendar id. If the proxy returns
     * null, getCount throws, and the catch turns that, like any other exception, into false.
     */
    public boolean isEventExist(String title, long startTime, long endTime){
        boolean isExist = false;
        Cursor currentId = null;
        try {
            currentId = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
                    context.getContentResolver(), Uri.parse(CalendarEventURL),
                    new String[]{"title", "dtstart", "dtend"}, "title=? and dtstart=? and dtend=? and deleted != 1",
                    new String[]{title, startTime + "", endTime + ""}, null);
            if (currentId.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            isExist = false;
        } finally {
            if (currentId != null) {
                try {
                    currentId.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

    /**
     * If a put throws, the error is logged and the partly filled object is still returned, never
     * null.
     */
    public JSONObject getJSONObjectResult(int result, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result);
            obj.put("message", msg);
        } catch (Exception e) {
            LogUtil.e("CtripCalendarEventHelper", "getJSONObjectResult", e);
        }
        return obj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast to T is not checked, so the throwable escapes as it is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    static {
        // Level 8 and later use the com.android.calendar authority, while earlier levels use the
        // older calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            CalendarURL = "content://com.android.calendar/calendars";
            CalendarEventURL = "content://com.android.calendar/events";
            CalendarReminderURL = "content://com.android.calendar/reminders";
        } else {
            CalendarURL = "content://calendar/calendars";
            CalendarEventURL = "content://calendar/events";
            CalendarReminderURL = "content://calendar/reminders";
        }
    }
}
