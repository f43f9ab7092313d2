/*
 * Serves as the base for login service calls: a subclass supplies the request body, the path or
 * URL and a response parser, and sendRequestInner builds one SOA HTTP request from them, applies
 * the timeout, extensions, bad-network config and head setting, then sends it. On a background
 * thread, the response is unwrapped from an optional "Result" field and must carry a
 * ResponseStatus Ack of "Success" before the subclass parser runs. Every outcome reaches the
 * callback on the UI thread, with null for a failed ack, an exception or a network error.
 * Extensions and the custom-head flag affect only requests sent after they are set.
 */
package ctrip.android.loginbase.model.service;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.loginbase.model.service.data.FrontRiskInfo;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData;
import ctrip.android.loginbase.util.LoginClientInfo;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class LoginServiceManager {
    /**
     * Holds the request most recently built by sendRequestInner so cancel can target it; each send
     * replaces it.
     */
    private CTHTTPRequest<JSONObject> mCTHTTPRequest;
    protected static final String TAG = "LoginServiceManager";
    private static final int DEFAULT_HTTP_TIMEOUT = 15000;
    /**
     * SOA extensions attached to every later request; stays null until setAppIdSOAExtension or
     * setExtension creates the list.
     */
    private List<CTHTTPRequest.SOAExtension> extentions;
    private boolean mUseCustomHead = false;
    /**
     * Request timeout in milliseconds, starting at 15000.
     */
    private int mTimeout = DEFAULT_HTTP_TIMEOUT;

    protected abstract Map<String, Object> buildRequest();

    protected abstract String getPath();

    protected abstract String getUrl();

    /**
     * Subclasses override this to enable retries, for example by returning
     * defaultBadNetworkConfig(); null leaves the request without a bad-network config.
     */
    protected BadNetworkConfig badNetworkConfig() {
        return null;
    }

    /**
     * Receives the unwrapped JSON text only after the Ack check passed; a thrown exception makes
     * the callback receive null.
     */
    protected abstract LoginData parseResponse(String json) throws JSONException;

    /**
     * Takes effect at the next send, where true turns off the common head on the request.
     */
    public void setUseCustomHead(boolean isCustom) {
        mUseCustomHead = isCustom;
    }

    public void sendRequestV2(final ResultCallback callback) {
        sendRequestInner(callback);
    }

    public void sendRequestInner(final ResultCallback callBack) {

        // A non-empty path wins; otherwise the full URL is used, so a subclass may return null or
        // an empty string from getPath.
        mCTHTTPRequest = CTHTTPRequest.buildHTTPRequest(
                !StringUtil.emptyOrNull(getPath()) ? getPath() : getUrl(),
                buildRequest(), JSONObject.class);

        mCTHTTPRequest.timeout(mTimeout);
        mCTHTTPRequest.isSOA(true);
        // An empty list is skipped as well as a null one.
        if (extentions != null && extentions.size() > 0) {
            mCTHTTPRequest.setSOAExtensions(extentions);
        }
        BadNetworkConfig badNetworkConfig = badNetworkConfig();
        if (badNetworkConfig != null) {
            mCTHTTPRequest.setBadNetworkConfig(badNetworkConfig);
        }
        if (mUseCustomHead) {
            mCTHTTPRequest.setUseCommonHead(false);
        }
        CTHTTPClient.getInstance().sendRequest(mCTHTTPRequest, new CTHTTPCallback<JSONObject>() {

            @Override
            public void onResponse(final CTHTTPResponse<JSONObject> response) {
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception here, including a null responseBean, is caught below
                            // and reported as a null result.
                            String origJsonResult = response.responseBean.toJSONString();
                            org.json.JSONObject jsonObject = new org.json.JSONObject(origJsonResult);
                            String result = jsonObject.optString("Result");
                            // When the body has a non-empty "Result" string, that text replaces
                            // both the JSON passed to parseResponse and the object checked for the
                            // Ack.
                            if (!StringUtil.emptyOrNull(result)) {
                                /*** 结果包裹在Result字段中时, 改用Result字段内容解析 ***/
                                origJsonResult = result;
                                jsonObject = new org.json.JSONObject(result);
                            }

                            LoginData loginData;
                            org.json.JSONObject objResponseStatus = jsonObject.optJSONObject("ResponseStatus");
                            String strAck = "";
                            if (objResponseStatus != null) {
                                strAck = objResponseStatus.optString("Ack");
                            }
                            // A missing ResponseStatus leaves strAck empty, which counts as
                            // failure; the comparison ignores case, so "SUCCESS" also passes.
                            if (!"Success".equalsIgnoreCase(strAck)) {
                                LogUtil.e(TAG, getPath() + " onFailed ack: " + strAck);
                                deliverOnResult(callBack, null);
                                return;
                            }
                            loginData = parseResponse(origJsonResult);
                            deliverOnResult(callBack, loginData);
                        } catch (Exception e) {
                            LogUtil.e(TAG, getPath() + " unknown exception", e);
                            Map<String, String> loginBusinessErrorInfo = new HashMap<>();
                            loginBusinessErrorInfo.put("type", "network");
                            loginBusinessErrorInfo.put("error", "unknown exception");
                            loginBusinessErrorInfo.put("path", getPath());
                            loginBusinessErrorInfo.put("message", e.getMessage());
                            deliverOnResult(callBack, null);
                        }
                    }
                });
            }

            @Override
            public void onError(CTHTTPError error) {
                // Network failures reach the caller the same way as a failed Ack: a null result on
                // the UI thread.
                LogUtil.e(TAG, getPath() + " network error code " + error.statusCode, error.exception);
                deliverOnResult(callBack, null);
            }
        });
    }

    /**
     * Replaces the whole list, dropping extensions added earlier by setExtension, so call this one
     * first.
     */
    public void setAppIdSOAExtension(String appId){
        extentions = new ArrayList<>();
        extentions.add(new CTHTTPRequest.SOAExtension("appId", appId));
    }

    //添加SOA扩展属性
    public void setExtension(String key, String value) {
        // Keys are not merged; calling twice with the same key appends two entries.
        if (extentions == null) {
            extentions = new ArrayList<>();
        }

        CTHTTPRequest.SOAExtension extension = new CTHTTPRequest.SOAExtension(key, value);
        extentions.add(extension);
    }

    /**
     * Posts to the UI thread so callers may touch views; callBack is invoked without a null check,
     * so it must not be null.
     */
    private void deliverOnResult(ResultCallback callBack, LoginData data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(data);
            }
        });
    }

    /**
     * Does nothing before the first send; afterwards it cancels only the latest request.
     */
    public void cancel() {
        if (mCTHTTPRequest != null) {
            CTHTTPClient.getInstance().cancelRequest(mCTHTTPRequest);
        }
    }

    protected String getGateWayPrefixPath() {
        // Any environment type other than FAT or UAT falls through to the production gateway
        // prefix.
        switch (Env.getNetworkEnvType()) {
            case FAT:
                return "https://gateway.fat.example/restapi/passport/gateway/";
            case UAT:
                return "https://gateway.uat.example/restapi/passport/gateway/";
            default:
                return "https://m.example/restapi/passport/gateway/";
        }
    }

    protected static BadNetworkConfig defaultBadNetworkConfig() {
        // Each call returns a new instance, so a subclass may adjust it before returning it from
        // badNetworkConfig.
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.retryCount = 10;
        badNetworkConfig.retryDelay = 1000;
        return badNetworkConfig;
    }

    protected JSONObject buildClientInfo() {
        return LoginClientInfo.INSTANCE.setupClientInfoByJson();
    }

    /**
     * Starting map for subclass request bodies; client info is rebuilt on every call.
     */
    protected HashMap<String, Object> buildCommonRequest() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("clientInfo", buildClientInfo());
        return param;
    }

    protected JSONObject buildFrontRiskInfo(FrontRiskInfo frontRiskInfo) {
        JSONObject riskInfoJson = new JSONObject();
        // A null input yields an empty object rather than null, so callers can always put the
        // result into a request.
        if (frontRiskInfo != null) {
            riskInfoJson.put("token", frontRiskInfo.getToken());
            riskInfoJson.put("rid", frontRiskInfo.getRid());
            riskInfoJson.put("sliderVersion", frontRiskInfo.getSliderVersion());
            riskInfoJson.put("businessSite", frontRiskInfo.getBusinessSite());
        }
        return riskInfoJson;
    }

}
