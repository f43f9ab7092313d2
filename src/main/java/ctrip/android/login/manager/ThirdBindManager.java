/*
 * Drives third-party account binding and a set of related login requests, each sent asynchronously
 * through the shared HTTP client. Most request methods report only by posting a success or failure
 * event on the event bus. The token and uid methods instead hand a LoginResultStatus to a supplied
 * callback, and post an event on error or when no callback was given. A bind runs as a chain of
 * callbacks: mLoginThirdCallback takes the provider's access string, then mGetTokenCallback passes
 * the token on to getUidByThirdToken, then mGetUidCallback starts the next request or ends the
 * bind through doBindCallback. The singleton holds the state these steps share: the stored login
 * token, the last user model, the progress dialog and the pending bind callback.
 */
package ctrip.android.login.manager;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.login.LoginThirdCallback;
import ctrip.android.basebusiness.login.LoginThirdResponse;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.event.LoginEvents;
import ctrip.android.login.network.BindThirdType;
import ctrip.android.login.network.serverapi.SimQuickLogin;
import ctrip.android.login.network.serverapi.ThirdBindInfo;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

public class ThirdBindManager {
    /**
     * Pending receiver for the bind result; doBindCallback clears it after one delivery, so each
     * assignment gets at most one result.
     */
    private CtripLoginManager.BindWechatCallBack mBindCallBack;
    /**
     * Provider type that mLoginThirdCallback switches on to choose the auth-code or access-token
     * request; it must be non-null by the time a response with a non-empty access string arrives,
     * because switching on a null enum throws.
     */
    private BindThirdType mThirdType;
    /**
     * Public flag set to false only when a WeChat access string is handled; nothing in this class
     * reads it.
     */
    public boolean isCallbackException;

    /**
     * User model built from a successful response (returnCode 0) of thirdPartyLogin,
     * thirdPartyBindAndLogin or userLogin; a later success replaces it, and a failure leaves it as
     * it was.
     */
    private LoginUserInfoModel loginInfoModel;

    /**
     * Dialog from the latest showLoading call that found a FragmentActivity; hideLoading dismisses
     * it but keeps the reference.
     */
    private CtripBaseDialogFragmentV2 currentProgressFragment;

    private static ThirdBindManager instance;
    /**
     * Token stored by getUidByThirdToken or getUidByMobileToken before their requests go out;
     * userRegisterByToken and userLogin send whatever it holds when they run, so one of those two,
     * or setLoginToken, must run first or they send null.
     */
    private String loginToken;


    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares the fields above.
     */
    public static ThirdBindManager instance() {
        if (instance == null)
            instance = new ThirdBindManager();
        return instance;
    }

    /**
     * Hands the code and message to the pending callback, then drops it, so a second call finds
     * null and does nothing. In this class code 1 goes with the failure and exception messages and
     * code 2 with the cancel message.
     */
    public void doBindCallback(int type, String msg) {
        if (mBindCallBack != null) {
            mBindCallBack.onResponse(type, msg);
        }
        mBindCallBack = null;
    }

    public void doBindThirdparty(BindThirdType thirdType, CtripLoginManager.BindWechatCallBack callBack) {
    }

