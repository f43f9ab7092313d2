package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * A key and value pair of a login request's context.
 */
public class KeyValueStringItemModel extends CtripBusinessBean {
    public String key = "";
    public String value = "";
}
