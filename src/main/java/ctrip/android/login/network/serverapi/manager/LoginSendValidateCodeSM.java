/*
 * Builds and parses a request to send a validation code, and maps the reply into a
 * LoginResultStatus. The body carries only fixed access and strategy codes plus a device-info
 * context, so no caller input is needed. It uses the same access code and endpoint group as
 * LoginValidateCodeSM.
 */
package ctrip.android.login.network.serverapi.manager;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginSendValidateCodeSM extends LoginHttpServiceManager<LoginResultStatus> {

    @Override
    protected LoginResultStatus parseResponse(String responseBody) throws JSONException {
        LoginResultStatus model = JsonUtils.parse(responseBody,LoginResultStatus.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        try {
            params.put("accessCode","1AFB25DAC7A8B11E");
            params.put("strategyCode","7KADB4HL0QCA2UC3");
            // The context is whatever setupDeviceInfoByJson returns when the body is built. If
            // that call throws, the exception is printed and context is left out of the map.
            params.put("context",LoginSenderUtil.setupDeviceInfoByJson());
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
        return getGateWayPrefixPath() + "13775/sendValidateCode";
    }
}
