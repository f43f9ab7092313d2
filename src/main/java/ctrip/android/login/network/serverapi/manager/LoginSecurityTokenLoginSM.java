/*
 * Builds and parses a login request that exchanges a security token for user information. A caller
 * sets the token, and may replace the default strategy code, before the inherited flow calls
 * buildRequest, getUrl and parseResponse. The last of these maps the reply into a
 * LoginUserInfoModel.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginSecurityTokenLoginSM extends LoginHttpServiceManager<LoginUserInfoModel> {

    private String securityToken;
    /**
     * This default is used unless setStrategyCode replaces it. accessCode has no setter, so its
     * value is the same for every instance.
     */
    private String strategyCode = "0IWI8Z_APP_SECURITY_CHECK_TOKEN";
    private String accessCode = "ZRXWCHTKPKEYQ27M";

    @Override
    protected LoginUserInfoModel parseResponse(String responseBody) throws JSONException {
        return JsonUtils.parse(responseBody, LoginUserInfoModel.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject accountHead = new JSONObject();
        JSONObject context = new JSONObject();
        try {
            params.put("securityToken",securityToken);
            params.put("strategyCode", strategyCode);
            // sceneCode is sent as an empty string rather than left out, unlike the fixed scene in
            // the security send-code request.
            accountHead.put("sceneCode", "");
            accountHead.put("accessCode",accessCode);
            accountHead.put("platform", "M");
            accountHead.put("group","ctrip");
            accountHead.put("locale", "zh-cn");
            params.put("accountHead",accountHead);
            // context is an empty JSON object; nothing is added to it before it is sent.
            params.put("context",context);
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
        return getGateWayPrefixPath()+"12559/securityTokenLogin";
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }
}
