/*
 * Answers page requests for app, network and device info, wrapping each result in a ret, data,
 * errmsg and errcode envelope sent through callBackToH5. App and network info are built on the
 * main thread through mHandler. Device info takes two steps: getDeviceInfo queues the caller's
 * callback tag and asks the fragment for phone-state permission, then the H5HyAppEventListener
 * callback getDeviceInfoByFragment builds the reply and takes the oldest queued tag. init
 * registers this plugin as the web view's listener, so that callback can reach it.
 */
package ctrip.common.hybrid.pluginv2;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyAppEventListener;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.BaseLibInit;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.NetworkStateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

public class H5HyAppPlugin extends H5Plugin implements H5HyAppEventListener {

    public static final String TAG = "HyApp_a";
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread the
     * JavascriptInterface call arrives on.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the callback tag of the most recent device-info request and serves as the fallback
     * when the queue is empty.
     */
    private String tagname = null;
    /**
     * Queues device-info callback tags in call order, guarded by synchronizing on the list itself.
     */
    private final LinkedList<String> pendingTagnames = new LinkedList<>();
    @Override
    public void init(H5WebView h5WebView) {
        h5WebView.setHyAppEventListener(this);
    }
    @JavascriptInterface
    public void getAppInfo(final String params) {
        final H5URLCommand command = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String callbackName = command.getCallbackTagName();

                JSONObject data = new JSONObject();
                try {
                    data.put("clientID", ClientID.getClientID());
                    // appID, version and systemCode are fixed strings, while deviceToken and auth
                    // are always sent empty.
                    data.put("appID", "5107");
                    data.put("version", "4.0.5");
                    data.put("sourceID", BaseLibInit.SOURCEID);
                    data.put("systemCode", "32");
                    data.put("deviceToken", "");
                    data.put("auth", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ret", true);
                    obj.put("data", data);
                    obj.put("errmsg","");
                    obj.put("errcode",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(callbackName, obj);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceInfo(final String params) {
        writeLog(params);
        final H5URLCommand command = new H5URLCommand(params);
        tagname = command.getCallbackTagName();
        //申请读取电话状态权限，结果由 getDeviceInfoByFragment 回调
        if(h5Fragment!=null) {
            synchronized (pendingTagnames) {
                pendingTagnames.add(tagname);
            }
            h5Fragment.checkPermissions(16, new String[]{Manifest.permission.READ_PHONE_STATE});
        }
    }

    @JavascriptInterface
    public void getNetworkType(final String params) {
        final H5URLCommand command = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The network type string is returned unchanged as data.type.
                String netState = NetworkStateUtil.getNetworkTypeInfo();
                JSONObject data = new JSONObject();
                JSONObject obj = new JSONObject();
                try {
                    data.put("type",netState);
                    obj.put("ret", true);
                    obj.put("data", data);
                    obj.put("errmsg","");
                    obj.put("errcode",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(command.getCallbackTagName(), obj);
            }
        });
    }

    @Override
    public void getDeviceInfoByFragment(H5URLCommand h5URLCommand) {
        // Only mac, IMEI and OS are read from DeviceInfoUtil, each defaulting to empty; model,
        // osVersion and idfa are always empty.
        JSONObject deviceInfo = DeviceInfoUtil.getDeviceInfo();
        JSONObject data = new JSONObject();

        try {
            data.put("model", "");
            data.put("osVersion", "");
            data.put("mac",deviceInfo.optString("mac", ""));
            data.put("idfa", "");
            data.put("imei", deviceInfo.optString("IMEI", ""));
            data.put("platform",deviceInfo.optString("OS", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("ret", true);
            obj.put("data", data);
            obj.put("errmsg","");
            obj.put("errcode",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String callbackTag;
        synchronized (pendingTagnames) {
            // Replies go to tags first in, first out: calls tagged a then b get replies for a then
            // b. With an empty queue, the reply falls back to the last tag seen.
            callbackTag = pendingTagnames.isEmpty() ? tagname : pendingTagnames.poll();
        }
        callBackToH5(callbackTag, obj);
    }
}
