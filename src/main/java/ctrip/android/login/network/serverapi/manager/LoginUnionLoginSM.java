/*
 * Builds and parses a union login request, mapping the reply into a LoginUserInfoModel. The caller
 * sets auth type, token, account source and target product, and may set strategy and access codes.
 * buildRequest puts five fields at the top level. It then sends LoginSenderUtil's account-head
 * JSON as accountHead, with a fixed "login" scene code and the access code added.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginUnionLoginSM extends LoginHttpServiceManager<LoginUserInfoModel> {
    private String authType;
    private String token;
    private String accountSource;
    private String targetProduct;
    /**
     * Initialized to empty strings, so unlike the other fields these are not null unless a setter
     * passes null.
     */
    private String strategyCode = "";
    private String accessCode = "";

    @Override
    protected LoginUserInfoModel parseResponse(String responseBody) throws JSONException {
        LoginUserInfoModel model =
                JsonUtils.parse(responseBody, LoginUserInfoModel.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<String, Object>();
        // This object is replaced by setupAccountHeadByJson's result further down, so only that
        // result's contents are sent.
        JSONObject accountHead = new JSONObject();
        JSONObject context = new JSONObject();
        try {
            params.put("accountSource", accountSource);
            params.put("strategyCode", strategyCode);
            params.put("authType", authType);
            params.put("token", token);
            params.put("targetProduct", targetProduct);
            // If setupAccountHeadByJson throws, the exception is printed. The map is then returned
            // with the five top-level fields but without accountHead or context.
            accountHead = LoginSenderUtil.setupAccountHeadByJson();
            accountHead.put("sceneCode","login");
            accountHead.put("accessCode",accessCode);
            params.put("accountHead", accountHead);
            // context is an empty JSON object; nothing is added to it.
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
        return getGateWayPrefixPath()+"12559/unionLogin";
    }

    public void setAccountSource(String accountSource) {
        this.accountSource = accountSource;
    }

    public void setTargetProduct(String targetProduct) {
        this.targetProduct = targetProduct;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
