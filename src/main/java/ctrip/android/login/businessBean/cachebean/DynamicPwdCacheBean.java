package ctrip.android.login.businessBean.cachebean;

import ctrip.android.login.base.cachebean.PageCacheBean;

/**
 * Page data of a code-sending login step.
 */
public class DynamicPwdCacheBean extends PageCacheBean {
}
