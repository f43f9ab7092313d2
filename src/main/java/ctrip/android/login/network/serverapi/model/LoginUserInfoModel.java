package ctrip.android.login.network.serverapi.model;

import java.util.Map;

/**
 * A member login answer of the passport gateway: the result, the login ticket with the user ids,
 * and the user's summary.
 */
public class LoginUserInfoModel {
    public LoginResultStatus resultStatus;
    public String ticket;
    public String uid;
    public String duid;
    public LoginUserSummaryInfo userInfo;
    public Map<String, String> extendedProperties;
}
