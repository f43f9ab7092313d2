/*
 * Lets the web page send HTTP requests through native networking in two ways. sotpSendHttpRequest
 * checks that the URL may be routed over SOTP and that the body is at most 256 KB. It then builds
 * a CTHTTPRequest and sends it asynchronously with CTHTTPClient; the callbacks echo "sequenceId"
 * back to the page through callBackToH5. sendRequestByProxy moves to a background thread, calls
 * the hybrid ajax proxy, which returns its response directly, and switches to the UI thread to
 * answer the page. The proxy is fetched once and cached in mHybridRequestProxy, and
 * h5DisableCommonHead reads the remote config that controls common request headers.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import ctrip.android.bus.Bus;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.android.httpv2.SOAACKException;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IHybridAjaxRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类用来实现h5,发送网络请求的代理插件。
 */
public class H5NetworkPlugin extends H5Plugin {
    /**
     * Filled lazily by realSendProxyRequest on first use, from a background thread, and reused
     * after that.
     */
    private IHybridAjaxRequestProxy mHybridRequestProxy;
    public String TAG = "Network_a";
    /**
     * Code sent to the page when the URL is not eligible for SOTP or the body is too large.
     */
    public static final int TCP_HTTP_BLACK_LIST_EXCEPTION = -20000;
    /**
     * 协议解析过程中异常
     */
    public static final int APP_PARSE_REQUEST_EXCEPTION = 604;
    /**
     * app内部未知异常
     */
    public static final int APP_UNKNOW_EXCEPTION = 1;

    // ==========================================
    // 功能实现
    // ==========================================

