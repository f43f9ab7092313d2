/*
 * Builds one network request's metrics record, mostly as public fields. The static factories
 * `fail`, `success` and `cancel` all go through the private constructor, which copies the
 * arguments. On failure it also rewrites one error code. The public `(isSSERequest, url)`
 * constructor skips that path and leaves every other field at its declared default. All fields
 * stay public and mutable after construction.
 */
package ctrip.android.httpv2;

import ctrip.android.httpv2.sse.CtripHTTPSSELoadType;
import ctrip.android.httpv2.sse.CtripHTTPSSEStatus;
import ctrip.foundation.ProguardKeep;

import java.util.Map;

@ProguardKeep
public class CTHTTPMetricModel {
    // url
    public String url;

    // method
    public String method;

    // headers
    public Map<String, String> headers;

    // status code
    public String statusCode;

    // 响应包大小
    public long responseLen;

    // 请求包的大小
    public long requestLen;

    // 错误码
    public String errorCode;

    // 错误描述
    public String errorReason;

    // 是否走sotp代理
    public boolean useSOTP;

    // 响应内容
    public byte[] body;

    // 扩展信息
    public Map<String, String> extInfo;

    // 业务渠道
    public String fromCode;

    public Map<String, String> reportResponseHeaders;

    // 开始时间戳
    public long startTimestamp;

    // 总时间
    public long totalTime = -1;

    // 是否成功
    public boolean success;

    public String protocol = "";

    public boolean needRetry;

    public boolean isPreload;

    // 唯一Tag
    public String requestTag;

    public boolean isCancel = false;

    // SSE请求
    public boolean isSSERequest = false;
    /**
     * SSE defaults: the timestamps and `sseEventLength` start at -1 and `sseEventCount` starts at
     * 0. The status starts as `unknown` and the load type as `network`.
     */
    public CtripHTTPSSEStatus sseStatus = CtripHTTPSSEStatus.unknown;
    public long sseOpenTs = -1;
    public String sseEventId = "";
    public String sseEventName = "";
    public long sseEventLength = -1;
    public long sseEventCount = 0;
    public long lastSSEEventReceiveTs = -1;
    public CtripHTTPSSELoadType sseLoadType = CtripHTTPSSELoadType.network;

    // 请求状态
    public CTHTTPRequestStatus requestStatus = CTHTTPRequestStatus.unknown;

    // 请求的path
    public int requestPath;

    /**
     * 创建事件信息
     *
     * @param success   是否成功
     * @param url       请求URL
     * @param method    请求方法
     * @param headers   请求头
     * @param status    请求返回码
     * @param respLen   响应包长度
     * @param reqLen    请求包长度
     * @param errCode   错误码
     * @param errReason 错误描述
     */
    private CTHTTPMetricModel(
            boolean success,
            String url,
            String method,
            Map<String, String> headers,
            String status,
            long respLen,
            long reqLen,
            String errCode,
            String errReason,
            boolean useSOTP,
            Map<String, String> extInfo,
            String fromCode,
            long startTimestamp,
            long totalTime
    ) {
        // The constructor takes the response length before the request length. `fail` and `cancel`
        // take `requestLen` first and swap the two when they call it, so keep that order when
        // adding callers.
        this.url = url;

        this.method = method;

        this.headers = headers;

        this.statusCode = status;

        this.responseLen = respLen;

        this.requestLen = reqLen;

        this.errorCode = errCode;

        this.errorReason = errReason;
        this.useSOTP = useSOTP;
        this.extInfo = extInfo;
        this.fromCode = fromCode;
        this.startTimestamp = startTimestamp;
        this.totalTime = totalTime;
        this.success = success;

        // Only failure records pass through `formatErrorCode`. A success record keeps its error
        // code exactly as given, which the `success` factory sets to the status code.
        if (!success) {
            formatErrorCode(errCode);
        }
    }

    private void formatErrorCode(String errCode) {
        // Compares against the string form of -105, so an `errCode` of "-105" is stored as "-106".
        // Any other value, including null, is left unchanged.
        if (String.valueOf(-105).equals(errCode)) {
            this.errorCode = "-106";
        }
    }

    /**
     * 失败事件
     *
     * @param url       请求URL
     * @param method    请求方法
     * @param headers   请求头
     * @param requestLen    请求包的大小
     * @param respLen   响应包长度
     * @param errCode   错误码
     * @param errReason 错误描述
     */
    public static CTHTTPMetricModel fail(String url,
                                         String method,
                                         Map<String, String> headers,
                                         String status,
                                         long requestLen,
                                         long respLen,
                                         String errCode,
                                         String errReason,
                                         boolean useSOTP,
                                         long startTimestamp) {
        // `extInfo` is null, `fromCode` is empty and `totalTime` is -1 here. Anything that needs
        // those must set the fields after this returns.
        return new CTHTTPMetricModel(false, url, method, headers, status, respLen, requestLen, errCode, errReason, useSOTP,
                null, "", startTimestamp, -1
        );
    }

    /**
     * 成功事件
     *
     * @param url       请求URL
     * @param method    请求方法
     * @param headers   请求头
     * @param statusCode    HTTP的响应码
     * @param respLen   响应包长度
     */
    public static CTHTTPMetricModel success(String url, String method, Map<String, String> headers, String statusCode, long respLen, long req, boolean useSOTP, long startTimestamp) {
        // The HTTP status code is stored both as `statusCode` and as `errorCode`, and
        // `errorReason` is an empty string.
        return new CTHTTPMetricModel(true, url, method, headers, statusCode, respLen, req,
                statusCode, "", useSOTP,
                null, "", startTimestamp, -1
        );
    }

    public static CTHTTPMetricModel cancel(String url,
                                           String method,
                                           Map<String, String> headers,
                                           String status,
                                           long requestLen,
                                           long respLen,
                                           String errCode,
                                           String errReason,
                                           boolean useSOTP,
                                           long startTimestamp) {
        // Built exactly like `fail`, with `success` false, so the -105 to -106 mapping also
        // applies to cancelled requests.
        CTHTTPMetricModel model = new CTHTTPMetricModel(false, url, method, headers, status, respLen, requestLen, errCode, errReason, useSOTP,
                null, "", startTimestamp, -1
        );
        // Only this flag separates a cancelled record from a plain failure.
        model.isCancel = true;
        return model;
    }

    /**
     * `success` stays false and `totalTime` stays -1. No error-code mapping runs because this
     * constructor does not call `formatErrorCode`.
     */
    public CTHTTPMetricModel(boolean isSSERequest, String url) {
        this.isSSERequest = isSSERequest;
        this.url = url;
    }

}
