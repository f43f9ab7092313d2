package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * SOTP answer of a login service: result 0 is success, resultMessage tells why not.
 */
public class ValidateMobilePhoneResponse extends CtripBusinessBean {
    public int result = 0;
    public String resultMessage = "";
}
