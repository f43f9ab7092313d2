/*
 * Changes the user's password through a gateway service chosen at run time by serviceCode,
 * authenticating with the logged-in user's token, and parses the reply into LoginResultStatus. No
 * field has a default, so accessCode, strategyCode, code, newPassword and serviceCode all need
 * their setters before sendRequestV2; any unset value is sent as null. serviceCode decides the
 * URL, while the others go into the body.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginModifyUserPasswordSM extends LoginHttpServiceManager<LoginResultStatus> {

    private String accessCode;
    private String strategyCode;
    private String serviceCode;
    private String code;
    private String newPassword;

    @Override
    protected Map<String, Object> buildRequest() {

        // Shape:
        // {"AccountHead":{"AuthSource":"gatewayHead","Extension":{"Token":...,"TokenType":"auth"}},"Data":{accessCode,strategyCode,code,newPassword,"context":[{"key":k,"value":v},...]}}.
        Map<String, Object> exit = new HashMap<>();
        JSONObject json_data = null;
        JSONObject json_head = null;
        JSONObject json_accountHead = null;
        JSONArray json_array = null;
        JSONObject json_item = null;

        json_head = new JSONObject();
        json_accountHead = new JSONObject();
        json_data = new JSONObject();
        json_array = new JSONArray();
        try {
            
            // With no logged-in user the model is null, and Extension is sent empty, without Token
            // or TokenType.
            LoginUserInfoViewModel userModel = CtripLoginManager.getUserModel();
            if (userModel != null) {
                json_accountHead.put("Token", userModel.authentication);
                json_accountHead.put("TokenType", "auth");
            }
            
            json_head.put("AuthSource", "gatewayHead");
            json_head.put("Extension", json_accountHead);
            
            json_data.put("accessCode", this.accessCode);
            json_data.put("strategyCode", this.strategyCode);
            json_data.put("code", this.code);
            json_data.put("newPassword", this.newPassword);

            // Device details are turned into key/value objects, in the same form as
            // LoginLogoutByTicketSM.
            Map<String, String> deviceInfoMap = LoginSenderUtil.setupDeviceInfoByMap();
            for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
                json_item = new JSONObject();
                json_item.put("key", entry.getKey());
                json_item.put("value", entry.getValue());
                json_array.add(json_item);
            }
            json_data.put("context", json_array);

            // Both top-level entries are put last, so any earlier exception returns an empty map.
            exit.put("AccountHead", json_head);
            exit.put("Data", json_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exit;
    }

    @Override
    protected String getUrl() {
        // serviceCode is appended verbatim, so it must carry the same "serviceId/method" suffix
        // that the other managers hard-code.
        return this.getGateWayPrefixPath() + this.serviceCode;
    }

    @Override
    protected String getPath() {
        // Returns null, so the request goes to getUrl.
        return null;
    }

    @Override
    protected LoginResultStatus parseResponse(final String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginResultStatus.class);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }
}
