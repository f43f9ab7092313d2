/*
 * Asks the server for a client id over HTTP, unless a valid id is already stored and the call is
 * not forced. On a valid reply it saves the id through ClientID and notifies the caller's
 * callback. It then notifies, once each, the callbacks registered with addClientIDCallback.
 * Network errors are retried every 3 seconds through one static counter shared by all calls. After
 * 15 retries it gives up and notifies only the registered list.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.utils.NotifyToBetaNew;
import ctrip.business.CTUsageStatistics;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 客户端标识管理者
 */
public class ClientIDManager {

	/**
	 * Holds the last valid id returned by the server. It is also saved as the app's client id
	 * (ClientID).
	 */
	private static String CLIENT_ID = ""; //暂存服务端返回的clientid

	private static String APP_ID = "";
	/**
	 * This counter is static, so concurrent or back-to-back requests share one retry budget.
	 */
	private static int retryCount = 0;
	/**
	 * A copy-on-write list lets callbacks be added during a notify. Each notify removes the
	 * callbacks it notified, so a registered callback fires at most once.
	 */
	private static List<OnGetClientResult> clientResults = new CopyOnWriteArrayList();

	public static void addClientIDCallback(OnGetClientResult onGetClientResult) {
		clientResults.add(onGetClientResult);
	}

	@ProguardKeep
	public static class GetClientIdRequest {

		public String appId;

		/**
		 * The platform code "2" is sent as a fixed value with every request.
		 */
		public String platformCode = "2";

		/**
		 * The device id is captured when the request object is built.
		 */
		public String deviceId = AppInfoConfig.getDeviceId();

		/**
		 * This flag is kept out of the JSON body; it only chooses the endpoint path in getPath.
		 */
		@JSONField(serialize = false)
		public boolean overSeaClientId = false;

		public GetClientIdRequest(String appId) {
			this.appId = appId;
		}

		public GetClientIdRequest(String appId, boolean isOversea) {
			this.appId = appId;
			this.overSeaClientId = isOversea;
		}

		public String getPath() {
			return overSeaClientId ? "26953/json/createClientIdForOversea" : "12538/createclientid.json";
		}
	}

	@ProguardKeep
	public static class GetClientIdResponse{
		public String clientId;
		public boolean isNew;
	}

	public interface OnGetClientResult {
		void	onSuccess(String clientId);
		void	onFailed();
	}

	public static void sendCreateClientId(final Context context, final String appId, final OnGetClientResult result){
		sendCreateClientID(context, appId, result, false);
	}

	public static void sendCreateClientID(final Context context, final String appId, final OnGetClientResult onGetClientResult, final boolean force){
		sendCreateClientID(context, appId, onGetClientResult, force, null);
	}

