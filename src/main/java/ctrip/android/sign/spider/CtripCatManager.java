/*
 * Builds request signatures through a native library, keeping a script and key fetched from a
 * server up to date. A singleton collects device and build identifiers into an SpModel. getScript
 * posts the request key, field map and operation map to a script endpoint, and a successful reply
 * is stored in a second model that Gen copies into the active one on its next call. Gen decodes
 * the active script and passes it, with the host, to native code, returning ran, result and key.
 * Refreshes come from a fixed-rate timer of the reply's expire seconds, a retry three seconds
 * after an error, and Gen or refreshKeyOrNot finding the key older than expire.
 */
package ctrip.android.sign.spider;

import android.text.TextUtils;
import android.util.Base64;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CtripCatManager {
	private static final String TAG = "CtripCatManager";
	private static CtripCatManager ctripCatManager;
	/**
	 * Fallback for brand, Android ID and SDK level when they come back null or empty; vid, cid and
	 * bid are stored as returned.
	 */
	private static final String DEFAULT_VAL = "abcd123abc";
	private SpModel newspModel;
	private Map<String, String> fieldMap = new HashMap<String,String>();
	private Map<String,Integer> oprationMap = new HashMap<String,Integer>();
	private List<String> fStrings = new ArrayList<String>();
	private boolean isInit = false;
	private String requestKey;
	/**
	 * Set by the HTTP callback and cleared by Gen; volatile so the callback thread's write is
	 * visible to Gen's caller.
	 */
	private volatile boolean isNew = false;
	/**
	 * Stops getScript from sending overlapping requests; both callback branches clear it so a
	 * later call can fetch again.
	 */
	private volatile boolean isruning = false;
	private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	boolean isSchedule = false;
	/**
	 * lastGetKeyTime is in milliseconds and expireTime in seconds; while both are zero, now - 0 >
	 * 0 holds, so every Gen call before the first success triggers getScript.
	 */
	long lastGetKeyTime = 0;
	long expireTime = 0;

	private SpModel firstspModel = new SpModel();
	private List<String> fStringval;

	static {
		try {
			// Load failures are swallowed here; the library is loaded before the singleton is
			// built, so the constructor's field reads come after it.
			System.loadLibrary("cnativesp");
		} catch (Throwable e) {
		}
		ctripCatManager = new CtripCatManager();
	}

	private CtripCatManager() {

		configSPModel(firstspModel);
		// The value order is cid, bid, vid, aid, sdk, brand; getfieldMap pairs the i-th name
		// passed to addString with the i-th value, so names must be added in this order.
		fStringval = Arrays.asList(gcid(), gbid(), gvid(), gaid(), gsdk(),
				gbrand());

	}

	public static CtripCatManager getInstance() {
		return ctripCatManager;
	}

	/**
	 * Runs native setup and the first fetch once; later calls do nothing.
	 */
	synchronized void init() {

		if (!isInit) {
			i();
			getScript();
			isInit = true;
		}
	}


	private void configSPModel(SpModel sp) {
		if (sp == null) {
			sp = new SpModel();
		}
		sp.brand = getDefaultValOr(DeviceUtil.getDeviceBrand());
		sp.aid = getDefaultValOr(DeviceUtil.getAndroidID());
		sp.sdk_level = getDefaultValOr(DeviceUtil.getSDKVersionInt() + "");
		sp.vid = UBTMobileAgent.getInstance().getVid();
		sp.cid = ClientID.getClientID();
		sp.bid = ctrip.android.basebusiness.env.Package.getPackageBuildID();
	}

	private String getDefaultValOr(String val) {
		return (val == null || val.length() == 0) ? DEFAULT_VAL : val;
	}

	private void changeModel() {
		if (newspModel != null) {
			firstspModel.aid = newspModel.aid;
			firstspModel.bid = newspModel.bid;
			firstspModel.brand = newspModel.brand;
			firstspModel.sdk_level = newspModel.sdk_level;
			firstspModel.vid = newspModel.vid;
			firstspModel.cid = newspModel.cid;
			firstspModel.key = newspModel.key;
			firstspModel.script = newspModel.script;
		}
	}

	/**
	 * Cached once non-empty, so gk is called again only while it keeps returning empty.
	 */
	private String getRequestKey() {
		if (TextUtils.isEmpty(this.requestKey)) {
			this.requestKey = gk();
		}
		return this.requestKey;
	}


	private synchronized void getScript() {
		if(!isruning) {
			isruning = true;
			ScriptRequest request = new ScriptRequest();
			request.buildId = getRequestKey();
			request.fieldMap = getfieldMap();
			request.operationMap = getOprationMap();
			LogUtil.e(TAG, "fieldMap:" + request.fieldMap.size() + "---operationMap:" + request.operationMap.size());
			CTHTTPRequest<ScriptResponse> httpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(),
					request, ScriptResponse.class);
			httpRequest.setBadNetworkConfig(new BadNetworkConfig(false));
			CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<ScriptResponse>() {
				@Override
				public void onResponse(CTHTTPResponse<ScriptResponse> ctHttpResponse) {
					ScriptResponse responseBean = ctHttpResponse.responseBean;
					if (responseBean.success) {
						// A fresh model is filled instead of editing firstspModel, so Gen keeps
						// reading a matching script and key until isNew makes it call changeModel.
						newspModel = new SpModel();
						configSPModel(newspModel);
						newspModel.script = responseBean.scriptBase64;
						newspModel.key = responseBean.scriptKey;
						LogUtil.e(TAG, "script:" + newspModel.script + "---key:" + newspModel.key);
						isNew = true;
						lastGetKeyTime = System.currentTimeMillis();
						expireTime = responseBean.expire;
						// The timer starts only once; a later reply with a different expire
						// updates expireTime but keeps the first period.
						if (!isSchedule){
							isSchedule = true;
							scheduledThreadPoolExecutor.scheduleAtFixedRate(new ScheduleTask(), responseBean.expire, responseBean.expire, TimeUnit.SECONDS);
						}

					}
					isruning =false;
				}

				@Override
				public void onError(CTHTTPError ctHttpError) {
					// Cleared before scheduling the retry so that the retry three seconds later
					// gets past the isruning check.
					isruning = false;
					ThreadUtils.runOnBackgroundThread(new Runnable() {
						@Override
						public void run() {
							getScript();
						}
					},3000L);
					LogUtil.e(TAG, "getScript error", ctHttpError.exception);
				}
			});
		}
	}

	Map<String, String> Gen(String host, Map<String, String> tLog) {
		Map<String, String> result = null;
		// The pending model is copied in on the caller's thread, right before the script is read.
		if (isNew) {
			changeModel();
			isNew = false;
		}
		// With expire 600, the key counts as stale once more than 600000 ms have passed since the
		// last success; the fetch is asynchronous, so this call still signs with the current
		// script.
		if(System.currentTimeMillis()-lastGetKeyTime> expireTime *1000){
			getScript();
		}
		if (TextUtils.isEmpty(firstspModel.script)) {
			LogUtil.logTrace("o_gen_script_empty", tLog);
		} else {
			byte[] scriptBase64 = Base64.decode(firstspModel.script,
					Base64.NO_WRAP);
			String ret[] = v(scriptBase64, host);
			// Only an array of exactly two non-empty entries gives a map; anything else returns
			// null, as an empty script does.
			if (ret != null && ret.length == 2) {
				String ran = ret[0];
				String res = ret[1];
				if (!TextUtils.isEmpty(ran) && !TextUtils.isEmpty(res)) {
					result = new HashMap<String, String>();
					result.put("ran", ran);
					result.put("result", res);
					result.put("key", firstspModel.key);
					LogUtil.e(TAG, "ran:" + ran + "---result:" + res + "---key:" + firstspModel.key);
				}
			}
		}
		return result;
	}

	void refreshKeyOrNot() {
		// The timer is rebuilt only when the executor has stopped and a period is known;
		// isSchedule is set so onResponse will not start a second one.
		if( (scheduledThreadPoolExecutor.isShutdown() || scheduledThreadPoolExecutor.isTerminated())&&expireTime >0){
			isSchedule = true;
			scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
			scheduledThreadPoolExecutor.scheduleAtFixedRate(new ScheduleTask(), expireTime, expireTime, TimeUnit.SECONDS);
		}

		if(System.currentTimeMillis()-lastGetKeyTime> expireTime *1000){
			getScript();
		}

	}
	private Map<String, String> getfieldMap(){
		// Built only once, so names added through addString after the first fetch are never sent.
		if(fieldMap.size() == 0){
			for (int i =0 ; i<fStrings.size() ; i++ ){
				fieldMap.put(fStrings.get(i),fStringval.get(i));
			}

		}
		return fieldMap;
	}

	private Map<String ,Integer> getOprationMap(){
		return oprationMap;
	}
	public void addString(String fieldName){
		fStrings.add(fieldName);
	}

	public void putMap(String key ,int value){
		oprationMap.put(key,value);
	}

	public native void test();

	public native void i();

	public native String gk();

	public native String[] v(byte[] scriptBase64, String host);

	public String gvid() {
		return firstspModel.vid;
	}

	public String gbid() {
		return firstspModel.bid;
	}

	public String gcid() {
		return firstspModel.cid;
	}

	public String gsdk() {
		return firstspModel.sdk_level;
	}

	public String gaid() {
		return firstspModel.aid;
	}

	public String gbrand() {
		return firstspModel.brand;
	}

	public String getKey() {
		return firstspModel.key;
	}

	private class SpModel {
		public String script;
		public String bid;
		public String brand;
		public String cid;
		public String vid;
		public String aid;
		public String sdk_level;
		public String key;

	}

	private class ScheduleTask implements Runnable{

		@Override
		public void run() {
			getScript();
		}
	}

	public static class ScriptRequest {
		public String buildId;
		public Map<String,String> fieldMap; //传key-value信息
		public Map<String,Integer> operationMap;
		public String getPath(){
			return "12538/json/getEncryptScript";
		}
	}

	public static class ScriptResponse {
		public String scriptBase64;
		public String scriptKey;
		public boolean success;
		public int expire;
	}
}
