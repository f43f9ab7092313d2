/*
 * Exposes two React Native calls under the plugin name "Call", both deferred through
 * ThreadUtils.post. makeCall finds a phone number plus an optional business code and page ID. It
 * hands them, with the app's current activity, to the "call/goCall" Bus handler. consultWidget
 * forwards a parameter string to "call/consultwidget" asynchronously and relays the async result
 * string to the JS callback.
 */
package ctrip.common.crn;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.common.MainApplication;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNCallPlugin implements CRNPlugin {

    /**
     * 打电话的plugin。
     */
    @CRNPluginMethod("makeCall")
    public void makeCall(Activity activity, String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Uses the current activity held by MainApplication, not the activity argument.
                // The cast throws ClassCastException if that activity is not a CtripBaseActivity.
                CtripBaseActivity ctripActivity = (CtripBaseActivity)((MainApplication)MainApplication.getInstance()).currentActivityReference.get();
                String telNumber = null;
                String bizCode = null;
                String pageID = null;
                // With no param, the number comes from CallNumberManager, and the business code
                // and page ID stay null.
                if (param == null) {
                    telNumber = CallNumberManager.getTelNumberStr();
                } else {
                    telNumber = CRNPluginManager.checkValidString(param, "phoneNumber");
                    bizCode = CRNPluginManager.checkValidString(param, "businessCode");
                    pageID = CRNPluginManager.checkValidString(param, "pageId");
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("callNumber", telNumber);
                    if (!TextUtils.isEmpty(bizCode)) {
                        jsonObject.put("businessCode", bizCode);
                    }
                    if (!TextUtils.isEmpty(pageID)) {
                        jsonObject.put("pageID", pageID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The Bus handler gets the activity both as context and as its first argument,
                // followed by the number, business code and page ID.
                Bus.callData(ctripActivity, "call/goCall", ctripActivity, telNumber, bizCode, pageID);
                // Success is reported right after dispatch, without waiting for any outcome of the
                // call.
                if (callback != null) {
                    callback.invoke(CRNPluginManager.buildSuccessMap(function));
                }
            }
        });
    }

    @CRNPluginMethod("consultWidget")
    public void showConsultWidget(final Activity activity, final String function, final ReadableMap param, final Callback callback){
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                CtripBaseActivity currentActivity;
                // The passed activity is used when it is a CtripBaseActivity; otherwise the app's
                // current activity reference is used.
                if (activity instanceof  CtripBaseActivity){
                    currentActivity = (CtripBaseActivity)activity;
                }else {
                    currentActivity = (CtripBaseActivity)((MainApplication) MainApplication.getInstance()).currentActivityReference.get();
                }
                if (param != null){
                    String consultWidgetParam = CRNPluginManager.checkValidString(param, "consultWidgetParam");
                    Bus.asyncCallData(currentActivity, "call/consultwidget", new BusObject.AsyncCallResultListener() {
                        @Override
                        public void asyncCallResult(String s, Object... objects) {
                            if (callback != null) {
                                // The async result string gets a "result == " prefix; for example
                                // "done" becomes "result == done".
                                callback.invoke(CRNPluginManager.buildSuccessMap(function),"result == "+s);
                            }
                        }
                    }, consultWidgetParam);
                }else {
                    // A null param fails at once without calling the Bus.
                    if (callback != null) {
                        callback.invoke(CRNPluginManager.buildFailedMap(function, "Params Cant be Null!"));
                    }
                }
            }
        });
    }

    @Override
    public String getPluginName() {
        return "Call";
    }
}
