/*
 * Adds, updates, removes and checks events in the Android system calendar through the calendar
 * content provider, and reports each outcome as a JSONObject. Every public operation first records
 * its inputs in a string map, validates them, makes the provider calls, and then builds its reply
 * through getJSONObjectResult, which also sends a metric tagged with that map and the reply. Reads
 * of calendar, event and reminder rows go through the privacy-checked query in
 * CtripCalendarEventHelper$_boostWeave, while inserts, updates and deletes go to the
 * ContentResolver directly. The disableRead flag switches strategies: adding first deletes
 * matching events and lets CalendarFindCalendarId choose the calendar, updating becomes
 * remove-then-add, and the existence check is refused.
 */
package ctrip.android.basebusiness.component.systemcalendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import ctrip.android.basebusiness.BaseBusinessConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 系统日历功能，可以在系统日历插入事件
 */
public class CtripCalendarEventHelper {
	/**
	 * The three provider URIs are fixed once by the static block below and shared by every
	 * instance.
	 */
	private static String CalendarEventURL = "";
	private static String CalendarReminderURL = "";
	private static String CalendarURL = "";

	static {
		// Build.VERSION.SDK is the API level as a string; level 8 and above uses the
		// com.android.calendar authority, older levels the bare calendar authority.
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

	/**
	 * When true, the helper avoids looking up calendar rows itself: adds delete same-key events
	 * first, updates become delete plus add, and isCalendarEventExist answers with -205.
	 */
	private boolean disableRead;
	private Context context;
	/**
	 * Only used as a metric tag; when null it is logged as PLATFORM_NATIVE.
	 */
	private String callFromPlatform;
	public static final String PLATFORM_CRN = "crn";
	public static final String PLATFORM_FLUTTER = "flutter";
	public static final String PLATFORM_NATIVE = "native";
	public static final String PLATFORM_HYBRID = "hybrid";

	// 无账户（未开系统日历读权限）
	public static final String errorCode201 = "(-201)未授权";

	// 权限有问题，需要申请权限，比如运行时申请应用日历读权限
	public static final String errorCode202 = "(-202)未授权";

	// 参数错误
	public static final String errorCode203 = "(-203)参数错误";

	// 系统接口返回失败
	public static final String errorCode204 = "(-204)系统接口返回失败";

	// 不支持的操作
	public static final String errorCode205 = "(-205)不支持的操作";

	// 系统接口返回结果
	public static class CalendarEventResult {
		// 失败
		public static final int FAILED = 0;
		// 成功
		public static final int SUCCESS = 1;
	}

	/**
	 * Takes disableRead from the shared calendar-event config when one is set, otherwise leaves it
	 * false; callFromPlatform stays null, so metrics from this constructor report the native
	 * platform.
	 */
	@Deprecated
	public CtripCalendarEventHelper(Context context) {
		this.context = context;
		if (BaseBusinessConfig.instance().getCalendarEventConfig() != null) {
			disableRead = BaseBusinessConfig.instance().getCalendarEventConfig().disableRead();
		}
	}

	public CtripCalendarEventHelper(Context context, boolean disableReadPermission, String callFromPlatform) {
		this.context = context;
		this.disableRead = disableReadPermission;
		this.callFromPlatform = callFromPlatform;
	}

	/**
	 * 添加event，需要系统账户，如果没有则先添加系统帐户
	 *
	 * @param title         event标题
	 * @param description   event描述
	 * @param eventLocation 地址
	 * @param dtStart       开始时间(时间戳，毫秒)
	 * @param dtEnd         结束时间(时间戳，毫秒)
	 * @param alert         是否闹钟提醒
	 * @param caltime       提前几分钟提醒(-1表示不添加提醒)
	 */
	public JSONObject addEvent(String title, String description, String eventLocation, long dtStart, long dtEnd,
			boolean alert, int caltime) {
		// This map carries the caller's inputs into the metric; the inner methods also add
		// calendarId and related entries to it before the result is logged.
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "addEvent");
		paras.put("title", title);
		paras.put("description", description);
		paras.put("location", eventLocation);
		paras.put("start", String.valueOf(dtStart));
		paras.put("end", String.valueOf(dtEnd));
		paras.put("hasAlarm", String.valueOf(alert));
		paras.put("remindMinutes", String.valueOf(caltime));
		// Deleting any event with the same title, start and end before inserting keeps repeated
		// adds from piling up duplicates when existing events cannot be read.
		if (disableRead) {
			return removeAndAddEvent(title, description, eventLocation, dtStart, dtEnd, alert, caltime, paras, "addEvent");
		}
		return addEventInner(title, description, eventLocation, dtStart, dtEnd, alert, caltime,  paras);
	}

