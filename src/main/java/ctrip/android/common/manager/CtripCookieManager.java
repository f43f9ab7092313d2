/*
 * Wraps the WebView CookieManager behind a lazily created, synchronized singleton whose
 * construction first creates the CookieSyncManager for the application context. Setting, flushing
 * and clearing cookies all act on the platform's shared cookie store.
 */
package ctrip.android.common.manager;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ctrip.foundation.FoundationContextHolder;

public class CtripCookieManager {
    private CtripCookieManager() {
        CookieSyncManager.createInstance(FoundationContextHolder.getApplication());
    }

    private static CtripCookieManager instance;

    public static synchronized CtripCookieManager instance() {
        if (instance == null)
            instance = new CtripCookieManager();
        return instance;
    }

    public void setCookie(String host, String cookieStr) {
        CookieManager.getInstance().setCookie(host, cookieStr);
    }

    public void syncCookie() {
        CookieManager.getInstance().flush();
    }

    /**
     * Removes every cookie and then flushes, so the emptied store is also persisted.
     */
    public void clearCookie() {
        CookieManager.getInstance().removeAllCookie();
        CtripCookieManager.instance().syncCookie();
    }
}
