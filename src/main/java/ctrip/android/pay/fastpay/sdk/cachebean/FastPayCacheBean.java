package ctrip.android.pay.fastpay.sdk.cachebean;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;

public class FastPayCacheBean extends PayBaseCacheBean {

    /**
     * Defaults to false; this class never sets it.
     */
    public boolean isUnified = false;

}
