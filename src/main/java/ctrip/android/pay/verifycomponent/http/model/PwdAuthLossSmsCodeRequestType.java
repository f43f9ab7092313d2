/*
 * Request body of the lost-SMS-code call: device information, a nonce and the pay method, which is
 * 0 unless set.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.business.http.model.PayDeviceInformation;
import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of pwdAuthLossSmsCode.
 */
public class PwdAuthLossSmsCodeRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public PayDeviceInformation deviceInfo;
    public String nonce;
    public int payMethod;
}
