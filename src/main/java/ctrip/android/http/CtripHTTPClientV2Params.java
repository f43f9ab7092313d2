/*
 * Holds the options of one GET as private fields that only the nested Builder can set. A caller
 * chains Builder setters and then calls build; the client reads the values back through the
 * getters. Any option not set keeps the Java default: null for the url, maps and tag, 0 for the
 * timeout and requestPath, and false for every flag.
 */
package ctrip.android.http;

import java.util.Map;

/** Options of one GET of CtripHTTPClientV2, built with {@link Builder}. */
public class CtripHTTPClientV2Params {
    private String url;
    private Map<String, String> paramMap;
    private int timeoutMillis;
    private Map<String, String> headers;
    private String requestTag;
    private boolean needMetrics;
    private boolean fromCRN;
    private boolean needCustomerTag;
    private int requestPath;
    private boolean disableRedirect;
    private boolean downloadOkClient;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Returns the map the builder was given, not a copy, so later changes to that map show up
     * here.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public boolean isNeedMetrics() {
        return needMetrics;
    }

    public boolean isFromCRN() {
        return fromCRN;
    }

    public boolean isNeedCustomerTag() {
        return needCustomerTag;
    }

    public int getRequestPath() {
        return requestPath;
    }

    public boolean isDisableRedirect() {
        return disableRedirect;
    }

    public boolean getDownloadOkClient() {
        return downloadOkClient;
    }

    public static class Builder {
        /**
         * One params object is created per Builder and filled in place by each setter.
         */
        private final CtripHTTPClientV2Params p = new CtripHTTPClientV2Params();

        public Builder url(String url) { p.url = url; return this; }

        public Builder paramMap(Map<String, String> paramMap) { p.paramMap = paramMap; return this; }

        public Builder timeoutMillis(int timeoutMillis) { p.timeoutMillis = timeoutMillis; return this; }

        public Builder headers(Map<String, String> headers) { p.headers = headers; return this; }

        public Builder requestTag(String requestTag) { p.requestTag = requestTag; return this; }

        public Builder needMetrics(boolean needMetrics) { p.needMetrics = needMetrics; return this; }

        public Builder isFromCRN(boolean fromCRN) { p.fromCRN = fromCRN; return this; }

        public Builder needCustomerTag(boolean needCustomerTag) { p.needCustomerTag = needCustomerTag; return this; }

        public Builder requestPath(int requestPath) { p.requestPath = requestPath; return this; }

        public Builder disableRedirect(boolean disableRedirect) { p.disableRedirect = disableRedirect; return this; }

        public Builder downloadOkClient(boolean downloadOkClient) { p.downloadOkClient = downloadOkClient; return this; }

        /**
         * Hands out the same instance each time, so a setter called after build still changes the
         * object already returned, and two builds from one Builder share one object.
         */
        public CtripHTTPClientV2Params build() {
            return p;
        }
    }
}