	/**
	 * @param overseaClientId true, use offshoreClientId；为null时按是否在IBU App内决定
	 */
	public static void sendCreateClientID(final Context context, final String appId, final OnGetClientResult onGetClientResult, final boolean force, Boolean overseaClientId){
		APP_ID = appId;
		// The shortcut needs a callback. With a null callback, a request is sent even when a valid
		// id exists. Registered list callbacks are not notified on this path.
		if (!force && ClientID.isClientIDValid() && onGetClientResult != null) {
			onGetClientResult.onSuccess(ClientID.getClientID());
			return;
		}
		final long serviceStartTimestamp = System.currentTimeMillis();
		// A null choice is settled here from AppInfoUtil.isInIBUApp().
		if (null == overseaClientId) {
			if (AppInfoUtil.isInIBUApp()) {
				overseaClientId = true;
			} else {
				overseaClientId = false;
			}
		}
		// Retries reuse this settled value instead of deciding it again.
		final Boolean finalIsOverSeaClientId = overseaClientId;
		final GetClientIdRequest request =new GetClientIdRequest(appId, overseaClientId);
		CTHTTPRequest httpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request, GetClientIdResponse.class);
		NotifyToBetaNew.sendBroadCase(1, true, 2, -1);
		CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<GetClientIdResponse>() {
			@Override
			public void onResponse(CTHTTPResponse<GetClientIdResponse> response) {
				// A missing body or an id failing isClientIDValid fails both the caller's callback
				// and every registered callback.
				if (response == null || response.responseBean == null || !ClientID.isClientIDValid(response.responseBean.clientId)) {
					LogUtil.d("client id from server is empty or invalid"); 
					if (onGetClientResult != null) {
						onGetClientResult.onFailed();
					}
					notifyFaild();
				} else {
					CLIENT_ID = response.responseBean.clientId;
					LogUtil.d("get client id from server success");
					// Persisting still goes through saveClientID's format check, so a 20-char id
					// whose tenth character is '0' is reported as success but not stored.
					if (context != null) {
						// 持久化到本地存储
						ClientID.saveClientID(CLIENT_ID);
					}
					if (onGetClientResult != null) {
						onGetClientResult.onSuccess(response.responseBean.clientId);
					}
					// Elapsed milliseconds become seconds; for example, 1500 ms gives 1.5.
					float serviceTimeSec = (System.currentTimeMillis() - serviceStartTimestamp)
							/ 1000.0f;
					Map<String, String> ext = new HashMap<String, String>();
					ext.put("newClientID", CLIENT_ID);
					ext.put("deviceID", request.deviceId);
					ext.put("bundleId", "NEW_BUNDLE_ID");
					if (null != response && null != response.responseBean) {
						// isNew is reported as "1" or "0", and only new ids are also sent to usage
						// statistics.
						ext.put("isNewClientID", response.responseBean.isNew ? "1" : "0");
						if (response.responseBean.isNew) {
							CTUsageStatistics.getInstance().sendNewCid(serviceTimeSec, ext);
						}
					}
					notifySuccess(response.responseBean.clientId);
				}

				// This runs for both outcomes whenever a body exists, so ids of the old format are
				// reported as well.
				if (null != response && null != response.responseBean) {
					logInvalidCid(response.responseBean.clientId);
				}
				NotifyToBetaNew.sendBroadCase(1,
						false,
						2,
						response != null ? response.statusCode : -1);
			}

			@Override
			public void onError(CTHTTPError error) {
				LogUtil.d("get client id from server failed");
				// The first failure sees 0, so 15 retries happen and the 16th failure notifies.
				// The per-call callback gets no onFailed on this path, and the counter reset lets
				// later calls start fresh.
				if (retryCount >= 15) {
					notifyFaild();
					retryCount  = 0;
				} else {
					retryCount++;
					ThreadUtils.runOnBackgroundThread(new Runnable() {
						@Override
						public void run() {
							// The original force flag is passed again, so an unforced retry
							// returns early if a valid id appeared in the meantime.
							sendCreateClientID(context, appId,onGetClientResult, force, finalIsOverSeaClientId);
						}
					}, 3000);
				}
				NotifyToBetaNew.sendBroadCase(1,
						false,
						2,
						error != null ? error.statusCode : -1);

			}
		});

	}

	private static void notifyFaild() {
		if (clientResults != null) {
			// The copy-on-write iterator walks a snapshot. Removing during the loop is allowed,
			// and callbacks added during the loop wait for the next notify.
			for (OnGetClientResult onGetClientResult : clientResults) {
				clientResults.remove(onGetClientResult);
				if (onGetClientResult != null) {
					onGetClientResult.onFailed();
				}
			}
		}
	}

	private static void notifySuccess(final String clientId) {
		if (clientResults != null) {
			for (OnGetClientResult onGetClientResult : clientResults) {
				clientResults.remove(onGetClientResult);
				if (onGetClientResult != null) {
					onGetClientResult.onSuccess(clientId);
				}
			}
		}
	}

	/**
	 * 校验 cid 合法性，不合法则上报
	 *
	 * @param clientId 要校验的 cid，可能为空
	 */
	private static void logInvalidCid(String clientId) {
		try {
			// The id passes only with 20 characters, a value other than DEFAULT_CLIENTID, and a
			// tenth character other than '0'. Anything else is counted once under
			// "app_cid_invalid" with the id attached.
			if (ClientID.checkClientIDValid(clientId)) {
				return;
			}
			Map<String, String> map = new HashMap<>();
			map.put("cid", clientId);
			UBTLogUtil.logMetric("app_cid_invalid", 1, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
