package ctrip.base.ui.videoplayer.preload.download;

/**
 * A video to download whole into the cache.
 */
public class CTVideoCacheDownloadConfig {
    private final String url;

    public CTVideoCacheDownloadConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
