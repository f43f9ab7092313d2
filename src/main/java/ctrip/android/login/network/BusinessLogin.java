/*
 * Routes login-related server requests by their numeric service code and normalizes the outcome
 * into one response entity. execCommand parses the request's real service code and hands the
 * request to the matching handler. Each handler sends it through the ISendServerByLogin set by
 * setLoginSenderInterface, which must happen first, and gets back a response entity with a typed
 * bean. Most handlers then turn a transport success ("0") whose bean carries a non-zero result
 * into a failure ("1") with an error code and the server's message. Unknown codes get error 91002
 * without any network call.
 */
package ctrip.android.login.network;

import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherNonmemberRegisterResponse;
import ctrip.android.login.businessBean.OtherPushMsgSubscribeResponse;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.android.login.network.callback.ISendServerByLogin;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.ServerExceptionDefine;

/**
 * Lazily created singleton; the constructor is private, so getInstance is the only way to obtain
 * an object and execCommand relies on the static instance being set by then.
 */
public class BusinessLogin {

    /**
     * Set on the first getInstance call and reused afterwards; execCommand dispatches through this
     * field rather than through this.
     */
    private static BusinessLogin instance;
    /**
     * Stays null until setLoginSenderInterface is called, and every handler calls sendServer on
     * it, so any dispatch before that throws a NullPointerException.
     */
    private ISendServerByLogin iSendServerByLogin = null;

    private BusinessLogin() {
    }

    /**
     * Creates the object on first call and returns the same one on later calls; there is no
     * locking around the null check.
     */
    public static BusinessLogin getInstance() {
        if (instance == null) {
            instance = new BusinessLogin();
        }
        return instance;
    }

    /**
     * Chooses a handler from the request bean's real service code and returns whatever that
     * handler produced, so the response state and error fields follow that handler's rules.
     */
    public BusinessResponseEntity execCommand(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse;
        // The code is a decimal string; Integer.parseInt throws NumberFormatException for
        // non-numeric text, and all listed codes fit in an int (95009701 is below 2147483647).
        switch (Integer.parseInt(targetRequest.getRequestBean().getRealServiceCode())) {
            // Each case maps exactly one service code to one handler; adding a service means
            // adding both a case here and a handler.
            case 95009701:
                businessResponse = instance.getUserSummaryInfo(targetRequest);
                break;
            case 95003001:
                businessResponse = instance.getUserLogin(targetRequest);
                break;
            case 95003601:
                businessResponse = instance.getNonmemberLogin(targetRequest);
                break;
            case 95003101:
                businessResponse = instance.getUserRegister(targetRequest);
                break;
            case 95003701:
                businessResponse = instance.getNonmemberRegister(targetRequest);
                break;
            case 95004301:
                businessResponse = instance.getOtherPushMsgSubscribe(targetRequest);
                break;
            case 95008301:
                businessResponse = instance.getLoginByMobileAuthToken(targetRequest);
                break;
            case 95008701:
                businessResponse = instance.getRegisterByMobileAuthToken(targetRequest);
                break;
            case 95008401:
                businessResponse = instance.getResetPasswordByMobileAuthToken(targetRequest);
                break;
            case 95007901:
                businessResponse = instance.getSendDynamicPassword(targetRequest);
                break;
            case 95008501:
                businessResponse = instance.getSendVerifyCode(targetRequest);
                break;
            case 95008601:
                businessResponse = instance.getValidateMobilePhone(targetRequest);
                break;
            case 95009101:
                businessResponse = instance.getThirdPartLogin(targetRequest);
                break;
            case 95009501:
                businessResponse = instance.getThirdPartBindAndLogin(targetRequest);
                break;
            case 95009601:
                businessResponse = instance.getThirdPartAuthenticate(targetRequest);
                break;
            case 95009201:
                businessResponse = instance.getLoginByDynamicPassword(targetRequest);
                break;
            // No server call for an unrecognised code: the response is marked failed ("1") with
            // error 91002 and the message ServerExceptionDefine gives for that code.
            default:
                businessResponse = BusinessResponseEntity.getInstance();
                businessResponse.setResponseState(1 + "");
                businessResponse.setErrorCode(91002);
                businessResponse.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
                break;
        }
        return businessResponse;
    }

    /**
     * Sends the request expecting an OtherUserLoginResponse bean, then reclassifies a
     * business-level failure. Example: transport state "0" with result 5 becomes state "1", error
     * code 10001, and the bean's resultMessage as error info; state "0" with result 0 passes
     * through unchanged.
     */
    public BusinessResponseEntity getUserLogin(BusinessRequestEntity targetRequest) {

        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, OtherUserLoginResponse.class);
        OtherUserLoginResponse loginResponse = (OtherUserLoginResponse) businessResponse.getResponseBean();

