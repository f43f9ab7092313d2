/*
 * Response of the forgot-password call. result and showSelectBox are boxed, so they can be null,
 * while supportDegradeVerify defaults to false.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of pwdAuthForgotPwd: the ways left to verify.
 */
public class PwdAuthForgotPwdResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;
    public Integer result;
    public String resultMessage;
    public Boolean showSelectBox;
    public boolean supportDegradeVerify;
    public String degradeVerifyData;
}
