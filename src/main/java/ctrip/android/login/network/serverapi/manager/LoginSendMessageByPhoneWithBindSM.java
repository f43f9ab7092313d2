/*
 * Builds and parses a request that sends a message code to a mobile phone through the bind variant
 * of the send-message endpoint, and maps the reply into a LoginResultStatus. Unlike
 * LoginSendMessageByPhoneSM, the body is three flat fields with no header object and no device
 * details.
 */
package ctrip.android.login.network.serverapi.manager;

import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginSendMessageByPhoneWithBindSM extends LoginHttpServiceManager<LoginResultStatus> {

    /**
     * Has no setter, so every instance sends this message code; only phone and country code come
     * from the caller.
     */
    private String messageCode = "S20200306";
    private String mobilePhone;
    private String countryCode;

    @Override
    protected LoginResultStatus parseResponse(String responseBody) throws JSONException {
        LoginResultStatus model = JsonUtils.parse(responseBody,LoginResultStatus.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        try {
            params.put("messageCode",messageCode);
            params.put("countryCode",countryCode);
            params.put("mobilePhone",mobilePhone);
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
        // The endpoint segment is appended to the gateway prefix.
        return getGateWayPrefixPath()+"11448/sendMessageByPhoneWithBind";
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