    /**
     * Exchanges a provider auth code for a token. With a callback, any response that has a body
     * and resultStatus is copied into a new LoginResultStatus (token, returnCode, message) and
     * passed to onSuccess even when returnCode is non-zero; the callback judges the code, as
     * mGetTokenCallback does. A response missing either one goes to onFailed.
     */
    public void getTokenByAuthCode(String authCode, BindThirdType thirdType, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        ThirdBindInfo.AuthenticateRequest authenticateRequest = new ThirdBindInfo.AuthenticateRequest(authCode, thirdType);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(authenticateRequest.getPath(),
                authenticateRequest, ThirdBindInfo.AuthenticateResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.AuthenticateResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.AuthenticateResponse> response) {
                if (callBack != null) {
                    if (response != null && response.responseBean != null && response.responseBean.resultStatus != null) {
                        LoginResultStatus resultStatus = new LoginResultStatus();
                        resultStatus.token = response.responseBean.token;
                        resultStatus.returnCode = response.responseBean.resultStatus.returnCode;
                        resultStatus.message = response.responseBean.resultStatus.message;
                        callBack.onSuccess(resultStatus);
                        return;
                    } else {
                        callBack.onFailed();
                        return;
                    }
                }
                // Only reached when no callback was given.
                // A successful callback returns above, so on success the caller gets
                // either the callback or this event, never both.
                CtripEventBus.post(new LoginEvents.GetAccessTokenEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                if (callBack != null) {
                    callBack.onFailed();
                }
                // The error event is posted whether or not a callback was given, so with a
                // callback both onFailed and the event happen here, unlike in onResponse.
                CtripEventBus.post(new LoginEvents.GetAccessTokenEvent(false, null));
            }
        });

    }

    /**
     * Same handling as getTokenByAuthCode, but it sends the provider's access token; the bind flow
     * uses it for the Sina and QQ types.
     */
    public void getTokenByAccessToken(String accessToken, BindThirdType thirdType, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        ThirdBindInfo.AuthenticateByAccessTokenRequest authenticateRequest = new ThirdBindInfo.AuthenticateByAccessTokenRequest(accessToken, thirdType);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(authenticateRequest.getPath(),
                authenticateRequest, ThirdBindInfo.AuthenticateResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.AuthenticateResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.AuthenticateResponse> response) {
                if (callBack != null) {
                    if (response != null && response.responseBean != null && response.responseBean.resultStatus != null) {
                        LoginResultStatus resultStatus = new LoginResultStatus();
                        resultStatus.token = response.responseBean.token;
                        resultStatus.returnCode = response.responseBean.resultStatus.returnCode;
                        resultStatus.message = response.responseBean.resultStatus.message;
                        callBack.onSuccess(resultStatus);
                        return;
                    } else {
                        callBack.onFailed();
                        return;
                    }
                }
                // Same rule as the auth-code path: reached only without a callback.
                CtripEventBus.post(new LoginEvents.GetAccessTokenEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                if (callBack != null) {
                    callBack.onFailed();
                }
                CtripEventBus.post(new LoginEvents.GetAccessTokenEvent(false, null));
            }
        });

    }

    /**
     * Stores thirdToken as loginToken before sending, so the checkPermission or thirdBindByTicket
     * call that mGetUidCallback makes later reads the same token through getLoginToken.
     */
    public void getUidByThirdToken(String thirdToken, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        //保存绑定Token
        setLoginToken(thirdToken);

        ThirdBindInfo.GetUidByThirdTokenRequest getUidByThirdTokenRequest = new ThirdBindInfo.GetUidByThirdTokenRequest(thirdToken);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(getUidByThirdTokenRequest.getPath(),
                getUidByThirdTokenRequest, ThirdBindInfo.GetUidByThirdTokenResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.GetUidByThirdTokenResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.GetUidByThirdTokenResponse> response) {
                if (callBack != null) {
                    if (response != null && response.responseBean != null && response.responseBean.resultStatus != null) {
                        LoginResultStatus resultStatus = new LoginResultStatus();
                        // The response's token is not copied; the only caller in this class reads
                        // the stored loginToken and uses just returnCode and message.
                        resultStatus.token = "";
                        resultStatus.returnCode = response.responseBean.resultStatus.returnCode;
                        resultStatus.message = response.responseBean.resultStatus.message;
                        callBack.onSuccess(resultStatus);
                        return;
                    } else {
                        callBack.onFailed();
                        return;
                    }
                }
                // Reached only when no callback was given, as in the token methods; onError below
                // posts its event in both cases.
                CtripEventBus.post(new LoginEvents.GetUidByThirdTokenEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                if (callBack != null) {
                    callBack.onFailed();
                }
                CtripEventBus.post(new LoginEvents.GetUidByThirdTokenEvent(false, null));
            }
        });
    }

    /**
     * Posts a success event for any HTTP response, whatever the bean's result status, so listeners
     * must read that status themselves. mGetUidCallback calls this with an empty ticket when the
     * uid lookup returns 550001.
     */
    public void thirdBindByTicket(String token, String ticket) {
        ThirdBindInfo.ThirdBindByTicketRequest request1 = new ThirdBindInfo.ThirdBindByTicketRequest(token, ticket);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.ThirdBindByTicketResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.ThirdBindByTicketResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.ThirdBindByTicketResponse> response) {
                CtripEventBus.post(new LoginEvents.ThirdBindByTicketEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.ThirdBindByTicketEvent(false, null));
            }
        });

    }

    /**
     * Event-only like thirdBindByTicket: true means a response arrived, not that permission was
     * granted.
     */
    public void checkPermission(String token) {
        //权限检测
        ThirdBindInfo.CheckPermissionRequest request1 = new ThirdBindInfo.CheckPermissionRequest(token);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.CheckPermissionResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.CheckPermissionResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.CheckPermissionResponse> response) {
                CtripEventBus.post(new LoginEvents.CheckPermissionEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.CheckPermissionEvent(false, null));
            }
        });

    }

    /**
     * Unlike the event-only requests, success here needs a body whose resultStatus.returnCode is
     * 0. A non-zero code posts false but still carries the bean, so listeners can read the server
     * status; only a transport error posts a null bean.
     */
    public void thirdPartyLogin(String token, boolean needSession) {
        //授权登录
        ThirdBindInfo.ThirdPartyLoginRequest request1 = new ThirdBindInfo.ThirdPartyLoginRequest(token, needSession);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.ThirdPartyLoginResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.ThirdPartyLoginResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.ThirdPartyLoginResponse> response) {
                if (response.responseBean != null && response.responseBean.resultStatus != null
                        && response.responseBean.resultStatus.returnCode == 0) {
                    LoginUserInfoModel infoModel = new LoginUserInfoModel();
                    infoModel.uid = response.responseBean.uid;
                    infoModel.ticket = response.responseBean.ticket;
                    infoModel.userInfo = response.responseBean.userInfo;
                    // Stored before the event is posted, so a listener handling a true event can
                    // already read uid, ticket and userInfo through getLoginInfoModel.
                    setLoginInfoModel(infoModel);
                    CtripEventBus.post(new LoginEvents.ThirdPartyLoginEvent(true, response.responseBean));
                } else {
                    CtripEventBus.post(new LoginEvents.ThirdPartyLoginEvent(false, response.responseBean));
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.ThirdPartyLoginEvent(false, null));
            }
        });

    }

    /**
     * Same success rule and model storage as thirdPartyLogin; the request also carries the mobile
     * phone, the verify code and the register flag.
     */
    public void thirdPartyBindAndLogin(String token, String mobilePhone, String verifyCode, boolean needSession, boolean isRegisterUser) {
        //授权登录
        ThirdBindInfo.ThirdPartyBindAndLoginRequest request1 = new ThirdBindInfo.ThirdPartyBindAndLoginRequest(token, mobilePhone, verifyCode, needSession, isRegisterUser);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.ThirdPartyBindAndLoginResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.ThirdPartyBindAndLoginResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.ThirdPartyBindAndLoginResponse> response) {
                if (response.responseBean != null && response.responseBean.resultStatus != null
                        && response.responseBean.resultStatus.returnCode == 0) {
                    LoginUserInfoModel infoModel = new LoginUserInfoModel();
                    infoModel.uid = response.responseBean.uid;
                    infoModel.ticket = response.responseBean.ticket;
                    infoModel.userInfo = response.responseBean.userInfo;
                    setLoginInfoModel(infoModel);
                    CtripEventBus.post(new LoginEvents.ThirdPartyBindAndLoginEvent(true, response.responseBean));
                } else {
                    CtripEventBus.post(new LoginEvents.ThirdPartyBindAndLoginEvent(false, response.responseBean));
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.ThirdPartyBindAndLoginEvent(false, null));
            }
        });

    }

    /**
     * Event-only: true means a response arrived, and the result of checking the credentials is in
     * the bean.
     */
    public void userValidateLogin(String username, String pwd) {
        ThirdBindInfo.UserValidateRequest request1 = new ThirdBindInfo.UserValidateRequest(username, pwd);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.UserValidateResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.UserValidateResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.UserValidateResponse> response) {
                CtripEventBus.post(new LoginEvents.UserValidateEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.UserValidateEvent(false, null));
            }
        });

    }


    /**
     * Event-only, and it stores no token; only getUidByThirdToken and getUidByMobileToken write
     * loginToken.
     */
    public void getTokenBySimLogin(String encryptData, String simToken, BindThirdType thirdType) {
        SimQuickLogin.SimCardAuthenticateRequest authenticateRequest = new SimQuickLogin.SimCardAuthenticateRequest(encryptData, simToken, thirdType);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(authenticateRequest.getPath(),
                authenticateRequest, SimQuickLogin.SimCardAuthenticateResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<SimQuickLogin.SimCardAuthenticateResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<SimQuickLogin.SimCardAuthenticateResponse> response) {
                CtripEventBus.post(new LoginEvents.GetTokenBySimLoginEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.GetTokenBySimLoginEvent(false, null));
            }
        });

    }

    /**
     * Stores mobileToken as loginToken first, so userRegisterByToken and userLogin, which read the
     * field and take no token argument, send this one.
     */
    public void getUidByMobileToken(String mobileToken) {
        //保存绑定Token
        setLoginToken(mobileToken);

        SimQuickLogin.GetUidByMobileTokenRequest request1 = new SimQuickLogin.GetUidByMobileTokenRequest(mobileToken);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, SimQuickLogin.GetUidByMobileTokenResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<SimQuickLogin.GetUidByMobileTokenResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<SimQuickLogin.GetUidByMobileTokenResponse> response) {
                CtripEventBus.post(new LoginEvents.GetUidByMobileTokenEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.GetUidByMobileTokenEvent(false, null));
            }
        });
    }

    /**
     * Sends the stored loginToken rather than a parameter, so the result depends on which uid
     * lookup ran last.
     */
    public void userRegisterByToken() {
        SimQuickLogin.UserRegisterByTokenRequest authenticateRequest = new SimQuickLogin.UserRegisterByTokenRequest(loginToken);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(authenticateRequest.getPath(),
                authenticateRequest, SimQuickLogin.UserRegisterByTokenResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<SimQuickLogin.UserRegisterByTokenResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<SimQuickLogin.UserRegisterByTokenResponse> response) {
                CtripEventBus.post(new LoginEvents.UserRegisterByTokenEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.UserRegisterByTokenEvent(false, null));
            }
        });
    }

    /**
     * The stored loginToken goes with the phone and password. This response keeps returnCode
     * directly on the bean rather than in a resultStatus; 0 stores the user model before posting,
     * as thirdPartyLogin does.
     */
    public void userLogin(String mobilePhone, String password) {
        SimQuickLogin.UserLoginRequest authenticateRequest = new SimQuickLogin.UserLoginRequest(mobilePhone, loginToken, password);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(authenticateRequest.getPath(),
                authenticateRequest, SimQuickLogin.UserLoginResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<SimQuickLogin.UserLoginResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<SimQuickLogin.UserLoginResponse> response) {
                if (response.responseBean != null && response.responseBean.returnCode == 0) {
                    LoginUserInfoModel infoModel = new LoginUserInfoModel();
                    infoModel.uid = response.responseBean.uid;
                    infoModel.ticket = response.responseBean.ticket;
                    infoModel.userInfo = response.responseBean.userInfo;
                    setLoginInfoModel(infoModel);
                    CtripEventBus.post(new LoginEvents.UserLoginEvent(true, response.responseBean));
                } else {
                    CtripEventBus.post(new LoginEvents.UserLoginEvent(false, response.responseBean));
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.UserLoginEvent(false, null));
            }
        });
    }

    /**
     * Event-only: true means a response arrived, whatever the bean says about the uid.
     */
    public void isUserRealName(String uid) {
        ThirdBindInfo.IsUserRealNameRequest request1 = new ThirdBindInfo.IsUserRealNameRequest(uid);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.IsUserRealNameResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.IsUserRealNameResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.IsUserRealNameResponse> response) {
                CtripEventBus.post(new LoginEvents.IsUserRealNameEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.IsUserRealNameEvent(false, null));
            }
        });
    }

    /**
     * Event-only, with the same meaning of true as isUserRealName.
     */
    public void userRealName(String ticket) {
        ThirdBindInfo.UserRealNameRequest request1 = new ThirdBindInfo.UserRealNameRequest(ticket);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(request1.getPath(),
                request1, ThirdBindInfo.UserRealNameResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ThirdBindInfo.UserRealNameResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<ThirdBindInfo.UserRealNameResponse> response) {
                CtripEventBus.post(new LoginEvents.UserRealNameEvent(true, response.responseBean));
            }

            @Override
            public void onError(CTHTTPError error) {
                CtripEventBus.post(new LoginEvents.UserRealNameEvent(false, null));
            }
        });
    }

    /**
     * The dialog is shown only when the current activity is a FragmentActivity. Otherwise nothing
     * appears and currentProgressFragment keeps its earlier value, which hideLoading would dismiss
     * again.
     */
    public void showLoading(String content, String sourceTag) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, sourceTag);
        builder.setBackable(false).setBussinessCancleable(true).setSpaceable(false).setDialogContext(content);
        if (FoundationContextHolder.getCurrentActivity() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) FoundationContextHolder.getCurrentActivity();
            currentProgressFragment = CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), builder.creat(), null, activity);
        }
    }

    /**
     * The null check covers the case where showLoading has never found a FragmentActivity.
     */
    public void hideLoading() {
        if (currentProgressFragment != null)
            currentProgressFragment.dismissSelf();
    }

    /**
     * Writes the result and message into the shared login cache singleton and saves
     * authenticationData in the session under the key "auth_ticket".
     */
    public void saveLoginCache(int loginResult, String regMsg, String authenticationData) {
        // 登录结论缓存
        LoginCacheBean.getInstance().result = loginResult;
        LoginCacheBean.getInstance().regMsgString = regMsg;
        // auth ticket信息保存到Session中
        LoginManager.updateLoginSession("auth_ticket", authenticationData);
    }

    public LoginUserInfoModel getLoginInfoModel() {
        return loginInfoModel;
    }

    public void setLoginInfoModel(LoginUserInfoModel infoModel) {
        this.loginInfoModel = infoModel;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
    }

    /**
     * Last callback in the bind chain. Code 0 and code 550001 each start one more request and
     * leave the dialog showing and the bind callback pending, because their outcomes arrive only
     * as events. Any other code, or a failure, hides the dialog and reports code 1.
     */
    public LoginHttpServiceManager.CallBack<LoginResultStatus> mGetUidCallback = new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
        @Override
        public void onSuccess(LoginResultStatus responseBody) {
            // For example, returnCode 550001 fails this test and takes the next branch, which
            // binds with the stored token and an empty ticket.
            if (responseBody.returnCode == 0) {
                //权限检测
                checkPermission(getLoginToken());
            }

            else if(responseBody.returnCode == 550001){

                thirdBindByTicket(getLoginToken(), "");


            } else {
                ThirdBindManager.this.hideLoading();
                ThirdBindManager.this.doBindCallback(1, "绑定失败");
            }
        }

        @Override
        public void onFailed() {
            ThirdBindManager.this.hideLoading();
            ThirdBindManager.this.doBindCallback(1, "绑定异常");
        }
    };

    /**
     * First step after the provider answers: it needs returnCode 0 and a non-empty token. For
     * example, returnCode 0 with token "" still goes to the else branch and reports "绑定失败".
     */
    public LoginHttpServiceManager.CallBack<LoginResultStatus> mGetTokenCallback = new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
        @Override
        public void onSuccess(LoginResultStatus responseBody) {
            if (responseBody.returnCode == 0 && !StringUtil.emptyOrNull(responseBody.token)) {
                // getUidByThirdToken stores this token before it sends, which the later steps of
                // mGetUidCallback rely on.
                ThirdBindManager.this.getUidByThirdToken(responseBody.token, mGetUidCallback);
            } else {
                ThirdBindManager.this.hideLoading();
                ThirdBindManager.this.doBindCallback(1, "绑定失败");
            }
        }

        @Override
        public void onFailed() {
            // Reached when the response has no body or status, or on a transport error; it reports
            // "绑定异常", unlike the "绑定失败" sent for a server rejection.
            ThirdBindManager.this.hideLoading();
            ThirdBindManager.this.doBindCallback(1, "绑定异常");
        }
    };

    /**
     * Entry point for every provider's response. The dialog is shown before any request goes out,
     * and either the callback chain or the event handlers must take it down.
     */
    public LoginThirdCallback mLoginThirdCallback = new LoginThirdCallback() {

        @Override
        public void onResponse(LoginThirdResponse response) {
            //各三方登录返回到这里，统一处理
            if (response != null) {
                // A non-empty access string is the only case that starts a request; every other
                // path reports to the bind callback without showing the dialog.
                if (!StringUtil.emptyOrNull(response.accessStr)) {
                    showLoading("绑定中...", "progress_qauth");
                    // WeChat, Baidu and Alipay real-name send the string as an auth code, while
                    // Sina and QQ send it as an access token. A type with no case sends nothing,
                    // and the dialog just shown stays up.
                    switch (mThirdType) {
                        case BindWechat:
                            isCallbackException = false;
                            getTokenByAuthCode(response.accessStr, mThirdType, mGetTokenCallback);
                            break;
                        case BindSina:
                        case BindQQ:
                            getTokenByAccessToken(response.accessStr, mThirdType, mGetTokenCallback);
                            break;
                        case BindBaidu:
                        case BindAlipayRealName:
                            getTokenByAuthCode(response.accessStr, mThirdType, mGetTokenCallback);
                            break;
                    }
                } else {
                    // Only a message exactly equal to "已取消" counts as a cancel (code 2); any other
                    // message, null included, is reported as a failure with code 1.
                    if ("已取消".equals(response.message)) {
                        ThirdBindManager.this.doBindCallback(2, "取消操作");
                    } else {
                        ThirdBindManager.this.doBindCallback(1, "绑定失败");
                    }
                }
            } else {
                // A null response is reported as "绑定异常", the same message used when a request
                // fails.
                ThirdBindManager.this.doBindCallback(1, "绑定异常");
            }
        }
    };
}
