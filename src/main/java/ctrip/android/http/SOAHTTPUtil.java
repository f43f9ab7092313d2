package ctrip.android.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.foundation.util.UBTLogUtil;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Helpers for SOA gateway URLs, timeouts and answers. */
public class SOAHTTPUtil {
    private static final String SOA_PATH = "/restapi/soa2/";

    /** org.json failed on a body; reported apart from other deserialize errors */
    public static class OrgJsonException extends RuntimeException {
        public OrgJsonException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A relative service path ("12538/createclientid.json") becomes a full gateway URL of the
     * environment; full URLs are kept, unless a debug gateway is set (see HttpConfig). A plain-http
     * gateway keeps http.
     */
    public static String generateUrl(String url, boolean https, boolean needToken) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        String custom = HttpConfig.getCustomGatewayBase();
        String full;
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            if (custom == null) {
                return trimmed;
            }
            // a debug gateway receives every request: only scheme, host and port change
            Uri uri = Uri.parse(trimmed);
            Uri gateway = Uri.parse(custom);
            full = uri.buildUpon().scheme(gateway.getScheme()).encodedAuthority(gateway.getEncodedAuthority()).build().toString();
        } else {
            if (trimmed.startsWith("/")) {
                trimmed = trimmed.substring(1);
            }
            full = HttpConfig.getUrlPolicy().getBaseUrl(https) + trimmed;
        }
        if (full.startsWith("http://") && isSOAUrl(full) && !full.contains("disable_redirect_https=1")) {
            full = Uri.parse(full).buildUpon().appendQueryParameter("disable_redirect_https", "1").build().toString();
        }
        return full;
    }

    public static boolean isSOAUrl(String url) {
        return url != null && url.contains(SOA_PATH);
    }

    /** ("12538", "createclientid") of a gateway URL, null for other URLs */
    public static Pair<String, String> parseSOACode(String url) {
        if (!isSOAUrl(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) return null;
        int idx = path.indexOf(SOA_PATH);
        String[] parts = path.substring(idx + SOA_PATH.length()).split("/");
        if (parts.length < 2) return null;
        String operation = parts[parts.length - 1];
        int dot = operation.indexOf('.');
        if (dot > 0) operation = operation.substring(0, dot);
        return new Pair<>(parts[0], operation);
    }

    /** adds the calling channel as the "from" query value */
    public static String appendFrom(String url, String from) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(from) || url.contains("from=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "from=" + Uri.encode(from);
    }

    /** keeps a timeout (ms) inside [kMinTimeout, kMaxTimeout], else the default */
    public static int formatTimeout(int timeout) {
        if (timeout < CtripHTTPClientV2.kMinTimeout || timeout > CtripHTTPClientV2.kMaxTimeout) {
            return CtripHTTPClientV2.kDefaultTimeout;
        }
        return timeout;
    }

    /** the per-request sequence carried in the tag map, "" when absent */
    public static String getRequestRelativeSeq(Map<String, String> tagMap) {
        if (tagMap == null) return "";
        String seq = tagMap.get("seq");
        return seq == null ? "" : seq;
    }

    /** no payload encryption key is configured, so bodies are sent as they are */
    public static byte[] encryptRequestIfNeed(Map<String, String> headers, byte[] content, String url) throws IOException {
        return content;
    }

    /** the body bytes of an answer (bodies are sent unencrypted, see encryptRequestIfNeed) */
    public static byte[] decryptResponseIfNeed(Response response) throws IOException {
        ResponseBody body = response == null ? null : response.body();
        return body == null ? new byte[0] : body.bytes();
    }

    /** the body bytes without consuming the answer's own body */
    public static byte[] getByteArrayFormHttpResponseBody(Response response) {
        try {
            return response == null ? null : response.peekBody(Long.MAX_VALUE).bytes();
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, String> covertResponseHeaders(Response response) {
        Map<String, String> map = new HashMap<>();
        if (response != null) {
            Headers headers = response.headers();
            for (String name : headers.names()) {
                map.put(name, headers.get(name));
            }
        }
        return map;
    }

    /** logs one finished request as the o_network_http metric */
    public static void logHTTPMetrics(CTHTTPMetricModel model) {
        if (model == null) return;
        Map<String, Object> tags = new HashMap<>();
        tags.put("url", model.url);
        tags.put("method", model.method);
        tags.put("statusCode", model.statusCode);
        tags.put("errorCode", model.errorCode);
        tags.put("errorReason", model.errorReason);
        tags.put("success", model.success ? "1" : "0");
        tags.put("requestLen", String.valueOf(model.requestLen));
        tags.put("responseLen", String.valueOf(model.responseLen));
        if (model.extInfo != null) tags.putAll(model.extInfo);
        UBTLogUtil.logMetric("o_network_http", model.totalTime / 1000f, tags);
    }
}
