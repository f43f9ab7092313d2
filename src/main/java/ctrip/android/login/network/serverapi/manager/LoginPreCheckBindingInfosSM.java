/*
 * Sends the current and target certificate codes, with a strategy code and an access code, to the
 * gateway's preCheckBindingInfos method and parses the reply into LoginPreCheckBindingInfos.
 * strategyCode and accessCode have defaults that the setters can replace, and the two certificate
 * codes must be set before sending.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginPreCheckBindingInfos;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginPreCheckBindingInfosSM extends LoginHttpServiceManager<LoginPreCheckBindingInfos> {

    private String currentCertCode;
    private String targetCertCode;
    private String strategyCode = "9LDVK322DXR41W43";
    private String accessCode = "1AFB25DAC7A8B11E";

    @Override
    protected LoginPreCheckBindingInfos parseResponse(String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginPreCheckBindingInfos.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {
        // Flat body with no "Data" wrapper:
        // {"accountHead":...,"currentCertCode":...,"targetCertCode":...,"strategyCode":...}.
        Map<String, Object> exit = new HashMap<>();
        JSONObject json_accountHead = null;
        JSONObject json_data = null;

        json_accountHead = new JSONObject();
        json_data = new JSONObject();

        try {
            // The accountHead here is built from setupDeviceInfoByJson, not setupAccountHeadByJson
            // as in the login managers, and has accessCode added.
            json_accountHead = LoginSenderUtil.setupDeviceInfoByJson();
            json_accountHead.put("accessCode", this.accessCode);

            // Every put comes after the LoginSenderUtil call, so if that call throws, the map is
            // returned empty.
            exit.put("accountHead", json_accountHead);
            exit.put("currentCertCode", this.currentCertCode);
            exit.put("targetCertCode", this.targetCertCode);
            exit.put("strategyCode", this.strategyCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return exit;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "13775/preCheckBindingInfos";
    }

    /**
     * Returns null, so the request goes to getUrl.
     */
    @Override
    protected String getPath() {
        return null;
    }


    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setCurrentCertCode(String code) {
        this.currentCertCode = code;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }

    public void setTargetCertCode(String code) {
        this.targetCertCode = code;
    }


}
