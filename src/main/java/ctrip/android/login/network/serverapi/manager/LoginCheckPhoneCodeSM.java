/*
 * Builds the gateway call that checks a phone verification code and maps its reply to
 * LoginResultStatus. The four setters fill fields that buildRequest copies into a flat map, so
 * they must be called before the request is built. A field that was never set is still put into
 * the map, with a null value.
 */
package ctrip.android.login.network.serverapi.manager;

import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginCheckPhoneCodeSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String mobilePhone;
    private String countryCode;
    private String messageCode;
    private String code;

    @Override
    protected String getUrl() {
        // The full address is the gateway prefix followed by the service path.
        return getGateWayPrefixPath() + "11448/checkPhoneCode";
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> request = new HashMap<>();
        try {
            // Four top-level entries, keyed exactly as the field names; messageCode and code go as
            // separate entries.
            request.put("messageCode", messageCode);
            request.put("countryCode", countryCode);
            request.put("mobilePhone", mobilePhone);
            request.put("code", code);
        } catch (Exception e) {
            // On failure the stack trace is printed and the partly filled map is still returned.
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected LoginResultStatus parseResponse(String response) throws JSONException {
        return JsonUtils.parse(response, LoginResultStatus.class);
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
