package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * SOTP answer of the register-by-mobile-token service: the new user's id with its return code and
 * message.
 */
public class RegisterByMobileAuthTokenResponse extends CtripBusinessBean {
    public int returnCode = 0;
    public String returnMessage = "";
    public String uID = "";
}
