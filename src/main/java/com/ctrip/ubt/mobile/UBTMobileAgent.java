/*
 * Singleton front door through which the app reports page views, actions, traces, metrics and
 * hybrid log lines. pre_init binds the application context, loads or creates the stored visitor
 * id, bumps the stored session counter and reads the app version; init records app settings and
 * starts the SDK once. Each report method merges its maps into one extra-data map, fills a
 * protobuf builder and hands it to collect, which drops everything until init and otherwise turns
 * it into a Message for the Collector. lastPV holds the latest page view and is read by collect,
 * getPageID and getCurrentPage.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.MsgDataModel;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

/**
 * Entry of the UBT SDK: page views, actions, traces and metrics become messages that the
 * collector stores and the senders upload in batches. The visitor id (vid) is made once and kept;
 * each start is a new session (sid); each page view gets the next pvid.
 */
public class UBTMobileAgent {
    private static final UBTMobileAgent instance = new UBTMobileAgent();
    private static final String SP = "ubt_agent";
    private Context context;
    private String appId = "";
    private String clientCode = "";
    private String vid = "";
    private String sid = "";
    private String appVersion = "";
    private boolean mainProcess = true;
    private boolean initialized;
    /**
     * Volatile because getCurrentEnv and setCurrentEnv run without the lock that init holds.
     */
    private volatile Environment currentEnv = Environment.PRD;
    /**
     * Shared by startPageView and createPageviewIdentify, so page-view ids can skip numbers when
     * both are used.
     */
    private final AtomicInteger pvCounter = new AtomicInteger();
    private final Map<String, Object> globalVars = new ConcurrentHashMap<>();
    private final Map<String, Long> deltaMetrics = new ConcurrentHashMap<>();
    /**
     * Read by other threads without locking; readers copy it into a local first so page and pvid
     * come from the same page view.
     */
    private volatile PageView lastPV;

    public static UBTMobileAgent getInstance() {
        return instance;
    }

