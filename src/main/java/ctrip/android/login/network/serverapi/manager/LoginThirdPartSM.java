/*
 * Builds and parses a third-party login request, mapping the reply into a LoginUserInfoV2Model.
 * The caller's token is wrapped in an authenticateInfo object and the access code goes at the top
 * level. The account-head JSON from LoginSenderUtil is sent under the "clientInfo" key.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginUserInfoV2Model;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginThirdPartSM extends LoginHttpServiceManager<LoginUserInfoV2Model> {

    private String token;
    private String accessCode;

    @Override
    protected LoginUserInfoV2Model parseResponse(String responseBody) throws JSONException {
        LoginUserInfoV2Model model = JsonUtils.parse(responseBody,LoginUserInfoV2Model.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        JSONObject authenticateInfo = new JSONObject();
        JSONObject clientInfo = new JSONObject();
        try {
            // The token is sent under "thirdToken", not "token".
            authenticateInfo.put("thirdToken", token);
            JSONObject accountHead = LoginSenderUtil.setupAccountHeadByJson();
            params.put("authenticateInfo", authenticateInfo);
            params.put("accessCode", accessCode);
            params.put("clientInfo", accountHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getPath() {
        return "22160/thirdPartLogin";
    }

    @Override
    protected String getUrl() {
        return null;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
