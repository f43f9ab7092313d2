/*
 * Builds and parses the request that asks the gateway to send a password-reset SMS, and maps the
 * reply into a LoginResultStatus. The body has the same shape as in LoginSendMessageByPhoneSM. An
 * "AccountHead" object holds the token, fixed slider version and platform, and the business site.
 * A "Data" object holds the message code, phone, country code, a device-info extension array and a
 * fixed locale. Only the endpoint differs.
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

public class LoginSendResetpwSmsSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String messageCode;
    private String mobilePhone;
    private String countryCode;
    private String businessSite;
    /**
     * Placed under the capitalized "Token" key of AccountHead; null until setToken is called.
     */
    private String token;

    @Override
    protected LoginResultStatus parseResponse(String responseBody) throws JSONException {
        LoginResultStatus model = JsonUtils.parse(responseBody,LoginResultStatus.class);
        return model;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String,Object> params = new HashMap<>();
        JSONObject data = new JSONObject();
        JSONObject accountHead = new JSONObject();
        JSONArray extension = new JSONArray();
        try {
            accountHead.put("Token",token);
            accountHead.put("SliderVersion","2.2");
            accountHead.put("Platform","M");
            accountHead.put("BusinessSite",businessSite);
            data.put("messageCode",messageCode);
            data.put("mobilePhone",mobilePhone);
            data.put("countryCode",countryCode);
            Map<String, String> deviceInfo = LoginSenderUtil.setupDeviceInfoByMap();
            // Turns the device-info map into a list of pairs: an entry with key k and value v
            // becomes {"key":k,"value":v}.
            for(Map.Entry<String, String> vo : deviceInfo.entrySet()){
                JSONObject property = new JSONObject();
                property.put("key", vo.getKey());
                property.put("value", vo.getValue());
                extension.add(property);
            }
            data.put("extension",extension);
            data.put("locale","zh-cn");
            // The header and data are added to params only after the loop. A failure while reading
            // device info therefore leaves both out of the returned map.
            params.put("AccountHead",accountHead);
            params.put("Data",data);
        }  catch (Exception e) {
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
        return getGateWayPrefixPath()+"11448/sendResetpwSms";
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setBusinessSite(String businessSite) {
        this.businessSite = businessSite;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
