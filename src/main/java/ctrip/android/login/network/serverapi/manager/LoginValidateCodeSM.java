/*
 * Builds and parses a request that submits a validation code, mapping the reply into a
 * LoginResultStatus. The caller sets only the code, and buildRequest fills in the access code,
 * strategy code and device-info context. It shares the access code and endpoint group with
 * LoginSendValidateCodeSM but uses a different strategy code.
 */
package ctrip.android.login.network.serverapi.manager;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginValidateCodeSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String code;

    @Override
    protected LoginResultStatus parseResponse(String responseBody) throws JSONException {
        LoginResultStatus model = JsonUtils.parse(responseBody,LoginResultStatus.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        try {
            // null until setCode is called; HashMap accepts the null value.
            params.put("code",code);
            params.put("accessCode","1AFB25DAC7A8B11E");
            params.put("strategyCode","BEO3WH181PPWPE7T");
            // If the device-info call throws, the exception is printed and the map is returned
            // without context.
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
        return getGateWayPrefixPath() + "13775/validateCode";
    }

    public void setCode(String code) {
        this.code = code;
    }
}
