/*
 * Starts and stops preloading of video urls through the player's caching proxy. It keeps a static
 * list of every url it started, so one cancel can pause them all.
 */
package ctrip.business.plugin.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;

/**
 * Video preloading for the pages' player plugins: the urls under "urls" start downloading into
 * the player's cache; cancelling stops every preload started here.
 */
public class VideoPlayerPluginTask {
    /**
     * Guarded by its own lock. The same url is listed twice if it is preloaded twice.
     */
    private static final List<String> PRELOADING = new ArrayList<>();

    public static void startPreloadTask(JSONObject params) {
        JSONArray urls = params == null ? null : params.optJSONArray("urls");
        if (urls == null) {
            return;
        }
        HttpProxyCacheServer server = CTVideoCacheManager.getInstance().getCacheServerProxy();
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i, null);
            // Only entries beginning with "http" are preloaded; nulls and other values are
            // skipped.
            if (url != null && url.startsWith("http")) {
                synchronized (PRELOADING) {
                    PRELOADING.add(url);
                }
                server.restartClient(url);
            }
        }
    }

    public static void cancelAllPreloadTask() {
        HttpProxyCacheServer server = CTVideoCacheManager.getInstance().getCacheServerProxy();
        synchronized (PRELOADING) {
            for (String url : PRELOADING) {
                server.pauseClient(url);
            }
            // Cleared under the same lock, so a later cancel pauses only urls started after this
            // one.
            PRELOADING.clear();
        }
    }
}
