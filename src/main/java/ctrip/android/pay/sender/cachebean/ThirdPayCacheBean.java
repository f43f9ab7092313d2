/*
 * Cached page data for a third-party payment: a URL, an integer subtype and the chosen third-party
 * type.
 */
package ctrip.android.pay.sender.cachebean;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.sender.enumclass.CtripPayThirdType;

public class ThirdPayCacheBean extends CacheBean {

    public String url;
    public int alipayType;
    public CtripPayThirdType thridPartyType;

}
