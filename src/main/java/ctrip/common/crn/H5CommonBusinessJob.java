/*
 * Answers named requests from hybrid pages: doBusinessJob first hands every request to the base
 * class, then picks a branch by bizCode and reports through the BusinessResultListener. Some
 * branches answer at once, and others answer later from Bus async callbacks, a UI-thread task or a
 * WeChat callback. Some pass both the parameters and the listener to another module, which then
 * answers the listener itself. A static token set by one request and read by another, or through
 * getMobileToken, is shared by every instance.
 */
package ctrip.common.crn;

import androidx.fragment.app.Fragment;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.login.WechatUserInfoCallBack;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.history.HistoryInfoListener;
import ctrip.android.view.h5.view.history.services.HistoryInfo;
import ctrip.android.view.h5.view.history.services.JsHistoryParams;
import ctrip.common.MainApplication;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CommonBusinessJob extends H5BusinessJob {

    /**
     * Starts as "" and is replaced only by a setMobileToken request; being static, a token set on
     * one page can be read from any other.
     */
    private static String mobileToken = "";
    private static final String HAS_NEW_USER_WELCOME_VIEW = "hasNewUserWelcomeView";
    private static final String READ_UBT_PAGE_META = "read_ubt_page_meta";
    private static final String BIZCODE_FOR_REFRESH_ACCOUNTOINFO = "refresh_account_info";
    private static final String BIZCODE_FOR_TRDPARTMEMBER = "1000";
    private static final String BIZCODE_FOR_PRESTRAIN_ORDER = "get_prestrain_status";
    private static final String BIZCODE_FOR_FEEDBACK_PROMPT = "show_feedback_prompt";
    private static final String BIZCODE_CALLTOOTHER = "callToOther";
    private static final String BIZCODE_OPEN_WECHAT_WEBVIEW = "openWeChatWebView";
    private static final String BIZCODE_FETCHWECHATAUTHCODE = "fetchWeChatAuthCode";
    private static final String BIZCODE_BIND_WECHAT = "bindWechat"; // 绑定微信
    private static final String BIZCODE_CHINESETRANSLATE = "chineseTranslate"; // 文字转换
    private static final String BIZCODE_FOR_QUNAER_BIND = "qunarBind";
    private static final String BIZCODE_FOR_GET_BADGESTATUS = "getBadgeStatus"; //获取客户端badge状态
    private static final String BIZCODE_FOR_SET_BADGESTATUS = "setBadgeStatus";//设置客户端badge状态
    private static final String BIZCODE_FOR_GETPHOTOINFOLIST = "getPhotoInfoList";//获取相册列表
    private static final String BIZCODE_FOR_OPEN_HYBRID_MODAL = "openHybridModal";
    private static final String BIZCODE_FOR_CLOSE_HYBRID_MODAL = "closeHybridModal";
    private static final String BIZCODE_FOR_SET_MOBILETOKEN = "setMobileToken";//设置客户端MobileToken
    private static final String BIZCODE_FOR_GET_MOBILETOKEN = "getMobileToken";//获取客户端MobileToken
    private static final String BIZCODE_FOR_HYBRIDUBT = "HYBRID_UBT";
    private static final String BIZCODE_FOR_GET_APP_UPDATE_INFO = "getAppUpdateInfo"; // 获取客户端升级信息
    private static final String BIZCODE_FOR_GET_CITY_SWITCH_DATA = "getCitySwitchData";//获取客户端切换主会场信息
    private static final String BIZCODE_FOR_SELECT_COUNTRY_PHONE_CODE = "selectCountryPhoneCode";//获取国际区号
    private static final String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE = "closeNotificationGuide";//关闭开启消息通知引导层
    private static final String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE = "openNotificationGuide";//开启消息通知引导层
    private static final String BIZCODE_FOR_IS_SHOW_NOTIFICATION_GUIDE = "isShowNotificationGuide";//开启消息通知引导层是否展示
    private static final String BIZCODE_FOR_LOG_NOTIFICATION_IF_NEED = "logNotificationIfNeed";//记录当前状态

    private static final String BIZCODE_FOR_CHECK_IF_SHOW_NOTIFICATION_GUIDE = "checkIfShowNotificationGuide";//查询当前是否展示消息通知引导层
    private static final String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE_ON_STATUS = "openNotificationGuideOnStatus";//打开消息通知引导层
    private static final String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE_ON_STATUS = "closeNotificationGuideOnStatus";//关闭消息通知引导层

    private static final String BIZCODE_FOR_DO_OCR_SCAN = "doOCRScan";//扫描证件接口

    private static final String BIZCODE_FOR_GET_SEARCHINTENTION = "getSearchIntentionData";

    private static final String BIZCODE_FOR_UPDATE_SEARCHINTENTION = "updateSearchIntentionData";

    private static final String BIZCODE_FOR_CHECK_REAL_NAME = "checkRealName";//检查H5实名信息的接口

    private static final String BIZCODE_FOR_OPEN_FEEDBACK = "openFeedback";//跳转反馈页的接口

    private static final String BIZCODE_FOR_SETUP_HISTORY_WIDGET = "setupHistoryWidget";//浮层

    private static final String BIZCODE_FOR_SELECT_NATION = "selectNation";//选择国家

    @Override
    public void doBusinessJob(final String bizCode, final Fragment fragment, JSONObject jsonParams,
                              final BusinessResultListener listener) {
        // The base class handles every code first, and the branches below run after it; a code
        // matched by none of them gets no further handling here.
        super.doBusinessJob(bizCode, fragment, jsonParams, listener);

        if (bizCode.equals(BIZCODE_FOR_HYBRIDUBT)) {
            // When the page sends no "actionname", the event is still sent under the name
            // "HYBRID_UBT".
            String actionName = jsonParams.optString("actionname", "HYBRID_UBT");
            UBTMobileAgent.getInstance().sendEvent(actionName, "control", "click", null);
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        } else if (bizCode.equals(BIZCODE_FOR_SET_MOBILETOKEN)) {
            // A request without "MobileToken" resets the stored token to "" instead of keeping the
            // old one.
            mobileToken = jsonParams.optString("MobileToken", "");
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        } else if (bizCode.equals(BIZCODE_FOR_GET_MOBILETOKEN)) {
            try {
                // For example, after setMobileToken with {"MobileToken":"abc"}, this answers
                // {"MobileToken":"abc"}.
                JSONObject jsonObject = new JSONObject().put("MobileToken", mobileToken);
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (bizCode.equals(READ_UBT_PAGE_META)) {
            try {
                // getString throws when "pageID" is missing. The catch below then reports a
                // failure to the listener.
                String pageId = jsonParams.getString("pageID");
                if (pageId != null) {
                    UBTMobileAgent mobileAgent = UBTMobileAgent.getInstance();
                    // The meta string returned by the UBT agent is handed back to the page under
                    // "meta_info".
                    String metaInfo = mobileAgent.startHybridPage(pageId);
                    JSONObject object = new JSONObject().put("meta_info", metaInfo);
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, object, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
            }
        } else if (bizCode.equals(BIZCODE_FOR_REFRESH_ACCOUNTOINFO)) {
            // The bus call's return value is ignored, and success is reported as soon as the call
            // returns.
            Bus.callData(null, "personinfo/user_info_get_user_account");
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        } else if (bizCode.equals(BIZCODE_FOR_PRESTRAIN_ORDER)) {
            Object preStrainOrderList = Bus.callData(FoundationContextHolder.context, "myctrip/preStrainOrderList");
            // Whatever the bus returns is cast to JSONObject and passed on unchanged; a null
            // result reaches the page as null data.
            JSONObject jsonObject = (JSONObject) preStrainOrderList;
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
        } else if (bizCode.equals(BIZCODE_FOR_FEEDBACK_PROMPT)) {
            // No work is done here; the page just gets success.
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
        }else if (bizCode.equals(BIZCODE_FOR_SETUP_HISTORY_WIDGET)) {
            // The whole request object is parsed into JsHistoryParams, so the fields read below
            // come from top-level keys of jsonParams.
            JsHistoryParams params = JsonUtils.parse(jsonParams.toString(),
                    JsHistoryParams.class);
            if (params == null){
                // If parsing yields null, the branch ends here and the listener is not called.
                return;
            }
            final H5Fragment h5Fragment = (H5Fragment) fragment;
            // The history pull layout is a view, so it is changed only from the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (h5Fragment != null && h5Fragment.getHistoryPullLayout() != null) {
                        // "close" both turns pulling off and skips the setup below; with close
                        // false, pulling is enabled and the widget gets the new business and city
                        // ids.
                        h5Fragment.getHistoryPullLayout().setPullEnable(!params.close);
                        if (!params.close) {//显示
                            h5Fragment
                                    .getHistoryPullLayout()
                                    .updateHistoryParams(params.bizType,params.productId,params.saleCityId,params.departCityId,params.sailingId);
                            // The listener is answered only when the user taps a history item,
                            // once per tap, and not when the widget is set up.
                            h5Fragment.getHistoryPullLayout().setHistoryListener(new HistoryInfoListener() {
                                @Override
                                public void onHistoryInfoClicked(HistoryInfo info) {
                                    // The item's detail URL opens with "&from=history_component"
                                    // appended as a plain string.
                                    CTRouter.openUri(MainApplication.getInstance(),info.detailURL+"&from=history_component");
                                    JSONObject jsonObject = new JSONObject ();
                                    try {
                                        // The tapped item is sent back as a JSON string under
                                        // "historyInfo", not as a nested object.
                                        jsonObject.put("historyInfo", JsonUtils.toJson(info));
                                        listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else if (bizCode.equals(BIZCODE_CALLTOOTHER)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The page's "toSipId" is passed on as "sipId". A missing key throws, is caught
                // below, and a failure is sent.
                jsonObject.put("sipId", jsonParams.getString("toSipId"));
                jsonObject.put("toAvatar", jsonParams.getString("toAvatar"));
                jsonObject.put("toName", jsonParams.getString("toName"));
                // The call module replies through this callback, so the page's answer comes later,
                // from asyncCallResult.
                Bus.asyncCallData(null, "call/otherP2pCall", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String pubKey, Object... result) {
                        // Stays 0 if the reply is missing, not a JSONObject or has no "errorCode",
                        // which makes the answer a failure.
                        int errorCode = 0;
                        JSONObject object = new JSONObject();
                        try {
                            object = (JSONObject) result[0];
                            errorCode = object.getInt("errorCode");
                        } catch (Exception e) {
                            LogUtil.e("error when put data", e);
                        }
                        // Only errorCode 1 counts as success. For example, a reply {"errorCode":2}
                        // is reported as failure together with that reply, while a reply that
                        // cannot be cast leaves the empty object to be sent.
                        listener.businessResult(errorCode == 1 ? eBusinessResultCode.BusinessResultCode_Sucess : eBusinessResultCode.BusinessResultCode_Faild, object, null);
                    }
                }, null, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
            }
        } else if (bizCode.endsWith(BIZCODE_FETCHWECHATAUTHCODE)) {
            // Matched with endsWith, so any code that ends in "fetchWeChatAuthCode" takes this
            // branch; the WeChat data is passed on as the success result.
            Bus.callData(mUseActivity, "login/fetchWXInfo", new WechatUserInfoCallBack() {
                @Override
                public void onResponse(JSONObject data) {
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, data, null);
                }
            }, true);
        } else if (bizCode.equals(BIZCODE_FOR_GETPHOTOINFOLIST)){
            // Both the parameters and the listener go to the other module, so the answer comes
            // from there and not from this class; the same holds for the two modal codes below.
            Bus.callData(FoundationContextHolder.context, "myctrip/getPhotoInfoList", new Object[]{jsonParams,listener});
        } else if (bizCode.equals(BIZCODE_FOR_OPEN_HYBRID_MODAL)) {
            Bus.callData(FoundationContextHolder.context,"myctrip/openHybridModal",new Object[]{jsonParams,listener});
        } else if (bizCode.equals(BIZCODE_FOR_CLOSE_HYBRID_MODAL)) {
            Bus.callData(FoundationContextHolder.context,"myctrip/closeHybridModal",new Object[]{jsonParams,listener});
        } else if (bizCode.equals(BIZCODE_FOR_SELECT_NATION)) {
            // The four values go in a fixed order as the async call's arguments: two-letter code,
            // name, title and business type. Missing keys become "" or 0 through optString and
            // optInt.
            Object[] bisobjects = new Object[4];
            bisobjects[0] = jsonParams.optString("currentNation2Code");
            bisobjects[1] = jsonParams.optString("currentNationName");
            bisobjects[2] = jsonParams.optString("nationTitle");
            bisobjects[3] = jsonParams.optInt("businessType");
            Bus.asyncCallData(mUseActivity, "myctrip/selectNation", new BusObject.AsyncCallResultListener() {
                @Override
                public void asyncCallResult(String pubKey, Object... result) {
                    JSONObject object = null;
                    // A null result array skips parsing, so the page gets success with null data.
                    if (result!=null) {
                        try {
                            // The first result element is read as a JSON text; text that does not
                            // parse gives a failure, and this callback returns without also
                            // reporting success.
                            object = new JSONObject((String) result[0]);
                        } catch (JSONException e) {
                            listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, "转json错误");
                            return;
                        }
                    }
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, object, null);
                }
            }, bisobjects);
        } else if (bizCode.equals(HAS_NEW_USER_WELCOME_VIEW)) {
            Object hasUserWelcomeView =  Bus.callData(mUseActivity,"home/hasNewUserWelcomeView");
            JSONObject jsonObject = new JSONObject();
            try {
                // "result" is set to false before the check, so both failure replies below still
                // carry a boolean for the page to read.
                jsonObject.put("result",false);
                if (hasUserWelcomeView instanceof Boolean) {
                    // Only a Boolean answer from the home module counts; null or any other type is
                    // reported as failure with result false.
                    jsonObject.put("result",((Boolean) hasUserWelcomeView).booleanValue());
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
                } else {
                    listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, jsonObject,"获取结果不是bool");
                }
            } catch (JSONException e) {
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, jsonObject,"json生成错误");
            }
        }
    }

    /**
     * Returns the token held by the last setMobileToken request, or "" if none has come.
     */
    public static String getMobileToken() {
        return mobileToken;
    }
}
