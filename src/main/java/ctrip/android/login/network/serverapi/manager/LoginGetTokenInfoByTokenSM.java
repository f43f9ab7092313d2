/*
 * Builds the gateway call that looks up information for a token, sending only the token set
 * through setToken, and parses the reply into LoginThirdResultModel.
 */
package ctrip.android.login.network.serverapi.manager;

import ctrip.android.login.network.serverapi.model.LoginThirdResultModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginGetTokenInfoByTokenSM extends LoginHttpServiceManager<LoginThirdResultModel> {

    private String token;

    @Override
    protected String getUrl() {
        // Unlike the other manager paths in this package, this one keeps the ".json" suffix.
        return getGateWayPrefixPath() + "13191/getTokenInfoByToken.json";
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> request = new HashMap<>();
        try {
            // A token that was never set is sent as a null value; setToken must be called first.
            request.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected LoginThirdResultModel parseResponse(String response) throws JSONException {
        // Maps the whole reply body onto LoginThirdResultModel.
        return JsonUtils.parse(response, LoginThirdResultModel.class);
    }

    public void setToken(String token) {
        this.token = token;
    }

}