    /**
     * JSAPI： 通过SOTP通道发送http请求，url不支持或body超过256KB时回调错误
     */
    @JavascriptInterface
    public void sotpSendHttpRequest(String urlEncodedJsonString) {
        writeLog(urlEncodedJsonString);
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString, "fast");
        // The "fast" mode yields a fastjson JSONObject. A null result goes to the 604 reply at the
        // end of this method.
        final JSONObject params = cmd.getArgumentsDict2();
        System.currentTimeMillis();
        final String sequenceID;
        if (params != null) {
            String requestUrl = "";
            String sequenceIDFromParams = "";
            try {
                // "sequenceID" wins when both spellings are present. The value is echoed back as
                // "sequenceId" so the page can match replies to requests.
                if (params.containsKey("sequenceID")) {
                    sequenceIDFromParams = params.getString("sequenceID");
                } else if (params.containsKey("sequenceId")) {
                    sequenceIDFromParams = params.getString("sequenceId");
                }
                // A final copy is needed because the anonymous HTTP callback captures it.
                sequenceID = sequenceIDFromParams;
                String handledUrl = "";
                // H5传进来的协议可能有“//”开头的，安卓端默认访问http,需要在这里加https
                String url = params.getString("url");
                if (!StringUtil.isEmpty(url) && url.startsWith("//")) {
                    handledUrl = "https:" + url;
                }
                requestUrl = StringUtil.isEmpty(handledUrl) ? url : handledUrl;

                final String method = params.getString("method");
                final String header = params.getString("header");
                final String body = params.getString("body");
                // The timeout is in seconds and is multiplied by 1000 below, so 10 becomes 10000
                // ms. getIntValue gives 0 when the key is missing.
                final int timeout = params.getIntValue("timeout");

                long bodySize = 0L;
                try {
                    // Size is counted in encoded bytes, not characters. A null body throws here,
                    // is caught, and leaves the size at 0.
                    bodySize = body.getBytes().length;
                } catch (Exception e) {
                    LogUtil.e("erorr when cacl body size");
                }
                // The limit is 256 * 1024 = 262144 bytes. When the URL is not eligible or the body
                // is over that limit, no request is sent and the page gets -20000 with a reason.
                if (!CtripAppHttpSotpManager.needHttpToTcpForSoa(requestUrl) || bodySize > 256 * 1024) {
                    org.json.JSONObject errorData = new org.json.JSONObject();
                    String errorCode = String.valueOf(TCP_HTTP_BLACK_LIST_EXCEPTION);
                    LogUtil.d("ZZ", "异常 code = " + errorCode);
                    try {
                        errorData.put("sequenceId", sequenceIDFromParams);
                        errorData.put("error_reason", "url is not support for sotp");
                    } catch (org.json.JSONException e1) {
                        LogUtil.e("error when parse sequenceId", e1);
                    }

                    callBackToH5(cmd.getCallbackTagName(), errorCode, errorData);
                } else {
                    Map<String, String> headerMap = new HashMap<String, String>();
                    // An empty header string, or the literal "null" in any case, leaves an empty
                    // header map.
                    if (!StringUtil.emptyOrNull(header) && !header.equalsIgnoreCase("null")) {
                        headerMap = JsonUtils.toSimpleMap(header);
                    }
                    // The body string is parsed as a JSON object, and invalid JSON throws into the
                    // JSONException handler below. Only "get" in any case selects GET; every other
                    // method value, null included, becomes POST.
                    CTHTTPRequest taskParams = CTHTTPRequest.buildHTTPRequestForJson(requestUrl, JSON.parseObject(body))
                            .method(StringUtil.equalsIgnoreCase(method, "get") ? CTHTTPRequest.HTTPMethod.GET : CTHTTPRequest.HTTPMethod.POST)
                            .from("hybrid")
                            .httpHeaders(headerMap)
                            .timeout(timeout * 1000);
                    // 按配置关闭公共请求头
                    if (h5DisableCommonHead()) {
                        // h5DisableCommonHead defaults to true, so common headers stay off unless
                        // the config sets disableH5CommonHead to false.
                        taskParams.setUseCommonHead(false);
                    }
                    CTHTTPClient.getInstance().sendRequest(taskParams, new CTHTTPCallback<JSONObject>() {
                        // One reply object per request, filled by whichever callback fires.
                        JSONObject body = new JSONObject();
                        @Override
                        public void onResponse(final CTHTTPResponse<JSONObject> proxyResponse) {
                            body.put("sequenceId", sequenceID);
                            // For 431 and 432 the serialized response bean, with null fields kept,
                            // is broadcast through Bus. The method returns without calling back to
                            // the page.
                            if (proxyResponse.statusCode == 431
                                    || proxyResponse.statusCode == 432) {
                                try {
                                    String entryJSON = "";
                                    if (proxyResponse.responseBean != null) {
                                        entryJSON = JSON.toJSONString(proxyResponse.responseBean, SerializerFeature.WriteMapNullValue);
                                    }
                                    Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenIdentifyBroadcast", proxyResponse.statusCode, entryJSON);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else if (proxyResponse.statusCode == 429
                                    || proxyResponse.statusCode == 430) {
                                // For 429 and 430 only the status is broadcast, and the page again
                                // gets no reply.
                                Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenFastDialogBroadcast", proxyResponse.statusCode);
                                return;
                            } else {
                                // Every other status, error statuses included, reaches the page
                                // under "from_sotp_send_http_requst" with the status, headers and
                                // the body serialized with null fields kept.
                                body.put("status", proxyResponse.statusCode);
                                body.put("response_header", proxyResponse.headers);
                                body.put("body", JSON.toJSONString(proxyResponse.responseBean, SerializerFeature.WriteMapNullValue));
                                String tagName = cmd.getCallbackTagName();
                                callBackToH5(tagName, "from_sotp_send_http_requst", body);
                            }
                        }

                        @Override
                        public void onError(CTHTTPError error) {
                            body.put("sequenceId", sequenceID);
                            // When the cause is an SOA ack failure that carries errors, only the
                            // first error entry is serialized into "errorInfo".
                            if(error.exception != null
                                    && error.exception.getCause() instanceof SOAACKException){
                                SOAACKException e = (SOAACKException)error.exception.getCause();
                                CTSOAReponseBean r = e.responseStatus;
                                if(r != null
                                        && r.Errors != null
                                        && r.Errors.size() > 0){
                                    body.put("errorInfo", JSON.toJSONString(r.Errors.get(0)));
                                }
                            }

                            // The reply code is the exception's errorCode, or 1 when the error
                            // carries no exception.
                            callBackToH5(cmd.getCallbackTagName(), error.exception != null ? "" + error.exception.errorCode : String.valueOf(APP_UNKNOW_EXCEPTION), body);
                        }
                    });
                }
            } catch (JSONException e) {
                // Covers fastjson failures while reading fields or parsing the body. The metric
                // records error_code 604, while the page's callback uses APP_UNKNOW_EXCEPTION.
                e.printStackTrace();
                org.json.JSONObject errorData = new org.json.JSONObject();
                try {
                    errorData.put("sequenceId", sequenceIDFromParams);
                } catch (org.json.JSONException e1) {
                    e1.printStackTrace();
                }
                String errorCode = String.valueOf(APP_PARSE_REQUEST_EXCEPTION);
                Map<String, Object> map = new HashMap<>();
                // requestUrl is still "" if the failure happened before it was assigned.
                map.put("url", requestUrl);
                map.put("error_code", errorCode);
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0d, map);
                callBackToH5(cmd.getCallbackTagName(), String.valueOf(APP_UNKNOW_EXCEPTION), errorData);
            } catch (Exception e) {
                // Any other exception is reported with code 1 in both the metric and the callback.
                e.printStackTrace();
                org.json.JSONObject errorData = new org.json.JSONObject();
                try {
                    errorData.put("sequenceId", sequenceIDFromParams);
                } catch (org.json.JSONException e1) {
                    e1.printStackTrace();
                }
                String errorCode = String.valueOf(APP_UNKNOW_EXCEPTION);
                Map<String, Object> map = new HashMap<>();
                map.put("url", requestUrl);
                map.put("error_code", errorCode);
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0d, map);
                callBackToH5(cmd.getCallbackTagName(), String.valueOf(APP_UNKNOW_EXCEPTION), errorData);
            }
        } else {
            // Arguments that could not be parsed get 604 with empty data and no sequenceId.
            callBackToH5(cmd.getCallbackTagName(), String.valueOf(APP_PARSE_REQUEST_EXCEPTION), new org.json.JSONObject());
        }

    }

    /**
     * JSAPI： 在后台线程通过代理发送请求
     */
    @JavascriptInterface
    public void sendRequestByProxy(String urlEncodedJsonString) {
        writeLog(urlEncodedJsonString);
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString, "fast");
        final JSONObject params = cmd.getArgumentsDict2();
        if (params != null) {
            // proxyHybridAjaxRequest returns its response directly, so the whole exchange runs off
            // the calling thread.
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    realSendProxyRequest(cmd, params);
                }
            });
        } else {
            // The page gets code "-111222" with status 404 in the body, the same shape used when
            // the proxy returns nothing.
            JSONObject body = new JSONObject();
            body.put("status", 404);
            body.put("errorInfo", "Illegal post body object, request failed.");
            callBackToH5(cmd.getCallbackTagName(), "-111222",
                    body);
        }
    }

    /**
     * Runs on a background thread. It reads the same fields and normalizes the URL as
     * sotpSendHttpRequest does, waits for the proxy's response, then posts the reply to the UI
     * thread.
     */
    private void realSendProxyRequest(final H5URLCommand cmd, JSONObject params) {
        final JSONObject resultResponse = new JSONObject();
        String sequenceIDFromParams = "";
        if (params.containsKey("sequenceID")) {
            sequenceIDFromParams = params.getString("sequenceID");
        } else if (params.containsKey("sequenceId")) {
            sequenceIDFromParams = params.getString("sequenceId");
        }
        String handledUrl = "";
        // H5传进来的协议可能有“//”开头的，安卓端默认访问http,需要在这里加https
        String url = params.getString("url");
        if (!StringUtil.isEmpty(url) && url.startsWith("//")) {
            handledUrl = "https:" + url;
        }
        String finalUrl = StringUtil.isEmpty(handledUrl) ? url : handledUrl;
        final String method = params.getString("method");
        final String header = params.getString("header");
        final String body = params.getString("body");
        final int timeout = params.getIntValue("timeout");
        Map<String, String> headerMap = new HashMap<String, String>();
        if (!StringUtil.emptyOrNull(header) && !header.equalsIgnoreCase("null")) {
            headerMap = JsonUtils.toSimpleMap(header);
        }

        String uploadType = "";
        if (headerMap != null && !headerMap.isEmpty()) {
            // The lookup is case-sensitive, so a header written "content-type" leaves uploadType
            // null.
            uploadType = headerMap.get("Content-Type");
        }
        if (mHybridRequestProxy == null) {
            mHybridRequestProxy = HttpServiceProxyClient.getInstance().getHybridAjaxRequestProxy();
        }

        resultResponse.put("sequenceId", sequenceIDFromParams);

        // The raw header string is passed, not headerMap; the parsed map is used only to find
        // Content-Type. Unlike the SOTP path, the timeout is passed in its original units.
        final CTHTTPResponse proxyResponse = mHybridRequestProxy
                .proxyHybridAjaxRequest(finalUrl, header, body, method, uploadType, timeout);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (proxyResponse != null) {
                    resultResponse.put("response_header", proxyResponse.headers);
                    resultResponse.put("body", proxyResponse.responseBean);
                    resultResponse.put("status", proxyResponse.statusCode);
                    // Status 200 calls back with no error code. Any other status becomes the code,
                    // for example "500", while the same data is still returned.
                    if (proxyResponse.statusCode == 200) {
                        callBackToH5(cmd.getCallbackTagName(), resultResponse);
                    } else {
                        callBackToH5(cmd.getCallbackTagName(),
                                "" + proxyResponse.statusCode, resultResponse);
                    }
                } else {
                    // A null response is reported as status 404 with code "-111222".
                    resultResponse.put("status", 404);
                    resultResponse.put("errorInfo", "sendRequestByProxy failed");
                    callBackToH5(cmd.getCallbackTagName(),
                            "-111222", resultResponse);
                }
            }
        });
    }

    private boolean h5DisableCommonHead() {
        // Stays true when the "HybridNetworkConfig" category is missing, its JSON is null, or the
        // key is absent; only an explicit false turns common headers back on.
        boolean disabled = true;
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HybridNetworkConfig");
        if (configModel != null) {
            org.json.JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                disabled = jsonObject.optBoolean("disableH5CommonHead", true);
            }
        }
        return disabled;
    }

}
