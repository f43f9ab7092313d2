/*
 * Routes string-keyed bus requests for the calling module to the call manager, number lookup,
 * tracing and screen classes. doDataJob serves synchronous requests by matching the url against
 * its action keys in turn, returning a value for the query-type actions and null for the rest.
 * doAsyncDataJob serves VoIP calls and the consult widget, reporting through the caller's
 * listener. Most action branches record a trace event built from their arguments before acting.
 * onBundleCreate registers a receiver that fetches a SIP id on login and logs out of VoIP on
 * logout, and the static pageid is written by the customer-service branches and read through
 * getPageID.
 */
package ctrip.android.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.call.bean.VoipCallResult;
import ctrip.android.call.consultwidget.manager.CTCallManager;
import ctrip.android.call.consultwidget.manager.CTConsultWidgetManager;
import ctrip.android.call.manager.CallNumberManager;
import ctrip.android.call.plugin.H5CallBusinessJob;
import ctrip.android.call.ui.CustomerServiceCenterActivity;
import ctrip.android.call.util.CallTrace;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.accessible.AgingAccessibleManager;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBusObject extends BusObject {
  /**
   * The host goes to BusObject unchanged, and getHost returns it as stored there.
   */
  public CallBusObject(String host) {
    super(host);
  }

  /**
   * These keys are matched against the incoming url case-insensitively, except
   * registerContextMenuItem, checkCallingByGroupId, voipPush, imPlusMakeCall and otherP2pCall,
   * which use equals and so need exact case.
   */
  private final static String CALL_CALL_COMPONENT = "call/callComponent";
  private final static String CALL_HYBRID_BUSINESS_JOB = "call/hybridBusinessJob";
  private final static String CALL_REGISTER_CONTEXT_MENUITEM = "call/registerContextMenuItem";
  private final static String CALL_REGISTER_P2P_CALL = "call/registerP2PCall";
  private final static String CALL_UN_REGISTER_P2P_CALL = "call/unregisterP2PCall";
  private final static String CALL_IS_CALLING = "call/isCalling";
  private final static String CALL_GET_CHANNEL_NUMBER = "call/getChannelNumber";
  private final static String CALL_CALL_CHANNEL_NUMBER = "call/callChannelNumber";
  private final static String CALL_GO_CALL = "call/goCall";
  private final static String CALL_GET_NUMBER = "call/getNumber";
  private final static String CALL_INIT_CALL = "call/initCall";
  private final static String CALL_TO_CTRIP_CUSTOMER_CALL = "call/toCtripCustomerCall";
  private final static String CALL_IM_PLUS_MAKE_CALL = "call/imPlusMakeCall";
  private final static String CALL_OTHER_P2P_CALL = "call/otherP2pCall";
  private final static String CALL_MAKE_VOIP_CALL = "call/makeVoipCall";
  private final static String CALL_MAKE_PSTN_CALL = "call/makePstnCall";
  private final static String CALL_CUSTOMER_SERVICE = "call/handleURL";
  /**
   * Both path constants are compared with Uri.getPath() inside the handleURL branch, not with the
   * bus url itself.
   */
  private final static String CALL_CUSTOMER_SERVICE_PATH = "/call_show_ivr";
  private final static String CALL_SHOW_HISTORY_PATH = "/call_show_history";
  private final static String CALL_CUSTOMER_SERVICE_NATIVE = "call/handleNative";
  private final static String CALL_GO_NATIVE_CALL = "call/goNativeCall";
  /**
   * Holds the last page id seen, shared across all instances; handleNative sets it from args[3],
   * handleURL from the query's pageid, or null when that is missing.
   */
  private static String pageid = "";
  private final static String CALL_IS_VOIP_ENABLE = "call/isVOIPEnable";
  private final static String CALL_VOIP_PUSH = "call/voipPush";
    private final static String CALL_NUMBER = "call_number";
  // popup window
  private static final String CALL_CONSULT_WIDGET = "call/consultwidget";

    private static final String CALL_SHOW_CALL_HISTORY = "call/show_call_history";

  /**
   * Query key looked up in the map that splitQuery builds for handleURL.
   */
  private final static String PAGID = "pageid";
  private final static String BUSINESS_NAME = "business_name";
  private static final String TAG = "CallBusObject";
    private static final String CALL_CHECK_CALLING_BY_GROUPID = "call/checkCallingByGroupId";

    private static final String CALL_LOGOUT_IN_BACKGROUND= "call/logoutInBackground";


    @Override
  public Object doDataJob(Context context, String url, Object... args) {
    LogUtil.d(TAG, "call bus:" + url);

        // goCall indexes args[1] to args[3] and casts args[0] to CtripBaseActivity, so the array
        // needs at least four elements.
        if (CALL_GO_CALL.equalsIgnoreCase(url)) {
            JSONObject output = new JSONObject();
        try {
                // JSONObject.put with a null value leaves the key out, so a null number makes
                // optString below return an empty string.
                output.put("callNumber", args[1]);
                output.put("businessName", args[2]);
            output.put("pageID", args[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
            CallTrace.traceCallBusMethodStatistics(CALL_GO_CALL, output.toString(), (String) args[3]);
            //如果适老化，则跳转拨号键盘
            String callNumber = output.optString("callNumber");
            // In aging-accessible mode with no number, the PSTN gather flow opens on the current
            // activity with empty params instead of dialing a number.
            if (AgingAccessibleManager.getInstance().getAgingAccessibleMode() && TextUtils.isEmpty(callNumber)) {
                HashMap<String, String> pmap = new HashMap<>();
                CTCallManager.makeCTPSTNCallGather(CtripBaseApplication.getInstance().getCurrentActivity(), pmap);
            } else {
                CTCallManager.goCall((CtripBaseActivity) args[0], (String) args[1],
                        (String) args[2], (String) args[3]);
            }
        } else if (CALL_CUSTOMER_SERVICE_NATIVE.equalsIgnoreCase(url)) {
            // handleNative only records the page id and traces it; no call is placed in this
            // branch.
            pageid = (String) args[3];
            //埋点办法专项注入
            JSONObject output = new JSONObject();
        try {
                output.put("callNumber", args[1]);
            output.put("pageID", args[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
            CallTrace.traceCallBusMethodStatistics(CALL_CUSTOMER_SERVICE_NATIVE, output.toString(), (String) args[3]);
        } else if (CALL_CUSTOMER_SERVICE.equalsIgnoreCase(url)) {
            // uri stays null unless args[0] is a Uri, and the lines that follow dereference it.
            Uri uri = null;
            if (args != null && args.length >= 1
                    && args[0] instanceof Uri) {
                uri = (Uri) args[0];
            }
            String callPath = uri.getPath();
            String query = uri.getQuery();
            Map<String, String> paramsMap = null;
            if (!TextUtils.isEmpty(query)) {
                // For example, "pageid=10650&from=ivr" yields {pageid=10650, from=ivr}; an empty
                // query skips parsing and leaves paramsMap null.
                paramsMap = splitQuery(query);
            }
            JSONObject output = new JSONObject();
            try {
                output.put("customerServiceUri", uri.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //埋点办法专项注入
            String pageID = null;
            if (paramsMap != null) {

                pageID = paramsMap.get(PAGID);
            }
            // Overwrites the shared value even with null, so a handleURL request without pageid
            // clears what handleNative stored.
            pageid = pageID;

            CallTrace.traceCallBusMethodStatistics(CALL_CUSTOMER_SERVICE, output.toString(), pageID);

            // The IVR path opens the customer-service centre (the page id rides along as its trace
            // value) and the call-history path the history; every other path is traced and
            // nothing more.
            if (CALL_CUSTOMER_SERVICE_PATH.equalsIgnoreCase(callPath)) {
                context.startActivity(CustomerServiceCenterActivity.getIntent(context, pageID));
            } else if (CALL_SHOW_HISTORY_PATH.equalsIgnoreCase(callPath)) {
                CTCallManager.showCallHistory(context, false, "msglist", null);

            }
        } else if (CALL_GET_NUMBER.equalsIgnoreCase(url)) {
            return CallNumberManager.getCallNumber(context);
        } else if (CALL_GET_CHANNEL_NUMBER.equalsIgnoreCase(url)) {
            return CallNumberManager.getTelNumberStr();
        } else if (CALL_CALL_CHANNEL_NUMBER.equalsIgnoreCase(url)) {
            // Re-enters this bus as goCall with context in the activity slot and null business
            // name and page id, so context must be a CtripBaseActivity for the cast in that
            // branch.
            Bus.callData(context, CALL_GO_CALL, context, CallNumberManager.getTelNumberStr(), null, null);
        } else if (CALL_REGISTER_P2P_CALL.equalsIgnoreCase(url)) {
            // Nothing to do.
        } else if (CALL_UN_REGISTER_P2P_CALL.equalsIgnoreCase(url)) {
            CallTrace.traceCallBusMethodStatistics(CALL_UN_REGISTER_P2P_CALL, null, null);
            // Unregistering logs the user out of VoIP directly, without the call check used in
            // logoutInBackground.
            CTCallManager.doVoIPLogout();
        } else if (CALL_IS_CALLING.equalsIgnoreCase(url)) {
            CallTrace.traceCallBusMethodStatistics(CALL_IS_CALLING, null, null);
            return CTCallManager.isVoIPCalling();
        } else if (CALL_IS_VOIP_ENABLE.equalsIgnoreCase(url)) {
            CallTrace.traceCallBusMethodStatistics(CALL_IS_VOIP_ENABLE, null, null);
            return CTCallManager.isVOIPEnable();
        } else if (CALL_GO_NATIVE_CALL.equalsIgnoreCase(url)) {
            JSONObject output = new JSONObject();
            try {
                output.put("number", args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallTrace.traceCallBusMethodStatistics(CALL_GO_NATIVE_CALL, output.toString(), null);
            // Dials args[0] from the current activity, with every other parameter null.
            CTCallManager.makePSTNCallInner(CtripBaseApplication.getInstance().getCurrentActivity(), (String)args[0], null, null, null, null);

        } else if (CALL_REGISTER_CONTEXT_MENUITEM.equals(url)) {
            // Nothing to do.
        } else if (CALL_HYBRID_BUSINESS_JOB.equalsIgnoreCase(url)) {
            // A new job object is returned for each request.
            return new H5CallBusinessJob();
        } else if (CALL_CHECK_CALLING_BY_GROUPID.equals(url)) {
            // Answers false for any group id.
            return false;
        } else if (CALL_VOIP_PUSH.equals(url)) {
            try {
                // args[0] must be a HashMap of strings; any exception here, including a failed
                // cast, is printed and the request returns null.
                @SuppressWarnings("unchecked") HashMap<String , String> incallMap = (HashMap<String, String>) args[0];
                // A missing or empty pushType counts as "OP". CP2 with cancel_incall raises a
                // local cancel notification, OP clears notifications, opens the history and
                // delivers the push once it finishes, and anything else, including CP2 with
                // another event, is delivered at once.
                String pushType = TextUtils.isEmpty(incallMap.get("pushType")) ? "OP" : incallMap.get("pushType");
                String eventType = incallMap.get("eventType");
                String pageName = incallMap.get("pageName");
                String sipId = incallMap.get("sipId");
                if ("CP2".equals(pushType) && !TextUtils.isEmpty(eventType) && eventType.equals("cancel_incall")) {
                    CTCallManager.createLocalCancelNotification(context, incallMap);
                } else if ("OP".equals(pushType)) {
                    CTCallManager.dismissVoipNotification(true, true);
                    CTCallManager.showCallHistory(context, true, "notice", new CTCallManager.IShowHistoryCallback() {
                        @Override
                        public void onFinish() {
                            CTCallManager.incallPush(context, incallMap);
                        }
                    });
                } else {
                    CTCallManager.incallPush(context, incallMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (CALL_LOGOUT_IN_BACKGROUND.equalsIgnoreCase(url)) {
            CallTrace.traceCallBusMethodStatistics(CALL_LOGOUT_IN_BACKGROUND, null, null);
            // Logs out only when the number manager says so, and then through the variant that
            // first checks for an active call.
            if(CallNumberManager.shouldLogoutInBackground()){
                CTCallManager.doVoIPLogoutWithCallCheck();
            }
        }
        else if (CALL_MAKE_PSTN_CALL.equalsIgnoreCase(url)) {
            // Without a context or at least one argument the request is dropped before any trace.
            if (context == null || args == null || args.length < 1) {
                return null;
            }
            //埋点办法专项注入
            CallTrace.traceCallBusMethodStatistics(CALL_MAKE_PSTN_CALL, JSON.toJSONString(args[0]), null);
            // context is cast to Activity and the whole args array is forwarded.
            CTCallManager.makePSTNCallGather((Activity) context, args);
        } else if(CALL_SHOW_CALL_HISTORY.equalsIgnoreCase(url)){
                // Same history call as the call-history path in handleURL.
                CTCallManager.showCallHistory(context, false,  "msglist", null);

            }

        // Actions without their own return, including unknown urls, yield null.
        return null;
    }

  @Override
  public void doAsyncDataJob(final Context context, String url,
                             final AsyncCallResultListener resultListener, Object... args) {
    LogUtil.d(TAG, "doAsyncDataJob : " + url);
    // The no-op keys and any unknown url return without ever calling resultListener.
    if (CALL_TO_CTRIP_CUSTOMER_CALL.equalsIgnoreCase(url)) {
        // Nothing to do.
    } else if (CALL_IM_PLUS_MAKE_CALL.equals(url)) {
        // Nothing to do.
    } else if (CALL_OTHER_P2P_CALL.equals(url)) {
        // Nothing to do.
    } else if(CALL_MAKE_VOIP_CALL.equalsIgnoreCase(url)) {
        // The parameter error is reported only when a listener exists; either way the call stops
        // here.
        if (context == null || args == null || args.length < 1) {
            if (resultListener != null) {
                CTCallManager.postAsyncCallResultOnly(resultListener, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR);

            }
            return;
        }
        //埋点办法专项注入
        CallTrace.traceCallBusMethodStatistics(CALL_MAKE_VOIP_CALL, JSON.toJSONString(args[0]), null);
        // The gather method receives the raw listener and the full args array, so results reach
        // the caller from there.
        CTCallManager.makeVoipCallGather((Activity) context, resultListener, args);
    } else if (CALL_CALL_COMPONENT.equalsIgnoreCase(url)) {
        // Nothing to do.
    } else if (CALL_CONSULT_WIDGET.equalsIgnoreCase(url) &&
            context != null && args != null && args.length >= 1) {
        //埋点办法专项注入
        CallTrace.traceCallBusMethodStatistics(CALL_CONSULT_WIDGET, JSON.toJSONString(args[0]), null);
        // The wrapper hands the widget a listener that is never null and drops results when the
        // caller gave none.
        CTConsultWidgetManager.showConsultWidget((Activity) context, new AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String bus, Object... args) {
                if (resultListener != null) {
                    resultListener.asyncCallResult(bus, args);
                }
            }
        }, args);
    }
  }

    @Override
    public String getHost() {
        return super.getHost();
    }

    /**
     * Always null; this bus object answers no URL jobs.
     */
    @Override
    public Object doURLJob(Context context, String urlString) {
        // Call 不响应url
        return null;
    }

  /**
   * Splits on '&' and cuts each pair at its first '=', so "pageid=1&x=a=b&flag" gives {pageid=1,
   * x=a=b} and "flag" is dropped. Values are not URL-decoded, and a repeated key keeps its last
   * value.
   */
  public Map<String, String> splitQuery(String query) {
    Map<String, String> query_pairs = new HashMap<String, String>();
    String[] pairs = query.split("&");
    if (pairs == null || pairs.length <= 0)
      return query_pairs;
    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i];
      int idx = pair.indexOf("=");
      if (idx != -1) {
        query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1, pair.length()));
      }
    }
    return query_pairs;
  }

  /**
   * Returns "" before any customer-service request and may return null after a handleURL request
   * without pageid.
   */
  public static String getPageID() {
    return pageid;
  }

  @Override
  public void doAsyncURLJob(final Context context, String url, final AsyncCallResultListener resultListener) {
  }

  /**
   * app 添加初始化代码
   */
  @Override
  public void onBundleCreate() {
    // 监听登录登出消息
      LogUtil.d(TAG, "config callssdfasdf111");
      // The same two action strings are compared in loginOrLogoutReceiver, so they must stay in
      // step.
      IntentFilter filter = new IntentFilter();
      filter.addAction("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");
      filter.addAction("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
      // Registered on the application context, so login and logout broadcasts are received
      // independently of any activity. They come from this app only (not exported, as API 34
      // requires a flag).
      if (android.os.Build.VERSION.SDK_INT >= 33) {
          CtripBaseApplication.getInstance().registerReceiver(loginOrLogoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
          CtripBaseApplication.getInstance().registerReceiver(loginOrLogoutReceiver, filter);
      }

      // Call-kit base config is set up after the receiver is in place.
      CTCallManager.initCallKitBaseConfig();
  }
    /**
     * On login it requests the VoIP SIP id and on logout it logs out of VoIP; a null or other
     * action is ignored.
     */
    public BroadcastReceiver loginOrLogoutReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(!TextUtils.isEmpty(action)&&action.equals("GLOABLE_LOGIN_SUCCESS_NOTIFICATION")) {
                LogUtil.d(TAG,"login success");
                CTCallManager.getVoIPSipId();
            } else if(action!=null && action.equals("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION")) {
                LogUtil.d("logout success");
                // 退出登录，注销sip
                CTCallManager.doVoIPLogout();
            }
        }

    };




}
