package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The password policy the login screens show.
 */
public class OtherSecurityPolictyModel extends CtripBusinessBean {
}
