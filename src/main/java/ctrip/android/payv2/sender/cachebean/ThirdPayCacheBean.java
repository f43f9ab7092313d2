/*
 * Carries one third-party payment's target URL, its CtripPayThirdType and an integer alipayType as
 * public CacheBean fields.
 */
package ctrip.android.payv2.sender.cachebean;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.payv2.sender.enumclass.CtripPayThirdType;

public class ThirdPayCacheBean extends CacheBean {
    /**
     * 第三方支付地址
     */
    public String url;
    /**
     * 第三方支付类型：CtripPayThirdType
     *
     */
    public CtripPayThirdType thridPartyType;
    public int alipayType;

}
