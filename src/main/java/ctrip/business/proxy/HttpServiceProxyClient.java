/*
 * Routes H5 ajax calls and WebView resource loads through one OkHttp client, using registered
 * policies to decide which urls are taken over. A WebView caller asks
 * needProxyWebViewResourceRequest, which is true when any policy claims the url. It then calls a
 * proxy object that builds the OkHttp request and returns a CTHTTPResponse or WebResourceResponse,
 * or null on any exception. Redirects are not followed; getRedirectLocationUrl makes their
 * Location header absolute. The SOTP status is only stored for callers to read.
 */
package ctrip.business.proxy;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;


import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.util.JsonUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Carries H5 ajax and WebView resource requests that a registered policy claims, and tracks how
 * the SOTP channel fares.
 */
public class HttpServiceProxyClient {
    private static final HttpServiceProxyClient instance = new HttpServiceProxyClient();
    /**
     * Copy-on-write, so policies can change from any thread while a lookup iterates a snapshot.
     */
    private final List<IBaseServiceProxyPolicy> policies = new CopyOnWriteArrayList<>();
    private final OkHttpClient client = new OkHttpClient();
    private volatile boolean lastSotpSuccess = true;
    private volatile long lastSotpTime;

    public static HttpServiceProxyClient getInstance() {
        return instance;
    }

    public void addBaseServiceProxyPolicy(IBaseServiceProxyPolicy policy) {
        if (policy != null) policies.add(policy);
    }

    /** removes the policies with the same tag */
    public void removeBaseServiceProxyPolicy(IBaseServiceProxyPolicy policy) {
        if (policy == null) return;
        // The loop runs over a snapshot, so removing inside it is allowed and every policy with an
        // equal tag is removed, a null tag matching a null tag.
        for (IBaseServiceProxyPolicy p : policies) {
            if (TextUtils.equals(p.getServiceProxyPolicyTag(), policy.getServiceProxyPolicyTag())) policies.remove(p);
        }
    }

    public boolean needProxyWebViewResourceRequest(String url) {
        for (IBaseServiceProxyPolicy p : policies) {
            // The first policy that claims the url decides; with none registered the answer is
            // false.
            if (p.shouldProxyServiceRequest(url)) return true;
        }
        return false;
    }

    public void markSotpRequestStatus(boolean success, long time) {
        lastSotpSuccess = success;
        lastSotpTime = time;
    }

    public boolean isLastSotpSuccess() {
        return lastSotpSuccess;
    }

    public IHybridAjaxRequestProxy getHybridAjaxRequestProxy() {
        return new IHybridAjaxRequestProxy() {
            @Override
            public CTHTTPResponse proxyHybridAjaxRequest(String url, String header, String body, String method, String contentType, int timeout) {
                // An empty header string or the literal "null" means no headers; otherwise the
                // JSON is read as a flat string map, and entries with a null key or value are
                // skipped below.
                Map<String, String> headers = TextUtils.isEmpty(header) || "null".equalsIgnoreCase(header) ? new HashMap<String, String>() : JsonUtils.toSimpleMap(header);
                Request.Builder b = new Request.Builder().url(url);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) if (e.getKey() != null && e.getValue() != null) b.header(e.getKey(), e.getValue());
                }
                // Only methods other than GET and HEAD carry a body, a null body being sent as
                // empty with application/json as the default type; a null or empty method stays a
                // GET.
                if (!TextUtils.isEmpty(method) && !"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                    MediaType type = MediaType.parse(TextUtils.isEmpty(contentType) ? "application/json" : contentType);
                    b.method(method.toUpperCase(Locale.US), RequestBody.create(body == null ? "" : body, type));
                } else if ("HEAD".equalsIgnoreCase(method)) {
                    b.head();
                }
                // The timeout is in seconds and bounds the whole call; zero or less keeps the
                // shared client's settings.
                OkHttpClient c = timeout > 0 ? client.newBuilder().callTimeout(timeout, TimeUnit.SECONDS).build() : client;
                // Any network failure returns null, which the interface reads as a failed request.
                try (Response r = c.newCall(b.build()).execute()) {
                    CTHTTPResponse<Object> res = new CTHTTPResponse<>();
                    res.statusCode = r.code();
                    Map<String, String> h = new HashMap<>();
                    for (String n : r.headers().names()) h.put(n, r.header(n));
                    res.headers = h;
                    String text = r.body() == null ? "" : r.body().string();
                    res.originData = text.getBytes();
                    res.responseBean = text;
                    return res;
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    public IWebViewResourceRequestProxy getWebViewResourceRequestProxy() {
        return new IWebViewResourceRequestProxy() {
            @Override
            public WebResourceResponse proxyWebViewResourceRequest(String url, Map<String, String> headers, String method) {
                Request.Builder b = new Request.Builder().url(url);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) if (e.getKey() != null && e.getValue() != null) b.header(e.getKey(), e.getValue());
                }
                // Redirects come back to the WebView as is, so the caller can read the target with
                // getRedirectLocationUrl.
                try (Response r = client.newBuilder().followRedirects(false).build().newCall(b.build()).execute()) {
                    byte[] data = r.body() == null ? new byte[0] : r.body().bytes();
                    // Parameters after a semicolon are dropped, e.g. "text/html; charset=utf-8"
                    // becomes "text/html", and the encoding is always given as UTF-8.
                    String type = r.header("Content-Type", "text/html");
                    Map<String, String> h = new HashMap<>();
                    for (String n : r.headers().names()) h.put(n, r.header(n));
                    // WebResourceResponse refuses an empty reason phrase, which OkHttp gives for
                    // HTTP/2 answers, so one is made from the status.
                    String reason = TextUtils.isEmpty(r.message()) ? (r.isSuccessful() ? "OK" : "Error") : r.message();
                    return new WebResourceResponse(type.split(";")[0], "UTF-8", r.code(), reason, h, new ByteArrayInputStream(data));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public WebResourceResponse proxyWebViewRedirectRequest(String url, Map<String, String> headers, String method) {
                return proxyWebViewResourceRequest(url, headers, method);
            }
        };
    }

    /** the absolute target of a redirect answer, "" when there is none */
    public static String getRedirectLocationUrl(String url, Map<String, String> headers) {
        if (headers == null) return "";
        String location = null;
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Names match without case; if several match, the last one seen wins.
            if ("Location".equalsIgnoreCase(e.getKey())) location = e.getValue();
        }
        if (TextUtils.isEmpty(location)) return "";
        Uri loc = Uri.parse(location);
        // An absolute Location is returned as given, as is any Location when there is no base url
        // to resolve against.
        if (loc.isAbsolute() || url == null) return location;
        Uri base = Uri.parse(url);
        String path = base.getEncodedPath();
        // Relative targets resolve against the base path's directory: base /a/b/page.html with
        // Location next.html gives /a/b/next.html, while /next.html replaces the path; scheme and
        // host come from the base and its query is dropped.
        String dir = path == null || path.lastIndexOf('/') < 0 ? "/" : path.substring(0, path.lastIndexOf('/') + 1);
        return base.buildUpon().encodedPath(location.startsWith("/") ? location : dir + location).clearQuery().build().toString();
    }
}
