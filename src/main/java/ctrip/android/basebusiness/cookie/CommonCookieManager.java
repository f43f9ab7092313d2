/*
 * Sets three cookies on the main cookie domain: the client id under _n_cid and the two personal
 * recommendation flags. It repeats them for the test-environment domain when Env.isTestEnv() and
 * for the trip common domain when AppInfoUtil.isInIBUApp(), then syncs the cookie store on a
 * background thread. One lazily created instance is shared through getInstance.
 */
package ctrip.android.basebusiness.cookie;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.util.CtripCookieManager;
import ctrip.foundation.FoundationLibConfig;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Common Cookie manager for business
 *
 */
public class CommonCookieManager {

    /**
     * In the holder class idiom, INSTANCE is built on the first getInstance call, and class
     * initialization guarantees it is created once even across threads.
     */
    private static class CommonCookieManagerHolder {
        private static final CommonCookieManager INSTANCE = new CommonCookieManager();
    }

    public static CommonCookieManager getInstance() {
        return CommonCookieManagerHolder.INSTANCE;
    }

    public void setCommonCookie() {
        String cookieDomainDotCtrip = CtripCookieManager.instance().getCookieDomain();
        CtripCookieManager.instance().setCookie(cookieDomainDotCtrip,
                "_n_cid=" + ClientID.getClientID() + ";Domain=" + cookieDomainDotCtrip + ";Path = /;HttpOnly=true");
        // Both flags default to "1" when no base info provider is registered. Otherwise each
        // becomes "1" or "0" from the provider's boolean.
        String personRecommendValue = "1";
        String personADSRecommendValue = "1";
        if (FoundationLibConfig.getBaseInfoProvider() != null) {
            personRecommendValue = FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0";
            personADSRecommendValue = FoundationLibConfig.getBaseInfoProvider().getPersonADSRecommendConfig() ? "1" : "0";
        }
        // personal recommend cookie
        CtripCookieManager.instance().setCookie(cookieDomainDotCtrip, "x-ctx-personal-recommend=" + personRecommendValue + ";Domain=" + cookieDomainDotCtrip + ";Path = /;HttpOnly=true");
        CtripCookieManager.instance().setCookie(cookieDomainDotCtrip, "x-ctx-personal-ads-recommend=" + personADSRecommendValue + ";Domain=" + cookieDomainDotCtrip + ";Path = /;HttpOnly=true");

        // Each extra domain gets the same three cookies with its own Domain attribute, and both
        // extra blocks can run in one call.
        if (Env.isTestEnv()) {
            String cookieDomainDotFat = CtripCookieManager.instance().getCtripTestEnvCookieDomain();
            CtripCookieManager.instance().setCookie(cookieDomainDotFat,
                    "_n_cid=" + ClientID.getClientID() + ";Domain=" + cookieDomainDotFat + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(cookieDomainDotFat, "x-ctx-personal-recommend=" + personRecommendValue + ";Domain=" + cookieDomainDotFat + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(cookieDomainDotFat, "x-ctx-personal-ads-recommend=" + personADSRecommendValue + ";Domain=" + cookieDomainDotFat + ";Path = /;HttpOnly=true");
            
        }

        if (AppInfoUtil.isInIBUApp()) {
            String ibuCookieDomain = CtripCookieManager.instance().getTripCommonCookieDomain();
            CtripCookieManager.instance().setCookie(ibuCookieDomain,
                    "_n_cid=" + ClientID.getClientID() + ";Domain=" + ibuCookieDomain + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(ibuCookieDomain, "x-ctx-personal-recommend=" + personRecommendValue + ";Domain=" + ibuCookieDomain + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(ibuCookieDomain, "x-ctx-personal-ads-recommend=" + personADSRecommendValue + ";Domain=" + ibuCookieDomain + ";Path = /;HttpOnly=true");
        }
        // The sync is queued after every setCookie call above. setCommonCookie returns without
        // waiting for it to finish.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                CtripCookieManager.instance().syncCookie();
            }
        });
    }
}
