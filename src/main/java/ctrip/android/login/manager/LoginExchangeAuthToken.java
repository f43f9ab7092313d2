/*
 * Exchanges the current user's ticket for a token through one passport gateway call. buildRequest
 * packs a JSON account head and the ticket into the request map, getUrl gives the full address
 * under the gateway prefix, and parseResponse reads the answer into a LoginResultStatus whose
 * token field holds the result.
 */
package ctrip.android.login.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.android.login.provider.User;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Exchanges the ticket of the logged-in user for a one-time auth token (answer field token), which
 * another product can log in with.
 */
public class LoginExchangeAuthToken extends LoginHttpServiceManager<LoginResultStatus> {

    @Override
    protected LoginResultStatus parseResponse(String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginResultStatus.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<>();
        JSONObject accountHead = LoginSenderUtil.setupAccountHeadByJson();
        params.put("accountHead", accountHead);
        // The ticket is read from User when the request is built, so it belongs to whoever is
        // logged in at that moment.
        params.put("ticket", User.getUserAuth());
        return params;
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected String getUrl() {
        return getGateWayPrefixPath() + "24863/exchangeAuthToken";
    }
}