	private JSONObject removeAndAddEvent(String title, String description, String eventLocation, long dtStart, long dtEnd,
			boolean alert, int caltime, final Map<String, String> paras, String fromMethod) {
		// The removal result is dropped, so "nothing to delete" or a delete error does not stop
		// the insert; removeEvenInner still logs its own metric.
		removeEvenInner(title, dtStart, dtEnd, fromMethod);
		return addEventInner(title, description, eventLocation, dtStart, dtEnd, alert, caltime, paras);
	}

	/**
	 * Shared by addEvent and the remove-then-add paths: validates title and positive timestamps,
	 * inserts the event row, then optionally a reminder row linked to the new event's id.
	 */
	private JSONObject addEventInner(String title, String description, String eventLocation, long dtStart, long dtEnd,
			boolean alert, int caltime, final Map<String, String> paras) {
		if (TextUtils.isEmpty(title)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Title required!", paras);
		}
		if (dtStart <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Start required!", paras);
		}
		if (dtEnd <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "End required!", paras);
		}
		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", description);
		event.put("eventLocation", eventLocation);
		// The device's default time zone is stored with the event, while start and end stay as
		// epoch milliseconds.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		event.put(CalendarContract.Events.DTSTART, dtStart);
		event.put(CalendarContract.Events.DTEND, dtEnd);
		event.put("hasAlarm", alert ? 1 : 0);

