/*
 * Builds and parses a request that asks the gateway to send a verification code for a security
 * check. A caller sets securityCode and mode. The inherited request flow then uses buildRequest
 * for the body, getUrl for the endpoint and parseResponse to map the reply into a
 * LoginSecurityResult.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.network.serverapi.model.LoginSecurityResult;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginSecuritySendVCodeSM extends LoginHttpServiceManager<LoginSecurityResult> {

    /**
     * Sent as-is under "securityCode". It stays null until setSecurityCode is called, and HashMap
     * accepts the null value.
     */
    private String securityCode;
    private String mode;

    @Override
    protected LoginSecurityResult parseResponse(String responseBody) throws JSONException {
        LoginSecurityResult model =
                JsonUtils.parse(responseBody, LoginSecurityResult.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        // The body is flat except for the nested accountHead object, whose four header values are
        // the same for every call; only securityCode and mode vary. If a put throws, the stack
        // trace is printed and the map is returned with the entries added so far.
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject accountHead = new JSONObject();
        try {
            params.put("securityCode",securityCode);
            params.put("mode", mode);
            accountHead.put("sceneCode","PWDLOGIN_APP_MAIN");
            accountHead.put("platform", "M");
            accountHead.put("group","ctrip");
            accountHead.put("locale", "zh-cn");
            params.put("accountHead",accountHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected String getUrl() {
        return getGateWayPrefixPath()+"16811/securitySendVCode";
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
