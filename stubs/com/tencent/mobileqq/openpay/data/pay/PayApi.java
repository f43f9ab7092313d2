/* Stand-in for the QQ wallet open pay SDK (com.tencent.mobileqq.openpay), a wallet app that can't
 * be had: a pay request. */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String nonce;
    public String bargainorId;
    public String sig;
    public String sigType;
    public long timeStamp;
    public String serialNumber;

    /** A request needs its app id, token, nonce, merchant id and signature. */
    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(tokenId) && notEmpty(nonce) && notEmpty(bargainorId) && notEmpty(sig);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
