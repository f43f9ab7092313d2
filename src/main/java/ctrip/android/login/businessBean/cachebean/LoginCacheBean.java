/*
 * A single eagerly created instance, reached only through getInstance because the constructor is
 * private, holds login page results that callers read and write directly as public fields; clean()
 * restores defaults for most of them.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.android.basebusiness.pagedata.PageCacheBean;
import ctrip.android.login.businessBean.OtherSecurityPolictyModel;

/**
 * 缓存bean
 */
public class LoginCacheBean extends PageCacheBean {

    private static LoginCacheBean cacheBean = new LoginCacheBean();

    private LoginCacheBean() {
    }

    public int errorCode = 0;
    public String userRegisterUserID = "";  //创建会员的userID
    public OtherSecurityPolictyModel passwordPolicyModel = new OtherSecurityPolictyModel();
    public boolean isDynamicShowNew = false;
    public String mAirportStrategyCode = "";
    public String regMsgString = "";
    public int result = 0;
    public String ticket = "";

    /**
     * Leaves errorCode and userRegisterUserID untouched; every other field goes back to its
     * initial value.
     */
    public void clean() {

        passwordPolicyModel = new OtherSecurityPolictyModel();
        isDynamicShowNew = false;
        mAirportStrategyCode = "";
        regMsgString = "";
        result = 0;
        ticket = "";
    }

    public static LoginCacheBean getInstance() {
        return cacheBean;
    }

}
