/*
 * Carries a login response: ticket, user and device ids, expiry, user summary, context map, return
 * code and message.
 */
package ctrip.android.login.network.serverapi.model;

import java.util.Map;

public class LoginUserInfoV2Model {
    public String ticket;
    public String uid;
    public String duid;
    public String expireTime;
    public LoginUserSummaryInfo userSummaryInfo;

    public Map<String, String> context;

    public String message;
    public int returnCode;
}
