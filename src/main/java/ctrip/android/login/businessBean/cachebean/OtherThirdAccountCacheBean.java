package ctrip.android.login.businessBean.cachebean;

import ctrip.android.login.base.cachebean.PageCacheBean;

/**
 * The third-party account of the running third-party login: its open id and access token, sent
 * with the login requests.
 */
public class OtherThirdAccountCacheBean extends PageCacheBean {
    private static final OtherThirdAccountCacheBean instance = new OtherThirdAccountCacheBean();

    public String openID = "";
    public String accessToken = "";

    public static OtherThirdAccountCacheBean getInstance() {
        return instance;
    }
}
