/*
 * Dispatches named business requests from the hybrid web layer to native actions. doBusinessJob
 * first hands the code to the parent class, then tests bizCode against a chain of string constants
 * and runs the matching branch. Each branch reports through the BusinessResultListener with a
 * result code and an optional JSON payload. Some branches answer at once, while the history-widget
 * and call branches answer later from callbacks. The mobile token lives in a static field, so a
 * value set by any page is what every later getMobileToken caller sees, whether from a page or
 * from Java.
 */
package ctrip.common.hybrid.pluginv2;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5.view.history.HistoryInfoListener;
import ctrip.android.view.h5.view.history.services.HistoryInfo;
import ctrip.android.view.h5.view.history.services.JsHistoryParams;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CommonBusinessJob extends H5BusinessJob {

    private static final String BIZCODE_CALLTOOTHER = "callToOther";
    private static final String BIZCODE_FETCHWECHATAUTHCODE = "fetchWeChatAuthCode";
    private static final String BIZCODE_OPEN_WECHAT_WEBVIEW = "openWeChatWebView";
    private static final String BIZCODE_BIND_WECHAT = "bindWechat";
    private static final String READ_UBT_PAGE_META = "read_ubt_page_meta";
    private static final String BIZCODE_FOR_HYBRIDUBT = "HYBRID_UBT";
    private static final String BIZCODE_FOR_SET_MOBILETOKEN = "setMobileToken";
    private static final String BIZCODE_FOR_GET_MOBILETOKEN = "getMobileToken";
    private static final String BIZCODE_CHINESETRANSLATE = "chineseTranslate";
    /**
     * Process-wide state shared by the set and get branches and by getMobileToken; it starts empty
     * and lasts as long as the class is loaded.
     */
    private static String mobileToken = "";
    private static final String BIZCODE_FOR_QUNAER_BIND = "qunarBind"; // 绑定去哪儿账号
    private static final String BIZCODE_FOR_TRDPARTMEMBER = "1000";
    private static final String BIZCODE_FOR_REFRESH_ACCOUNTOINFO = "refresh_account_info";

    private static final String BIZCODE_FOR_PRESTRAIN_ORDER = "get_prestrain_status";

    private static final String BIZCODE_FOR_FEEDBACK_PROMPT = "show_feedback_prompt";

    private static final String BIZCODE_FOR_SET_BADGESTATUS =  "setBadgeStatus";

    private static final String BIZCODE_FOR_GET_BADGESTATUS =  "getBadgeStatus";

    private static final String BIZCODE_FOR_SELECT_COUNTRY_PHONE_CODE =  "selectCountryPhoneCode";

    //收藏埋点---历史组件
    private static final String BIZCODE_FOR_SETUP_HISTORY_WIDGET = "setupHistoryWidget";

    //查询条件管理--查询关键字
    private static final String BIZCODE_FOR_GET_SEARCHINTENTION =  "getSearchIntentionData";

    //查询条件管理--查询条件
    private static final String BIZCODE_FOR_UPDATE_SEARCHINTENTION =  "updateSearchIntentionData";

    //滑动切换城市
    private static final String BIZCODE_FOR_GET_CITY_SWITCH_DATA =  "getCitySwitchData";

    //OCR扫描识别
    private static final String BIZCODE_FOR_DO_OCR_SCAN =  "doOCRScan";

    //实名认证
    private static final String BIZCODE_FOR_CHECK_REAL_NAME =  "checkRealName";

    //是否开启通知推送
    private static final String BIZCODE_FOR_CHECK_IF_SHOW_NOTIFICATION_GUIDE = "checkIfShowNotificationGuide";

    //打开通知推送
    private static final String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE = "openNotificationGuide";

    //关闭通知推送
    private static final String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE = "closeNotificationGuide";

    //"开通知推送"浮窗是否可见
    private static final String BIZCODE_FOR_IS_SHOW_NOTIFICATION_GUIDE = "isShowNotificationGuide";

    //打开"开通知推送"浮窗
    private static final String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE_ON_STATUS = "openNotificationGuideOnStatus";

    //隐藏"开通知推送"浮窗
    private static final String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE_ON_STATUS = "closeNotificationGuideOnStatus";

    //log "开通知推送"浮窗事件
    private static final String BIZCODE_FOR_LOG_NOTIFICATION_IF_NEED = "logNotificationIfNeed";
    @Override
    public void doBusinessJob(String bizCode, final H5Fragment h5Fragment, final JSONObject jsonObject, final BusinessResultListener listener) {
        // Runs before the local dispatch for every code, including the ones matched below, so
        // parent handling always comes first.
        super.doBusinessJob(bizCode, h5Fragment, jsonObject, listener);

        // bizCode must be non-null because equals is called on it directly; a code that matches no
        // branch returns without this method calling the listener.
        if (bizCode.equals(BIZCODE_FOR_HYBRIDUBT)) {
            // The page-supplied actionname becomes the UBT event id, falling back to the code
            // itself; for example, a request of {} sends an event named HYBRID_UBT.
            String subViewId = jsonObject.optString("actionname", "HYBRID_UBT");
            UBTMobileAgent.getInstance().sendEvent(subViewId,"control","click",null);
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        } else if (bizCode.equals(BIZCODE_FOR_SET_MOBILETOKEN)) {
            // optString returns the default when the key is missing, so a request without
            // MobileToken clears the stored token instead of leaving it as it was.
            mobileToken = jsonObject.optString("MobileToken", "");
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        } else if (bizCode.equals(BIZCODE_FOR_GET_MOBILETOKEN)) {
            try {
                // Echoes the current static token, which is empty until some page has called
                // setMobileToken.
                JSONObject resJSONOBject = new JSONObject().put("MobileToken", mobileToken);
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, resJSONOBject, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (bizCode.equals(READ_UBT_PAGE_META)) {
            try {
                // getString throws JSONException when pageID is absent, which lands in the catch
                // below and reports failure.
                String strPageId = jsonObject.getString("pageID");
                if (strPageId != null) {
                    // The meta string from startHybridPage is passed back as-is under meta_info,
                    // not parsed into an object.
                    String strMetaJson = UBTMobileAgent.getInstance().startHybridPage(strPageId);
                    JSONObject resJSONOBject = new JSONObject().put("meta_info", strMetaJson);
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, resJSONOBject, null);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
            }
        } else if (bizCode.equals(BIZCODE_FOR_REFRESH_ACCOUNTOINFO)) {

            // The route's return value is dropped, and success is reported straight after the
            // call.
            Bus.callData(null, "personinfo/user_info_get_user_account");
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        }else if(bizCode.equals(BIZCODE_FOR_PRESTRAIN_ORDER)){
            // The route's result is handed back as the payload, so it must be a JSONObject or null
            // for this cast to succeed.
            JSONObject arrayObject = (JSONObject) Bus.callData(FoundationContextHolder.context,"myctrip/preStrainOrderList");
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, arrayObject, null);

        }else if(bizCode.equals(BIZCODE_FOR_FEEDBACK_PROMPT)){
            // Acknowledges with success without doing any other work in this branch.
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        }else if(bizCode.equals(BIZCODE_FOR_SETUP_HISTORY_WIDGET)){
            // Maps the whole request JSON onto JsHistoryParams; if that yields null, the method
            // returns without calling the listener.
            final JsHistoryParams historyParams = JsonUtils.parse(jsonObject.toString(),JsHistoryParams.class);
            if(historyParams == null){
                return;
            }

            // The view work is posted to the UI thread and the listener is not called here; it
            // fires only later, once for each history entry that is clicked.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment or its pull layout can be missing by the time the runnable
                    // runs; in that case the setup is skipped silently.
                    if(h5Fragment == null || h5Fragment.getHistoryPullLayout() == null){
                        return;
                    }
                    // Pulling is disabled when close is true and enabled otherwise, so a later
                    // call with close false turns the widget back on.
                    h5Fragment.getHistoryPullLayout().setPullEnable(!historyParams.close);
                    if(historyParams.close){
                        return;
                    }
                    // Hands the ids from the request to the layout before the click listener is
                    // installed.
                    h5Fragment.getHistoryPullLayout().updateHistoryParams(historyParams.bizType,
                            historyParams.productId, historyParams.saleCityId,
                            historyParams.departCityId, historyParams.sailingId);
                    // Setting a new listener here means the latest setup call's listener handles
                    // clicks, and each click can call listener.businessResult again.
                    h5Fragment.getHistoryPullLayout().setHistoryListener(new HistoryInfoListener() {
                        @Override
                        public void onHistoryInfoClicked(HistoryInfo info) {
                            // The marker is appended with &; for example, a detailURL ending in
                            // ?id=1 opens as ?id=1&from=history_component.
                            CtripH5Manager.openUrl(FoundationContextHolder.getContext(), info.detailURL + "&from=history_component", "");
                            JSONObject resJSONOBject = new JSONObject();
                            try {
                                // The clicked entry is serialized with JsonUtils.toJson and put
                                // under historyInfo as its JSON string.
                                resJSONOBject.put("historyInfo",JsonUtils.toJson(info));
                                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, resJSONOBject, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }else if(bizCode.equals(BIZCODE_OPEN_WECHAT_WEBVIEW)){
            // Only the url field is forwarded to the login route, and this branch sends no
            // listener result itself.
            Bus.callData(null, "login/openWeChatWebView", jsonObject.optString("url"));
        }
        else if(bizCode.equals(BIZCODE_CALLTOOTHER)){
            // The request body maps toSipId to sipId and adds toAvatar and toName. getString
            // throws if any of them is missing, so the outer catch reports failure before the
            // route is called.
            try {
                // The listener is answered from asyncCallResult rather than from this method.
                Bus.asyncCallData(null, "call/otherP2pCall", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String funcName, Object... params) {
                        JSONObject jroot = new JSONObject();
                        int type= 0;
                        boolean ret = false;
                        try {
                            // params[0] should be the route's JSONObject reply. If it is missing,
                            // is not a JSONObject or lacks errorCode, the exception is logged and
                            // ret stays false.
                            jroot = (JSONObject) params[0];
                            type = jroot.getInt("errorCode");
                            // Only errorCode 1 counts as success; errorCode 0 or 2, for example,
                            // reports Faild while still passing the reply object as the payload.
                            if(type == 1){
                                ret = true;
                            }
                        } catch(Exception e) {
                            LogUtil.e("error when put data", e);
                        }
                        listener.businessResult(ret ? eBusinessResultCode.BusinessResultCode_Sucess : eBusinessResultCode.BusinessResultCode_Faild, jroot, null);
                    }
                }, null, new JSONObject().put("sipId",jsonObject.getString("toSipId"))
                        .put("toAvatar",jsonObject.getString("toAvatar")).put("toName",jsonObject.getString("toName")));
            } catch (Exception e) {
                e.printStackTrace();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
            }
        }

    }

    /**
     * Lets Java code read the token last stored by the setMobileToken branch.
     */
    public static String getMobileToken() {
        return mobileToken;
    }
}
