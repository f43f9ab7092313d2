/*
 * Sends a certification code, a security code and a mode, with a fixed account head, to the
 * gateway's securityCheck method and parses the reply into LoginSecurityCheckResult. Unlike the
 * other managers, it adds no device details from LoginSenderUtil.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.network.serverapi.model.LoginSecurityCheckResult;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginSecurityCheckSM extends LoginHttpServiceManager<LoginSecurityCheckResult> {

    private String certificationCode;
    private String securityCode;
    private String mode;

    @Override
    protected LoginSecurityCheckResult parseResponse(String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginSecurityCheckResult.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {

        // Flat body with no "Data" wrapper:
        // {"certificationCode":...,"securityCode":...,"mode":...,"accountHead":{...}}.
        Map<String, Object> data = new HashMap<>();
        JSONObject json_accountHead = null;

        json_accountHead = new JSONObject();
        try {
            data.put("certificationCode", this.certificationCode);
            data.put("securityCode", this.securityCode);
            data.put("mode", this.mode);

            // Every accountHead value is fixed, so the scene, platform, group and locale are the
            // same on each call whatever the fields hold.
            json_accountHead.put("sceneCode", "PWDLOGIN_APP_MAIN");
            json_accountHead.put("platform", "M");
            json_accountHead.put("group", "ctrip");
            json_accountHead.put("locale", "zh-cn");
            data.put("accountHead", json_accountHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "16811/securityCheck";
    }

    /**
     * Returns null, so the request goes to getUrl.
     */
    @Override
    protected String getPath() {
        return null;
    }


    /**
     * The three setters must be called before sendRequestV2; a field that is not set goes into the
     * body as null.
     */
    public void setCertificationCode(String certificationCode) {
        this.certificationCode = certificationCode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }


}
