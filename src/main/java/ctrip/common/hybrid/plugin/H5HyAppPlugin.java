/*
 * Answers page queries for app, device and network information, wrapping each answer in the same
 * envelope with ret true, the data object, an empty errmsg and errcode 0. App and network answers
 * are built on the main thread via mHandler and returned at once. Device info is a two-step
 * exchange: getDeviceInfo queues the callback tag and asks the fragment for the phone-state
 * permission, and getDeviceInfoByFragment, reachable because init registers this plugin on the web
 * view, later builds the reply and picks the tag to answer.
 */
package ctrip.common.hybrid.plugin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.interfaces.H5HyAppEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.common.BaseLibInit;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.NetworkStateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * H5 H5HyApp协议
 *
 */
public class H5HyAppPlugin extends H5Plugin implements H5HyAppEventListener {

	public static final String TAG = "HyApp_a";

	/**
	 * Bound to the main looper so posted work runs on the UI thread rather than the thread that
	 * delivers JavascriptInterface calls.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	private String tagname=null;
	/**
	 * Callback tags waiting for device info, oldest first; every access is synchronized on the
	 * list because requests and replies arrive through separate calls.
	 */
	private final LinkedList<String> pendingTagNames = new LinkedList<String>();
	public H5HyAppPlugin(){
		super();
	}

	public H5HyAppPlugin(H5WebView h5Webview) {
		super(h5Webview);
	}

	@Override
	public void init(H5WebView h5WebView) {
		h5WebView.setHyAppEventListener(this);
	}

	/**
	 * 获取APP信息
	 * @param cmdString
	 */
	@JavascriptInterface
	public void getAppInfo(String cmdString) {
		final H5URLCommand cmd = new H5URLCommand(cmdString);
		mHandler.post(new Runnable() {
			public void run() {
				String callbackTagName;
				callbackTagName = cmd.getCallbackTagName();
				// 添加字段
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("clientID", ClientID.getClientID());
					// appID, version and systemCode are fixed strings, and deviceToken and auth
					// are always sent empty.
					jsonObject.put("appID", "5107");
					jsonObject.put("version", "4.0.5");
					jsonObject.put("sourceID", BaseLibInit.SOURCEID);
					jsonObject.put("systemCode", "32");
					jsonObject.put("deviceToken", "");
					jsonObject.put("auth", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject data = new JSONObject();
				try {
					data.put("ret", true);
					data.put("data", jsonObject);
					data.put("errmsg", "");
					data.put("errcode", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBackToH5(callbackTagName, data);
			}
		});
	}

	/**
	 * 获取设备信息
	 * @param cmdString
	 */
	@JavascriptInterface
	public void getDeviceInfo(String cmdString){
		writeLog(cmdString);
		H5URLCommand cmd = new H5URLCommand(cmdString);
		tagname=cmd.getCallbackTagName();
		// With no fragment no tag is queued and the page gets no reply.
		if (h5Fragment!=null) {
			synchronized (pendingTagNames) {
				pendingTagNames.add(tagname);
			}
			// 请求码16，授权结果通过getDeviceInfoByFragment回调
			h5Fragment.checkPermissions(16, new String[]{"android.permission.READ_PHONE_STATE"});
		}
	}

	/**
	 * 获取当前网络信息
	 * @param cmdString
	 */
	@JavascriptInterface
	public void getNetworkType(String cmdString){
		final H5URLCommand cmd = new H5URLCommand(cmdString);
		mHandler.post(new Runnable() {
			public void run() {
				String networkTypes = NetworkStateUtil.getNetworkTypeInfo();
				JSONObject jsonObject = new JSONObject();
				JSONObject data = new JSONObject();
				try {
					jsonObject.put("type", networkTypes);
					data.put("ret", true);
					data.put("data", jsonObject);
					data.put("errmsg", "");
					data.put("errcode", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBackToH5(cmd.getCallbackTagName(), data);
			}
		});
	}

	@Override
	public void getDeviceInfoByFragment(H5URLCommand cmd) {
		JSONObject obj = DeviceInfoUtil.getDeviceInfo();

		JSONObject jsonObject = new JSONObject();
		try {
			// model, osVersion and idfa are sent empty; mac, imei and platform come from
			// DeviceInfoUtil with empty defaults.
			jsonObject.put("model", "");
			jsonObject.put("osVersion","");
			jsonObject.put("mac", obj.optString("mac",""));
			jsonObject.put("idfa", "");
			jsonObject.put("imei", obj.optString("IMEI", ""));
			jsonObject.put("platform", obj.optString("OS",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject data = new JSONObject();
		try {
			data.put("ret", true);
			data.put("data", jsonObject);
			data.put("errmsg", "");
			data.put("errcode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String callbackTagName = cmd != null ? cmd.getCallbackTagName() : null;
		synchronized (pendingTagNames) {
			// Prefers the command's own tag if it is still queued and removes it; otherwise
			// answers the oldest queued tag. For a queue [a, b]: tag b replies to b and leaves
			// [a]; tag x or a null tag replies to a; tag x with an empty queue replies to x.
			if (callbackTagName == null || (!pendingTagNames.remove(callbackTagName) && !pendingTagNames.isEmpty())) {
				callbackTagName = pendingTagNames.poll();
			}
		}
		callBackToH5(callbackTagName, data);
	}
}
