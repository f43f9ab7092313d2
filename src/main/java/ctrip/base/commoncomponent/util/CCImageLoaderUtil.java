package ctrip.base.commoncomponent.util;

/**
 * Image URL helper of the common components.
 */
public class CCImageLoaderUtil {

    /**
     * The URL the image loader fetches: local paths without a scheme are read as files.
     */
    public static String getDestImgUrl(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
