package ctrip.android.pay.business.auth.model;

import java.io.Serializable;

/**
 * The real-name info showUserInfo answered, as the authentication dialog shows it: holder name,
 * ID type name, ID number and the protocols to agree to.
 */
public class PayGetShowUserInfo implements Serializable {
    public String userName = "";
    public String IDTypeStr = "";
    public String IDNo = "";
    public String procotolInfos = "";
}
