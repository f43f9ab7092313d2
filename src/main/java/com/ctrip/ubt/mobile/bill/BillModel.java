/*
 * Holds one bill: how many events of a type reached a step in a time window, with app id and
 * version, and turns it into the JSON object that is uploaded. The id stays -1 for bills built in
 * memory and is set only by the constructor that takes an id, as for rows read back from storage;
 * reportType is the one field set after construction.
 */
package com.ctrip.ubt.mobile.bill;

import org.json.JSONException;
import org.json.JSONObject;

import com.ctrip.ubt.mobile.common.UBTDataType;

/** Count of events of one type at one step in one time window, to check nothing is lost. */
public class BillModel {
    private long id = -1;
    private final String eventType;
    private final String eventStep;
    private final long windowTs;
    private final long windowContextTs;
    private final long count;
    private final String appId;
    private final String appVer;
    private String reportType;

    public BillModel(String eventType, String eventStep, long windowTs, long windowContextTs, long count, String appId, String appVer) {
        this.eventType = eventType;
        this.eventStep = eventStep;
        this.windowTs = windowTs;
        this.windowContextTs = windowContextTs;
        this.count = count;
        this.appId = appId;
        this.appVer = appVer;
    }

    public BillModel(long id, String eventType, String eventStep, long windowTs, long windowContextTs, long count, String appId, String appVer) {
        this(eventType, eventStep, windowTs, windowContextTs, count, appId, appVer);
        this.id = id;
    }

    /** the bill name of a message type: its name without the "m_" prefix */
    public static String parseBillEventType(UBTDataType type) {
        // A null type is billed as "unknown".
        if (type == null) return "unknown";
        String name = type.name();
        // Example: m_pv gives "pv"; a name without the prefix is used whole.
        return name.startsWith("m_") ? name.substring(2) : name;
    }

    public JSONObject toUploadData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("eventType", eventType);
            jo.put("step", eventStep);
            jo.put("windowTs", windowTs);
            jo.put("windowContextTs", windowContextTs);
            jo.put("count", count);
            jo.put("appId", appId);
            jo.put("appVer", appVer);
            // Android's org.json removes a key when its value is null, so an unset reportType is
            // left out of the JSON.
            jo.put("reportType", reportType);
        } catch (JSONException ignored) {
        }
        return jo;
    }

    public long getId() { return id; }

    public String getEventType() { return eventType; }

    public String getEventStep() { return eventStep; }

    public long getWindowTs() { return windowTs; }

    public long getWindowContextTs() { return windowContextTs; }

    public long getCount() { return count; }

    public String getAppId() { return appId; }

    public String getAppVer() { return appVer; }

    public String getReportType() { return reportType; }

    public void setReportType(String reportType) { this.reportType = reportType; }
}