        // The state test runs first, so the bean's result is only read when the transport reported
        // "0"; on any other state the response is returned untouched.
        if (businessResponse.getResponseState().equals(0 + "") && loginResponse.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(loginResponse.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Unlike the login handler, the bean's result is not inspected, so a non-zero result still
     * comes back with the state sendServer set.
     */
    public BusinessResponseEntity getUserRegister(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, OtherUserRegisterResponse.class);

        return businessResponse;
    }

    /**
     * Same reclassification as getUserLogin: state "0" with a non-zero result becomes state "1"
     * and error code 10001.
     */
    public BusinessResponseEntity getNonmemberRegister(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, OtherNonmemberRegisterResponse.class);
        OtherNonmemberRegisterResponse registerResponse = (OtherNonmemberRegisterResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && registerResponse.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(registerResponse.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Returns the sender's response as is; no result check is applied.
     */
    public BusinessResponseEntity getNonmemberLogin(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, OtherNonmemberLoginResponse.class);

        return businessResponse;
    }

    /**
     * A non-zero result under state "0" becomes error 10001 with the bean's message.
     */
    public BusinessResponseEntity getSendDynamicPassword(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, SendDynamicPasswordResponse.class);
        SendDynamicPasswordResponse response = (SendDynamicPasswordResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Differs from most handlers: the server's own result becomes the error code instead of 10001,
     * so callers can tell failure kinds apart.
     */
    public BusinessResponseEntity getLoginByMobileAuthToken(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, LoginByMoblieAuthTokenResponse.class);
        LoginByMoblieAuthTokenResponse response = (LoginByMoblieAuthTokenResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            // Example: state "0" with result 3 yields state "1" and error code 3.
            businessResponse.setErrorCode(response.result);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Like getLoginByMobileAuthToken, it copies the non-zero result itself into the error code
     * rather than using 10001.
     */
    public BusinessResponseEntity getResetPasswordByMobileAuthToken(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, ResetPasswordByMobileAuthTokenResponse.class);
        ResetPasswordByMobileAuthTokenResponse response = (ResetPasswordByMobileAuthTokenResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(response.result);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification: a non-zero result under state "0" becomes error 10001 with the
     * server message.
     */
    public BusinessResponseEntity getSendVerifyCode(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, SendVerifyCodeResponse.class);
        SendVerifyCodeResponse response = (SendVerifyCodeResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification to error 10001 when state is "0" and result is non-zero.
     */
    public BusinessResponseEntity getValidateMobilePhone(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, ValidateMobilePhoneResponse.class);
        ValidateMobilePhoneResponse response = (ValidateMobilePhoneResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Reached from execCommand with code 95009701; a non-zero result under state "0" becomes error
     * 10001.
     */
    public BusinessResponseEntity getUserSummaryInfo(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, UserSummaryInfoResponse.class);
        UserSummaryInfoResponse response = (UserSummaryInfoResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification to error 10001 with the bean's resultMessage.
     */
    public BusinessResponseEntity getThirdPartBindAndLogin(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, ThirdPartBindAndLoginResponse.class);
        ThirdPartBindAndLoginResponse response = (ThirdPartBindAndLoginResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification to error 10001 with the bean's resultMessage.
     */
    public BusinessResponseEntity getThirdPartLogin(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, ThirdPartLoginResponse.class);
        ThirdPartLoginResponse response = (ThirdPartLoginResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification to error 10001 with the bean's resultMessage.
     */
    public BusinessResponseEntity getLoginByDynamicPassword(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, LoginByDynamicPasswordResponse.class);
        LoginByDynamicPasswordResponse response = (LoginByDynamicPasswordResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Standard reclassification to error 10001 with the bean's resultMessage.
     */
    public BusinessResponseEntity getThirdPartAuthenticate(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, ThirdPartAuthenticateResponse.class);
        ThirdPartAuthenticateResponse response = (ThirdPartAuthenticateResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);

        }

        return businessResponse;
    }

    /**
     * Returns the sender's response without checking the bean's result.
     */
    public BusinessResponseEntity getRegisterByMobileAuthToken(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, RegisterByMobileAuthTokenResponse.class);
        return businessResponse;
    }

    /**
     * Private, so only execCommand with code 95004301 reaches it; it applies the same 10001
     * reclassification as the public handlers.
     */
    private BusinessResponseEntity getOtherPushMsgSubscribe(BusinessRequestEntity targetRequest) {
        BusinessResponseEntity businessResponse = iSendServerByLogin.sendServer(targetRequest, OtherPushMsgSubscribeResponse.class);
        OtherPushMsgSubscribeResponse response = (OtherPushMsgSubscribeResponse) businessResponse.getResponseBean();

        if (businessResponse.getResponseState().equals(0 + "") && response.result != 0) {
            businessResponse.setResponseState(1 + "");
            businessResponse.setErrorCode(10001);
            businessResponse.setErrorInfo(response.resultMessage);
        }

        return businessResponse;
    }

    /**
     * Installs the transport every handler uses; call it before execCommand or any get* method,
     * and a later call replaces it for all later requests.
     */
    public void setLoginSenderInterface(ISendServerByLogin loginSenderInterface) {
        this.iSendServerByLogin = loginSenderInterface;
    }
}
