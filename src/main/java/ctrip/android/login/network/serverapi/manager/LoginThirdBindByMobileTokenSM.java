/*
 * Builds and parses a request that binds a third-party account by a mobile token, and maps the
 * reply into a LoginResultStatus. token and mobileToken come from setters. The access and strategy
 * codes have defaults that setAccessCode and setStrategyCode can override.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginThirdBindByMobileTokenSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String token;
    private String mobileToken;
    private String accessCode = "4B9E9C1114C8EE69";
    private String strategyCode = "DI2BB1R67864EQJ9";

    @Override
    protected LoginResultStatus parseResponse(String responseBody) throws JSONException {
        LoginResultStatus model = JsonUtils.parse(responseBody,LoginResultStatus.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        JSONObject clientInfo = new JSONObject();
        try {
            // The device-info JSON from LoginSenderUtil is used as accountHead, with accessCode
            // added to it. The same field is also sent at the top level, so both places carry the
            // same value in one request.
            JSONObject accountHead = LoginSenderUtil.setupDeviceInfoByJson();
            accountHead.put("accessCode",accessCode);
            params.put("accountHead",accountHead);
            params.put("mobileToken",mobileToken);
            params.put("token",token);
            params.put("accessCode",accessCode);
            params.put("strategyCode",strategyCode);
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
        return getGateWayPrefixPath()+"12715/thirdBindByMobileToken";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }
}
