/*
 * Opens the calendar date-selection screen and records analytics about the visit. goCalendar
 * starts CalendarSelectActivity with the model and its open-type flag, then logs a trace tagged as
 * a single choice. A code log carrying the client id is written on every call, even when the
 * activity or model is null and no screen opens. The public constants give request codes and extra
 * keys for other code to use.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripCalendarManager {
    /**
     * goCalendar uses none of these constants itself; it passes its own literal extra keys.
     */
    public static final int GET_DOUBLE_CALENDAR = 12293;
    public static final int GET_SINGLE_CALENDAR = 12292;
    public static final String KEY_CALENDAR_ARRIVE_DATE = "key_calendar_arrive_date";
    public static final String KEY_CALENDAR_DEPART_DATE = "key_calendar_depart_date";
    public static final String KEY_CALENDAR_MODEL = "key_calendar_model";
    public static final String KEY_CALENDAR_SINGLE_DATE = "key_calendar_single_date";

    public static void goCalendar(Activity context, CtripCalendarModel calendarModel) {
        if (context != null && calendarModel != null) {
            Intent i = new Intent(context, CalendarSelectActivity.class);
            i.putExtra("key_CtripCalendarModel", calendarModel);
            i.putExtra("key_calendar_open_type", calendarModel.getIsOpenCalendarView());
            // The jump-first flag is always passed as false from here.
            i.putExtra("key_calendar_jumpfirst", false);
            context.startActivity(i);
            Map<String, Object> mapTrace = new HashMap<>();
            mapTrace.put("biztype", calendarModel.getBizType());
            mapTrace.put("choosetype", "single");
            LogUtil.logTrace("o_calendar_page", mapTrace);
        }
        // This sits outside the null check, so it runs even when nothing was launched, and the BU
        // field is always empty.
        Map<String, Object> map = new HashMap<>();
        map.put("clientid", ClientID.getClientID());
        map.put("BU", "");
        LogUtil.logCode("c_calendar", map);
    }

}
