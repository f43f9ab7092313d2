/*
 * Inserts a calendar event by trying candidate calendar ids one after another until the content
 * resolver accepts one. getReadyIds builds the ordered candidates from three sources: the id last
 * stored in CTStorage, the fixed defaults and a remote config list. insert writes each candidate
 * into the values, and saveLastId stores the first id that works, so later calls try it first. The
 * outcome and a JSON diagnostics string come back in an InsertResult.
 */
package ctrip.android.basebusiness.component.systemcalendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class CalendarFindCalendarId {

    /**
     * These are tried after any saved id, in this order, and before any remote ids.
     */
    private static final List<String> DEFAULT_IDS = Arrays.asList("1", "2", "3");

    private static final String SYSTEM_CALENDAR_ID_DOMAIN = "system_calendar_id";
    private static final String CALENDAR_ID = "calendar_id";


    static InsertResult insert(ContentResolver contentResolver, Uri insertUri, ContentValues values) {
        if (contentResolver == null || insertUri == null || values == null) {
            throw new RuntimeException("params is null");
        }
        Set<String> readyIds = getReadyIds();

        Uri newEventUri = null;
        StringBuilder exceptionMsg = new StringBuilder();
        String availId = null;
        int availIndex = 0;
        // Any insert that returns without throwing stops the loop and its id is persisted. A
        // throwing id is appended to exceptionMsg and the next id is tried. The caller's
        // ContentValues keeps the last id put into it.
        for (String id : readyIds) {
            try {
                values.put(CalendarContract.Events.CALENDAR_ID, id);
                newEventUri = contentResolver.insert(insertUri, values);
                availId = id;
                saveLastId(id);
                break;
            } catch (Exception ex) {
                exceptionMsg.append(";id=").append(id).append(",").append(ex.toString());
            }
            // Only failed ids reach this increment, so availIndex is the position of the winning
            // id. For example, order [5, 1, 2] with 5 failing gives availIndex 1 for id 1.
            availIndex++;
        }
        JSONObject ext = new JSONObject();
        try {
            // When every id fails, availId stays null and only exceptionMsg and readyIds are
            // reported. The result then carries a null Uri.
            if (!TextUtils.isEmpty(availId)) {
                ext.put("availIndex", availIndex);
                ext.put("calendarId", availId);
            }
            ext.put("exceptionMsg", exceptionMsg.toString());
            ext.put("readyIds", readyIds.toString());
        } catch (Exception ex) {

        }

        return new InsertResult(newEventUri, availId, ext.toString());
    }


    private static Set<String> getReadyIds() {
        // LinkedHashSet keeps insertion order and drops duplicates, so a saved id of "2" yields
        // [2, 1, 3] followed by any remote ids not already present.
        Set<String> readyIds = new LinkedHashSet<>();
        String lastSaveId = getLastSaveId();
        if (!TextUtils.isEmpty(lastSaveId)) {
            readyIds.add(lastSaveId);
        }
        readyIds.addAll(DEFAULT_IDS);

        List<String> remoteIds = getRemoteIds();
        if (remoteIds != null && remoteIds.size() > 0) {
            readyIds.addAll(remoteIds);
        }

        return readyIds;
    }


    /**
     * Reads calendarIds from the SystemCalendarEventConfig category, and any exception yields an
     * empty list. A parsed model without a list returns null, which getReadyIds checks.
     */
    private static List<String> getRemoteIds() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel =
                    CtripMobileConfigManager.getMobileConfigModelByCategory("SystemCalendarEventConfig");
            if (mobileConfigModel.configContent != null) {
                SystemCalendarEventConfigModel model = JSON.parseObject(mobileConfigModel.configContent,
                        SystemCalendarEventConfigModel.class);
                if (model != null) {
                    return model.calendarIds;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new ArrayList<>();
    }

    private static String getLastSaveId() {
        return CTStorage.getInstance().get(SYSTEM_CALENDAR_ID_DOMAIN, CALENDAR_ID, null);
    }

    private static void saveLastId(String id) {
        CTStorage.getInstance().set(SYSTEM_CALENDAR_ID_DOMAIN, CALENDAR_ID, id, -1L);
    }

    static class InsertResult {
        Uri newEvent;
        String calendarId;
        String calendarIdExtMsgJson;

        public InsertResult(Uri newEvent, String calendarId, String calendarIdExtMsgJson) {
            this.newEvent = newEvent;
            this.calendarId = calendarId;
            this.calendarIdExtMsgJson = calendarIdExtMsgJson;
        }
    }
}
