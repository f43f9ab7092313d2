package ctrip.android.pay.view.sdk.thirdpay.crn.callback;

/**
 * Result of an Alipay sign/authorise call for CRN: the returned URL or "-1" on cancel, or the Alipay
 * result code.
 */
public interface AliPayPointResultListener extends AliPayResultListener {
    void onResult(String code);

    void onResult(int code);
}
