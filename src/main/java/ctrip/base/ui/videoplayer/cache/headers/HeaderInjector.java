package ctrip.base.ui.videoplayer.cache.headers;

import java.util.Map;

/**
 * Extra request headers for downloading a video.
 */
public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
