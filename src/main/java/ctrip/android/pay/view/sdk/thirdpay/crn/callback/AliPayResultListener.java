package ctrip.android.pay.view.sdk.thirdpay.crn.callback;

import java.util.HashMap;

/**
 * Result of an Alipay call made for CRN: the Alipay result map, or that Alipay could not be opened.
 */
public interface AliPayResultListener {
    void onAliPayResult(HashMap<String, String> map);

    void skipThirdPayFail();
}
