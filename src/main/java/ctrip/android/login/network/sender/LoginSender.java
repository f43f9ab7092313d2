/*
 * Sends the app's login, registration, verification-code, password and logout requests, and turns
 * successful login responses into a stored session. A single lazily created instance holds one
 * service manager per request type. Each send method creates its manager on first use or cancels
 * that manager's pending request, then sets the parameters and sends with a wrapper around the
 * caller's callback. Successful logins pass through transUserInfoViewModel into
 * saveLoginSuccessInfo, or into getLoginMemberTask when a secure step is needed; that method
 * reports through a GetMemberTaskEvent on the event bus. handleLoginSuccessResponse and
 * saveLoginStatus write the ticket and user model into the login session and notify other modules
 * over Bus, while checkLoginStatusByTicket and retryCheckLoginStatus re-validate a cached ticket
 * using a checking flag and a static retry counter.
 */
package ctrip.android.login.network.sender;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.bus.Bus;
import ctrip.android.common.sotp.LoadSender;
import ctrip.android.http.ParamsIgnore;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.businessBean.OtherUserInformationModel;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.UserSummaryInfoModel;
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginType;
import ctrip.android.login.enums.LoginTypeEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.SceneType;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.android.login.event.LoginEvents;
import ctrip.android.login.interfaces.ILoginSenderInterface;
import ctrip.android.login.manager.LoginConfig;
import ctrip.android.login.manager.LoginExchangeAuthToken;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.ThirdBindManager;
import ctrip.android.login.network.serverapi.GetMemberTaskByIdApi;
import ctrip.android.login.network.serverapi.manager.LoginBindMobilePhoneSM;
import ctrip.android.login.network.serverapi.manager.LoginCheckPhoneCodeSM;
import ctrip.android.login.network.serverapi.manager.LoginGetTokenInfoByTokenSM;
import ctrip.android.login.network.serverapi.manager.LoginGetUserSummaryInfoServiceManager;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.manager.LoginLogoutByTicketSM;
import ctrip.android.login.network.serverapi.manager.LoginMemberServiceManager;
import ctrip.android.login.network.serverapi.manager.LoginMobileQuickLoginSM;
import ctrip.android.login.network.serverapi.manager.LoginModifyUserPasswordSM;
import ctrip.android.login.network.serverapi.manager.LoginNonmemberServiceManager;
import ctrip.android.login.network.serverapi.manager.LoginPreCheckBindingInfosSM;
import ctrip.android.login.network.serverapi.manager.LoginSecurityCheckSM;
import ctrip.android.login.network.serverapi.manager.LoginSecuritySendVCodeSM;
import ctrip.android.login.network.serverapi.manager.LoginSecurityTokenLoginSM;
import ctrip.android.login.network.serverapi.manager.LoginSendMessageByPhoneSM;
import ctrip.android.login.network.serverapi.manager.LoginSendMessageByPhoneWithBindSM;
import ctrip.android.login.network.serverapi.manager.LoginSendResetpwSmsSM;
import ctrip.android.login.network.serverapi.manager.LoginSendValidateCodeSM;
import ctrip.android.login.network.serverapi.manager.LoginThirdBindByMobileTokenSM;
import ctrip.android.login.network.serverapi.manager.LoginThirdPartSM;
import ctrip.android.login.network.serverapi.manager.LoginUnionLoginSM;
import ctrip.android.login.network.serverapi.manager.LoginValidateCodeSM;
import ctrip.android.login.network.serverapi.model.LoginPreCheckBindingInfos;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.android.login.network.serverapi.model.LoginSecurityCheckResult;
import ctrip.android.login.network.serverapi.model.LoginSecurityResult;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.android.login.network.serverapi.model.LoginUserInfoV2Model;
import ctrip.android.login.network.serverapi.model.LoginUserSummaryInfo;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.loginbase.model.service.data.proguard.BasicItemModel;
import ctrip.android.loginbase.model.service.data.proguard.UserInfo;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData;
import ctrip.android.service.push.PushRegisterManager;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginSender {
    /**
     * Values of loginStatus. Checked means no ticket check is running. Checking means
     * checkLoginStatusByTicket has a request in flight, so a further call is deferred through
     * retryCheckLoginStatus instead of sending a second request.
     */
    private static final int eLoginStatusChecked = 1;
    private static final int eLoginStatusChecking = 0;
    private static LoginSender instance;
    /**
     * Number of retries already run by retryCheckLoginStatus. It is static, so every ticket check
     * shares it, and this class only ever increments it. Once it is above zero, the trace tags
     * logged by checkLoginStatusByTicket switch to their _retry variants.
     */
    private static int retryCheckLoginStatusCount = 0;
    /**
     * Token saved by sendCheckPhoneCode and read back by sendLoginPreCheckBindingInfosSM as the
     * target certificate code. The phone-code check therefore has to complete before the binding
     * pre-check is sent.
     */
    private String targetAccountToken;
    /**
     * Starts as checked, which lets the first checkLoginStatusByTicket call send its request at
     * once.
     */
    private int loginStatus = 1;
    /**
     * Written by sendMemberLogin from the hasRealName extended property of a successful response.
     * It keeps its previous value, initially true, when a response carries no extended properties.
     */
    public boolean hasRealName = true;
    /**
     * Each field below holds one reusable manager for one request type. A manager is created on
     * first use and reused afterwards, and a new call of the same type cancels the request still
     * pending on it, so only the latest request of each type delivers a result.
     */
    private LoginMemberServiceManager loginMemberServiceManager = null;
    private LoginNonmemberServiceManager loginNonmemberServiceManager = null;
    /**
     * Shared by checkLogin, sendGetUserSummaryInfo and checkLoginStatusByTicket. A call to any one
     * of them cancels a request still pending from another.
     */
    private LoginGetUserSummaryInfoServiceManager loginGetUserSummaryInfoServiceManager = null;
    private LoginSendValidateCodeSM loginSendValidateCodeSM = null;
    private LoginValidateCodeSM loginValidateCodeSM = null;
    private LoginSendMessageByPhoneWithBindSM loginSendMessageByPhoneWithBindSM = null;
    private LoginCheckPhoneCodeSM loginCheckPhoneCodeSM = null;
    private LoginBindMobilePhoneSM loginBindMobilePhoneSM = null;
    private LoginPreCheckBindingInfosSM loginPreCheckBindingInfosSM = null;
    private LoginThirdBindByMobileTokenSM loginThirdBindByMobileTokenSM = null;
    private LoginSendMessageByPhoneSM loginSendMessageByPhoneSM = null;
    private LoginMobileQuickLoginSM loginMobileQuickLoginSM = null;
    private LoginSendResetpwSmsSM loginSendResetpwSmsSM = null;
    private LoginModifyUserPasswordSM loginModifyUserPasswordSM = null;
    /**
     * Same manager class as loginModifyUserPasswordSM, but a separate instance, so a reset request
     * and a modify request do not cancel each other.
     */
    private LoginModifyUserPasswordSM loginResetUserPasswordSM = null;
    private LoginLogoutByTicketSM loginLogoutByTicketSM = null;
    private LoginGetTokenInfoByTokenSM loginGetTokenInfoByTokenSM = null;
    private LoginSecuritySendVCodeSM loginSecuritySendVCodeSM = null;
    private LoginSecurityCheckSM loginSecurityCheckSM = null;
    private LoginSecurityTokenLoginSM loginSecurityTokenLoginSM = null;
    private LoginUnionLoginSM loginUnionLoginSM = null;
    private LoginThirdPartSM loginThirdPartSM = null;
    private LoginExchangeAuthToken loginExchangeAuthToken = null;

    private LoginSender() {
    }

    /**
     * Creates the instance on the first call only. Every later call returns the same object,
     * together with its managers, its loginStatus and its stored target token.
     */
    public static LoginSender getInstance() {
        if (instance == null) {
            instance = new LoginSender();
            instance.loginStatus = eLoginStatusChecked;
        }
        return instance;
    }

    /**
     * Validates authToken through the user-summary service. A response with no model or no
     * resultStatus is reported through onFailed. Any other response reaches onSuccess unchanged,
     * even with a non-zero return code, so the caller must check resultStatus.returnCode itself. A
     * null callBack is allowed and simply receives nothing.
     */
    public void checkLogin(final String authToken, boolean renewalTicket, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        if (loginGetUserSummaryInfoServiceManager == null) {
            loginGetUserSummaryInfoServiceManager = new LoginGetUserSummaryInfoServiceManager();
        } else {
            loginGetUserSummaryInfoServiceManager.cancel();
        }
        loginGetUserSummaryInfoServiceManager.setToken(authToken);
        loginGetUserSummaryInfoServiceManager.setRenewalTicket(renewalTicket);
        loginGetUserSummaryInfoServiceManager.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                if (callBack != null) {
                    if (responseModel == null || responseModel.resultStatus == null) {
                        callBack.onFailed();
                    } else {
                        callBack.onSuccess(responseModel);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * Logs in with a third-party access code and token. When returnCode is 0, the V2 response is
     * converted and saved as a ThirdPartType login with an empty account name before the caller is
     * told. A non-null response with any other code still goes to onSuccess, and a null response
     * goes to onFailed.
     */
    public void sendThirdPartLogin(final String appId, final String accessCode, final String token, final LoginHttpServiceManager.CallBack<LoginUserInfoV2Model> callBack) {
        if (loginThirdPartSM == null) {
            loginThirdPartSM = new LoginThirdPartSM();
        } else {
            loginThirdPartSM.cancel();
        }
        loginThirdPartSM.setToken(token);
        loginThirdPartSM.setAccessCode(accessCode);
        // The appId is sent as a SOA extension named appId in a one-element list, not as a field
        // of the request body.
        CTHTTPRequest.SOAExtension appIdExtension = new CTHTTPRequest.SOAExtension();
        appIdExtension.name = "appId";
        appIdExtension.value = appId;
        List appExtensionList = new ArrayList<CTHTTPRequest.SOAExtension>();
        appExtensionList.add(appIdExtension);
        loginThirdPartSM.setSOAExtensions(appExtensionList);

        loginThirdPartSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoV2Model>() {
            @Override
            public void onSuccess(LoginUserInfoV2Model responseModel) {
                if (responseModel != null) {
                    if (responseModel.returnCode == 0) {
                        LoginUserInfoViewModel loginUserInfoViewModel = transUserInfoViewModel(responseModel);
                        saveLoginSuccessInfo("", LoginWidgetTypeEnum.ThirdPartType, loginUserInfoViewModel);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(responseModel);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }


    /**
     * Requests an SMS for the given business site and message template. The server result is
     * passed to the caller unchanged, with no check of its return code.
     */
    public void sendMessageByPhone(final String businessSite, final String messageCode, final String token, final String areaCode, final String mobile, final LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginSendMessageByPhoneSM == null) {
            loginSendMessageByPhoneSM = new LoginSendMessageByPhoneSM();
        } else {
            loginSendMessageByPhoneSM.cancel();
        }
        loginSendMessageByPhoneSM.setToken(token);
        loginSendMessageByPhoneSM.setBusinessSite(businessSite);
        loginSendMessageByPhoneSM.setMessageCode(messageCode);
        loginSendMessageByPhoneSM.setCountryCode(areaCode);
        loginSendMessageByPhoneSM.setMobilePhone(mobile);
        loginSendMessageByPhoneSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Mobile quick login with a certificate code. Before onFailed is called, failures record an
     * error code and a message in LoginCacheBean so the UI can read them afterwards.
     */
    public void sendMobileQuickLogin(final String key, final String mobile, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        if (loginMobileQuickLoginSM == null) {
            loginMobileQuickLoginSM = new LoginMobileQuickLoginSM();
        } else {
            loginMobileQuickLoginSM.cancel();
        }
        loginMobileQuickLoginSM.setCertificateCode(key);
        loginMobileQuickLoginSM.setMobile(mobile);
        loginMobileQuickLoginSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                // Reached for a null response or one without resultStatus. Both cases are treated
                // like a transport failure.
                if (responseModel == null || responseModel.resultStatus == null) {
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    // Inside this branch hasStatus is always false, so errorCode becomes -1 and
                    // the fixed fallback message is used.
                    boolean hasStatus = responseModel != null && responseModel.resultStatus != null;
                    loginCacheBean.errorCode = hasStatus ? responseModel.resultStatus.returnCode : -1;
                    loginCacheBean.regMsgString = hasStatus ? responseModel.resultStatus.message : "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    callBack.onFailed();
                } else {
                    if (responseModel.resultStatus.returnCode == 0) {
                        // The ticket is written to the session cache before saveLoginSuccessInfo
                        // runs, which then stores it again under the same key.
                        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", responseModel.ticket);
                        LoginUserInfoViewModel transUserInfoViewModel = transUserInfoViewModel(responseModel);
                        // The bound mobile phone from the response is used as the account name
                        // that saveLoginSuccessInfo encrypts into the session.
                        saveLoginSuccessInfo(transUserInfoViewModel.bindedMobilePhone, LoginWidgetTypeEnum.MobileLogin, transUserInfoViewModel);
                    }
                    callBack.onSuccess(responseModel);
                }
            }

            @Override
            public void onFailed() {
                // A transport failure records the same -1 code and fallback message as a response
                // that has no status.
                LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                loginCacheBean.errorCode = -1;
                loginCacheBean.regMsgString = "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                callBack.onFailed();
            }
        });
    }

    /**
     * Asks the security service to send a verification code for securityCode by the given mode.
     * The result is passed through unchanged.
     */
    public void sendSecuritySendVCode(final String securityCode, final String mode, final LoginHttpServiceManager.CallBack<LoginSecurityResult> callBack) {
        if (loginSecuritySendVCodeSM == null) {
            loginSecuritySendVCodeSM = new LoginSecuritySendVCodeSM();
        } else {
            loginSecuritySendVCodeSM.cancel();
        }
        loginSecuritySendVCodeSM.setSecurityCode(securityCode);
        loginSecuritySendVCodeSM.setMode(mode);
        loginSecuritySendVCodeSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginSecurityResult>() {
            @Override
            public void onSuccess(LoginSecurityResult responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Checks the code the user entered against securityCode and mode. The result is passed
     * through, and the caller reads the outcome from it.
     */
    public void sendSecurityCheck(final String securityCode, final String mode, final String checkCode, final LoginHttpServiceManager.CallBack<LoginSecurityCheckResult> callBack) {
        if (loginSecurityCheckSM == null) {
            loginSecurityCheckSM = new LoginSecurityCheckSM();
        } else {
            loginSecurityCheckSM.cancel();
        }
        loginSecurityCheckSM.setCertificationCode(checkCode);
        loginSecurityCheckSM.setSecurityCode(securityCode);
        loginSecurityCheckSM.setMode(mode);
        loginSecurityCheckSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginSecurityCheckResult>() {
            @Override
            public void onSuccess(LoginSecurityCheckResult responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Logs in with a security token obtained from the security check. A successful login is not
     * saved here: it is finished by whoever handles the GetMemberTaskEvent that getLoginMemberTask
     * posts.
     */
    public void sendSecurityTokenLogin(final String securityToken, final LoginWidgetTypeEnum logWidgetTypeEnum, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        if (loginSecurityTokenLoginSM == null) {
            loginSecurityTokenLoginSM = new LoginSecurityTokenLoginSM();
        } else {
            loginSecurityTokenLoginSM.cancel();
        }
        loginSecurityTokenLoginSM.setSecurityToken(securityToken);
        loginSecurityTokenLoginSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                if (responseModel == null || responseModel.resultStatus == null) {
                    // A response without status marks the user as logged out before reporting the
                    // failure.
                    CtripLoginManager.updateLoginStatus(0);
                    callBack.onFailed();
                } else {
                    if (responseModel.resultStatus.returnCode == 0) {
                        // Records whether the login came from the overseas widget: T for
                        // OverseasLogin, F for any other widget type.
                        CtripLoginManager.updateLoginSession("IS_OVERSEAS", logWidgetTypeEnum == LoginWidgetTypeEnum.OverseasLogin ? "T" : "F");
                        LoginUserInfoViewModel loginUserInfoViewModel = transUserInfoViewModel(responseModel);
                        getLoginMemberTask(SceneType.NORMAL_LOGIN, loginUserInfoViewModel, logWidgetTypeEnum);
                    }
                    // Any response that has a status reaches onSuccess, also when returnCode is
                    // non-zero, so callers must inspect the code themselves.
                    callBack.onSuccess(responseModel);
                }
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Requests a new validation code. No parameters are set, and the result is passed through
     * unchanged.
     */
    public void sendValidateCode(LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginSendValidateCodeSM == null) {
            loginSendValidateCodeSM = new LoginSendValidateCodeSM();
        } else {
            loginSendValidateCodeSM.cancel();
        }
        loginSendValidateCodeSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Submits the code the user typed for validation. The server's verdict is passed through
     * unchanged.
     */
    public void sendCheckValidateCode(String verifyCode, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginValidateCodeSM == null) {
            loginValidateCodeSM = new LoginValidateCodeSM();
        } else {
            loginValidateCodeSM.cancel();
        }
        loginValidateCodeSM.setCode(verifyCode);
        loginValidateCodeSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Sends an SMS to a phone that is being bound to an account. The country code and number are
     * set separately.
     */
    public void sendMessageByPhoneWithBind(final String areaCode, final String mobile, final LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginSendMessageByPhoneWithBindSM == null) {
            loginSendMessageByPhoneWithBindSM = new LoginSendMessageByPhoneWithBindSM();
        } else {
            loginSendMessageByPhoneWithBindSM.cancel();
        }
        loginSendMessageByPhoneWithBindSM.setCountryCode(areaCode);
        loginSendMessageByPhoneWithBindSM.setMobilePhone(mobile);
        loginSendMessageByPhoneWithBindSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Sends the password-reset SMS. The business site and message code are fixed for this flow, so
     * only the token and the phone are taken from the caller.
     */
    public void sendResetpwSms(final String token, final String areaCode, final String mobile, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginSendResetpwSmsSM == null) {
            loginSendResetpwSmsSM = new LoginSendResetpwSmsSM();
        } else {
            loginSendResetpwSmsSM.cancel();
        }
        loginSendResetpwSmsSM.setToken(token);
        loginSendResetpwSmsSM.setBusinessSite("crm_repw_m");
        loginSendResetpwSmsSM.setMessageCode("S200007");
        loginSendResetpwSmsSM.setCountryCode(areaCode);
        loginSendResetpwSmsSM.setMobilePhone(mobile);
        loginSendResetpwSmsSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Checks an SMS code for the given template and phone, and keeps the returned token for the
     * later binding pre-check.
     */
    public void sendCheckPhoneCode(String messageCode, String code, String areaCode, String mobile, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginCheckPhoneCodeSM == null) {
            loginCheckPhoneCodeSM = new LoginCheckPhoneCodeSM();
        } else {
            loginCheckPhoneCodeSM.cancel();
        }
        loginCheckPhoneCodeSM.setMessageCode(messageCode);
        loginCheckPhoneCodeSM.setCode(code);
        loginCheckPhoneCodeSM.setCountryCode(areaCode);
        loginCheckPhoneCodeSM.setMobilePhone(mobile);
        loginCheckPhoneCodeSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                // The token is stored even when the check failed, and a null response stores an
                // empty string. Either way, any token saved earlier is overwritten.
                setTargetAccountToken(responseModel != null ? responseModel.token : "");
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Exchanges the current login for an auth token while showing a progress dialog. A null
     * activity returns at once, and the callback is never called.
     */
    public void sendExchangeAuthToken(final CtripBaseActivity activity, final LoginHttpServiceManager.CallBack<String> callBack) {
        if (activity == null) {
            return;
        }
        // The dialog cannot be dismissed by back, by tapping outside it or by the business cancel
        // action. The tag checkCrossTicket is what both callbacks use to remove it.
        final CtripDialogExchangeModel dialogExchangeModel = new CtripDialogExchangeModel
                .CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "checkCrossTicket")
                .setBackable(false).setSpaceable(false).setBussinessCancleable(false).creat();
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), dialogExchangeModel, null, activity);
        if (loginExchangeAuthToken == null) {
            loginExchangeAuthToken = new LoginExchangeAuthToken();
        } else {
            loginExchangeAuthToken.cancel();
        }

        loginExchangeAuthToken.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                // The dialog is removed before the callback runs, so the caller may show new UI
                // straight away.
                CtripFragmentExchangeController.removeFragment(activity.getSupportFragmentManager(), "checkCrossTicket");
                // The exchange counts as successful only with a non-null response, returnCode 0
                // and a non-null token. Only the token string is handed to the caller.
                if (responseModel == null || responseModel.returnCode != 0 || responseModel.token == null) {
                    callBack.onFailed();
                } else {
                    callBack.onSuccess(responseModel.token);
                }
            }

            @Override
            public void onFailed() {
                CtripFragmentExchangeController.removeFragment(activity.getSupportFragmentManager(), "checkCrossTicket");
                callBack.onFailed();
            }
        });
    }

    /**
     * Changes the password of a logged-in user after a verification step. The strategy code and
     * verification code come from that earlier step.
     */
    public void sendModifyUserPassword(final String strategyCode, final String code, final String newPassword, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginModifyUserPasswordSM == null) {
            loginModifyUserPasswordSM = new LoginModifyUserPasswordSM();
        } else {
            loginModifyUserPasswordSM.cancel();
        }
        loginModifyUserPasswordSM.setCode(code);
        loginModifyUserPasswordSM.setAccessCode("ACCESS_CODE_PLACEHOLDER");
        loginModifyUserPasswordSM.setStrategyCode(strategyCode);
        loginModifyUserPasswordSM.setNewPassword(newPassword);
        // The service code is what separates this request from sendResetUserPassword, which uses
        // the same manager class with a different code.
        loginModifyUserPasswordSM.setServiceCode("12716/modifyUserPassword");
        loginModifyUserPasswordSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Resets a forgotten password using the same request shape as sendModifyUserPassword, but
     * through its own manager instance and service code.
     */
    public void sendResetUserPassword(final String strategyCode, final String code, final String newPassword, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginResetUserPasswordSM == null) {
            loginResetUserPasswordSM = new LoginModifyUserPasswordSM();
        } else {
            loginResetUserPasswordSM.cancel();
        }
        loginResetUserPasswordSM.setCode(code);
        loginResetUserPasswordSM.setAccessCode("ACCESS_CODE_PLACEHOLDER");
        loginResetUserPasswordSM.setStrategyCode(strategyCode);
        loginResetUserPasswordSM.setNewPassword(newPassword);
        loginResetUserPasswordSM.setServiceCode("12715/modifyUserPassword");
        loginResetUserPasswordSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Binds a mobile phone to the current third-party login. The accessCode parameter is sent as
     * the code, and the accessToken parameter is sent as the strategy code.
     */
    public void sendLoginBindMobilePhoneSM(final String accessCode, String accessToken, final LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginBindMobilePhoneSM == null) {
            loginBindMobilePhoneSM = new LoginBindMobilePhoneSM();
        } else {
            loginBindMobilePhoneSM.cancel();
        }
        loginBindMobilePhoneSM.setCode(accessCode);
        // The third-party token comes from ThirdBindManager, not from the caller, so that login
        // must be set up first.
        loginBindMobilePhoneSM.setThirdToken(ThirdBindManager.instance().getLoginToken());
        loginBindMobilePhoneSM.setStrategyCode(accessToken);
        loginBindMobilePhoneSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Binds a third-party account using a mobile token and the account token. The result is passed
     * through unchanged.
     */
    public void sendThirdBindByMobileTokenSM(final String mobileToken, String token, LoginHttpServiceManager.CallBack<LoginResultStatus> callBack) {
        if (loginThirdBindByMobileTokenSM == null) {
            loginThirdBindByMobileTokenSM = new LoginThirdBindByMobileTokenSM();
        } else {
            loginThirdBindByMobileTokenSM.cancel();
        }
        loginThirdBindByMobileTokenSM.setMobileToken(mobileToken);
        loginThirdBindByMobileTokenSM.setToken(token);
        loginThirdBindByMobileTokenSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Asks the server whether the current third-party login and the target account can be bound.
     */
    public void sendLoginPreCheckBindingInfosSM(final LoginHttpServiceManager.CallBack<LoginPreCheckBindingInfos> callBack) {
        if (loginPreCheckBindingInfosSM == null) {
            loginPreCheckBindingInfosSM = new LoginPreCheckBindingInfosSM();
        } else {
            loginPreCheckBindingInfosSM.cancel();
        }
        // The current certificate is the third-party login token, and the target certificate is
        // the token stored by sendCheckPhoneCode, which may be empty or null if that check has not
        // run.
        loginPreCheckBindingInfosSM.setCurrentCertCode(ThirdBindManager.instance().getLoginToken());
        loginPreCheckBindingInfosSM.setTargetCertCode(getTargetAccountToken());
        loginPreCheckBindingInfosSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginPreCheckBindingInfos>() {
            @Override
            public void onSuccess(LoginPreCheckBindingInfos responseModel) {
                callBack.onSuccess(responseModel);
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Logs the ticket out on the server. No caller callback exists, so the outcome is visible only
     * through the local session and the trace logs.
     */
    public void sendLoginLogoutByTicketSM(String ticket) {
        if (loginLogoutByTicketSM == null) {
            loginLogoutByTicketSM = new LoginLogoutByTicketSM();
        } else {
            loginLogoutByTicketSM.cancel();
        }
        loginLogoutByTicketSM.setTicket(ticket);
        loginLogoutByTicketSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginResultStatus>() {
            @Override
            public void onSuccess(LoginResultStatus responseModel) {
                // The request parameters are attached to the trace for both outcomes.
                UBTLogUtil.logTrace("o_logout_service_success", loginLogoutByTicketSM.getParams());
                // Only a successful logout clears the stored ticket and the cached user model and
                // marks the user as logged out.
                LoginManager.updateLoginSession("auth_ticket", "");
                LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");
                LoginManager.updateLoginStatus(0);
            }

            @Override
            public void onFailed() {
                // A failed logout leaves the local session exactly as it was.
                UBTLogUtil.logTrace("o_logout_service_fail", loginLogoutByTicketSM.getParams());
            }
        });
    }

    /**
     * Member login with account name and password. needSecure decides whether a successful login
     * is saved at once or finished later through the member-task event.
     */
    public void sendMemberLogin(final String userName, final String password, final String token, String strategyCode, String accessCode, final LoginWidgetTypeEnum logWidgetTypeEnum, final boolean needSecure, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        // Start time used to report how long the request took.
        final long st = System.currentTimeMillis();
        if (loginMemberServiceManager == null) {
            loginMemberServiceManager = new LoginMemberServiceManager();
        } else {
            loginMemberServiceManager.cancel();
        }
        loginMemberServiceManager.setAccessCode(accessCode);
        loginMemberServiceManager.setStrategyCode(strategyCode);
        loginMemberServiceManager.setLoginName(userName);
        loginMemberServiceManager.setCertificateCode(password);
        loginMemberServiceManager.setToken(token);
        loginMemberServiceManager.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                // The local ticket time is reset on every onSuccess call, including responses that
                // then take the failure branch.
                LoadSender.setLocalTicketTime(CtripTime.getCurrentCalendar());
                long elapsedTime = System.currentTimeMillis() - st;
                HashMap<String, Object> infoMap = new HashMap<>();
                // Elapsed time is logged in seconds as a float, for example 1500 ms becomes 1.5.
                infoMap.put("elapsedTime", (float) elapsedTime / 1000.0f);
                infoMap.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                infoMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());

                if (responseModel == null || responseModel.resultStatus == null) {
                    CtripLoginManager.updateLoginStatus(0);

                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    // Always false in this branch, so the error code is -1 and the fallback
                    // message is logged.
                    boolean hasStatus = responseModel != null && responseModel.resultStatus != null;
                    loginCacheBean.errorCode = hasStatus ? responseModel.resultStatus.returnCode : -1;
                    loginCacheBean.regMsgString = hasStatus ? responseModel.resultStatus.message : "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    infoMap.put("result", "FailedCallback:errCode=" + loginCacheBean.errorCode);
                    infoMap.put("resultMsg", loginCacheBean.regMsgString);
                    UBTLogUtil.logTrace("o_sender_memberlogin_failed", infoMap);
                    callBack.onFailed();
                } else {
                    if (responseModel.resultStatus.returnCode == 0) {
                        if (responseModel.extendedProperties != null) {
                            // The match ignores case, so True and TRUE both count. A missing key
                            // yields null, which counts as false.
                            hasRealName = "True".equalsIgnoreCase(responseModel.extendedProperties.get("hasRealName"));
                        }
                        CtripLoginManager.updateLoginSession("IS_OVERSEAS", logWidgetTypeEnum == LoginWidgetTypeEnum.OverseasLogin ? "T" : "F");
                        LoginUserInfoViewModel loginUserInfoViewModel = transUserInfoViewModel(responseModel);
                        if (needSecure) {
                            // The login is completed once the member task result arrives as a GetMemberTaskEvent
                            getLoginMemberTask(SceneType.NORMAL_LOGIN, loginUserInfoViewModel, logWidgetTypeEnum);
                        } else {
                            // Without the secure step, the login is saved immediately, with the
                            // typed userName as the account name.
                            saveLoginSuccessInfo(userName, logWidgetTypeEnum, transUserInfoViewModel(responseModel));
                        }
                        infoMap.put("result", "SuccessCallBack");
                        infoMap.put("resultMsg", "");
                        UBTLogUtil.logTrace("o_sender_memberlogin_success", infoMap);
                    }

                    // Any response that has a status reaches onSuccess, including non-zero return
                    // codes, which the caller must handle.
                    callBack.onSuccess(responseModel);
                }
            }

            @Override
            public void onFailed() {
                // A transport failure records -1 and the fallback message before the caller's
                // onFailed.
                LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                loginCacheBean.errorCode = -1;
                loginCacheBean.regMsgString = "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                callBack.onFailed();
            }
        });
    }

    /**
     * Fetches the user summary for targetToken and completes a login from it, as after automatic
     * third-party binding.
     */
    public void sendGetUserSummaryInfo(final boolean isLaunchLogin, final boolean needSecure, String targetToken, final SceneType sceneType, final LoginWidgetTypeEnum logWidgetTypeEnum, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        final long st = System.currentTimeMillis();
        if (loginGetUserSummaryInfoServiceManager == null) {
            loginGetUserSummaryInfoServiceManager = new LoginGetUserSummaryInfoServiceManager();
        } else {
            loginGetUserSummaryInfoServiceManager.cancel();
        }
        loginGetUserSummaryInfoServiceManager.setToken(targetToken);
        loginGetUserSummaryInfoServiceManager.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                // At launch the raw response is handed over with no logging, no saving and no null
                // checks, and it may itself be null.
                if (isLaunchLogin) {
                    callBack.onSuccess(responseModel);
                    return;
                }

                long elapsedTime = System.currentTimeMillis() - st;
                HashMap<String, Object> infoMap = new HashMap<>();
                infoMap.put("elapsedTime", (float) elapsedTime / 1000.0f);
                infoMap.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                infoMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                infoMap.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());

                if (responseModel == null || responseModel.resultStatus == null) {
                    CtripLoginManager.updateLoginStatus(0);
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    boolean hasStatus = responseModel != null && responseModel.resultStatus != null;
                    loginCacheBean.errorCode = hasStatus ? responseModel.resultStatus.returnCode : -1;
                    loginCacheBean.regMsgString = hasStatus ? responseModel.resultStatus.message : "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    infoMap.put("result", "FailedCallBack:errCode=" + loginCacheBean.errorCode);
                    infoMap.put("resultMsg", loginCacheBean.regMsgString);
                    UBTLogUtil.logTrace("o_sender_TrdAutoBindlogin_failed", infoMap);
                    callBack.onFailed();
                } else {
                    if (responseModel.resultStatus.returnCode == 0) {
                        // The ticket is cached first, so it is present whether the login is
                        // completed here or later from the member-task event.
                        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", responseModel.ticket);
                        if (needSecure) {
                            // The login is completed once the member task result arrives as a GetMemberTaskEvent
                            getLoginMemberTask(sceneType, transUserInfoViewModel(responseModel), logWidgetTypeEnum);
                        } else {
                            saveLoginSuccessInfo("", logWidgetTypeEnum, transUserInfoViewModel(responseModel));
                        }
                        // Runs for every returnCode 0, after the save or after the member-task
                        // request has been started, whichever branch was taken.
                        LoginManager.clearLoginSession();
                        infoMap.put("result", "SuccessCallBack");
                        infoMap.put("resultMsg", "");
                        UBTLogUtil.logTrace("o_sender_TrdAutoBindlogin_success", infoMap);
                    }

                    callBack.onSuccess(responseModel);
                }
            }

            @Override
            public void onFailed() {
                // At launch a transport failure skips the LoginCacheBean error bookkeeping.
                if (isLaunchLogin) {
                    callBack.onFailed();
                    return;
                }
                LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                loginCacheBean.errorCode = -1;
                loginCacheBean.regMsgString = "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                callBack.onFailed();
            }
        });
    }

    /**
     * Logs in through a union partner. openId is sent as the account source, channel as the auth
     * type and accessToken as the token.
     */
    public void sendUnionLogin(String openId, String channel, String accessToken, String targetProduct, final LoginHttpServiceManager.CallBack<LoginUserInfoModel> callBack) {
        if (loginUnionLoginSM == null) {
            loginUnionLoginSM = new LoginUnionLoginSM();
        } else {
            loginUnionLoginSM.cancel();
        }
        loginUnionLoginSM.setAccountSource(openId);
        loginUnionLoginSM.setAuthType(channel);
        loginUnionLoginSM.setTargetProduct(targetProduct);
        loginUnionLoginSM.setToken(accessToken);
        // The strategy code and the access code are fixed for this flow, not taken from the
        // caller.
        loginUnionLoginSM.setStrategyCode("UnionLogin_Need_UserInfo");
        loginUnionLoginSM.setAccessCode("UNION_LOGIN_ACCESS_CODE_PLACEHOLDER");
        loginUnionLoginSM.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                // A response without status marks the user as logged out. A null callBack is
                // tolerated on every path.
                if (responseModel == null || responseModel.resultStatus == null) {
                    CtripLoginManager.updateLoginStatus(0);
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                } else {
                    // Only returnCode 0 saves the login, as OtherLogin with an empty account name.
                    if (responseModel.resultStatus.returnCode == 0) {
                        LoginUserInfoViewModel loginUserInfoViewModel = transUserInfoViewModel(responseModel);
                        saveLoginSuccessInfo("", LoginWidgetTypeEnum.OtherLogin, loginUserInfoViewModel);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(responseModel);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * Re-validates the cached ticket in userModel. Depending on the server's answer it applies the
     * fresh profile, logs the user out, or keeps the cached login. Transport failures are retried
     * through retryCheckLoginStatus.
     */
    public void checkLoginStatusByTicket(final LoginUserInfoViewModel userModel, final Handler mHandler) {
        final long st = System.currentTimeMillis();
        // While an earlier check is still running, this call does not send a second request. It
        // schedules a retry, which itself uses up one of the configured retries.
        if (instance != null && instance.loginStatus != eLoginStatusChecked) {
            retryCheckLoginStatus(userModel, mHandler);
            return;
        }
        // Marked as checking until one of the callbacks below sets it back to checked.
        instance.loginStatus = eLoginStatusChecking;

        if (loginGetUserSummaryInfoServiceManager == null) {
            loginGetUserSummaryInfoServiceManager = new LoginGetUserSummaryInfoServiceManager();
        } else {
            loginGetUserSummaryInfoServiceManager.cancel();
        }
        // userModel has to be non-null at this point, because its authentication is read before
        // any null check on it.
        loginGetUserSummaryInfoServiceManager.setToken(userModel.authentication);
        loginGetUserSummaryInfoServiceManager.sendRequestV2(new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
            @Override
            public void onSuccess(LoginUserInfoModel responseModel) {
                // Cleared first so that any retry scheduled later finds the instance free to send
                // again.
                instance.loginStatus = eLoginStatusChecked;
                long elapsedTime = System.currentTimeMillis() - st;

                LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                // The code and message are recorded for every response, with -1 and the fallback
                // message when there is no status.
                loginCacheBean.errorCode = responseModel != null && responseModel.resultStatus != null ? responseModel.resultStatus.returnCode : -1;
                loginCacheBean.regMsgString = responseModel != null && responseModel.resultStatus != null ? responseModel.resultStatus.message : "\u7cfb\u7edf\u6216\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                String tag = "o_sender_CheckLoginStatus_success";
                // For example, on the second retry the tag becomes
                // o_sender_CheckLoginStatus_success_retry.
                if (retryCheckLoginStatusCount > 0) {
                    tag = tag + "_retry";
                }
                if (responseModel != null && responseModel.resultStatus != null && responseModel.resultStatus.returnCode == 0) {
                    // A valid ticket: the fresh profile from the response replaces the cached one
                    // and is written back to the cache.
                    handleLoginSuccessResponse(transUserInfoViewModel(responseModel), true);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(4);
                        mHandler.sendEmptyMessage(256);
                    }
                    HashMap<String, Object> infoMap = new HashMap<>();
                    infoMap.put("result", "SuccessCallBack");
                    infoMap.put("resultMsg", "");
                    infoMap.put("elapsedTime", (float) elapsedTime / 1000.0f);
                    infoMap.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    infoMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    infoMap.put("retryCount", retryCheckLoginStatusCount);
                    UBTLogUtil.logDevTrace(tag, infoMap);
                } else if (loginCacheBean.errorCode == 420022 || loginCacheBean.errorCode == 530022 || loginCacheBean.errorCode == 550001) {
                    // The server rejected the ticket: log out
                    Bus.callData(null, "login/logOutByLoginCheck", "checkTicket_" + loginCacheBean.errorCode);
                    // The handler receives a different first message than on success, followed by
                    // the same 256.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(4100);
                        mHandler.sendEmptyMessage(256);
                    }
                    HashMap<String, Object> infoMap = new HashMap<>();
                    infoMap.put("result", "FailedCallback:errCode=" + loginCacheBean.errorCode);
                    infoMap.put("resultMsg", loginCacheBean.regMsgString);
                    infoMap.put("elapsedTime", (float) elapsedTime / 1000.0f);
                    infoMap.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    infoMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    infoMap.put("retryCount", retryCheckLoginStatusCount);
                    if (retryCheckLoginStatusCount > 0) {
                        tag = "o_sender_CheckLoginStatus_failed_retry";
                    } else {
                        tag = "o_sender_CheckLoginStatus_failed";
                    }
                    UBTLogUtil.logDevTrace(tag, infoMap);
                } else {
                    // Any other error keeps the cached login
                    if (userModel != null) {
                        // Re-applies the cached model but passes false, so OPTION_USERMODEL_CACHE
                        // is not rewritten from data it already came from. Errors other than the
                        // three codes above keep the user signed in.
                        handleLoginSuccessResponse(userModel, false);
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(4);
                        mHandler.sendEmptyMessage(256);
                    }
                    HashMap<String, Object> infoMap = new HashMap<>();
                    infoMap.put("result", "SuccessCallBack:Restore LoginTicket.");
                    infoMap.put("resultMsg", loginCacheBean.regMsgString);
                    infoMap.put("elapsedTime", (float) elapsedTime / 1000.0f);
                    infoMap.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    infoMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    infoMap.put("retryCount", retryCheckLoginStatusCount);
                    if (retryCheckLoginStatusCount > 0) {
                        tag = "o_sender_CheckLoginStatus_success_retry";
                    } else {
                        tag = "o_sender_CheckLoginStatus_success";
                    }
                    UBTLogUtil.logDevTrace(tag, infoMap);
                }
            }

            @Override
            public void onFailed() {
                // Reset before retrying, so the delayed retry is not deferred again by this same
                // check.
                instance.loginStatus = eLoginStatusChecked;
                retryCheckLoginStatus(userModel, mHandler);
            }
        });
    }

    /**
     * Runs checkLoginStatusByTicket again after 10 seconds if the shared retry count is below the
     * configured limit. With a limit of 3, retries run at counts 0, 1 and 2, and a fourth attempt
     * only posts a Runnable that does nothing.
     */
    public void retryCheckLoginStatus(final LoginUserInfoViewModel userModel, final Handler mHandler) {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The limit is read when the Runnable runs, not when the retry is scheduled.
                int configRetryTimes = LoginConfig.getCheckLoginStatusRetryTimes();
                if (retryCheckLoginStatusCount < configRetryTimes) {
                    checkLoginStatusByTicket(userModel, mHandler);
                    HashMap<String, Object> infoMap = new HashMap<>();
                    infoMap.put("count", retryCheckLoginStatusCount);
                    UBTLogUtil.logDevTrace("o_sender_CheckLoginStatus_retry", infoMap);

                    LogUtil.e("retryCheckLoginStatus_Count = " + retryCheckLoginStatusCount + " | " + "configRetryTimes = " + configRetryTimes);
                    // Incremented after the new check has been started, so that check still logs
                    // the old count.
                    retryCheckLoginStatusCount++;
                }
            }
        }, 10 * 1000);
    }

    /**
     * Requests the member task for the given scene and posts the result as a GetMemberTaskEvent.
     */
    public void getLoginMemberTask(final SceneType sceneType, final LoginUserInfoViewModel userInfoViewModel, final LoginWidgetTypeEnum logWidgetTypeEnum) {
        // Builds the member-task request from the user model and the scene code, and sends it over
        // HTTP. The outcome always arrives as one GetMemberTaskEvent, whether the request
        // succeeded or not.
        GetMemberTaskByIdApi.GetMemberTaskByIdRequest request = new GetMemberTaskByIdApi.GetMemberTaskByIdRequest(userInfoViewModel, sceneType.getCode());
        CTHTTPRequest<GetMemberTaskByIdApi.GetMemberTaskByIdResponse> httpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request, GetMemberTaskByIdApi.GetMemberTaskByIdResponse.class);
        // A short timeout keeps the login flow from waiting long on this step. onError then posts
        // a failed event.
        httpRequest.timeout(3000);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<GetMemberTaskByIdApi.GetMemberTaskByIdResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<GetMemberTaskByIdApi.GetMemberTaskByIdResponse> ctripHTTPResponse) {
                // Success needs a response whose bean has returnCode 0. The bean is attached
                // whenever a response exists, so subscribers can also inspect a failed result.
                postEvent(ctripHTTPResponse != null && ctripHTTPResponse.responseBean.returnCode == 0,
                        ctripHTTPResponse != null ? ctripHTTPResponse.responseBean : null);
            }

            @Override
            public void onError(CTHTTPError httpError) {
                // Errors post an event without a bean. Subscribers still receive the scene, the
                // widget type and the user model.
                postEvent(false, null);
            }

            private void postEvent(boolean isSuccess, GetMemberTaskByIdApi.GetMemberTaskByIdResponse responseBean) {
                LoginEvents.GetMemberTaskEvent getMemberTaskEvent = new LoginEvents.GetMemberTaskEvent(isSuccess, "", responseBean, sceneType);
                getMemberTaskEvent.setLogWidgetType(logWidgetTypeEnum);
                getMemberTaskEvent.setLoginUserInfoViewModel(userInfoViewModel);
                // The user model is stored before the event is posted, so subscribers already see
                // it when they handle the event.
                CtripLoginManager.updateUserModel(userInfoViewModel);
                CtripEventBus.post(getMemberTaskEvent);
            }
        });
    }

    /**
     * Copies ids, ticket and profile fields from one of three response types into a new view
     * model. Any other type, including null, yields an empty model.
     */
    public LoginUserInfoViewModel transUserInfoViewModel(Object responseModel) {
        LoginUserInfoViewModel userInfoViewModel = new LoginUserInfoViewModel();
        // For this type and the V2 type, a missing summary leaves the profile fields unset while
        // ids and ticket are still copied.
        if (responseModel instanceof LoginUserInfoModel) {
            LoginUserInfoModel responseInfo = (LoginUserInfoModel) responseModel;
            LoginUserSummaryInfo loginUserSummaryInfo = responseInfo.userInfo;
            userInfoViewModel.userID = responseInfo.uid;
            userInfoViewModel.dUID = responseInfo.duid;
            userInfoViewModel.authentication = responseInfo.ticket;
            if (loginUserSummaryInfo != null) {
                userInfoViewModel.address = loginUserSummaryInfo.address;
                userInfoViewModel.bindedMobilePhone = loginUserSummaryInfo.bindedPhone;
                userInfoViewModel.birthday = loginUserSummaryInfo.birthday;
                userInfoViewModel.email = loginUserSummaryInfo.bindedEmail;
                userInfoViewModel.experience = loginUserSummaryInfo.availPoint;
                userInfoViewModel.gender = loginUserSummaryInfo.gender;
                userInfoViewModel.mobilephone = loginUserSummaryInfo.contactPhone;
                userInfoViewModel.postCode = loginUserSummaryInfo.postCode;
                userInfoViewModel.signUpdate = loginUserSummaryInfo.signDate;
                userInfoViewModel.telephone = loginUserSummaryInfo.telePhone;
                userInfoViewModel.userName = loginUserSummaryInfo.userName;
                userInfoViewModel.vipGrade = loginUserSummaryInfo.vipGrade;
                userInfoViewModel.vipGradeRemark = loginUserSummaryInfo.vipGradeRemark;
                userInfoViewModel.userIconList = loginUserSummaryInfo.iconList;
                userInfoViewModel.nickName = loginUserSummaryInfo.nickName;
            }
        } else if (responseModel instanceof LoginUserInfoV2Model) {
            LoginUserInfoV2Model responseInfo = (LoginUserInfoV2Model) responseModel;
            LoginUserSummaryInfo loginUserSummaryInfo = responseInfo.userSummaryInfo;
            userInfoViewModel.userID = responseInfo.uid;
            userInfoViewModel.dUID = responseInfo.duid;
            userInfoViewModel.authentication = responseInfo.ticket;
            if (loginUserSummaryInfo != null) {
                userInfoViewModel.address = loginUserSummaryInfo.address;
                userInfoViewModel.bindedMobilePhone = loginUserSummaryInfo.bindedPhone;
                userInfoViewModel.birthday = loginUserSummaryInfo.birthday;
                userInfoViewModel.email = loginUserSummaryInfo.bindedEmail;
                userInfoViewModel.experience = loginUserSummaryInfo.availPoint;
                userInfoViewModel.gender = loginUserSummaryInfo.gender;
                userInfoViewModel.mobilephone = loginUserSummaryInfo.contactPhone;
                userInfoViewModel.postCode = loginUserSummaryInfo.postCode;
                userInfoViewModel.signUpdate = loginUserSummaryInfo.signDate;
                userInfoViewModel.telephone = loginUserSummaryInfo.telePhone;
                userInfoViewModel.userName = loginUserSummaryInfo.userName;
                userInfoViewModel.vipGrade = loginUserSummaryInfo.vipGrade;
                userInfoViewModel.vipGradeRemark = loginUserSummaryInfo.vipGradeRemark;
                userInfoViewModel.userIconList = loginUserSummaryInfo.iconList;
                userInfoViewModel.nickName = loginUserSummaryInfo.nickName;
            }
        } else if (responseModel instanceof LoginData) {
            // Unlike the two branches above, this branch reads userInfo through getters without
            // checking it for null, so responseInfo.userInfo must be present.
            LoginData responseInfo = (LoginData) responseModel;
            UserInfo loginUserSummaryInfo = responseInfo.userInfo;
            userInfoViewModel.userID = responseInfo.uid;
            userInfoViewModel.dUID = responseInfo.duid;
            userInfoViewModel.authentication = responseInfo.ticket;
            userInfoViewModel.address = loginUserSummaryInfo.getAddress();
            userInfoViewModel.bindedMobilePhone = loginUserSummaryInfo.getBindedPhone();
            userInfoViewModel.birthday = loginUserSummaryInfo.getBirthday();
            userInfoViewModel.email = loginUserSummaryInfo.getBindedEmail();
            userInfoViewModel.experience = loginUserSummaryInfo.getAvailPoint();
            userInfoViewModel.gender = loginUserSummaryInfo.getGender();
            userInfoViewModel.mobilephone = loginUserSummaryInfo.getContactPhone();
            userInfoViewModel.postCode = loginUserSummaryInfo.getPostCode();
            userInfoViewModel.signUpdate = loginUserSummaryInfo.getSignDate();
            userInfoViewModel.telephone = loginUserSummaryInfo.getTelePhone();
            userInfoViewModel.userName = loginUserSummaryInfo.getUserName();
            userInfoViewModel.vipGrade = loginUserSummaryInfo.getVipGrade();
            userInfoViewModel.vipGradeRemark = loginUserSummaryInfo.getVipGradeRemark();
            userInfoViewModel.nickName = loginUserSummaryInfo.getNickName();
            // Icon items are copied one by one into BasicItemSettingModel, keeping only itemType
            // and itemValue. A null or empty list leaves userIconList unset.
            if (loginUserSummaryInfo.getIconList() != null && !loginUserSummaryInfo.getIconList().isEmpty()) {
                ArrayList<BasicItemSettingModel> basicItemSettingModelArrayList = new ArrayList<>();
                for (BasicItemModel bItem : loginUserSummaryInfo.getIconList()) {
                    BasicItemSettingModel mItem = new BasicItemSettingModel();
                    mItem.itemType = bItem.itemType;
                    mItem.itemValue = bItem.itemValue;
                    basicItemSettingModelArrayList.add(mItem);
                }
                userInfoViewModel.userIconList = basicItemSettingModelArrayList;
            }
        }
        return userInfoViewModel;
    }

    /**
     * Completes a login: caches the ticket, applies the model through handleLoginSuccessResponse
     * with caching on, and records the login type plus the encrypted account name and bound phone.
     * A null model does nothing.
     */
    public void saveLoginSuccessInfo(String username, LoginWidgetTypeEnum loginWidgetTypeEnum, LoginUserInfoViewModel loginUserInfoViewModel) {
        if (loginUserInfoViewModel != null) {
            LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", loginUserInfoViewModel.authentication);
            handleLoginSuccessResponse(loginUserInfoViewModel, true);
            // The enum constant's name is what gets stored as the last login type.
            CtripLoginManager.updateLoginSession("LAST_LOGIN_TYPE", loginWidgetTypeEnum.name());
            // If encryption throws, the error is only printed. Keys already written stay, and a
            // failure on the account name also skips the bound phone.
            try {
                CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", CtripLoginManager.encryptAccount(username));
                CtripLoginManager.updateLoginSession("LAST_BIND_AES_MOBILE_PHONE", CtripLoginManager.encryptAccount(loginUserInfoViewModel.bindedMobilePhone));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as saveLoginSuccessInfo, but it goes through
     * handleLoginSuccessResponseForAccountSdk, which does not set the login cookie.
     */
    public void saveLoginSuccessInfoForAccountSdk(String username, LoginWidgetTypeEnum loginWidgetTypeEnum, LoginUserInfoViewModel loginUserInfoViewModel) {
        if (loginUserInfoViewModel != null) {
            LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", loginUserInfoViewModel.authentication);
            handleLoginSuccessResponseForAccountSdk(loginUserInfoViewModel, true);
            CtripLoginManager.updateLoginSession("LAST_LOGIN_TYPE", loginWidgetTypeEnum.name());
            try {
                CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", CtripLoginManager.encryptAccount(username));
                CtripLoginManager.updateLoginSession("LAST_BIND_AES_MOBILE_PHONE", CtripLoginManager.encryptAccount(loginUserInfoViewModel.bindedMobilePhone));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant keyed by LoginType. It stores the LoginType name and keeps the phone number and the
     * account name in separate session keys.
     */
    public void saveLoginSuccessData(String username, LoginType loginType, LoginUserInfoViewModel loginUserInfoViewModel) {
        if (loginUserInfoViewModel != null) {
            LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", loginUserInfoViewModel.authentication);
            handleLoginSuccessResponse(loginUserInfoViewModel, true);
            CtripLoginManager.updateLoginSession("LAST_LOGIN_TYPE", loginType.getName());
            try {
                // Mobile logins store the phone number, all others the account name
                if (loginType == LoginType.LoginTypeMobile) {
                    // Whichever of the two keys does not apply is set to an empty string, so a
                    // stale value from an earlier login type does not remain.
                    CtripLoginManager.updateLoginSession("AES_MOBILE_PHONE", CtripLoginManager.encryptAccount(username));
                    CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", "");
                } else {
                    CtripLoginManager.updateLoginSession("AES_MOBILE_PHONE", "");
                    CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", CtripLoginManager.encryptAccount(username));
                }

                CtripLoginManager.updateLoginSession("LAST_BIND_AES_MOBILE_PHONE", CtripLoginManager.encryptAccount(loginUserInfoViewModel.bindedMobilePhone));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers through the SOTP client with a mobile token. It returns the client's result for
     * the request, reports the outcome through a SOTPLoginEvent and fills regBean with the result
     * code and message.
     */
    public String sendRegisterByMobileAuthToken(final String mobileToken, String strategyCode, final AuthTokenCacheBean regBean, final ILoginSenderInterface sender) {
        final BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateRegisterByMobileTokenRequestEntity(mobileToken, strategyCode);
        // A short connection is requested for this one call.
        requestEntity.setShortConn(true);
        // The nanosecond suffix makes each request token distinct, so events and callbacks can be
        // matched to the request that produced them.
        requestEntity.setToken("sendRegisterByMobileAuthToken" + System.nanoTime());
        return SOTPClient.getInstance().sendSOTPRequest(requestEntity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity businessResponseEntity, SOTPClient.SOTPError sotpError) {
                // Posted only on error. On success a new event marked true is posted instead.
                LoginEvents.SOTPLoginEvent refreshEvent = new LoginEvents.SOTPLoginEvent(false, requestEntity.getToken());
                if (sotpError == null) {
                    RegisterByMobileAuthTokenResponse response = (RegisterByMobileAuthTokenResponse) businessResponseEntity.getResponseBean();
                    // On success, regBean is filled only when the response carries a user id.
                    // Otherwise it keeps whatever values it had.
                    if (!StringUtil.emptyOrNull(response.uID)) {
                        regBean.result = response.returnCode;
                        regBean.resultMessage = response.returnMessage;
                    }
                    CtripEventBus.post(new LoginEvents.SOTPLoginEvent(true, requestEntity.getToken()));
                } else {
                    // On error, the response bean may be of another type. Only a matching bean
                    // supplies the code and message.
                    if (businessResponseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
                        RegisterByMobileAuthTokenResponse response = (RegisterByMobileAuthTokenResponse) businessResponseEntity.getResponseBean();
                        regBean.result = response.returnCode;
                        regBean.resultMessage = response.returnMessage;
                    }

                    // Falls back to the entity's error info and error code when the bean gave no
                    // message, or when the result is still 0.
                    if (StringUtil.emptyOrNull(regBean.resultMessage)) {
                        regBean.resultMessage = businessResponseEntity.getErrorInfo();
                    }

                    if (regBean.result == 0) {
                        regBean.result = businessResponseEntity.getErrorCode();
                    }

                    refreshEvent.errorCode = sotpError.errorCode;
                    refreshEvent.errorInfo = sotpError.errorInfo;
                    CtripEventBus.post(refreshEvent);
                }

                // The caller's sender, if any, is called after the event is posted and receives
                // the raw entity and error.
                if (sender != null) {
                    sender.sendCallback(requestEntity.getToken(), businessResponseEntity, sotpError);
                }
            }
        });
    }

    /**
     * Fast registration with a ticket token over SOTP. Unlike sendRegisterByMobileAuthToken it
     * fills no cache bean; it posts a success or failure event with the error details and then
     * calls sender.
     */
    public String sendFastRegist(final String tktToken, final ILoginSenderInterface sender) {
        final BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateFastRegistRequestEntity(tktToken);
        requestEntity.setToken("sendFastRegist" + System.nanoTime());
        return SOTPClient.getInstance().sendSOTPRequest(requestEntity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity businessResponseEntity, SOTPClient.SOTPError sotpError) {
                LoginEvents.SOTPLoginEvent refreshEvent = new LoginEvents.SOTPLoginEvent(false, requestEntity.getToken());
                if (sotpError == null) {
                    CtripEventBus.post(new LoginEvents.SOTPLoginEvent(true, requestEntity.getToken()));
                } else {
                    refreshEvent.errorCode = sotpError.errorCode;
                    refreshEvent.errorInfo = sotpError.errorInfo;
                    CtripEventBus.post(refreshEvent);
                }

                if (sender != null) {
                    sender.sendCallback(requestEntity.getToken(), businessResponseEntity, sotpError);
                }
            }
        });
    }

    /**
     * Static converter for the two business-bean user types. Any other type, or null, yields an
     * empty view model.
     */
    public static LoginUserInfoViewModel transUserInfoModelToViewModel(CtripBusinessBean userInfo) {
        LoginUserInfoViewModel userInfoViewModel = new LoginUserInfoViewModel();
        if (userInfo instanceof OtherUserInformationModel) {
            OtherUserInformationModel responseInfo = (OtherUserInformationModel) userInfo;
            if (userInfo != null) {
                userInfoViewModel.address = responseInfo.address;
                userInfoViewModel.authentication = responseInfo.authentication;
                userInfoViewModel.bindedMobilePhone = responseInfo.bindedMobilePhone;
                userInfoViewModel.birthday = responseInfo.birthday;
                userInfoViewModel.email = responseInfo.email;
                userInfoViewModel.experience = responseInfo.experience;
                userInfoViewModel.gender = responseInfo.gender;
                userInfoViewModel.mobilephone = responseInfo.mobilephone;
                userInfoViewModel.postCode = responseInfo.postCode;
                userInfoViewModel.signUpdate = responseInfo.signUpdate;
                userInfoViewModel.telephone = responseInfo.telephone;
                userInfoViewModel.userName = responseInfo.userName;
                userInfoViewModel.vipGrade = responseInfo.vipGrade;
                userInfoViewModel.userID = responseInfo.userID;
                userInfoViewModel.vipGradeRemark = responseInfo.vipGradeRemark;
                userInfoViewModel.userIconList = responseInfo.userIconList;
                userInfoViewModel.nickName = responseInfo.nickname;
            }
        } else if (userInfo instanceof UserSummaryInfoModel) {
            UserSummaryInfoModel responseInfo = (UserSummaryInfoModel) userInfo;
            if (userInfo != null) {
                userInfoViewModel.address = responseInfo.address;
                userInfoViewModel.authentication = responseInfo.authentication;
                userInfoViewModel.bindedMobilePhone = responseInfo.bindedMobilePhone;
                userInfoViewModel.birthday = responseInfo.birthday;
                userInfoViewModel.email = responseInfo.email;
                userInfoViewModel.experience = responseInfo.experience;
                userInfoViewModel.gender = responseInfo.gender;
                userInfoViewModel.mobilephone = responseInfo.mobilephone;
                userInfoViewModel.postCode = responseInfo.postCode;
                userInfoViewModel.signUpdate = responseInfo.signUpdate;
                userInfoViewModel.telephone = responseInfo.telephone;
                userInfoViewModel.userName = responseInfo.userName;
                userInfoViewModel.vipGrade = responseInfo.vipGrade;
                userInfoViewModel.userID = responseInfo.userID;
                userInfoViewModel.vipGradeRemark = responseInfo.vipGradeRemark;
                userInfoViewModel.userIconList = responseInfo.userIconList;
                userInfoViewModel.nickName = responseInfo.nickname;
            }
        }
        return userInfoViewModel;

    }

    /**
     * Passed by name as the operation and state arguments of the personinfo loading-state Bus
     * calls in initDataWithLoginSuccess.
     */
    public enum OperateStateEnum {
        Read,
        Update
    }

    public enum DownloaderStateEnum {
        init,
        isLoading,
        isLoadingSuccess,
        isLoadingFail
    }

    /**
     * Runs first in every login-success handling. It resets three personinfo loading states to
     * init before handleLoginSuccessResponse triggers the passenger and address downloads, then
     * clears LoginSessionCache.
     */
    private void initDataWithLoginSuccess() {
        Bus.callData(null, "personinfo/person_loading_state", OperateStateEnum.Update.name(), DownloaderStateEnum.init.name());
        Bus.callData(null, "personinfo/address_loading_state", OperateStateEnum.Update.name(), DownloaderStateEnum.init.name());
        Bus.callData(null, "personinfo/user_info_loading_state", OperateStateEnum.Update.name(), DownloaderStateEnum.init.name());
        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).clear();
    }

    /**
     * Restores the login state from the cached user model.
     *
     * @param handler receives the login state messages, may be null
     * @return true if a cached ticket was restored, otherwise false
     */
    public static boolean restoreLoginStatus(Handler handler) {
        // A leftover non-member login is logged out before the member cache is examined.
        if (CtripLoginManager.isNonMemberLogin()) {
            Bus.callData(null, "login/logOut", "clearNomeberLogin");
            UBTLogUtil.logDevTrace("o_clear_nomember_login", null);
        }

        int step = 0;
        boolean result = false;
        // The stored user model string is decoded into a view model. Restoring depends on the
        // authentication field of that model.
        String tempModelCache = LoginSharePrefs.getInstance(FoundationContextHolder.getApplication()).getSessionValueForUserModel();
        LoginUserInfoViewModel tempLoginUserInfo = LoginUtil.getInstance().DecodeUserModel(tempModelCache, true);
        // A decoded model with a non-empty ticket counts as logged in. The handler then gets only
        // message 4, without 256.
        if (tempLoginUserInfo != null && !StringUtil.emptyOrNull(tempLoginUserInfo.authentication)) {
            result = true;
            LoginUtil.getInstance().setLoginTicketStatus(true);
            // Applies the cached model through the static saveLoginStatus, so the IM login, the
            // notification and push registration all run here as well.
            LoginSender.getInstance().saveLoginStatus(tempLoginUserInfo);
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        } else {
            // The logged step is 1 when nothing could be decoded and 0 when the model has no
            // ticket. A successful restore logs step 0.
            if (tempLoginUserInfo != null) {
                if (!StringUtil.emptyOrNull(tempLoginUserInfo.authentication)) {
                    step = 2;
                } else {
                    step = 0;
                }
            } else {
                step = 1;
            }
            if (handler != null) {
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(256);
            }
            result = false;
        }
        HashMap<String, Object> infoMap = new HashMap<>();
        infoMap.put("status", "end restore");
        infoMap.put("step", step);
        UBTLogUtil.logDevTrace("o_login_restoreLoginStatus", infoMap);
        return result;
    }

    /**
     * Writes the auto-login flag, the user model and the ticket to the session and marks the user
     * as logged in. With a null model those writes are skipped, but IM login, the global
     * notification and push registration still run.
     */
    public static void saveLoginStatus(LoginUserInfoViewModel loginUserInfoViewModel) {

        if (loginUserInfoViewModel != null) {
            LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
            CtripLoginManager.updateUserModel(loginUserInfoViewModel);
            LoginManager.updateLoginSession("auth_ticket", loginUserInfoViewModel.authentication);
            CtripLoginManager.updateLoginStatus(1);
        }
        doIMLoginOnBus();
        LoginUtil.postNotification("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");

        // Push registration needs an application context and reads the stored push token from a
        // private preferences file.
        Context cxt = FoundationContextHolder.getContext();
        if (cxt != null) {
            // Register push with the stored push token
            SharedPreferences sharedPreferences = FoundationContextHolder.getContext().getSharedPreferences("token.dat",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // A missing token defaults to an empty string and registration still goes ahead.
                // Both result callbacks do nothing.
                String token = sharedPreferences.getString("token", "");
                PushRegisterManager.registerPush(FoundationContextHolder.getCurrentActivity(), "5107", CtripLoginManager.getUserID(),
                        token, null, true, new PushRegisterManager.OnSendRegisterPushInfoResult() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
            }
        }
    }

    /**
     * Applies a logged-in user model: resets loading states, saves the status, sets the login
     * cookie from the ticket and dUID, and asks other modules to refresh their user data.
     * loginUserInfoViewModel must not be null, because the cookie step reads it directly.
     */
    public void handleLoginSuccessResponse(final LoginUserInfoViewModel loginUserInfoViewModel, boolean isSaveCache) {

        initDataWithLoginSuccess();

        // Status is saved before the cookie and the module refreshes, so those modules already see
        // the user as logged in.
        saveLoginStatus(loginUserInfoViewModel);

        CtripLoginManager.setLoginSuccessCookie(loginUserInfoViewModel.authentication, false, loginUserInfoViewModel.dUID);
        // Any exception from a module is printed and swallowed, so one failing call does not
        // prevent caching the model.
        try {
            Bus.callData(null, "personinfo/download_passenger", false);
            Bus.callData(null, "personinfo/address_download", false);

            // clean hotel contact record
            Bus.callData(null, "hotel/clean_contact_record", false);

            Bus.callData(null, "schedule/db/cleanDataExceptUser");
            Bus.callData(null, "flight/db/updateUserCache");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers that re-apply the model already held in the cache pass false, which avoids
        // rewriting it.
        if (isSaveCache) {
            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", LoginUtil.getInstance().EncodeUserModel(loginUserInfoViewModel));
        }
    }

    /**
     * Same sequence as handleLoginSuccessResponse, but without setting the login cookie, so it
     * also tolerates a model without ticket or dUID.
     */
    public void handleLoginSuccessResponseForAccountSdk(LoginUserInfoViewModel loginUserInfoViewModel, boolean isSaveCache) {
        initDataWithLoginSuccess();
        saveLoginStatus(loginUserInfoViewModel);
        try {
            Bus.callData(null, "personinfo/download_passenger", false);
            Bus.callData(null, "personinfo/address_download", false);
            Bus.callData(null, "hotel/clean_contact_record", false);
            Bus.callData(null, "schedule/db/cleanDataExceptUser");
            Bus.callData(null, "flight/db/updateUserCache");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSaveCache) {
            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", LoginUtil.getInstance().EncodeUserModel(loginUserInfoViewModel));
        }
    }

    /**
     * Asks the chat module over Bus to log in to IM. Called from saveLoginStatus on every path.
     */
    private static void doIMLoginOnBus() {
        Bus.callData(null, "chat/imLogin");
    }

    public String getTargetAccountToken() {
        return targetAccountToken;
    }

    public void setTargetAccountToken(String targetAccountToken) {
        this.targetAccountToken = targetAccountToken;
    }

    public String sendNotMemberLogin(final ILoginSenderInterface sender) {
        return "";
    }

    public String sendLogin(String userName, String certificationCode, String reUrl, final LoginWidgetTypeEnum loginWidgetTypeEnum, final boolean sendCheckTicketRequestWhenLoginSuccess, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendCheckLoginStatusByTicket(LoginUserInfoViewModel loginUserInfoViewModel, Handler handler) {
        return "";
    }

    public String sendGetUserInfoNew(final Handler mHandler) {
        return "";
    }

    public String sendDynamicPwdLogin(String phoneNumber, String areaCode, final LoginEntranceEnum loginEntrance, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendGetDynamicPassword(String identity, DynamicPwdCacheBean bean, boolean graphFlag, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendGetVerifyCode(String identity, int type, String accountId, final boolean canUseTrdLogin, final VerifyCodeCacheBean cacheCodeBean, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendCheckThirdAccountStatusV2(final ThirdPary_SourceType source, String username, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendAutoBindThirdPartyLogin(String strategyCode, final ThirdPary_SourceType source, final LoginEntranceEnum loginEntrance, final LoginWayEnum loginWay, final ILoginSenderInterface sender) {
        return "";
    }
    public String sendBindCtripAccountThirdPartyLogin(String othertoken, String privacyAlert, String directLogin,final ThirdPary_SourceType source, final LoginEntranceEnum loginEntrance, final LoginWayEnum loginWay, final ILoginSenderInterface sender) {
       return "";
    }

    public String sendLoginByMobileAuthToken(String strategyCode, final LoginTypeEnum loginType, final LoginEntranceEnum loginEntrance, final LoginWayEnum loginWay, final ILoginSenderInterface sender) {
        return "";
    }

    public String sendCheckVerifyCode(String identity, String accessToken, int type, String concatInfo, final VerifyCodeCacheBean cacheCodeBean, final ILoginSenderInterface sender) {
       return "";
    }

    public String sendGetUserSummary(final boolean needSecure,String strategyCode, final SceneType sceneType, final LoginWidgetTypeEnum logWidgetTypeEnum,  final ILoginSenderInterface sender) {
        return "";
    }

    @ProguardKeep
    public static class LogoutByTicketResponse {
        public String result;
    }

    /**
     * Request body for logging out by ticket. getParams turns its fields into a parameter map and
     * getPath gives the service path.
     */
    @ProguardKeep
    public static class LogoutByTicketRequest {
        public String ticket = null;
        /**
         * Defaults to true, so it is sent with every request unless changed.
         */
        public Boolean isMobile = true;

        /**
         * Excluded from the map by its annotation, so the map does not contain itself.
         */
        @ParamsIgnore
        private Map<String, Object> params;

        public LogoutByTicketRequest(String ticket) {
            this.ticket = ticket;
        }

        /**
         * Builds the parameters by reflection over this class and its superclasses, up to but not
         * including Object. It starts from params when set, otherwise from a new map; here the
         * result holds ticket and isMobile.
         */
        public Map<String, Object> getParams() {
            Map<String, Object> params = this.params;
            if (params == null) params = new HashMap<>();
            // Walks up the class chain, so subclass fields are added first and a superclass field
            // with the same name overwrites them.
            for (Class<?> clazz = getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(ParamsIgnore.class)) {
                        // Skip the synthetic outer-class reference
                        if (field.getName().contains("this$") && "1010".equals(Integer.toHexString(field.getModifiers()))) {
                            continue;
                        }
                        field.setAccessible(true);
                        try {
                            // A head entry already in the starting map wins over a field named
                            // head.
                            if (params.containsKey("head") && "head".equals(field.getName())) {
                                continue;
                            }
                            params.put(field.getName(), field.get(this));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return params;
        }

        public String getPath() {
            // Relative path of the logout service, without a host.
            return "10209/logoutbyticket.json";
        }
    }
}
