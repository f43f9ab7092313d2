package ctrip.android.login.network.serverapi;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.login.provider.LoginUserInfoViewModel;

/**
 * The member task service that a login asks, for the logged-in user and a scene, what is left to
 * do before the login is complete.
 */
public class GetMemberTaskByIdApi {

    public static class GetMemberTaskByIdRequest extends BaseHTTPRequest {
        public String uid;
        public String ticket;
        public String sceneCode;

        public GetMemberTaskByIdRequest(LoginUserInfoViewModel userInfoViewModel, String sceneCode) {
            if (userInfoViewModel != null) {
                this.uid = userInfoViewModel.userID;
                this.ticket = userInfoViewModel.authentication;
            }
            this.sceneCode = sceneCode;
            setHttps(true);
        }

        @Override
        public String getPath() {
            return "12559/getMemberTaskById.json";
        }
    }

    public static class GetMemberTaskByIdResponse extends BaseHTTPResponse {
        public int returnCode;
        public String message;
    }
}