    /** keeps the context so ids and settings can be read before init */
    public synchronized void pre_init(Context ctx) {
        if (ctx == null) return;
        // Prefers the application context so the singleton does not keep an activity alive.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        DispatcherContext.getInstance().initUBTContext(context);
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        vid = sp.getString("vid", "");
        if (TextUtils.isEmpty(vid)) {
            // The vid has the form <millis>.<first 8 characters of a random UUID> and is written
            // back so later starts reuse it.
            vid = System.currentTimeMillis() + "." + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("vid", vid).apply();
        }
        // Each call to pre_init counts a new session: a stored 4 becomes sid "5", and the first
        // run yields "1".
        int session = sp.getInt("sid", 0) + 1;
        sp.edit().putInt("sid", session).apply();
        sid = String.valueOf(session);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "";
        }
    }

    public synchronized void init(Context ctx, String appId, String clientId, boolean isMainProcess, Environment env) {
        // The settings below are overwritten on every call, but the SDK itself is started only on
        // the first.
        if (context == null) pre_init(ctx);
        this.appId = appId == null ? "" : appId;
        this.clientCode = clientId == null ? "" : clientId;
        this.mainProcess = isMainProcess;
        this.currentEnv = env == null ? Environment.PRD : env;
        if (initialized) return;
        initialized = true;
        UBTInitiator.getInstance().initializeUBT(context, isMainProcess, currentEnv, true);
    }

    public String getAppId() { return appId; }

    public String getClientCode() { return clientCode; }

    public String getVid() { return vid; }

    public String getSid() { return sid; }

    public String getAppVersion() { return appVersion; }

    public boolean isRunInMainProcess() { return mainProcess; }

    /** restricted (privacy) mode: nothing is collected before consent, i.e. before init */
    public boolean isRestrictMode() { return !initialized; }

    public Environment getCurrentEnv() { return currentEnv; }

    public void setCurrentEnv(Environment env) {
        if (env != null) currentEnv = env;
    }

    public void setGlobalVars(Map<String, ?> vars) {
        if (vars == null) return;
        for (Map.Entry<String, ?> e : vars.entrySet()) {
            // ConcurrentHashMap rejects null keys and values, so such entries are skipped instead
            // of throwing.
            if (e.getKey() != null && e.getValue() != null) globalVars.put(e.getKey(), e.getValue());
        }
    }

    public Map<String, Object> getGlobalVars() {
        // Callers get a snapshot; changing it does not touch the stored variables.
        return new HashMap<>(globalVars);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    private short priority(String type) {
        // Falls back to priority 4, which Message treats as NORMAL, while DispatcherContext has no
        // context; otherwise uses the priority DispatcherContext gives for the type.
        return DispatcherContext.getInstance().getContext() == null ? 4 : DispatcherContext.getInstance().getPriorByType(type);
    }

    private void collect(MsgDataModel model) {
        // Before init every event is dropped, not queued; a null result from makeMessage is
        // dropped too.
        if (!initialized) return;
        Message msg = model.makeMessage(lastPV);
        if (msg != null) Collector.getInstance().offer(msg);
    }

    /** a new page view: it becomes the page later events are counted on */
    public void startPageView(String pageName, Map<String, ?> tags, Map<String, String> attributes) {
        if (TextUtils.isEmpty(pageName)) return;
        Map<String, Object> all = new HashMap<>();
        if (tags != null) all.putAll(tags);
        // Attributes are copied after tags, so on a shared key the attribute wins.
        if (attributes != null) all.putAll(attributes);
        PageView.Builder b = new PageView.Builder().page(pageName).pvid((long) pvCounter.incrementAndGet()).ts(now())
                .extra_data(TypeConvertUtil.mapToMapFieldEntry(all));
        // lastPV is set before collect, so this page view is the one passed to makeMessage; it is
        // set even before init, when collect then drops the message.
        lastPV = b.build();
        collect(new MsgDataModel(UBTDataType.m_pv, priority("pv"), b, ""));
    }

    /** a page view from a hybrid page; returns its page metadata as JSON */
    public String startHybridPage(String pageId) {
        // An empty pageId starts no page view, so the JSON then describes the previous page.
        startPageView(pageId, null, null);
        JSONObject jo = new JSONObject(getCurrentPage());
        return jo.toString();
    }

    public int createPageviewIdentify() {
        return pvCounter.incrementAndGet();
    }

    public String getPageID() {
        PageView pv = lastPV;
        return pv == null || pv.page == null ? "" : pv.page;
    }

    public Map<String, String> getCurrentPage() {
        return getCurrentPage(false);
    }

    public Map<String, String> getCurrentPage(boolean withSession) {
        Map<String, String> map = new HashMap<>();
        PageView pv = lastPV;
        map.put("page", pv == null || pv.page == null ? "" : pv.page);
        // Without a page view yet, page is empty and pvid reads "0".
        map.put("pvid", pv == null || pv.pvid == null ? "0" : String.valueOf(pv.pvid));
        map.put("vid", vid);
        if (withSession) map.put("sid", sid);
        return map;
    }

    public void sendEvent(String code, String type, String action, Map<String, ?> data) {
        if (TextUtils.isEmpty(code)) return;
        Map<String, Object> all = new HashMap<>();
        if (data != null) all.putAll(data);
        // type and action are put after data and replace same-named keys; they may be null, which
        // HashMap accepts.
        all.put("type", type);
        all.put("action", action);
        UserAction.Builder b = new UserAction.Builder().action_code(code).ts(now()).extra_data(TypeConvertUtil.mapToMapFieldEntry(all));
        collect(new MsgDataModel(UBTDataType.m_action, priority("action"), b, ""));
    }

    public void trace(String key, Map<String, ?> data) {
        // Values are turned into strings and passed as tags, so they do not land in the "data"
        // field.
        trace(key, null, data == null ? null : toStringMap(data));
    }

    public void trace(String key, Object value) {
        trace(key, value, null);
    }

    public void trace(String key, Object value, Map<String, String> tags) {
        if (TextUtils.isEmpty(key)) return;
        Map<String, Object> all = new HashMap<>();
        if (tags != null) all.putAll(tags);
        // A Map value is stored as JSON text and anything else as its string form, under "data",
        // replacing any "data" tag.
        if (value != null) all.put("data", value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : String.valueOf(value));
        UserTrace.Builder b = new UserTrace.Builder().trace_code(key).ts(now()).extra_data(TypeConvertUtil.mapToMapFieldEntry(all));
        collect(new MsgDataModel(UBTDataType.m_trace, priority("trace"), b, ""));
    }

    /** a trace whose data is attached later and sent with send() */
    public UBTObject traceWithCode(String key) {
        // Returns null for an empty key, so callers must check before attaching data.
        return TextUtils.isEmpty(key) ? null : new UBTObject(key);
    }

    /** a trace sent only while debugging */
    public void debugTrace(String key, Map<String, String> data, Map<String, String> tags) {
        if (!DebugUtil.isDebugMode()) return;
        Map<String, String> all = new HashMap<>();
        if (data != null) all.putAll(data);
        // tags are copied after data, so tags win on duplicate keys; the merged map is sent as
        // trace tags.
        if (tags != null) all.putAll(tags);
        trace(key, null, all);
    }

    public void sendMetric(String name, Number value, Map<String, ?> tags) {
        sendMetric(name, value, tags, null);
    }

    public void sendMetric(String name, Number value, Map<String, ?> tags, Map<String, String> pvSpecify) {
        // An empty name or a null value sends nothing; the value is sent as a double.
        if (TextUtils.isEmpty(name) || value == null) return;
        Map<String, Object> all = new HashMap<>();
        if (tags != null) all.putAll(tags);
        // pvSpecify entries override tags with the same key.
        if (pvSpecify != null) all.putAll(pvSpecify);
        UserMetric.Builder b = new UserMetric.Builder().metric_name(name).metric_value(value.doubleValue()).ts(now())
                .tags(TypeConvertUtil.mapToMapFieldEntry(all));
        collect(new MsgDataModel(UBTDataType.m_metric, priority("metric"), b, ""));
    }

    /** the starting value of a counter whose increases are reported */
    public void initDeltaMetric(String name, long value) {
        if (name != null) deltaMetrics.put(name, value);
    }

    /** reports how much the counter grew since the last report (nothing when it did not) */
    public void sendDeltaMetric(String name, long value, Map<String, ?> tags) {
        if (name == null) return;
        // put stores the new value and returns the previous one in a single step. Example: init
        // 100, then 130 reports 30; a later 120 reports nothing but becomes the base, so 150 then
        // reports 30. Without initDeltaMetric the first call only stores.
        Long last = deltaMetrics.put(name, value);
        long delta = last == null ? 0 : value - last;
        if (delta > 0) sendMetric(name, delta, tags);
    }

    /** a hybrid page's own log line; returns the page it was counted on */
    public Map<String, String> trackJSLog(String trackId, Map data) {
        Hybrid.Builder b = new Hybrid.Builder().common(trackId).ts(now())
                .data(data == null ? "" : new JSONObject(data).toString());
        collect(new MsgDataModel(UBTDataType.m_hybrid, priority("hybrid"), b, ""));
        return getCurrentPage();
    }

    /** a "ctrip-ubt://" code scanned in debug: debug=1 turns debug mode on, debug=0 off */
    public void processURL(String url) {
        if (url == null || !url.startsWith("ctrip-ubt://")) return;
        String debug = Uri.parse(url).getQueryParameter("debug");
        // Only "1" switches debug on; any other value, including "0", switches it off, and a
        // missing parameter changes nothing.
        if (debug != null) DebugUtil.setUBTDebugStatus("1".equals(debug));
    }

    /** the app is closing: events still queued are kept for the next start */
    public void appTerminated() {
        // The cast selects the Object overload; with a bare null the more specific Map overload
        // would be chosen.
        trace("ubt_app_terminated", (Object) null);
    }

    private static Map<String, String> toStringMap(Map<String, ?> map) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            // null values become empty strings.
            result.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return result;
    }
}
