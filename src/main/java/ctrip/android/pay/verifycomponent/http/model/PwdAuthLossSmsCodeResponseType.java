/*
 * Response of the lost-SMS-code call: a boxed result that can be null, its message and degrade
 * verify data.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of pwdAuthLossSmsCode.
 */
public class PwdAuthLossSmsCodeResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;
    public Integer result;
    public String resultMessage;
    public String degradeVerifyData;
}
