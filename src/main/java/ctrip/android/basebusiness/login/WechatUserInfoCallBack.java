package ctrip.android.basebusiness.login;

import org.json.JSONObject;

/** Receives the WeChat user info the login module fetched. */
public interface WechatUserInfoCallBack {
    void onResponse(JSONObject data);
}
