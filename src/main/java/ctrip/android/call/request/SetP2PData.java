/*
 * Builds the server request for a SIP account tied to the current voip key and offers a blocking
 * way to send it. getVoipKey picks the key from login state, VoipSipIDRequest uppercases it and
 * adds the client id and a login flag, and VoipSipIDResponse carries sipID, password and result
 * fields. doSyncRequest sends the request and waits for a callback, without touching any account
 * cache.
 */
package ctrip.android.call.request;

import android.text.TextUtils;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.User;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SetP2PData {

    public static String getVoipKey() {
        //退出登录，获取macId
        //登录之后，获取UserId
        return CtripLoginManager.isLoginOut() ? DeviceUtil.getMacAddress() : User.getUserID();
    }

    /**
     * Blocks the calling thread for up to 30 seconds; returns null for an empty key, an HTTP
     * error, an empty sipID or a timeout.
     */
    public static VoipSipIDResponse doSyncRequest() {
        final String voipKey = getVoipKey();
        if (TextUtils.isEmpty(voipKey)) {
            return null;
        }
        // A one-element array lets the anonymous callback hand the response back, since it can
        // only capture effectively final locals.
        final VoipSipIDResponse result[] = {null};
        // Zero initial permits make tryAcquire wait until one callback releases.
        final Semaphore semaphore = new Semaphore(0);
        try {
            VoipSipIDRequest request = new VoipSipIDRequest(voipKey);
            CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest(
                    request.getPath(), request, VoipSipIDResponse.class),
                    new CTHTTPCallback<VoipSipIDResponse>() {
                        @Override
                        public void onResponse(CTHTTPResponse<VoipSipIDResponse> response) {
                            VoipSipIDResponse rsp = response.responseBean;
                            if (rsp != null && !TextUtils.isEmpty(rsp.sipID)) {
                                result[0] = rsp;
                            }
                            semaphore.release();
                        }

                        @Override
                        public void onError(CTHTTPError error) {
                            semaphore.release();
                        }
                    });
            // The timeout result is ignored; after a timeout result[0] is still null unless a
            // response already arrived, and a late response writes into an array nobody reads.
            semaphore.tryAcquire(30 * 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            semaphore.release();
        }
        return result[0];
    }

    public static class VoipSipIDRequest extends BaseHTTPRequest {
        private String appId = "99999999";
        public String p2PData = "{\"p2pAudio\":\"1\"}";
        public int loginStatus = 0;
        private String userID;
        public String voipToken;

        public VoipSipIDRequest(String voipKey) {
            // A null key becomes ""; otherwise it is uppercased, so "ab:cd" is sent as "AB:CD".
            this.userID = voipKey == null ? "" : voipKey.toUpperCase();
            this.voipToken =ClientID.getClientID();
            LogUtil.d("voipToken", "voipToken="+voipToken);
            // The request timeout equals the 30-second wait in doSyncRequest.
            setTimeout(30 * 1000);
            this.loginStatus = checkLogin();
        }

        private int checkLogin() {
            // Either a member or a non-member login gives 1; no login gives 0.
            if (CtripLoginManager.isMemberLogin() || CtripLoginManager.isNonMemberLogin()) {
                return 1;
            }
            return 0;
        }

        public String getPath() {
            return "14183/json/getH5VoipAccount";
        }
    }

    public static class VoipSipIDResponse extends BaseHTTPResponse {
        public String msg;
        public String password;
        public int resultCode;
        public String sipID;
    }

}
