/*
 * Sends one registration, built from the arguments and the current client id, to REGISTER_PATH and
 * turns the reply into the callback's success or failure.
 */
package ctrip.android.service.push;

import android.content.Context;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.clientinfo.ClientID;

/**
 * Binds a device's push token to the app, client id and (when logged in) the member, so the
 * server can address its pushes; called with a new token, on login and on logout.
 */
public class PushRegisterManager {
    static final String REGISTER_PATH = "10612/json/pushRegister";

    public interface OnSendRegisterPushInfoResult {
        void onSuccess();

        void onFailed();
    }

    /**
     * Its public fields form the request body; isLogin is sent alongside the user id.
     */
    public static class RegisterPushRequest {
        public String appId;
        public String clientId;
        public String userId;
        public String token;
        public String extension;
        public boolean isLogin;
    }

    /**
     * result is the only field read from the reply.
     */
    public static class RegisterPushResponse {
        public boolean result;
    }

    /**
     * A logged-out registration sends no user id, so pushes stop reaching the member.
     */
    public static void registerPush(Context context, String appId, String userId, String token, String extension,
                                    boolean isLogin, final OnSendRegisterPushInfoResult callback) {
        RegisterPushRequest request = new RegisterPushRequest();
        request.appId = appId;
        request.clientId = ClientID.getClientID();
        request.userId = isLogin ? userId : "";
        request.token = token;
        request.extension = extension;
        request.isLogin = isLogin;
        CTHTTPRequest<RegisterPushResponse> httpRequest = CTHTTPRequest.buildHTTPRequest(REGISTER_PATH, request, RegisterPushResponse.class);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<RegisterPushResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<RegisterPushResponse> response) {
                // Without a callback the reply is ignored.
                if (callback == null) {
                    return;
                }
                // Only an explicit result of true is success; a missing response or body counts as
                // failure.
                if (response != null && response.responseBean != null && response.responseBean.result) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                // Transport errors reach the caller only as onFailed.
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}
