/*
 * Sends an account login (login name, certificate code and strategy) to the gateway's
 * newLoginCtrip method and parses the reply into LoginUserInfoModel. Callers fill the fields
 * through setters before sendRequestV2; accessCode and strategyCode have defaults that the setters
 * can replace.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginMemberServiceManager extends LoginHttpServiceManager<LoginUserInfoModel> {

    private String accessCode = "8885B588C0CC44DA";
    private String token;
    private String strategyCode = "2CTD98D_APP_PWD_LOGIN";
    private String loginName;
    private String certificateCode;

    @Override
    protected LoginUserInfoModel parseResponse(String rspStr) throws JSONException {
        return JsonUtils.parse(rspStr, LoginUserInfoModel.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {
        // Shape: top-level "AccountHead" with the token and fixed slider version, platform and
        // business site, plus "Data" holding its own accountHead, the device context,
        // strategyCode, loginName and certificateCode.
        Map<String, Object> exit = new HashMap<>();
        JSONObject json_data = null;
        JSONObject json_head = null;

        json_head = new JSONObject();
        json_data = new JSONObject();

        try {
            json_head.put("Token", this.token);
            json_head.put("SliderVersion", "2.2");
            json_head.put("Platform", "M");
            json_head.put("BusinessSite", "crm_login_app");
            exit.put("AccountHead", json_head);

            // json_head is reassigned here; the first object stays under "AccountHead" in exit,
            // and the one from LoginSenderUtil, with accessCode added, goes inside Data.
            json_head = LoginSenderUtil.setupAccountHeadByJson();
            json_head.put("accessCode", accessCode);

            json_data.put("accountHead", json_head);
            json_data.put("context", LoginSenderUtil.setupDeviceInfoByJson());
            json_data.put("strategyCode", this.strategyCode);
            json_data.put("loginName", this.loginName);
            json_data.put("certificateCode", this.certificateCode);

            exit.put("Data", json_data);
        } catch (Exception e) {
            // A throw part-way returns whatever was put so far, for example AccountHead without
            // Data.
            e.printStackTrace();
        }

        return exit;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "12559/newLoginCtrip";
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

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
