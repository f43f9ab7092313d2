/*
 * Registers and logs in a non-member through the gateway's nonMemberRegisterAndLoginCtrip method,
 * sending the token set by setToken, and parses the reply into LoginNonmemberResponse.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginNonmemberResponse;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginNonmemberServiceManager extends LoginHttpServiceManager<LoginNonmemberResponse> {

    private String token;

    @Override
    protected LoginNonmemberResponse parseResponse(String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginNonmemberResponse.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {
        // Shape: "AccountHead" with the token and fixed slider version, platform and business
        // site, and "Data" with an accountHead from LoginSenderUtil and the device info under
        // "extendedProperties" rather than "context".
        Map<String, Object> exit = new HashMap<>();
        JSONObject json_data = null;
        JSONObject json_head = null;

        json_head = new JSONObject();
        json_data = new JSONObject();
        try {

            json_head.put("Token", this.token);
            json_head.put("SliderVersion", "2.2");
            json_head.put("Platform", "M");
            json_head.put("BusinessSite", "crm_nonmemberlogin_m");
            // AccountHead is put before Data is built, so if a LoginSenderUtil call throws, only
            // AccountHead is sent.
            exit.put("AccountHead", json_head);

            json_data.put("accountHead", LoginSenderUtil.setupAccountHeadByJson());
            json_data.put("extendedProperties", LoginSenderUtil.setupDeviceInfoByJson());

            exit.put("Data", json_data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return exit;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "15431/nonMemberRegisterAndLoginCtrip";
    }

    /**
     * Returns null, so the request goes to getUrl.
     */
    @Override
    protected String getPath() {
        return null;
    }

    /**
     * Read when buildRequest runs, so it must be set before sendRequestV2.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
