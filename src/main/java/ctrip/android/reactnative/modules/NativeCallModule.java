/*
 * Exposes two phone-related actions to JavaScript. Each action is posted through ThreadUtils and
 * sent over the Bus to a handler registered under a "call/..." name. Both need a
 * CtripBaseActivity, taken from the module's current activity or else from
 * FoundationContextHolder, and they do nothing when neither is one. makeCall dials a number taken
 * from params or, when params is null, from the "call/getChannelNumber" handler. consultWidget
 * forwards one string parameter asynchronously.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeCallSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCallModule extends NativeCallSpec {
    /**
     * Name under which JavaScript finds this module; getName returns it.
     */
    public static final String NAME = "Call";

    @Override
    public String getName() {
        return NAME;
    }

    public NativeCallModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void makeCall(final ReadableMap params) {
        // The work runs later through ThreadUtils instead of directly in the bridge call, and the
        // activity is looked up when the task runs, not when makeCall is invoked.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                CtripBaseActivity activity = null;
                //当前Activity不是CtripBaseActivity时，回退到FoundationContextHolder中的当前Activity
                if (getCurrentActivity() instanceof CtripBaseActivity) {
                    activity = (CtripBaseActivity)getCurrentActivity();
                } else if (FoundationContextHolder.getCurrentActivity() instanceof CtripBaseActivity) {
                    activity = (CtripBaseActivity)FoundationContextHolder.getCurrentActivity();
                }

                if (activity == null) {
                    return;
                }
                String phoneNumber = null;
                String businessCode = null;
                String pID = null;
                if (params == null) {
                    // With null params the number comes from the channel handler, while business
                    // code and page ID stay null.
                    phoneNumber = (String)Bus.callData(activity, "call/getChannelNumber");
                } else {
                    // Each value is read from the map by key, and the three values are passed to
                    // "call/goCall" as separate arguments after the activity.
                    phoneNumber = CRNPluginManager.checkValidString(params, "phoneNumber");
                    businessCode = CRNPluginManager.checkValidString(params, "businessCode");
                    pID = CRNPluginManager.checkValidString(params, "pageId");
                }
                JSONObject carpid = new JSONObject();
                try {
                    // carpid holds the same values under the keys callNumber, businessCode and
                    // pageID; an empty business code or page ID is left out.
                    carpid.put("callNumber", phoneNumber);
                    if (!TextUtils.isEmpty(businessCode)) {
                        carpid.put("businessCode", businessCode);
                    }
                    if (!TextUtils.isEmpty(pID)) {
                        carpid.put("pageID", pID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bus.callData(activity, "call/goCall", activity, phoneNumber, businessCode, pID);
            }
        });
    }

    @Override
    public void consultWidget(final ReadableMap params) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                CtripBaseActivity activity = null;
                if (getCurrentActivity() instanceof CtripBaseActivity) {
                    activity = (CtripBaseActivity)getCurrentActivity();
                } else if (FoundationContextHolder.getCurrentActivity() instanceof CtripBaseActivity) {
                    activity = (CtripBaseActivity)FoundationContextHolder.getCurrentActivity();
                }

                if (activity == null) {
                    return;
                }

                // Null params mean nothing is sent, unlike makeCall, which falls back to the
                // channel number.
                if (params != null) {
                    String param = CRNPluginManager
                            .checkValidString(params, "consultWidgetParam");
                    // The result listener only logs that the call finished; the result code and
                    // values are not passed back to JavaScript.
                    Bus.asyncCallData(activity, "call/consultwidget",
                            new BusObject.AsyncCallResultListener() {
                                @Override
                                public void asyncCallResult(String resultCode, Object... results) {
                                    LogUtil.d("consultWidget done");
                                }
                            }, param);
                }
            }
        });
    }
}
