/*
 * Sends a mobile quick login (phone number and certificate code) to the gateway's mobileQuickLogin
 * method and parses the reply into LoginUserInfoModel. Fields are set through setters before
 * sendRequestV2, and strategyCode and accessCode start with defaults.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginMobileQuickLoginSM extends LoginHttpServiceManager<LoginUserInfoModel> {

    private String mobile;
    private String strategyCode = "ERVT_APP_DYPWD_LOGIN";
    private String certificateCode;
    private String accessCode = "8885B588C0CC44DA";

    @Override
    protected LoginUserInfoModel parseResponse(String rspStr) throws JSONException {

        return JsonUtils.parse(rspStr, LoginUserInfoModel.class);
    }

    @Override
    protected Map<String, Object> buildRequest() {

        // Shape:
        // {"Data":{"accountHead":...,"strategyCode":...,"mobile":...,"certificateCode":...},"context":deviceInfo};
        // the device context sits at the top level here, while LoginMemberServiceManager puts it
        // inside Data.
        Map<String, Object> exit = new HashMap<>();

        JSONObject json_data = null;
        JSONObject json_accountHead = null;

        json_accountHead = new JSONObject();
        json_data = new JSONObject();

        try {
            // The head that is sent is the object returned by LoginSenderUtil with accessCode
            // added; the object created just above is replaced.
            json_accountHead = LoginSenderUtil.setupAccountHeadByJson();
            json_accountHead.put("accessCode", accessCode);
            json_data.put("accountHead", json_accountHead);
            json_data.put("strategyCode", this.strategyCode);
            json_data.put("mobile", this.mobile);
            json_data.put("certificateCode", this.certificateCode);
            exit.put("Data", json_data);
            exit.put("context", LoginSenderUtil.setupDeviceInfoByJson());
        } catch (Exception e) {
            // If a helper throws, the map is returned without Data or context.
            e.printStackTrace();
        }

        return exit;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "12559/mobileQuickLogin";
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }
}
