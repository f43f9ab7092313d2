package ctrip.android.login.businessBean.cachebean;

import ctrip.android.login.base.cachebean.PageCacheBean;

/**
 * Outcome of registering by a mobile auth token.
 */
public class AuthTokenCacheBean extends PageCacheBean {
    public int result = 0;
    public String resultMessage = "";
}
