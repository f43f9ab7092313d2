/*
 * Handles page-to-native business calls for the hybrid layer by comparing bizCode with a fixed set
 * of strings and running one branch per code, reporting through the BusinessResultListener. The
 * base class first picks the activity, then each branch reads its arguments from data and works
 * with UBTMobileAgent, the Bus router, the history pull layout or the static mobile token. Some
 * branches answer at once, the history widget answers once per later click, and the call branch
 * answers when the async Bus call returns. Codes that match no branch get no answer here.
 */
package ctrip.common.hybrid.plugin;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.view.h5.view.H5Fragment;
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

/**
 * H5公用plugin
 *
 */
public class H5CommonBusinessJob extends H5BusinessJob {
	private final static String BIZCODE_FOR_SELECT_COUNTRY_PHONE_CODE = "selectCountryPhoneCode";
	private final static String BIZCODE_FOR_GET_MOBILETOKEN = "getMobileToken";
	private final static String BIZCODE_FOR_SET_MOBILETOKEN = "setMobileToken";
	private final static String BIZCODE_FOR_GET_CITY_SWITCH_DATA = "getCitySwitchData";
	private final static String BIZCODE_FOR_GET_SEARCHINTENTION = "getSearchIntentionData";
	private final static String BIZCODE_FOR_UPDATE_SEARCHINTENTION = "updateSearchIntentionData";
	private final static String BIZCODE_FOR_SETUP_HISTORY_WIDGET = "setupHistoryWidget";
	private final static String BIZCODE_FOR_LOG_NOTIFICATION_IF_NEED = "logNotificationIfNeed";
	private final static String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE = "openNotificationGuide";
	private final static String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE = "closeNotificationGuide";
	private final static String BIZCODE_FOR_IS_SHOW_NOTIFICATION_GUIDE = "isShowNotificationGuide";
	private final static String BIZCODE_FOR_OPEN_NOTIFICATION_GUIDE_ON_STATUS = "openNotificationGuideOnStatus";
	private final static String BIZCODE_FOR_CLOSE_NOTIFICATION_GUIDE_ON_STATUS = "closeNotificationGuideOnStatus";
	private final static String BIZCODE_FOR_CHECK_IF_SHOW_NOTIFICATION_GUIDE = "checkIfShowNotificationGuide";
	private final static String BIZCODE_FOR_DO_OCR_SCAN = "doOCRScan";
	private final static String BIZCODE_FOR_HYBRIDUBT = "HYBRID_UBT";
	private final static String BIZCODE_FOR_QUNAER_BIND = "qunarBind";
	private final static String BIZCODE_FOR_TRDPARTMEMBER = "1000";
	private final static String BIZCODE_FOR_PRESTRAIN_ORDER = "get_prestrain_status";
	private final static String BIZCODE_FOR_REFRESH_ACCOUNTOINFO = "refresh_account_info";
	private final static String BIZCODE_FOR_GET_BADGESTATUS = "getBadgeStatus";
	private final static String BIZCODE_FOR_SET_BADGESTATUS = "setBadgeStatus";
	private final static String BIZCODE_FOR_FEEDBACK_PROMPT = "show_feedback_prompt";
	private final static String BIZCODE_FOR_CHECK_REAL_NAME = "checkRealName";
	private final static String BIZCODE_CHINESETRANSLATE = "chineseTranslate";
	private final static String BIZCODE_OPEN_WECHAT_WEBVIEW = "openWeChatWebView";
	private static final String READ_UBT_PAGE_META = "read_ubt_page_meta";
	private final static String BIZCODE_BIND_WECHAT = "bindWechat";	
	private final static String BIZCODE_FETCHWECHATAUTHCODE = "fetchWeChatAuthCode";
	private final static String BIZCODE_CALLTOOTHER = "callToOther";
	
	/**
	 * Shared by all instances for the life of the process; starts empty, is replaced by the
	 * setMobileToken branch and read by the getMobileToken branch and the static getter.
	 */
	private static String mobileToken="";	