		// 插入事件
		Uri newEvent = null;
		// Here CalendarFindCalendarId.insert picks the target calendar and performs the insert;
		// its calendar id and extra message are copied into paras for the metric.
		if (disableRead) {
			try {
				CalendarFindCalendarId.InsertResult insert = CalendarFindCalendarId.insert(context.getContentResolver(), Uri.parse(CalendarEventURL), event);
				newEvent = insert.newEvent;
				paras.put("calendarId", insert.calendarId);
				paras.put("calendarIdExtMsgJson", insert.calendarIdExtMsgJson);
			} catch (Exception e) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, e.toString(), paras);
			}
		} else {
			// Otherwise the first calendar row is used; its id is recorded and put into the values
			// before the empty check, but an empty id returns "No account!" before anything is
			// inserted.
			String calId = getCalendarId();
			paras.put("calendarId", calId);
			event.put(CalendarContract.Events.CALENDAR_ID, calId);
			if (TextUtils.isEmpty(calId)) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "No account!", paras);
			}
			try {
				newEvent = context.getContentResolver().insert(Uri.parse(CalendarEventURL), event);
			} catch (Exception e) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, e.toString(), paras);
			}
		}

		// A null URI from either insert path means the provider accepted no row, reported as -204.
		if (newEvent == null) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "", paras);
		}

		// 添加闹钟提醒
		if (caltime != -1) {
			ContentValues values = new ContentValues();
			// parseId takes the numeric last path segment of the new event URI, e.g. .../events/42
			// gives 42, which links the reminder to that event.
			values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
			// 提前几分钟有提醒
			values.put(CalendarContract.Reminders.MINUTES, caltime);
			// 提醒的方式
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			Uri uri;
			try {
				uri = context.getContentResolver().insert(Uri.parse(CalendarReminderURL), values);
			} catch (Exception e) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, e.toString(), paras);
			}
			// The event row inserted above is left in place when the reminder insert fails, even
			// though the reply reports failure.
			if (uri == null) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "", paras);
			}
		}
		return getJSONObjectResult(CalendarEventResult.SUCCESS, "", paras);
	}

	/**
	 * 根据开始时间,结束时间及标题更新event
	 *
	 * @param title         event标题
	 * @param description   event描述
	 * @param eventLocation 地址
	 * @param dtStart       开始时间(时间戳，毫秒)
	 * @param dtEnd         结束时间(时间戳，毫秒)
	 * @param alert         是否闹钟提醒
	 * @param caltime       提前几分钟提醒(-1表示不添加提醒)
	 */
	public JSONObject updateEvent(String title, String description, String eventLocation, long dtStart, long dtEnd,
			boolean alert, int caltime) {
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "updateEvent");
		paras.put("title", title);
		paras.put("description", description);
		paras.put("location", eventLocation);
		paras.put("start", String.valueOf(dtStart));
		paras.put("end", String.valueOf(dtEnd));
		paras.put("hasAlarm", String.valueOf(alert));
		paras.put("remindMinutes", String.valueOf(caltime));

		// With reads disabled, an update is delete followed by insert, and the delete must report
		// isSuccess true; if no matching event existed, nothing is added and "update error" is
		// returned.
		if (disableRead) {
			String method = "updateEvent";
			paras.put("fromMethod", method);
			JSONObject removeResult = removeEvenInner(title, dtStart, dtEnd, method);
			if (removeResult == null || removeResult.optBoolean("isSuccess") == false) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "update error", paras);
			}
			return addEventInner(title, description, eventLocation, dtStart, dtEnd, alert, caltime, paras);
		}
		return updateEventWithRead(title, description, eventLocation, dtStart, dtEnd, alert, caltime, paras);


	}

	/**
	 * The calendar id is checked before the title and times, so with no calendar the reply is "No
	 * account!" even when other inputs are also missing.
	 */
	private JSONObject updateEventWithRead(String title, String description, String eventLocation, long dtStart, long dtEnd, boolean alert, int caltime, final Map<String, String> paras) {
		String calId = getCalendarId();
		if (TextUtils.isEmpty(calId)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "No account!", paras);
		}
		if (TextUtils.isEmpty(title)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Title required!", paras);
		}
		if (dtStart <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Start required!", paras);
		}
		if (dtEnd <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "End required!", paras);
		}
		ContentValues event = new ContentValues();
		// Setting calendar_id in the update values also moves every matching event into the first
		// calendar returned by getCalendarId.
		event.put(CalendarContract.Events.CALENDAR_ID, calId);
		event.put("title", title);
		event.put("description", description);
		event.put("eventLocation", eventLocation);
		event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		event.put(CalendarContract.Events.DTSTART, dtStart);
		event.put(CalendarContract.Events.DTEND, dtEnd);
		event.put("hasAlarm", alert ? 1 : 0);
		// 根据开始时间,结束时间及标题更新event
		int event_rows = context.getContentResolver().update(
				Uri.parse(CalendarEventURL),
				event,
				CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DTSTART + "=? and " + CalendarContract.Events.DTEND + "=? and deleted != 1",
				new String[]{title + "", dtStart + "", dtEnd + ""});
		// The match keys (title, start, end) are written back unchanged, so the same keys still
		// find the row afterwards; reminders are touched only when such an event exists and
		// caltime is not -1.
		if (isEventExist(title, dtStart, dtEnd) && caltime != -1) {
			// Looks up by calendar, title and exact start and end, and takes the first row
			// returned.
			String eventId = getEventIdByTitle(calId, title, dtStart, dtEnd);
			if (TextUtils.isEmpty(eventId)) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "cant query event id", paras);
			}
			// 更新闹钟提醒
			ContentValues values = new ContentValues();
			// 提前几分钟有提醒
			values.put(CalendarContract.Reminders.MINUTES, caltime);
			// Only the minutes column of reminders with this event id changes; an event that has
			// no reminder row gives 0 rows and a failed reply, although the event row was already
			// updated.
			int rem_rows = context.getContentResolver().update(Uri.parse(CalendarReminderURL), values,
					CalendarContract.Reminders.EVENT_ID + "=" + eventId, null);
			if (rem_rows <= 0) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "cant update remind", paras);
			}
		}
		// Success depends on event_rows, e.g. no event matching the title and both times gives 0
		// rows and "update error".
		if (event_rows > 0) {
			return getJSONObjectResult(CalendarEventResult.SUCCESS, "", paras);
		}
		return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "update error", paras);
	}

	/**
	 * 根据事件开始时间、结束时间和事件标题删除日历事件
	 *
	 * @param title   事件标题
	 * @param dtstart 事件的开始时间 毫秒
	 * @param dtend   事件的结束时间 毫秒
	 */
	public JSONObject removeEvent(String title, long dtstart, long dtend) {
		// Passes a null fromMethod, which is stored as a null value in the logged parameters.
		return removeEvenInner(title, dtstart, dtend, null);
	}

	/**
	 * Deletes every non-deleted event whose title, start and end all match exactly, across all
	 * calendars since no calendar id is in the selection; zero deleted rows is reported as -204
	 * failure.
	 */
	public JSONObject removeEvenInner(String title, long dtstart, long dtend, String fromMethod) {
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "removeEvent");
		paras.put("fromMethod", fromMethod);
		paras.put("title", title);
		paras.put("start", String.valueOf(dtstart));
		paras.put("end", String.valueOf(dtend));
		// 参数check
		if (TextUtils.isEmpty(title)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Title required!", paras);
		}
		if (dtstart <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Start required!", paras);
		}
		if (dtend <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "End required!", paras);
		}
		int delete_rows = 0;
		try {
			delete_rows = context.getContentResolver().delete(
					Uri.parse(CalendarEventURL),
					CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DTSTART + "=? and " + CalendarContract.Events.DTEND + "=? and deleted != 1",
					new String[]{title + "", dtstart + "", dtend + ""});
		} catch (Exception e) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "delete error" + e.toString(), paras);
		}
		if (delete_rows > 0) {
			return getJSONObjectResult(CalendarEventResult.SUCCESS, "", paras);
		}
		return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "delete error", paras);
	}

	/**
	 * 查询Event的event_id
	 */
	private String getEventId(String calId, long dtStart, long dtEnd) {
		// Finds the first event in the given calendar lying inside the window, i.e. start at or
		// after dtStart and end at or before dtEnd; returns "" on invalid input, no match or any
		// error.
		Cursor eventCursor = null;
		StringBuffer buffer = new StringBuffer();
		List<String> params = new ArrayList<>();
		String eventId = "";
		if (dtStart <= 0 || dtEnd <= 0) {
			return eventId;
		}
		if (TextUtils.isEmpty(calId)) {
			return eventId;
		}
		// The selection and argument list are always filled by this point, so the null
		// alternatives in the query call below are not taken.
		buffer.append("calendar_id =? ");
		buffer.append(" AND ");
		buffer.append(CalendarContract.Events.DTSTART);
		buffer.append(" >=? ");
		buffer.append(" AND ");
		buffer.append(CalendarContract.Events.DTEND);
		buffer.append(" <=? ");
		params.add(calId + "");
		params.add(dtStart + "");
		params.add(dtEnd + "");
		try {
			eventCursor = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(context.getContentResolver(), Uri.parse(CalendarEventURL), new String[]{CalendarContract.Events._ID}, buffer.length() == 0 ? null : buffer.toString(), params.size() == 0 ? null : params.toArray(new String[0]), null);
			if (eventCursor != null && eventCursor.getCount() > 0) {
				eventCursor.moveToFirst();
				eventId = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events._ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (eventCursor != null) {
				try {
					eventCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return eventId;
	}

	/**
	 * 按日历、标题及开始结束时间查询Event的event_id
	 */
	private String getEventIdByTitle(String calId, String title, long dtStart, long dtEnd) {
		// Exact match on calendar, title, start and end, excluding rows flagged deleted;
		// cursor.getString(0) reads the only projected column, _ID, and "" comes back on no match
		// or error.
		Cursor cursor = null;
		String eventId = "";
		try {
			cursor = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(context.getContentResolver(), Uri.parse(CalendarEventURL), new String[]{CalendarContract.Events._ID}, "calendar_id=? and title=? and dtstart=? and dtend=? and deleted != 1", new String[]{calId + "", title, dtStart + "", dtEnd + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				eventId = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return eventId;
	}

	/**
	 * 查询第一个日历账户的id
	 */
	private String getCalendarId() {
		// Takes the first row of the calendars table in provider order, with no filter on account
		// or visibility; "" on an empty table, null cursor or exception, which callers report as
		// "No account!".
		Cursor userCursor = null;
		String calId = "";
		try {
			// A null projection returns all columns, so _id is found by name rather than by
			// position.
			userCursor = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(context.getContentResolver(), Uri.parse(CalendarURL), null, null, null, null);
			if (userCursor != null && userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				calId = userCursor.getString(userCursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (userCursor != null) {
				try {
					userCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return calId;
	}

	/**
	 * 判断Event是否存在
	 */
	public JSONObject isCalendarEventExist(String title, long dtStart, long dtEnd) {
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "isCalendarEventExist");
		paras.put("title", title);
		paras.put("start", String.valueOf(dtStart));
		paras.put("end", String.valueOf(dtEnd));

		// Reads are required for this check, so the reply is -205 with isExist false and isSuccess
		// false.
		if (disableRead) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, "Operation not supported", false, false, paras);
		}
		boolean isExist = isEventExist(title, dtStart, dtEnd);
		// A completed lookup that finds nothing gives result FAILED with message "false", isExist
		// false but isSuccess true, so callers can tell "not found" apart from the refusal above.
		return getJSONObjectResult(isExist ? CalendarEventResult.SUCCESS : CalendarEventResult.FAILED, "", isExist ? "true" : "false", isExist, true, paras);
	}

	private boolean isEventExist(String title, long dtStart, long dtEnd) {
		Cursor cursor = null;
		// Any query exception is reported as false, the same as an empty cursor or a null cursor
		// from the privacy check.
		boolean isExit = false;
		try {
			cursor = CtripCalendarEventHelper$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
					context.getContentResolver(),
					Uri.parse(CalendarEventURL),
					new String[]{"title", "dtstart", "dtend"},
					"title=? and dtstart=? and dtend=? and deleted != 1",
					new String[]{title, dtStart + "", dtEnd + ""}, null);
			if (cursor != null && cursor.getCount() > 0) {
				isExit = true;
			}
		} catch (Exception e) {
			isExit = false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isExit;
	}

	/**
	 * 根据事件URL，开始时间、结束时间删除日历事件
	 *
	 * @param url     事件URL
	 * @param dtstart 事件的开始时间 毫秒
	 * @param dtend   时间的结束时间 毫秒
	 */
	public JSONObject removeEventByURL(String url, long dtstart, long dtend) {
		// Matches events whose customAppUri contains url anywhere (LIKE %url%, so "abc" matches
		// "x-abc-y") and whose start lies in [dtstart, dtend] inclusive; dtend bounds the start
		// time, not the event's end, and % or _ inside url act as wildcards.
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "removeEventByURL");
		paras.put("url", url);
		paras.put("start", String.valueOf(dtstart));
		paras.put("end", String.valueOf(dtend));
		// 参数check
		if (dtstart <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Start required!", paras);
		}
		if (dtend <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "End required!", paras);
		}
		if (TextUtils.isEmpty(url)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "URL required!", paras);
		}

		int delete_rows = 0;
		try {
			delete_rows = context.getContentResolver().delete(
					Uri.parse(CalendarEventURL),
					"customAppUri LIKE ? AND dtstart >= ? AND dtstart <= ? AND deleted != 1",
					new String[]{"%" + url + "%", String.valueOf(dtstart), String.valueOf(dtend)});
		} catch (Exception e) {
		    return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "delete error," + e.toString(), paras);
        }
		if (delete_rows > 0) {
			return getJSONObjectResult(CalendarEventResult.SUCCESS, "", paras);
		}
		return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "delete error", paras);
	}

	/**
	 * Same flow as addEventInner but also stores customAppUri when eventShareURL is non-empty; it
	 * never deletes existing events first, even when disableRead is set.
	 */
	public JSONObject addEventByURL(String title, String description, String eventLocation, long dtStart, long dtEnd, boolean alert, int caltime, String eventShareURL) {
		Map<String, String> paras = new HashMap<>();
		paras.put("method", "addEventByURL");
		paras.put("title", title);
		paras.put("description", description);
		paras.put("location", eventLocation);
		paras.put("start", String.valueOf(dtStart));
		paras.put("end", String.valueOf(dtEnd));
		paras.put("hasAlarm", String.valueOf(alert));
		paras.put("remindMinutes", String.valueOf(caltime));
		paras.put("url", eventShareURL);

		if (TextUtils.isEmpty(title)) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Title required!", paras);
		}
		if (dtStart <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "Start required!", paras);
		}
		if (dtEnd <= 0) {
			return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "End required!", paras);
		}
		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", description);
		event.put("eventLocation", eventLocation);
		event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		event.put(CalendarContract.Events.DTSTART, dtStart);
		event.put(CalendarContract.Events.DTEND, dtEnd);
		event.put("hasAlarm", alert ? 1 : 0);
		if (!TextUtils.isEmpty(eventShareURL)) {
			event.put(CalendarContract.Events.CUSTOM_APP_URI, eventShareURL);
		}

		// 插入事件
		Uri newEvent = null;
		if (disableRead) {
			try {
				CalendarFindCalendarId.InsertResult insert = CalendarFindCalendarId.insert(context.getContentResolver(), Uri.parse(CalendarEventURL), event);
				newEvent = insert.newEvent;
				paras.put("calendarId", insert.calendarId);
				paras.put("calendarIdExtMsgJson", insert.calendarIdExtMsgJson);
			} catch (Exception e) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, e.toString(), paras);
			}
		} else {
			String calId = getCalendarId();
			paras.put("calendarId", calId);
			event.put(CalendarContract.Events.CALENDAR_ID, calId);
			if (TextUtils.isEmpty(calId)) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode203, "No account!", paras);
			}
			try {
				newEvent = context.getContentResolver().insert(Uri.parse(CalendarEventURL), event);
			} catch (Exception e) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode205, e.toString(), paras);
			}
		}
			if (newEvent == null) {
				return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, "", paras);
			}
			// 添加闹钟提醒
			if (newEvent != null && caltime != -1) {
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
				// 提前几分钟有提醒
				values.put(CalendarContract.Reminders.MINUTES, caltime);
				// 提醒的方式
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				// A reminder insert that throws keeps its exception text for the reply; one that
				// returns null without throwing gives a null message.
				Uri uri = null;
				String errMsg = null;
				try {
					uri = context.getContentResolver().insert(Uri.parse(CalendarReminderURL), values);
				} catch (Exception e) {
					errMsg = e.toString();
				}
				if (uri == null) {
					return getJSONObjectResult(CalendarEventResult.FAILED, errorCode204, errMsg, paras);
				}
			}

		return getJSONObjectResult(CalendarEventResult.SUCCESS, "", paras);
	}

	/**
	 * Every overload fills the missing arguments with null and delegates to the six-argument form,
	 * so each reply, including these, also logs a metric.
	 */
	public JSONObject getJSONObjectResult(int isSuccess, String error_code){
		return getJSONObjectResult(isSuccess, error_code, null, null, null, null);
	}

	public JSONObject getJSONObjectResult(int isSuccess, String errorCode, String message) {
		return getJSONObjectResult(isSuccess, errorCode, message, null, null, null);
	}

	public JSONObject getJSONObjectResult(int isSuccess, String errorCode, Map<String, String> paras) {
		return getJSONObjectResult(isSuccess, errorCode, null, null, null, paras);
	}

	public JSONObject getJSONObjectResult(int isSuccess, String errorCode, String message, Map<String, String> paras) {
		return getJSONObjectResult(isSuccess, errorCode, message, null, null, paras);
	}

	public JSONObject getJSONObjectResult(int isSuccess, String errorCode, String message, Boolean isExits, Boolean isSuccessFlag) {
		return getJSONObjectResult(isSuccess, errorCode, message, isExits, isSuccessFlag, null);
	}

	/**
	 * error_code is "-203" for any failure whatever errorCode says; the detailed code such as
	 * "(-204)系统接口返回失败" is in errorCode, and isSuccess defaults to result == SUCCESS unless
	 * isSuccessFlag overrides it.
	 */
	public JSONObject getJSONObjectResult(int isSuccess, String errorCode, String message, Boolean isExits, Boolean isSuccessFlag, Map<String, String> paras) {
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("result", isSuccess);
			jsonResult.put("message", message);
			jsonResult.put("error_code", isSuccess == CalendarEventResult.SUCCESS ? "" : "-203");
			jsonResult.put("errorCode", errorCode);
			if (isExits != null) {
				jsonResult.put("isExist", isExits);
			}

			if (isSuccessFlag != null) {
				jsonResult.put("isSuccess", isSuccessFlag);
			} else {
				jsonResult.put("isSuccess", isSuccess == CalendarEventResult.SUCCESS);
			}
		} catch (Exception e) {
			// A failed put is only logged; the partly filled object is still logged as a metric
			// and returned.
			LogUtil.e("CtripCalendarEventHelper", "getCallbackJSONObjectResult", e);
		}
		logCalendarEventResult(paras, jsonResult);
		return jsonResult;
	}

	/**
	 * Sends one metric with value 1.0 per reply, tagged with the parameters as map text and as
	 * JSON, the reply, the disableRead setting and the calling platform.
	 */
	private void logCalendarEventResult(Map<String, String> paras, JSONObject result) {
		Map<String,String> tags = new HashMap<>();
		if (paras != null) {
			try {
				tags.put("params", paras.toString());
				// A failure converting the parameters is swallowed, so the metric is still sent,
				// possibly with only the map text.
				tags.put("paramsJson", new JSONObject(paras).toString());
			} catch (Exception e) {
			}
		}
		if (result != null) {
			tags.put("result", result.toString());
		}
		tags.put("disableRead", String.valueOf(disableRead));
		tags.put("callFromPlatform", callFromPlatform == null ? PLATFORM_NATIVE : callFromPlatform);

		UBTLogUtil.logMetric("o_bbz_calendar_event_result", 1.0, tags);
	}
}
