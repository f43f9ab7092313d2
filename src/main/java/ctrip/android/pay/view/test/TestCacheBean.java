package ctrip.android.pay.view.test;

import ctrip.android.pay.sender.cachebean.PaymentCacheBean;

import org.json.JSONObject;

/**
 * The pay test console's order for a third-party pay without a pay token: the cache bean the form
 * fills, with the pre-authorisation values the third-pay radios set.
 */
public class TestCacheBean extends PaymentCacheBean {
    public JSONObject authInfo;
    public int payType;
    public int category;
    public String extendJson = "";
}
