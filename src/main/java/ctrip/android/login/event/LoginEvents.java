/*
 * Gathers the payload types posted when a login call ends. Every event but two small flag holders
 * extends LoginBaseEvent, which carries a success flag and a message. ResponseEvent adds the
 * service's typed answer. The many empty subclasses exist so each answer type has its own event
 * class that subscribers can register for. SOTPLoginEvent and GetMemberTaskEvent add their own
 * fields, some of which are filled after construction rather than in the constructor.
 */
package ctrip.android.login.event;

import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.SceneType;
import ctrip.android.login.network.serverapi.GetMemberTaskByIdApi;
import ctrip.android.login.network.serverapi.SimQuickLogin;
import ctrip.android.login.network.serverapi.ThirdBindInfo;
import ctrip.android.login.provider.LoginUserInfoViewModel;

/**
 * The events the login layer posts on CtripEventBus when a login call ends.
 */
public class LoginEvents {

    /**
     * Base of most events. Both fields are public and mutable, so a poster may adjust them after
     * construction and subscribers read them directly.
     */
    public static class LoginBaseEvent {
        public boolean success;
        public String message;

        public LoginBaseEvent(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /** The end of a service call, with the service's answer (null when the call failed). */
    public static class ResponseEvent<T> extends LoginBaseEvent {
        public T responseBean;

        /**
         * The message always starts empty here. success and responseBean are set independently, so
         * a subscriber should check both before using the answer.
         */
        public ResponseEvent(boolean success, T responseBean) {
            super(success, "");
            this.responseBean = responseBean;
        }
    }

    /**
     * Has no constructor of its own, so success reads false until the poster sets it.
     */
    public static class ChangePasswordEvent {
        public boolean success;
    }

    /**
     * Same shape as ChangePasswordEvent: success defaults to false and must be assigned by the
     * poster.
     */
    public static class FinishLoginActivityEvent {
        public boolean success;
    }

    /** The end of a SOTP login request, matched to it by the request token. */
    public static class SOTPLoginEvent extends LoginBaseEvent {
        public String token;
        /**
         * The constructor sets only success and token. errorCode stays 0 and errorInfo null unless
         * the poster assigns them afterwards.
         */
        public int errorCode;
        public String errorInfo;

        /**
         * Passes an empty message to the base, so any failure detail travels in errorCode and
         * errorInfo when they are set.
         */
        public SOTPLoginEvent(boolean success, String token) {
            super(success, "");
            this.token = token;
        }
    }

    /** The member task answer that completes a login. */
    public static class GetMemberTaskEvent extends LoginBaseEvent {
        public GetMemberTaskByIdApi.GetMemberTaskByIdResponse responseBean;
        public SceneType sceneType;
        /**
         * Neither this field nor loginUserInfoViewModel is a constructor argument. Both stay null
         * until their setters run, so subscribers must allow for null.
         */
        public LoginWidgetTypeEnum logWidgetType;
        public LoginUserInfoViewModel loginUserInfoViewModel;

        public GetMemberTaskEvent(boolean success, String message, GetMemberTaskByIdApi.GetMemberTaskByIdResponse responseBean, SceneType sceneType) {
            super(success, message);
            this.responseBean = responseBean;
            this.sceneType = sceneType;
        }

        public void setLogWidgetType(LoginWidgetTypeEnum logWidgetType) {
            this.logWidgetType = logWidgetType;
        }

        public void setLoginUserInfoViewModel(LoginUserInfoViewModel loginUserInfoViewModel) {
            this.loginUserInfoViewModel = loginUserInfoViewModel;
        }
    }

    /**
     * Each subclass from here down only fixes ResponseEvent's type argument. Subscribing by class
     * therefore selects one service's answer, and responseBean needs no cast.
     */
    public static class GetAccessTokenEvent extends ResponseEvent<ThirdBindInfo.AuthenticateResponse> {
        public GetAccessTokenEvent(boolean success, ThirdBindInfo.AuthenticateResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class GetUidByThirdTokenEvent extends ResponseEvent<ThirdBindInfo.GetUidByThirdTokenResponse> {
        public GetUidByThirdTokenEvent(boolean success, ThirdBindInfo.GetUidByThirdTokenResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class ThirdBindByTicketEvent extends ResponseEvent<ThirdBindInfo.ThirdBindByTicketResponse> {
        public ThirdBindByTicketEvent(boolean success, ThirdBindInfo.ThirdBindByTicketResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class CheckPermissionEvent extends ResponseEvent<ThirdBindInfo.CheckPermissionResponse> {
        public CheckPermissionEvent(boolean success, ThirdBindInfo.CheckPermissionResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class ThirdPartyLoginEvent extends ResponseEvent<ThirdBindInfo.ThirdPartyLoginResponse> {
        public ThirdPartyLoginEvent(boolean success, ThirdBindInfo.ThirdPartyLoginResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class ThirdPartyBindAndLoginEvent extends ResponseEvent<ThirdBindInfo.ThirdPartyBindAndLoginResponse> {
        public ThirdPartyBindAndLoginEvent(boolean success, ThirdBindInfo.ThirdPartyBindAndLoginResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class UserValidateEvent extends ResponseEvent<ThirdBindInfo.UserValidateResponse> {
        public UserValidateEvent(boolean success, ThirdBindInfo.UserValidateResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class IsUserRealNameEvent extends ResponseEvent<ThirdBindInfo.IsUserRealNameResponse> {
        public IsUserRealNameEvent(boolean success, ThirdBindInfo.IsUserRealNameResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class UserRealNameEvent extends ResponseEvent<ThirdBindInfo.UserRealNameResponse> {
        public UserRealNameEvent(boolean success, ThirdBindInfo.UserRealNameResponse responseBean) {
            super(success, responseBean);
        }
    }

    /**
     * From here the answers are SimQuickLogin types rather than ThirdBindInfo ones; the pattern is
     * the same.
     */
    public static class GetTokenBySimLoginEvent extends ResponseEvent<SimQuickLogin.SimCardAuthenticateResponse> {
        public GetTokenBySimLoginEvent(boolean success, SimQuickLogin.SimCardAuthenticateResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class GetUidByMobileTokenEvent extends ResponseEvent<SimQuickLogin.GetUidByMobileTokenResponse> {
        public GetUidByMobileTokenEvent(boolean success, SimQuickLogin.GetUidByMobileTokenResponse responseBean) {
            super(success, responseBean);
        }
    }

    public static class UserRegisterByTokenEvent extends ResponseEvent<SimQuickLogin.UserRegisterByTokenResponse> {
        public UserRegisterByTokenEvent(boolean success, SimQuickLogin.UserRegisterByTokenResponse responseBean) {
            super(success, responseBean);
        }
    }

    /**
     * This is the last of the per-answer event types; a new service answer needs its own subclass
     * here in the same form.
     */
    public static class UserLoginEvent extends ResponseEvent<SimQuickLogin.UserLoginResponse> {
        public UserLoginEvent(boolean success, SimQuickLogin.UserLoginResponse responseBean) {
            super(success, responseBean);
        }
    }
}
