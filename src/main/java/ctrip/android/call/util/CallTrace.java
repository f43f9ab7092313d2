/*
 * Builds string maps for call, push and consult-widget events and sends them to UBT logging,
 * either as traces or as metrics. Each public trace method fills a fresh map through the
 * null-checking insert helper, which drops empty keys and values, and then hands the map to
 * logMetrics or logTrace. Both of those replace the static appDataJsonObject, add the fixed app id
 * to it and store its JSON text under appData in the map. logMetrics also parses any appData
 * already in the map and reads an optional duration. The copy-click method writes callType into
 * whatever object the last logMetrics or logTrace left, so what it sends depends on which event
 * was logged before it.
 */
package ctrip.android.call.util;

import android.text.TextUtils;

import com.ctrip.basebiz.phonesdk.wrap.utils.LogTraceUtils;

import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTrace {
    /**
     * Event names handed to UBT; some are numeric ids and others readable keys, and each public
     * method uses one fixed name.
     */
    private static final String KEY_O_VOIP_TRACE_PUSH = "235926";
    private static final String KEY_O_VOIP_TRACE_PUSH_ERROR = "235934";
    private static final String APP_DATA_KEY_APPID = "appId";
    private static final String APPID_CTRIP = "9999";
    private static final String KEY_O_CONSULT_WIDGET_INTERFACE_PARAM = "o_consult_widget_interface_param";
    private static final String KEY_O_CONSULT_WIDGET_TRACE_SHOW = "o_consult_widget_trace_show";
    private static final String KEY_O_CONSULT_WIDGET_TRACE_PARAMS_ERROR = "o_consult_widget_trace_params_error";
    private static final String KEY_O_CONSULT_WIDGET_TRACE_ITEM_CLICK = "o_consult_widget_trace_item_click";
    private static final String KEY_O_CONSULT_WIDGET_TRACE_ITEM_COPY_CLICK = "c_consult_widget_copy_click";
    private static final String KEY_O_PSTN_RECOMMAND_NUMBER_SHOW = "220876";
    private static final String KEY_O_PRE_VOIP_CONDITION_CHECK_FAILED = "o_pre_voip_condition_check_failed";
    private static final String KEY_O_VOIP_TRACE_CLICK_BUSINESS = "o_voip_trace_click_business";
    private static final String KEY_O_PSTN_TRACE_UNAVALIABLE = "o_pstn_trace_unavailable";
    private static final String KEY_O_CALL_BUS_METHOD_STATISTICS = "o_call_bus_method_statistics";

    private static final String TRACE_CONTENT_KEY_APP_DATA = "appData";
    private static final String TRACE_CONTENT_KEY_CALL_TYPE = "callType";
    private static final String TRACE_CONTENT_KEY_REASON = "reason";
    private static final String TRACE_CONTENT_KEY_ITEM_TYPE = "itemType";
    private static final String TRACE_CONTENT_KEY_PARAM = "param";
    private static final String TRACE_CONTENT_KEY_ITEM_PARAM = "itemParam";
    private static final String TRACE_CONTENT_KEY_TRACE_CONTENT = "traceContent";
    /**
     * Same text as TRACE_CONTENT_KEY_TRACE_CONTENT, so both constants write to the one map key
     * traceContent.
     */
    private static final String TRACE_CONTENT_KEY_ITEM_TRACE_CONTENT = "traceContent";
    private static final String TRACE_CONTENT_KEY_CALLING_NUMBER = "callingNumber";
    private static final String TRACE_CONTENT_KEY_CALLID = "callId";
    private static final String TRACE_CONTENT_KEY_DESTINATION_NUMBER = "destinationNumber";
    private static final String TRACE_CONTENT_KEY_CHANNEL_NUMBER = "channelNumber";
    private static final String TRACE_CONTENT_KEY_RESULT = "result";
    private static final String TRACE_CONTENT_KEY_PAGEID = "pageId";
    private static final String TRACE_CONTENT_KEY_BUSINESS_NAME = "businessName";
    private static final String TRACE_CONTENT_KEY_CALL_TYPE_CTPSTN = "CTPSTN";
    private static final String TRACE_CONTENT_KEY_DESTINATION_TYPE = "destinationType";
    private static final String TRACE_CONTENT_KEY_DTMF_VALUE = "dtmfValue";
    private static final String TRACE_CONTENT_KEY_SELECT_ASSESS = "selectAssess";
    private static final String TRACE_CONTENT_KEY_UUI = "uui";
    private static final String TRACE_CONTENT_KEY_SELECT_INDEX = "selectIndex";
    private static final String TRACE_CONTENT_KEY_METHOD_NAME = "methodName";

    /**
     * Rebuilt by every logMetrics and logTrace call. It is null until one of them has run, and the
     * copy-click method adds to whatever object is left here.
     */
    private static JSONObject appDataJsonObject;

    /**
     * Returns a new random UUID string on each call; nothing here stores it.
     */
    public static String createTraceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns without logging for a null or empty event. A non-null content map is changed in
     * place, so the caller's map holds the rewritten appData afterwards.
     */
    public static void logMetrics(String event, Map<String, String> content) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (content == null) {
            content = new HashMap<String, String>();
        }

        appDataJsonObject = new JSONObject();
        // Any appData text already in the map is parsed so its keys survive; for example
        // {"callType":"CTPSTN"} becomes {"callType":"CTPSTN","appId":"9999"}, while unparsable
        // text falls back to an empty object that still gets the app id.
        if (!StringUtil.isEmpty(content.get(TRACE_CONTENT_KEY_APP_DATA))) {
            try {
                appDataJsonObject = new JSONObject(content.get(TRACE_CONTENT_KEY_APP_DATA));
            } catch (JSONException e) {
                appDataJsonObject = new JSONObject();
            }
        }
        double duration = 0d;
        // A "duration" entry of "1.5" is sent as 1.5 and "abc" as 0; the entry itself also stays
        // in the map and is sent as an attribute.
        if (!StringUtil.isEmpty(content.get("duration"))) {
            try {
                duration = Double.parseDouble(content.get("duration"));
            } catch (Exception e) {
                duration = 0d;
            }
        }

        // Adds the app id to any appData already in the map, or to a fresh object when there is
        // none, and stores its JSON text.
        insertDataToTraceMapWithNullCheck(content, CallTrace.TRACE_CONTENT_KEY_APP_DATA, insertDataToAppData(appDataJsonObject, APP_DATA_KEY_APPID, APPID_CTRIP));

        UBTLogUtil.logMetric(event, duration, content);
    }

    /**
     * Unlike logMetrics, any appData already in attributes is not parsed and is replaced by an
     * object that holds only the app id, and no duration is read.
     */
    public static void logTrace(String event, Map<String, String> attributes) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (attributes == null) {
            attributes = new HashMap<String, String>();
        }

        appDataJsonObject = new JSONObject();

        insertDataToTraceMapWithNullCheck(attributes, CallTrace.TRACE_CONTENT_KEY_APP_DATA, insertDataToAppData(appDataJsonObject, APP_DATA_KEY_APPID, APPID_CTRIP));
        UBTLogUtil.logTrace(event, attributes);
    }

    /**
     * 推送问题埋点
     */
    public static void traceVoipPush(String pushId, String sipId, String xcid, String type, String content, String timeDelay, boolean isForeground, boolean hasFloatingWindow, boolean hasNotification, boolean hasMicrophone) {
        // The four boolean flags always produce values, so their keys are always sent, while
        // string arguments that are null or empty are left out.
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, "pushId", pushId);
        insertDataToTraceMapWithNullCheck(dData, "sipId", sipId);
        insertDataToTraceMapWithNullCheck(dData, "xcid", xcid);
        insertDataToTraceMapWithNullCheck(dData, "pushType", type);
        insertDataToTraceMapWithNullCheck(dData, "delay", timeDelay);
        insertDataToTraceMapWithNullCheck(dData, "body", content);
        insertDataToTraceMapWithNullCheck(dData, "time", LogTraceUtils.getCurrentTimeAndFormat());
        insertDataToTraceMapWithNullCheck(dData, "appState", isForeground ? "foreground" : "background");
        insertDataToTraceMapWithNullCheck(dData, "floatPermission", hasFloatingWindow ? "1" : "0");
        insertDataToTraceMapWithNullCheck(dData, "recordPermission", hasMicrophone ? "1" : "0");
        insertDataToTraceMapWithNullCheck(dData, "notificationPermission", hasNotification ? "1" : "0");
        logTrace(KEY_O_VOIP_TRACE_PUSH, dData);
    }

    /**
     * 推送问题收集埋点
     */
    public static void traceVoipPushError(String pushId, String sipId, String xcid, String errorCode, String errorMessage) {
        // Sent through logTrace, so its appData carries only the app id.
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, "pushId", pushId);
        insertDataToTraceMapWithNullCheck(dData, "sipId", sipId);
        insertDataToTraceMapWithNullCheck(dData, "xcid", xcid);
        insertDataToTraceMapWithNullCheck(dData, "errorCode", errorCode);
        insertDataToTraceMapWithNullCheck(dData, "errorMsg", errorMessage);
        insertDataToTraceMapWithNullCheck(dData, "time", LogTraceUtils.getCurrentTimeAndFormat());
        logTrace(KEY_O_VOIP_TRACE_PUSH_ERROR, dData);
    }

    /**
     * 接口请求和返回数据
     *
     * @param param    通话参数
     * @param traceId  通话ID
     * @param methodAB method返回的AB实验结果
     */
    public static void traceConsultWidgetInterfaceParam(String param, String traceId, String methodAB) {
        // Sent through logMetrics, so appData gets the app id added and no duration is set.
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_PARAM, param);
        insertDataToTraceMapWithNullCheck(dData, "traceId", traceId);
        insertDataToTraceMapWithNullCheck(dData, "abMode", methodAB);
        logMetrics(KEY_O_CONSULT_WIDGET_INTERFACE_PARAM, dData);
    }

    /**
     * 展示点
     *
     * @param param    通话参数
     * @param traceId  通话ID
     * @param methodAB method返回的AB实验结果
     * @param cpItems  方法名：组件显示的内容
     */
    public static void traceConsultWidgetShow(String param, String traceId, String methodAB, String cpItems) {
        Map<String, String> dData = new HashMap<>();
        //通用配置
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_PARAM, param);
        insertDataToTraceMapWithNullCheck(dData, "traceId", traceId);
        insertDataToTraceMapWithNullCheck(dData, "abMode", methodAB);
        insertDataToTraceMapWithNullCheck(dData, "cpItems", cpItems);
        logMetrics(KEY_O_CONSULT_WIDGET_TRACE_SHOW, dData);
    }

    /**
     * 用户点击
     *
     * @param itemType     选项名称
     * @param param        外部传入的原始的方法'initConsultWidgetContentAll'其他参数
     * @param itemParam    itemType原始的各个参数配置
     * @param traceContent 埋点内容
     * @param traceId      通话ID,  可为空
     * @param abmode       method返回的AB实验结果
     * @param did          did
     */
    public static void traceConsultWidgetItemClick(String itemType, String param, String itemParam, String traceContent, String traceId, String abmode, String did) {
        /** 通用配置*/
        Map<String, String> innerData = new HashMap<>();
        // An itemType matching CTPSTN in any case, such as "ctpstn", starts appData as
        // {"callType":"CTPSTN"}, which logMetrics then parses and extends with the app id; other
        // item types get only the app id.
        if (!TextUtils.isEmpty(itemType) && itemType.equalsIgnoreCase(TRACE_CONTENT_KEY_CALL_TYPE_CTPSTN)) {
            insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_APP_DATA, insertDataToAppData(new JSONObject(), TRACE_CONTENT_KEY_CALL_TYPE, TRACE_CONTENT_KEY_CALL_TYPE_CTPSTN) );
        }
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_ITEM_TYPE, itemType);
        insertDataToTraceMapWithNullCheck(innerData, "traceId", traceId);
        // A null or empty did is sent as "0", so the DID key is always present.
        insertDataToTraceMapWithNullCheck(innerData, "DID", TextUtils.isEmpty(did) ? "0" : did);
        insertDataToTraceMapWithNullCheck(innerData, "abMode", abmode);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_PARAM, param);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_ITEM_PARAM, itemParam);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_ITEM_TRACE_CONTENT, traceContent);
        logMetrics(KEY_O_CONSULT_WIDGET_TRACE_ITEM_CLICK, innerData);
    }

    /**
     * 用户点击item内的复制按钮
     *
     * @param itemType     选项名称
     * @param param        外部传入的原始的方法'initConsultWidgetContentAll'其他参数
     * @param itemParam    itemType原始的各个参数配置
     * @param traceContent 埋点内容
     * @param traceId      通话ID,  可为空
     * @param abmode       method返回的AB实验结果
     * @param did          did
     */
    public static void traceConsultWidgetItemCopyClick(String itemType, String param, String itemParam, String traceContent, String traceId, String abmode, String did) {
        Map<String, String> innerData = new HashMap<>();
        if (!TextUtils.isEmpty(itemType) && itemType.equalsIgnoreCase(TRACE_CONTENT_KEY_CALL_TYPE_CTPSTN)) {
            // Before any logMetrics or logTrace call the static object is null, and no appData is
            // set here. Afterwards callType is added to the object left by the previous event,
            // including its appId and any keys parsed from its appData, and that text is then
            // parsed again by logMetrics.
            insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_APP_DATA, insertDataToAppData(appDataJsonObject, TRACE_CONTENT_KEY_CALL_TYPE, TRACE_CONTENT_KEY_CALL_TYPE_CTPSTN) );
        }
        insertDataToTraceMapWithNullCheck(innerData, CallTrace.TRACE_CONTENT_KEY_ITEM_TYPE, itemType);
        insertDataToTraceMapWithNullCheck(innerData, "DID", TextUtils.isEmpty(did) ? "0" : did);
        insertDataToTraceMapWithNullCheck(innerData, "traceId", traceId);
        insertDataToTraceMapWithNullCheck(innerData, "abMode", abmode);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_PARAM, param);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_ITEM_PARAM, itemParam);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_ITEM_TRACE_CONTENT, traceContent);
        // The event name here is the copy-click key, not the item-click key used by
        // traceConsultWidgetItemClick.
        logMetrics(KEY_O_CONSULT_WIDGET_TRACE_ITEM_COPY_CLICK, innerData);
    }

    /**
     * 提供出参校验埋点
     *
     * @param JSONStringOrReason 非法参数JSONString
     */
    public static void traceConsultWidgetParamError(String JSONStringOrReason) {
        // The reason is stored as given, whether it holds JSON text or a plain message, and is
        // dropped when empty.
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_REASON, JSONStringOrReason);
        logMetrics(KEY_O_CONSULT_WIDGET_TRACE_PARAMS_ERROR, dData);
    }

    public static void traceConsultWidgetItemClick(String itemType, String param, String itemParam, String strTraceOrder, String traceId) {
        // Delegates to the seven-argument form, passing strTraceOrder as traceContent and leaving
        // the abMode slot null.
        traceConsultWidgetItemClick(itemType, param, itemParam, strTraceOrder, null, null, traceId);
    }

    /**
     * 通话前提示组件出错埋点，
     *
     * @param info         通话参数
     * @param reason       错误原因
     * @param traceId      技术追踪链路
     * @param callTypeName 通话类型
     */
    public static void traceVoIPConditionCheckFailed(Map<String, String> info, String reason, String traceId,
                                                     String callTypeName) {
        Map<String, String> innerData = new HashMap<>();
        // The info map is serialized to JSON text, and a null map gives null, so no param key is
        // written.
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_PARAM, mapToJsonString(info));
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_REASON, reason);
        // The traceId is stored under traceContent and callTypeName under pageId.
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_TRACE_CONTENT, traceId);
        insertDataToTraceMapWithNullCheck(innerData, TRACE_CONTENT_KEY_PAGEID, callTypeName);
        logMetrics(KEY_O_PRE_VOIP_CONDITION_CHECK_FAILED, innerData);
    }

    /**
     * 用户点击业务转人工埋点
     */
    public static void traceClickBusiness(String businessName) {
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_BUSINESS_NAME, businessName);
        logMetrics(KEY_O_VOIP_TRACE_CLICK_BUSINESS, dData);
    }

    /**
     * PSTN拨打异常埋点
     *
     * @param numberIn  呼入号码
     * @param numberOut 回拨号码
     * @param reason    拨打错误原因
     * @param traceId   技术追踪链路
     */
    public static void tracePSTNCallUnavaliable(String numberIn, String numberOut, String reason, String traceId) {
        Map<String, String> dData = new HashMap<>();
        // numberIn is sent as destinationNumber, numberOut as channelNumber and traceId under
        // pageId.
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_DESTINATION_NUMBER, numberIn);
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_CHANNEL_NUMBER, numberOut);
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_PAGEID, traceId);
        logMetrics(KEY_O_PSTN_TRACE_UNAVALIABLE, dData);
    }

    /**
     * 呼叫中心BUS统计埋点
     */
    public static void traceCallBusMethodStatistics(String methodName, String content, String traceId) {
        Map<String, String> dData = new HashMap<>();
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_METHOD_NAME, methodName);
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_PARAM, content);
        insertDataToTraceMapWithNullCheck(dData, TRACE_CONTENT_KEY_PAGEID, traceId);
        logMetrics(KEY_O_CALL_BUS_METHOD_STATISTICS, dData);
    }

    /**
     * Silently ignores a null map, an empty key or an empty value, so no caller ever stores null
     * or "" values. A later insert with the same key overwrites the earlier value.
     */
    private static void insertDataToTraceMapWithNullCheck(Map<String, String> data, String key, String value) {
        if (data == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        data.put(key, value);
    }

    /**
     * Returns null for a null map; otherwise each entry is put into a new JSONObject, and an entry
     * whose put throws JSONException is skipped while the rest are still added.
     */
    private static <T> String mapToJsonString(Map<String, T> map) {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, T>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry<String, T> entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Changes the passed object in place and returns its JSON text. It returns null for an empty
     * key or value or a null object, and the map helper then skips that null.
     */
    private static String insertDataToAppData(JSONObject jsonObject, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || jsonObject == null) {
            return null;
        }
        try {
            // If put throws, the object's current text is still returned without the new key.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
