/*
 * Builds and parses the gateway call at "12715/bindMobilePhoneWithToken", which sends a code
 * together with a third-party token. Callers set the code, token and strategy code through the
 * setters before the request is built. buildRequest then assembles a device-info head carrying the
 * access code, a one-entry context list holding the token, and the top-level fields, and
 * parseResponse maps the reply to LoginResultStatus.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginBindMobilePhoneSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String code;
    private String thirdToken;
    private String strategyCode;
    /**
     * Default access code, which setAccessCode can replace; buildRequest writes it both inside
     * accountHead and at the top level of the request.
     */
    private String accessCode = "4B9E9C1114C8EE69";

    @Override
    protected String getUrl() {
        // The full address is the gateway prefix followed by the service path.
        return getGateWayPrefixPath() + "12715/bindMobilePhoneWithToken";
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> request = new HashMap<>();
        JSONObject accountHead;
        JSONObject extContext = new JSONObject();
        JSONArray context = new JSONArray();
        try {
            accountHead = LoginSenderUtil.setupDeviceInfoByJson();
            // The head comes from LoginSenderUtil.setupDeviceInfoByJson() and gets the access code
            // added to it.
            accountHead.put("accessCode", accessCode);

            // The token is sent as a key/value pair under the key "firstCode", the only entry in
            // the context array.
            extContext.put("key", "firstCode");
            extContext.put("value", thirdToken);
            context.add(extContext);

            request.put("accountHead", accountHead);
            request.put("context", context);
            request.put("code", code);
            request.put("accessCode", accessCode);
            request.put("strategyCode", strategyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected LoginResultStatus parseResponse(String response) throws JSONException {
        // Maps the whole reply body onto LoginResultStatus.
        return JsonUtils.parse(response, LoginResultStatus.class);

    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }
}
