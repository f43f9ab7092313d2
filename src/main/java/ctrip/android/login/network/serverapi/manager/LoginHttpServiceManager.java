/*
 * Sends login-related gateway requests: a subclass supplies a relative path or a full URL, a
 * request body map and a parser, and this class builds, sends and interprets the request. A caller
 * first sets options (whether a coordinate is needed, the timeout, the SOA extensions) and then
 * calls sendRequestV2. That method may run a location lookup before it calls sendRequestInner, and
 * it makes that call whether the lookup succeeds or fails. The response is unwrapped and checked
 * on a background thread, and the result reaches the CallBack on the UI thread. The request and
 * the location token are kept in fields so that cancel can stop whichever one is pending.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.login.manager.LoginConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class LoginHttpServiceManager<T> {

    protected static final String TAG = "LoginHttpServiceManager";
    /**
     * Passed to startLocating as the timeout for the lookup; DEFAULT_HTTP_TIMEOUT below is only
     * the starting value of mTimeout.
     */
    private static final int DEFAULT_LOCATION_TIMEOUT = 3000;
    private static final int DEFAULT_HTTP_TIMEOUT = 5000;
    /**
     * Optional extensions, attached to a request only when the list is non-null and non-empty.
     */
    private List<CTHTTPRequest.SOAExtension> extentions;

    private boolean mNeedCoordinate = false;
    private int mTimeout = DEFAULT_HTTP_TIMEOUT;
    /**
     * Token returned by startLocating, kept so cancel can abort the lookup.
     */
    private Object mLocationRequestToken;
    /**
     * The most recent request built by sendRequestInner; each send overwrites it, so cancel
     * reaches only the latest request.
     */
    private CTHTTPRequest<JSONObject> mCTHTTPRequest;

    /**
     * When this returns null or empty, sendRequestInner uses getUrl instead; the value also
     * prefixes the log messages.
     */
    protected abstract String getPath();

    protected abstract String getUrl();

    protected abstract Map<String, Object> buildRequest();

    /**
     * Receives the unwrapped JSON text, which is the "Result" string when present and the whole
     * body otherwise, and only after Ack is Success; a null return or a thrown exception becomes
     * onFailed.
     */
    protected abstract T parseResponse(String rspStr) throws JSONException;

    /**
     * Posts the result to the UI thread; data is non-null here because sendRequestInner checks it
     * before calling.
     */
    private void deliverOnSuccess(final CallBack<T> listener, final T data) {
        LogUtil.d(TAG, getPath() + " onSuccess");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(data);
            }
        });
    }

    /**
     * onFailed carries no detail, so network errors, a non-Success ack, a null parse and
     * exceptions all look the same to the caller.
     */
    private void deliverOnFailed(final CallBack<T> listener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailed();
            }
        });
    }

    /**
     * A location lookup runs only when setNeedCoordinate(true) was called and no coordinate is
     * cached; the address and city it returns are not used here.
     */
    public void sendRequestV2(final CallBack<T> listener) {
        // 如果已设置需要定位, 并且没有缓存的位置信息
        if (mNeedCoordinate && CTLocationUtil.getCachedCoordinate() == null) {
            // Both the failure callback and the success callback go on to send, so a failed lookup
            // never blocks the request.
            mLocationRequestToken = CTLocationManager.getInstance().startLocating(
                    LoginHttpServiceManager.DEFAULT_LOCATION_TIMEOUT, new CTLocationListener() {
                        @Override
                        public void onLocationFail(CTLocation.CTLocationFailType failType) {
                            sendRequestInner(listener);
                        }

                        @Override
                        public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                            sendRequestInner(listener);
                        }
                    }, true);
        } else {
            sendRequestInner(listener);
        }
    }

    /**
     * Public, so a caller can send directly and skip the location step.
     */
    public void sendRequestInner(final CallBack<T> listener) {
        // Every subclass shown returns null from getPath, so for example pathStr becomes the
        // gateway prefix followed by "12559/newLoginCtrip".
        final String pathStr = (!StringUtil.emptyOrNull(getPath())) ? getPath() : getUrl();
        mCTHTTPRequest = CTHTTPRequest.buildHTTPRequest(pathStr, buildRequest(), JSONObject.class);
        mCTHTTPRequest.timeout(mTimeout);
        mCTHTTPRequest.isSOA(true);
        if (extentions != null && extentions.size() > 0) {
            mCTHTTPRequest.setSOAExtensions(extentions);
        }
        // The base hook returns null and sets no config; subclasses can opt in, for example with
        // defaultBadNetworkConfig.
        BadNetworkConfig config = badNetworkConfig();
        if (config != null) {
            mCTHTTPRequest.setBadNetworkConfig(config);
        }
        CTHTTPClient.getInstance().sendRequest(mCTHTTPRequest, new CTHTTPCallback<JSONObject>() {

            @Override
            public void onError(CTHTTPError error) {
                // A transport-level error logs the status code and reports failure without reading
                // any body.
                LogUtil.e(TAG, getPath() + " network error code " + error.statusCode, error.exception);

                deliverOnFailed(listener);
            }

            @Override
            public void onResponse(final CTHTTPResponse<JSONObject> response) {
                // Parsing runs on a background thread; results are posted back to the UI thread
                // through the deliver helpers.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fastjson bean is serialized and parsed again with org.json,
                            // whose opt methods return empty or null for missing keys instead of
                            // throwing.
                            String jsonStr = response.responseBean.toJSONString();
                            org.json.JSONObject object = new org.json.JSONObject(jsonStr);
                            // Example: for {"Result":"{\"ResponseStatus\":{\"Ack\":\"Success\"}}"}
                            // the inner text replaces both jsonStr and object, so the Ack is read
                            // from the inner JSON and that inner text is parsed.
                            String rspStr = object.optString("Result");
                            if (!StringUtil.emptyOrNull(rspStr)) {
                                jsonStr = rspStr;
                                object = new org.json.JSONObject(jsonStr);
                            }
                            org.json.JSONObject statusObject = object.optJSONObject("ResponseStatus");
                            // Ack defaults to empty, so a missing ResponseStatus or a missing Ack
                            // counts as failure.
                            String ack = "";
                            if (statusObject != null) {
                                ack = statusObject.optString("Ack");
                            }

                            // The match ignores case, so "success" and "SUCCESS" also pass.
                            if (!"Success".equalsIgnoreCase(ack)) {
                                LogUtil.e(TAG, getPath() + " onFailed ack: " + ack);
                                deliverOnFailed(listener);
                            } else {
                                T data = parseResponse(jsonStr);
                                if (data != null) {
                                    deliverOnSuccess(listener, data);
                                } else {
                                    LogUtil.e(TAG, getPath() + " onFailed parsed data is null");
                                    deliverOnFailed(listener);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception during reparsing or parseResponse, JSONException
                            // included, ends in onFailed, so each response reaches exactly one
                            // callback.
                            LogUtil.e(TAG, getPath() + " unknown exception", e);
                            Map<String, String> map = new HashMap<>();
                            map.put("type", "network");
                            map.put("error", "unknown exception");
                            map.put("path", getPath());
                            map.put("message", e.getMessage());
                            deliverOnFailed(listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both methods are invoked on the UI thread through ThreadUtils.runOnUiThread.
     */
    public interface CallBack<T> {
        void onSuccess(T data);

        void onFailed();
    }

    /**
     * Stops whichever of the request and the lookup has been started; before any send it does
     * nothing.
     */
    public void cancel() {
        if (mCTHTTPRequest != null) {
            CTHTTPClient.getInstance().cancelRequest(mCTHTTPRequest);
        }
        if (mLocationRequestToken != null) {
            CTLocationManager.getInstance().cancelLocating(mLocationRequestToken);
        }
    }

    /**
     * FAT and UAT map to their own hosts and any other environment maps to production; in each
     * case isSendServiceSupportTCPByLogin chooses between the LoginConfig constant and a fixed
     * HTTPS prefix, and subclasses append "serviceId/method".
     */
    protected String getGateWayPrefixPath() {
        String path;
        switch (Env.getNetworkEnvType()) {
            case FAT:
                path = LoginConfig.isSendServiceSupportTCPByLogin() ? LoginConfig.FAT_GATEWAY_PREFIX_PATH : "https://passport-fat.example/gateway/api/soa2/";
                break;
            case UAT:
                path = LoginConfig.isSendServiceSupportTCPByLogin() ? LoginConfig.UAT_GATEWAY_PREFIX_PATH : "https://passport-uat.example/gateway/api/soa2/";
                break;
            default:
                path = LoginConfig.isSendServiceSupportTCPByLogin() ? LoginConfig.PRO_GATEWAY_PREFIX_PATH : "https://passport.example/gateway/api/soa2/";
                break;
        }
        return path;
    }

    /**
     * Shared retry settings for subclasses: retryCount 10 and retryDelay 1000.
     */
    protected static BadNetworkConfig defaultBadNetworkConfig() {
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.retryCount = 10;
        badNetworkConfig.retryDelay = 1000;
        return badNetworkConfig;
    }

    protected BadNetworkConfig badNetworkConfig() {
        return null;
    }

    /**
     * Read only in sendRequestV2, so it must be set before that call.
     */
    public void setNeedCoordinate(boolean needCoordinate) {
        mNeedCoordinate = needCoordinate;
    }

    public void setSOAExtensions(List<CTHTTPRequest.SOAExtension> extentions) {
        this.extentions = extentions;
    }

    /**
     * Applied when sendRequestInner builds a request, so a change affects only later sends.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
