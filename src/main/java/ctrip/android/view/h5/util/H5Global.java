package ctrip.android.view.h5.util;

/**
 * Data handed between web pages: what a closing page leaves for the page below it, and the URL
 * of the page on screen.
 */
public class H5Global {
    /** set by a page that closes (or by native code); the page shown next reads it once */
    public static String h5WebViewCallbackString = "";
    private static String h5CallbackOnReceiveData = "";
    private static String globalVisiableHybridViewURL = "";

    public static void setH5WebViewCallbackString(String value) {
        h5WebViewCallbackString = value == null ? "" : value;
    }

    public static void setH5CallbackOnReceiveData(String data) {
        h5CallbackOnReceiveData = data == null ? "" : data;
    }

    /** the data a popped page left, cleared by the read */
    public static String takeH5CallbackOnReceiveData() {
        String data = h5CallbackOnReceiveData;
        h5CallbackOnReceiveData = "";
        return data;
    }

    public static void setGlobalVisiableHybridViewURL(String url) {
        globalVisiableHybridViewURL = url;
    }

    public static String getGlobalVisiableHybridViewURL() {
        return globalVisiableHybridViewURL;
    }
}
