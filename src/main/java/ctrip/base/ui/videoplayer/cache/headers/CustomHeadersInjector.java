/*
 * Returns a fresh map per request holding the "http.agent" system property as User-Agent, or an
 * empty map when that property is unset. The cache server copies each entry onto its download
 * request.
 */
package ctrip.base.ui.videoplayer.cache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's user agent with video downloads.
 */
public class CustomHeadersInjector implements HeaderInjector {
    @Override
    public Map<String, String> addHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }
}
