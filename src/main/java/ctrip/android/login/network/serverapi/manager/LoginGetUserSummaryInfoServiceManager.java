/*
 * Builds the gateway call that fetches a user summary for a token and parses the reply into
 * LoginUserInfoModel. The request has two levels: an outer AccountHead that authenticates with the
 * token, and a Data object carrying an account head and device info from LoginSenderUtil, a
 * needDUID flag and the renewalTicket flag. setToken must be called before the request is built,
 * while setRenewalTicket is optional and defaults to false.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginGetUserSummaryInfoServiceManager extends LoginHttpServiceManager<LoginUserInfoModel> {

    private String token;
    private boolean renewalTicket = false;

    @Override
    protected String getUrl() {
        return getGateWayPrefixPath() + "13775/getUserSummaryInfo";
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected Map<String, Object> buildRequest() {
        Map<String, Object> request = new HashMap<>();
        JSONObject accountHead = new JSONObject();
        JSONObject extension = new JSONObject();
        JSONObject businessObject = new JSONObject();
        JSONObject context;
        try {
            // The outer head uses capitalized keys (Token, TokenType, AuthSource, Extension) while
            // Data uses lower-case keys; TokenType is always "auth".
            extension.put("Token", token);
            extension.put("TokenType", "auth");
            accountHead.put("AuthSource", "gatewayHead");
            accountHead.put("Extension", extension);
            request.put("AccountHead", accountHead);
            // AccountHead is already in the request at this point, so if either LoginSenderUtil
            // call throws, the request is returned with the outer head and no Data entry.
            context = LoginSenderUtil.setupAccountHeadByJson();
            // needDUID is always true; only renewalTicket can be changed by the caller.
            businessObject.put("needDUID", true);
            businessObject.put("context", LoginSenderUtil.setupDeviceInfoByJson());
            businessObject.put("accountHead", context);
            // Written as the value held when buildRequest runs, so setRenewalTicket must be called
            // before the request is built.
            businessObject.put("renewalTicket", renewalTicket);
            request.put("Data", businessObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected LoginUserInfoModel parseResponse(String response) throws JSONException {
        return JsonUtils.parse(response, LoginUserInfoModel.class);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRenewalTicket(boolean renewalTicket) {
        this.renewalTicket = renewalTicket;
    }

}
