/*
 * Builds a map of fields for each usage event and hands it to UBTLogUtil.logTrace under that
 * event's trace name. One shared instance keeps the last page id between calls. That lets
 * pageChangeTrigger report each move as a pair from the previous page to the new one. The first
 * change after start reports an empty from-page.
 */
package ctrip.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Usage records: launches, foreground time, page changes and new client ids, sent as UBT traces. */
public class CTUsageStatistics {
    private static final CTUsageStatistics INSTANCE = new CTUsageStatistics();
    /**
     * Empty before the first page change; only pageChangeTrigger updates it.
     */
    private String lastPageId = "";

    public static CTUsageStatistics getInstance() {
        return INSTANCE;
    }

    public void sendLaunch(String source, String url, String referer) {
        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("url", url);
        map.put("referer", referer);
        UBTLogUtil.logTrace("o_app_launch", map);
    }

    /** Who started the activity: the referrer the system gives, else the intent's data URI. */
    public String formatActivityReferer(Activity activity) {
        if (activity == null) {
            return "";
        }
        // When the system gives no referrer, the launching intent's data URI is used; if that is
        // missing too, the result is empty.
        Uri referrer = activity.getReferrer();
        if (referrer != null) {
            return referrer.toString();
        }
        Intent intent = activity.getIntent();
        return intent != null && intent.getData() != null ? intent.getData().toString() : "";
    }

    public void sendDuration(long start, long end, String pageId, boolean background) {
        Map<String, Object> map = new HashMap<>();
        // Example: start 1000 and end 4500 give a duration of 3500, in the same unit as the
        // inputs.
        map.put("duration", end - start);
        map.put("pageId", pageId);
        map.put("background", background ? "1" : "0");
        UBTLogUtil.logTrace("o_app_duration", map);
    }

    public void sendNewCid(double pastTime, Map<String, String> ext) {
        // The ext map is copied, so adding pastTime leaves the caller's map unchanged; a null ext
        // gives a map with only pastTime.
        Map<String, Object> map = ext == null ? new HashMap<>() : new HashMap<String, Object>(ext);
        map.put("pastTime", pastTime);
        UBTLogUtil.logTrace("o_new_cid", map);
    }

    /** Records a move from the last page to pageId. */
    public void pageChangeTrigger(String pageId, Map<String, String> extra) {
        Map<String, Object> map = extra == null ? new HashMap<>() : new HashMap<String, Object>(extra);
        map.put("fromPageId", lastPageId);
        map.put("toPageId", pageId);
        // A null pageId is stored as empty, so the next event's fromPageId is empty rather than
        // null, while this event's toPageId still carries the null.
        lastPageId = pageId == null ? "" : pageId;
        UBTLogUtil.logTrace("o_page_change", map);
    }
}
