package ctrip.foundation.cookie;

import android.webkit.CookieManager;

/** The cookies the web views hold for a URL, to send with native requests. */
public class CTCookieManager {

    public static String getCookie(String url) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (Throwable e) {
            return null;
        }
    }
}
