package ctrip.android.http;

import java.util.Map;

/**
 * Base of SOA requests sent by {@link SOAHTTPHelperV2}: the fields of a subclass are the body; the
 * target is getUrl(), by default the gateway base of the environment plus getPath().
 */
public class BaseHTTPRequest {
    @ParamsIgnore
    private boolean https = true;
    @ParamsIgnore
    private long timeout = 15 * 1000;
    @ParamsIgnore
    private String fullUrl;
    @ParamsIgnore
    private String path;
    @ParamsIgnore
    private Map<String, Object> params;

    /** a request with the given path (may be null) whose body is the given map */
    public static BaseHTTPRequest buildReqeust(String path, Map<String, Object> params) {
        BaseHTTPRequest request = new BaseHTTPRequest();
        request.path = path;
        request.params = params;
        return request;
    }

    public BaseHTTPRequest fullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        if (fullUrl != null) {
            return fullUrl;
        }
        return HttpConfig.getUrlPolicy().getBaseUrl(https) + getPath();
    }

    /** the body: the map given to buildReqeust, else this object */
    public Object getBody() {
        return params != null ? params : this;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