	/**
	 * @param data 
	 * JSONObject 的内容
	 * @see <p>"toSipId" 语音呼叫目标sip账号
	 * @see <p>"toAvatar" 语音呼叫目标头像
	 * @see <p>"toName" 语音呼叫目标名称</p>
	 */
	@Override
	public void doBusinessJob(final String bizCode,H5Fragment h5Fragment, JSONObject data,
			final BusinessResultListener listener) {
		// Runs the base logic first so mUseActivity comes from the fragment, or from the current
		// activity when there is neither a fragment nor an earlier activity.
		super.doBusinessJob(bizCode,h5Fragment, data, listener);

		// bizCode must not be null, as equals is called on it; the same holds for data in the
		// branches that read it.
		if (bizCode.equals(BIZCODE_FOR_HYBRIDUBT)) {
			// With no actionname the event is sent under the bizCode text itself.
			String actionname = data.optString("actionname", BIZCODE_FOR_HYBRIDUBT);
			UBTMobileAgent.getInstance().sendEvent(actionname, "control", "click", null);
			listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
		}else if (bizCode.equals(BIZCODE_FOR_SET_MOBILETOKEN)) {
			// A missing MobileToken key stores an empty string, which clears any earlier token.
			mobileToken=data.optString("MobileToken","");
			listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
		}else if (bizCode.equals(BIZCODE_FOR_GET_MOBILETOKEN)) {
			try {
				JSONObject jsonObject = new JSONObject().put("MobileToken", mobileToken);
				listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (bizCode.equals(READ_UBT_PAGE_META)) {
			try {
				// getString throws when pageID is absent, which lands in the catch and reports
				// failure.
				String pageID = data.getString("pageID");
				if(pageID != null) {
					String info = UBTMobileAgent.getInstance().startHybridPage(pageID);
					JSONObject jsonObject = new JSONObject().put("meta_info", info);
					listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, jsonObject, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
			}
		}else if (bizCode.equals(BIZCODE_FOR_REFRESH_ACCOUNTOINFO)){
			// Success is reported straight after the Bus call; the returned value is not used.
			Bus.callData(null,"personinfo/user_info_get_user_account");
			listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
		}else if (bizCode.equals(BIZCODE_FOR_PRESTRAIN_ORDER)){
			// Whatever the Bus path returns is cast to JSONObject and handed back unchanged as the
			// result data.
			JSONObject obj = (JSONObject) Bus.callData(FoundationContextHolder.context, "myctrip/preStrainOrderList");  //预下单
			listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, obj, null);
		}
		else if (bizCode.equals(BIZCODE_FOR_FEEDBACK_PROMPT)){
			listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, null, null);
		}
		else if (bizCode.equals(BIZCODE_FOR_SETUP_HISTORY_WIDGET)){
			// Parses the whole argument object into JsHistoryParams; when parsing gives null the
			// method returns with no answer.
			final JsHistoryParams params = JsonUtils.parse(data.toString(), JsHistoryParams.class);
			if (params == null) {
				return;
			}
			// The layout is changed on the UI thread because views may only be touched there; the
			// fragment and its layout are checked inside the runnable.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (h5Fragment != null && h5Fragment.getHistoryPullLayout() != null) {
						// Pull is enabled exactly when close is false; for example close=true
						// turns pull off and skips the parameter update and the click listener.
						h5Fragment.getHistoryPullLayout().setPullEnable(! params.close);
						if (!params.close) {
							h5Fragment.getHistoryPullLayout().updateHistoryParams(params.bizType, params.productId,params.saleCityId, params.departCityId,
									params.sailingId);
							h5Fragment.getHistoryPullLayout().setHistoryListener( new HistoryInfoListener(){

								@Override
								public void onHistoryInfoClicked(HistoryInfo info) {
									// Each click opens the item's detailURL with
									// &from=history_component appended, then sends the item as a
									// JSON string under historyInfo, so the listener can be called
									// many times.
									CtripH5Manager.openUrl(FoundationContextHolder.getContext(), info.detailURL+"&from=history_component", "");
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("historyInfo",  JsonUtils.toJson(info));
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
		}else if (bizCode.equals(BIZCODE_OPEN_WECHAT_WEBVIEW)) {
			// Passes the url argument, or an empty string when absent, to the login route; this
			// branch reports nothing to listener.
			Bus.callData(null,"login/openWeChatWebView",data.optString("url"));
		}else if (bizCode.equals(BIZCODE_CALLTOOTHER)) {
			try {
               // The argument object is built before the call, so a missing toSipId, toAvatar or
               // toName throws first, skips the Bus call and reports failure from the outer catch;
               // toSipId is sent under the key sipId.
               Bus.asyncCallData(null,"call/otherP2pCall",new BusObject.AsyncCallResultListener() {
				
               	@Override
               	public void asyncCallResult(String path, Object... jsonObjects) {
               		JSONObject jsonObject = new JSONObject();
               		// errorCode stays 0 when the first result is missing, not a JSONObject or has
               		// no errorCode, so such replies count as failure.
               		int errorCode=0;
               		try {
               			jsonObject=((JSONObject) jsonObjects[0]);
               			errorCode = jsonObject.getInt("errorCode");
					} catch (Exception e) {
						LogUtil.e("error when put data",e);
					}
               		// Only errorCode 1 maps to success: {"errorCode":1} gives Sucess with that
               		// object, {"errorCode":0} gives Faild.
               		listener.businessResult(errorCode==1?eBusinessResultCode.BusinessResultCode_Sucess:eBusinessResultCode.BusinessResultCode_Faild, jsonObject, null);
               	}
               },null,new JSONObject().put("sipId", data.getString("toSipId")).put("toAvatar", data.getString("toAvatar")).put("toName",data.getString("toName")));
			} catch (Exception e) {
				e.printStackTrace();
				listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, null);
			}
		}
	}

	/**
	 * Returns the token last stored by a setMobileToken call on any instance, or an empty string
	 * before one.
	 */
	public static String getMobileToken() {
		return mobileToken;
	}


}
