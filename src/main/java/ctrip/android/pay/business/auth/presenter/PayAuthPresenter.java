/*
 * Runs a payment real-name verification dialog. It attaches a click listener to PayAuthDialog, and
 * each user action sends either a SOTP or an HTTP request, chosen by CtripPayInit.isHTTP(), to
 * fetch Alipay authorization data, load or save the user's identity, or query the verification
 * status; the dialog view, toasts or prompts are then updated from the reply. The AuthViewModel is
 * shared state: requests read order ids and tokens from it, and steps store their outputs in it
 * (Alipay UID, auth code, opt type, guardian token) for later requests. Callers construct the
 * presenter, call showAuthDialog, and forward the activity's onResume to handleOnResume so that a
 * return from the WeChat mini program triggers a status query. Completion, cancellation, refusal
 * and error acknowledgement are all reported through OnPayCompleteAuthResult.successCallBack.
 */
package ctrip.android.pay.business.auth.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.auth.listener.OnAliAuthResult;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.auth.model.AuthViewModel;
import ctrip.android.pay.business.auth.model.GuardianInfoModel;
import ctrip.android.pay.business.auth.ui.PayAuthDialog;
import ctrip.android.pay.business.common.view.CustomPromptDialog;
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.http.model.GetAccountInfoResponseType;
import ctrip.android.pay.business.http.model.GetAliInfoStrServiceResponseType;
import ctrip.android.pay.business.http.model.SaveUserInfoServiceResponseType;
import ctrip.android.pay.business.http.model.ShowUserInfoServiceResponseType;
import ctrip.android.pay.business.http.service.PayAuthServiceHttp;
import ctrip.android.pay.business.http.service.PayGetAliInfoStrServiceHttp;
import ctrip.android.pay.business.http.service.PaySaveUserInfoServiceHttp;
import ctrip.android.pay.business.http.service.PayShowUserInfoServiceHttp;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.foundation.callback.Result;
import ctrip.android.pay.foundation.callback.ResultCallback;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoRequest;
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoResponse;
import ctrip.android.pay.foundation.server.service.CommonSaveUserInfoRequest;
import ctrip.android.pay.foundation.server.service.GetAccountInfoRequest;
import ctrip.android.pay.foundation.server.service.GetAccountInfoResponse;
import ctrip.android.pay.foundation.server.service.GetAliInfoStrServiceResponse;
import ctrip.android.pay.foundation.server.service.SaveUserInfoServiceResponse;
import ctrip.android.pay.foundation.server.service.ShowUserInfoServiceResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.PayUiUtil;
import ctrip.android.pay.foundation.util.RequestUtils;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONObject;

/**
 * One instance serves one dialog; mAuthPayType (1 or 2) selects the branches in confirmAuth,
 * createSaveRequest and getShowUserInfoSuccess, and any other value skips the type-specific
 * logging, request fields and view changes.
 */
public class PayAuthPresenter {
    
    /**
     * Values held in authResult; the two query callbacks set SUCCESS or FAILURE from a readable
     * status and UNKNOWN when the query itself fails, and UNKNOWN makes the next mini program tap
     * re-query instead of reopening WeChat.
     */
    public static final int AUTH_RESULT_SUCCESS = 0;
    public static final int AUTH_RESULT_FAILURE = 1;
    public static final int AUTH_RESULT_UNKNOWN = 2;
    private static final String PAY_SESSION = "PAY_";
    private static final String SESSION_GET_ALI_AUTH_INFO = PAY_SESSION + "SESSION_GET_ALI_AUTH_INFO";
    private static final String SESSION_SAVE_USER_INFO = PAY_SESSION + "SESSION_SAVE_USER_INFO";
    private static final String SESSION_GET_SHOW_USER_INFO = PAY_SESSION + "SESSION_GET_SHOW_USER_INFO";

    /**
     * Shared with the dialog's requests: it is read for ids and tokens, and written with the
     * Alipay UID, auth code, opt type and guardian token as the flow moves on.
     */
    private final AuthViewModel viewModel;

    private FragmentActivity mPayActivity = null;
    private OnPayCompleteAuthResult mGeneralAuthResult = null;
    private PayAuthDialog mPayAuthDialog = null;
    /**
     * Run by listenerOnResume right after a successful mini program jump; set only through
     * setToListen, and when it is still null only a dev trace is logged.
     */
    private CtripDialogHandleEvent mToListen = null;

    public static final String TAG = "PayAliAuthUtil";
    public static final String TAG_AUTH_DIALOG = "tag_auth_dialog";

    /**
     * 1 or 2 selects the request layout and logging branches; it is fixed at construction.
     */
    private int mAuthPayType = 0;

    /**
     * These five log fields are copied once from viewModel by setLogCode in the constructor, so
     * later changes to viewModel do not reach the log traces or getLogTraceData.
     */
    private long mOrderID = 0;
    private String mRequestID = "";
    private String mMerchantId = "";
    private String mPayToken = "";
    private int mBusType = 0;

    /**
     * Passed as the object to fill to both Alipay info requests; their onSucceed callbacks read
     * aliAuthInfo from this field, not from the callback argument.
     */
    private CommonGetAliInfoResponse aliAuthInfoResponse = new CommonGetAliInfoResponse();

    /**
     * Set only after PayJumpUtil.openUrl succeeds and cleared by handleOnResume, so each
     * successful jump yields exactly one status query on return.
     */
    private boolean mJumped2WeChatMiniProgram = false;
    /**
     * Starts as FAILURE, so the first mini program tap opens WeChat rather than querying.
     */
    private int authResult = AUTH_RESULT_FAILURE;
    /**
     * Lazily built by getLogTraceData and reused for every later guardian log trace.
     */
    private PayOrderCommModel orderCommModel;


    /**
     * viewModel must be assigned before setLogCode runs, because setLogCode reads all log ids from
     * it.
     */
    public PayAuthPresenter(int mAuthPayType, FragmentActivity mPayActivity, PayAuthDialog mPayAuthDialog, AuthViewModel viewModel, OnPayCompleteAuthResult mGeneralAuthResult) {
        this.mAuthPayType = mAuthPayType;
        this.mPayActivity = mPayActivity;
        this.mPayAuthDialog = mPayAuthDialog;
        this.mGeneralAuthResult = mGeneralAuthResult;
        this.viewModel = viewModel;
        setLogCode();
    }


    /**
     * The only message code WeChatAuthHandler reacts to; any other what value is ignored.
     */
    public static final int WECHAT_MESSAGE = 1;

    /**
     * A single static handler shared by every presenter instance; whoever posts WECHAT_MESSAGE to
     * it reaches the callback most recently stored by setCallBack.
     */
    public static WeChatAuthHandler mWeChatHandler = new WeChatAuthHandler();

    public static class WeChatAuthHandler extends Handler {

        /**
         * One static slot: each goWeChatAuth call overwrites it, so only the most recently
         * registered dialog gets notified, and the slot keeps its last value after the dialog
         * closes.
         */
        static OnPayCompleteAuthResult mAuthResult;

        /**
         * Only a WECHAT_MESSAGE whose obj is an Integer equal to 1 fires successCallBack; for
         * example obj 0, or the String "1", is ignored, and no failure callback exists.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WECHAT_MESSAGE:
                    if (msg.obj instanceof Integer) {
                        int authResult = (Integer) msg.obj;
                        if (authResult == 1) {
                            if (mAuthResult != null) {
                                mAuthResult.successCallBack();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Replaces any earlier callback; passing null silences the handler.
         */
        static public void setCallBack(OnPayCompleteAuthResult cb) {
            mAuthResult = cb;
        }
    }

    //Listener of realname auth dialog
    private class OnAuthListener implements PayAuthDialog.OnAuthClickListener {

        @Override
        public void confirmAuth(AccountInfo infoModel) {
            // Type 1 logs and saves directly; type 2 picks the log key from the save flag, and
            // flag 4 opens a confirm dialog instead of saving; any other type skips logging and
            // saves.
            if (1 == mAuthPayType) {
                PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_confirm", mOrderID + "", mRequestID,
                        mBusType + "");
            } else if (2 == mAuthPayType) {
                // Flags 1 and 2 only change the log key; both still reach sendSaveUserInfo below,
                // as does any type 2 flag other than 1, 2 or 4.
                if (viewModel.getCurrentUserInfoSaveFlag() == 1) {
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname", mOrderID + "", mRequestID,
                            mBusType + "");
                } else if (viewModel.getCurrentUserInfoSaveFlag() == 2) {
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_confirm", mOrderID + "", mRequestID,
                            mBusType + "");
                } else if (viewModel.getCurrentUserInfoSaveFlag() == 4) {
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_traveler", mOrderID + "", mRequestID,
                            mBusType + "");
                    Bundle bundle = new Bundle();
                    // The save request is built here, not in the confirm dialog, so
                    // createSaveRequest's side effect of resetting the opt type to 0 happens at
                    // this point.
                    bundle.putSerializable(PayAuthConfirmPresenter.Companion.getMODEL_KEY(), createSaveRequest(infoModel));
                    ResultCallback callBack = new ResultCallback<Parcel, Void>() {
                        @Override
                        public Void onResult(Result<Parcel> result) {
                            // Only result code 0 switches the dialog to its success view; a null
                            // result or any other code leaves the dialog unchanged.
                            if (result != null && result.code == 0) {
                                mPayAuthDialog.authSuccessResultView(infoModel);
                            }
                            return null;
                        }
                    };
                    PayCustomDialogUtil.INSTANCE.addCustomDialog(mPayActivity.getSupportFragmentManager(), bundle, PayAuthConfirmPresenter.class.getName(), false, callBack);
                    // Returning here keeps sendSaveUserInfo from also running, leaving the save to
                    // the confirm dialog.
                    return;
                }
            }
            sendSaveUserInfo(infoModel);
        }

        @Override
        public void getAliAuthInfo() {
            // Both transports build the same request via createAliInfoRequest and, when the Alipay
            // SDK step returns resultCode 0, continue with sendGetShowUserInfo.
            PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname", mOrderID + "", mRequestID,
                    mBusType + "");
            if (!CtripPayInit.isHTTP()) {
                sendGetAliInfoStr();
            } else {
                getAliInfoStr();
            }
        }

        @Override
        public void callBackToBu() {
            // The dialog is removed by its tag before the result callback, so the caller sees the
            // dialog already gone.
            CtripFragmentExchangeController.removeFragment(mPayActivity.getSupportFragmentManager(), TAG_AUTH_DIALOG);
            if (mGeneralAuthResult != null) {
                mGeneralAuthResult.successCallBack();
            }
        }

        //点击取消按钮
        @Override
        public void cancelAuth(int clickType) {
            // clickType only selects the log key; 2 and 3 share one key and unknown types log
            // nothing, and every path then closes the dialog and reports through successCallBack
            // just like completion.
            switch (clickType) {
                case 1:
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_traveler_cancel", mOrderID + "", mRequestID,
                            mBusType + "");
                    break;
                case 2:
                case 3:
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_skip", mOrderID + "", mRequestID,
                            mBusType + "");
                    break;
                case 100:
                    PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_cancel", mOrderID + "", mRequestID,
                            mBusType + "");
                    break;
                default:
                    break;
            }

            CtripFragmentExchangeController.removeFragment(mPayActivity.getSupportFragmentManager(), TAG_AUTH_DIALOG);
            if (mGeneralAuthResult != null) {
                mGeneralAuthResult.successCallBack();
            }
        }

        @Override
        public void goWeChatAuth() {
            PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_wechat", mOrderID + "", mRequestID,
                    mBusType + "");
            // The callback is stored before opening the URI so that a result message posted after
            // the user returns finds a receiver; on success the dialog shows its success view
            // without account info.
            WeChatAuthHandler.setCallBack(new OnPayCompleteAuthResult() {

                @Override
                public void successCallBack() {
                    mPayAuthDialog.authSuccessResultView(null);
                }
            });

            CtripPayInit.INSTANCE.getUriManager().openUri(mPayActivity, viewModel.getWechatURL());
        }

        @Override
        public void go2WeChatMiniProgram() {
            PayUbtLogUtil.INSTANCE.payLogAction("pay_c_realname_wechat_mini_program", mOrderID + "", mRequestID,
                    mBusType + "");

            // After a failed status query the same button retries the query instead of jumping
            // again; e.g. a network error sets UNKNOWN, so the next tap calls queryAuthResult and
            // returns.
            if (authResult == AUTH_RESULT_UNKNOWN) {
                queryAuthResult();
                return;
            }

            // On a successful open the external listener runs right away and the flag makes
            // handleOnResume query the status once the activity resumes; on failure a trace and a
            // toast are shown and nothing else changes.
            if (PayJumpUtil.openUrl(mPayActivity, viewModel.getWechatURL(), "")) {
                listenerOnResume();
                mJumped2WeChatMiniProgram = true;
            } else {
                PayLogUtil.logDevTrace("o_pay_real_name_wechat_mini_program_open_failure", mOrderID, mRequestID,
                        "", "", "jumpUrl" + viewModel.getWechatURL());
                CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_jump_wechat_mini_program_failure));
            }
        }

        @Override
        public void goGuardianAuth(CtripDialogHandleEvent event, GuardianInfoModel guardianInfoModel) {
            // A null model does nothing; confirming the prompt opens the guardian page, and event
            // runs only after that page reports status 1 (see jumpToGuardianAuthPage).
            if (guardianInfoModel != null) {
                showGuardianAuthUI(guardianInfoModel.getMessage(), mPayActivity.getResources().getString(R.string.pay_auth_verification), new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        jumpToGuardianAuthPage(guardianInfoModel.getGuardianCollectUrl(), event);
                    }
                });
            }
        }

        @Override
        public boolean isGuardianAuthSuccess() {
            // A non-empty guardian token counts as guardian verification done; a null viewModel
            // also counts as done.
            if (viewModel == null){
                return true;
            }
            return !TextUtils.isEmpty(viewModel.getGuardianToken());
        }
    }

    private void setLogCode() {
        // Snapshot of log ids; see the field comments for why later viewModel changes are not
        // seen.
        mOrderID = viewModel.getOrderID();
        mRequestID = viewModel.getRequestID();
        mBusType = viewModel.getBusType();
        mPayToken = viewModel.getPayToken();
        mMerchantId = viewModel.getMerchantId();
    }

    public void showAuthDialog() {
        // 记录本次实名认证弹层展示的时间戳
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                PayKVStorageUtil.INSTANCE.setLong("ctrip_payment_setting",
                        "CTRIP_PAY_AUTH_CURRENT_TIME",
                        System.currentTimeMillis());
            }
        });

        // The listener must be attached before the dialog is shown so its buttons route to
        // OnAuthListener.
        mPayAuthDialog.setAuthClickListener(new OnAuthListener());
        PayUiUtil.INSTANCE.showCustomDialog(null, mPayActivity, mPayAuthDialog, TAG_AUTH_DIALOG, false, false, null, null, false, new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                // On dismiss the idVerifyResult listener that jumpToGuardianAuthPage may have
                // registered under the dialog tag is removed, so a later guardian event cannot
                // reach a closed dialog.
                CtripEventCenter.getInstance().unregister(TAG_AUTH_DIALOG, "idVerifyResult");
            }
        });
    }

    /**
     * The flag is cleared before querying so repeated resumes after one jump trigger only one
     * query.
     */
    public void handleOnResume() {
        if (mJumped2WeChatMiniProgram) {
            mJumped2WeChatMiniProgram = false;
            queryAuthResult();
        }
    }

    /**
     * Both transports feed callbacks that set authResult and either show the success view or a
     * toast; the SOTP branch builds its request from viewModel, while the HTTP branch passes
     * viewModel itself.
     */
    private void queryAuthResult() {
        if (CtripPayInit.isHTTP()) {
            PayAuthServiceHttp.INSTANCE.sendRequest(mPayActivity.getSupportFragmentManager(), viewModel, new RealNameAuthHttpResultCallback());
        } else {
            GetAccountInfoRequest request = new GetAccountInfoRequest();
            request.opBitMap = 8;
            request.orderID = viewModel.getOrderID();
            request.requestID = viewModel.getRequestID();
            request.serviceVersion = RequestUtils.getServiceVersion();
            request.platform = 2;
            request.businessEType = viewModel.getBusType();
            PayBusinessSOTPClient.fetchRealNameInfo(request, new RealNameAuthResultCallback(), mPayActivity.getSupportFragmentManager());
        }
    }


    private void listenerOnResume() {
        // Called right after a successful mini program jump; the trace reuses the open-failure key
        // when no listener was set.
        if (mToListen != null) {
            mToListen.callBack();
        } else {
            PayLogUtil.logDevTrace("o_pay_real_name_wechat_mini_program_open_failure", mOrderID, mRequestID,
                    "", "", "jumpUrl" + viewModel.getWechatURL());
        }
    }

    public void setToListen(CtripDialogHandleEvent mToListen) {
        this.mToListen = mToListen;
    }

    //发送支付宝验证信息获取请求
    private void sendGetAliInfoStr() {
        // The SOTP client fills aliAuthInfoResponse; an empty aliAuthInfo ends the flow silently,
        // while a non-empty one starts the Alipay SDK step, whose resultCode 0 stores user_id and
        // auth_code in viewModel before loading the user info; a null SDK result is ignored.
        PayBusinessSOTPClient.INSTANCE.requestAlipayRealNameInfo(createAliInfoRequest(), aliAuthInfoResponse,
                mPayActivity.getSupportFragmentManager(), new PaySOTPCallback<GetAliInfoStrServiceResponse>() {
                    @Override
                    public void onSucceed(GetAliInfoStrServiceResponse result) {

                        String s = aliAuthInfoResponse.aliAuthInfo;

                        if (!TextUtils.isEmpty(s)) {
                            PayAliPayAuthPresenter presenter = new PayAliPayAuthPresenter(mPayActivity, s,
                                    new OnAliAuthResult() {
                                        @Override
                                        public void result(JSONObject result) {
                                            if (result != null) {
                                                if (result.optInt("resultCode") == 0) {
                                                    viewModel.setAliPayUID(PayResourcesUtil.INSTANCE.getStringFromJson(result,
                                                            "user_id"));
                                                    viewModel.setAuthCode(PayResourcesUtil.INSTANCE.getStringFromJson(result,
                                                            "auth_code"));
                                                    sendGetShowUserInfo();
                                                } else {
                                                    CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_ali_fail));

                                                }
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailed(SOTPClient.SOTPError error) {
                        CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_ali_fail));

                    }
                });
    }

    private void getAliInfoStr() {
        // HTTP twin of sendGetAliInfoStr with the same handling: empty aliAuthInfo stops silently,
        // resultCode 0 stores UID and auth code and continues, any other code shows the Alipay
        // failure toast.
        PayGetAliInfoStrServiceHttp.INSTANCE.sendRequest(createAliInfoRequest(), aliAuthInfoResponse, new PayHttpCallback<GetAliInfoStrServiceResponseType>() {

            @Override
            public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_ali_fail));
            }

            @Override
            public void onSucceed(GetAliInfoStrServiceResponseType response) {
                String s = aliAuthInfoResponse.aliAuthInfo;
                if (!TextUtils.isEmpty(s)) {
                    PayAliPayAuthPresenter presenter = new PayAliPayAuthPresenter(mPayActivity, s, new OnAliAuthResult() {
                        @Override
                        public void result(JSONObject result) {
                            if (result != null) {
                                if (result.optInt("resultCode") == 0) {
                                    viewModel.setAliPayUID(PayResourcesUtil.INSTANCE.getStringFromJson(result, "user_id"));
                                    viewModel.setAuthCode(PayResourcesUtil.INSTANCE.getStringFromJson(result, "auth_code"));
                                    sendGetShowUserInfo();
                                } else {
                                    CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_ali_fail));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the request id, order id and pay token are sent; the Alipay steps need nothing else
     * from viewModel.
     */
    private CommonGetAliInfoRequest createAliInfoRequest() {
        CommonGetAliInfoRequest request = new CommonGetAliInfoRequest();
        request.requestID = viewModel.getRequestID();
        request.orderID = viewModel.getOrderID();
        request.payToken = viewModel.getPayToken();
        return request;
    }

    /**
     * Result codes differ by transport: SOTP treats result 0 as success, while HTTP treats
     * head.code 100000 as success; in both, code 2 shows a prompt whose confirm resubmits the same
     * AccountInfo.
     */
    private void sendSaveUserInfo(AccountInfo infoModel) {
        if (!CtripPayInit.isHTTP()) {
            PaySOTPCallback<SaveUserInfoServiceResponse> sotpCallback = new PaySOTPCallback<SaveUserInfoServiceResponse>() {
                @Override
                public void onSucceed(SaveUserInfoServiceResponse result) {
                    if (result.result == 0) {
                        // 实名验证成功
                        mPayAuthDialog.authSuccessResultView(infoModel);
                    } else if (result.result == 2) {
                        // 弹窗提示原因,确认后重新提交
                        viewModel.setOptType(1);
                        showGuardianAuthDialog(result.resultMessage, infoModel);
                    } else {
                        // 未知错误
                        CommonUtil.showToast(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage : mPayActivity.getResources().getString(R.string.pay_auth_no_network));
                    }
                }

                @Override
                public void onFailed(SOTPClient.SOTPError error) {
                    CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_no_network));
                }
            };

            PayBusinessSOTPClient.INSTANCE.saveUserInfo(createSaveRequest(infoModel), sotpCallback, mPayActivity.getSupportFragmentManager(), null);
        } else {
            PaySaveUserInfoServiceHttp.INSTANCE.sendRequest(createSaveRequest(infoModel), new PayHttpCallback<SaveUserInfoServiceResponseType>() {
                @Override
                public void onSucceed(SaveUserInfoServiceResponseType response) {
                    if (response.head.code == 100000) {
                        // 实名验证成功
                        mPayAuthDialog.authSuccessResultView(infoModel);
                    } else if (response.head.code == 2) {
                        // 弹窗提示原因,确认后重新提交
                        viewModel.setOptType(1);
                        showGuardianAuthDialog(response.head.message, infoModel);
                    } else {
                        // 未知错误
                        CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_no_network));
                    }
                }

                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
                    CommonUtil.showToast(mPayActivity.getResources().getString(R.string.pay_auth_no_network));
                }
            });
        }
    }

    /**
     * Type 1 sends a fixed category 2, an empty cardInfoID and no identity fields; type 2 sends
     * the save flag as category, the card info ID, and name, ID type and number when info is
     * non-null; other types send only default fields.
     */
    private CommonSaveUserInfoRequest createSaveRequest(AccountInfo info) {
        CommonSaveUserInfoRequest request = new CommonSaveUserInfoRequest();
        if (1 == mAuthPayType) {
            request.requestID = viewModel.getRequestID();
            request.orderID = viewModel.getOrderID();
            request.payToken = viewModel.getPayToken();
            request.category = 2;
            request.cardInfoID = "";
            request.aliPayUID = viewModel.getAliPayUID();
            request.authCode = viewModel.getAuthCode();
            request.optType = viewModel.getOptType();
            request.guardianToken = viewModel.getGuardianToken();
        } else if (2 == mAuthPayType) {
            request.requestID = viewModel.getRequestID();
            request.payToken = viewModel.getPayToken();
            request.orderID = viewModel.getOrderID();
            request.category = viewModel.getCurrentUserInfoSaveFlag();
            request.cardInfoID = viewModel.getCardInfoID();
            request.aliPayUID = viewModel.getAliPayUID();
            request.authCode = viewModel.getAuthCode();
            request.optType = viewModel.getOptType();
            request.guardianToken = viewModel.getGuardianToken();

            if(info!=null) {
                request.userName = info.name;
                request.idType = String.valueOf(info.idCardType);
                request.idNumber = info.idCardNumber;
            }
        }

        // Resetting for every type means an opt type of 1 applies to exactly one built request.
        viewModel.setOptType(0);
        return request;
    }

    private void getShowUserInfoFailed() {
        // Logs the non-zero reply trace and shows the fetch-failure toast; the dialog view is left
        // as it was.
        PayUbtLogUtil.INSTANCE.payLogTrace(
                "o_pay_get_payShowUserInfo_main_nozero_response",
                mOrderID + "",
                mRequestID + "",
                mBusType + "", "", "", "");
        CommonUtil.showToast(ResoucesUtils.getString(R.string.pay_auth_ali_get_Info_fail));
    }

    private void getShowUserInfoSuccess(GuardianInfoModel guardianInfoModel) {
        PayUbtLogUtil.INSTANCE.payLogTrace(
                "o_pay_get_payShowUserInfo_main_zero_response",
                mOrderID + "",
                mRequestID + "",
                mBusType + "",
                "", "", "");
        // Type 1 shows the failure prompt whenever the error code is 2; type 2 does so only when
        // the save flag is also 2. Otherwise a guardian model that needs guardian info is handed
        // to the dialog before it switches to the Alipay process view with the name and protocol
        // info stored in viewModel.
        if (1 == mAuthPayType) {
            if (viewModel.getErrorCode() == 2) {
                showAliAuthFailedDialog();
            } else {
                if (guardianInfoModel != null){
                    if (guardianInfoModel.isNeedGuardianInfo()){
                        mPayAuthDialog.setGuardianInfoModel(guardianInfoModel);
                    }
                }
                mPayAuthDialog.changeToAliAuthProcessView(viewModel.getPayGetShowUserInfo().userName, viewModel.getPayGetShowUserInfo().procotolInfos);
            }
        } else if (2 == mAuthPayType) {
            if (viewModel.getCurrentUserInfoSaveFlag() == 2 && viewModel.getErrorCode() == 2) {
                showAliAuthFailedDialog();
            } else {
                if (guardianInfoModel != null){
                    if (guardianInfoModel.isNeedGuardianInfo()){
                        mPayAuthDialog.setGuardianInfoModel(guardianInfoModel);
                    }
                }
                mPayAuthDialog.changeToAliAuthProcessView(viewModel.getPayGetShowUserInfo().userName, viewModel.getPayGetShowUserInfo().procotolInfos);
            }
        }
    }

    private void sendGetShowUserInfo() {
        if (!CtripPayInit.isHTTP()) {
            PayBusinessSOTPClient.INSTANCE.getPayShowUserInfo(viewModel, mPayActivity.getSupportFragmentManager(), new PaySOTPCallback<ShowUserInfoServiceResponse>() {
                @Override
                public void onFailed(SOTPClient.SOTPError error) {
                    getShowUserInfoFailed();
                }

                @Override
                public void onSucceed(ShowUserInfoServiceResponse result) {
                    // SOTP never builds a guardian model: codes 0 and 2 proceed, 3 shows the
                    // refusal prompt, and anything else fails.
                    if (result.result == 0 || result.result == 2) {
                        getShowUserInfoSuccess(null);
                    }else if(result.result == 3){
                        showRefuseAuthDialog(result.resultMessage);
                    }
                    else {
                        getShowUserInfoFailed();
                    }
                }
            });
        } else {
            PayShowUserInfoServiceHttp.INSTANCE.sendRequest(viewModel, new PayHttpCallback<ShowUserInfoServiceResponseType>() {
                @Override
                public void onSucceed(ShowUserInfoServiceResponseType response) {
                    // For example head.code 4 proceeds like 100000 or 2 but also carries a
                    // GuardianInfoModel built from the collect URL and message; code 3 shows the
                    // refusal prompt, and every other code fails.
                    if (response.head.code == 100000 || response.head.code == 2 || response.head.code == 4) {
                        GuardianInfoModel guardianInfoModel = null;
                        if (response.head.code == 4) {
                            guardianInfoModel = new GuardianInfoModel();
                            guardianInfoModel.setCode(String.valueOf(response.head.code));
                            guardianInfoModel.setGuardianCollectUrl(response.guardianCollectUrl);
                            guardianInfoModel.setMessage(response.head.message);
                        }
                        getShowUserInfoSuccess(guardianInfoModel);
                    } else if(response.head.code == 3){
                        showRefuseAuthDialog(response.head.message);
                    } else {
                        getShowUserInfoFailed();
                    }
                }

                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
                    getShowUserInfoFailed();
                }
            });
        }
    }

    private void jumpToGuardianAuthPage(String guardianUrl, CtripDialogHandleEvent callback) {
        // Nothing happens when no pay config is set, because both the event registration and the
        // page opening depend on it.
        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
            PayLogUtil.logDevOrderTrace("o_pay_jump_guardian_auth", getLogTraceData());
            // Unregistering first leaves exactly one idVerifyResult listener under the dialog tag,
            // even after repeated guardian jumps.
            CtripEventCenter.getInstance().unregister(TAG_AUTH_DIALOG, "idVerifyResult");
            CtripEventCenter.getInstance().register(TAG_AUTH_DIALOG, "idVerifyResult", new CtripEventCenter.OnInvokeResponseCallback() {

                @Override
                public void invokeResponseCallback(String eventKey, JSONObject params) {
                    PayOrderCommModel tempModel = getLogTraceData();
                    if (tempModel != null) {
                        PayLogUtil.logDevTrace("o_pay_guardian_auth_response", tempModel.getOrderId(), tempModel.getRequestId(), tempModel.getMerchantId(), tempModel.getPayToken(), params != null ? params.toString() : "");
                    }
                    if (params == null) {
                        return;
                    }
                    // A missing status reads as -1 and is ignored; only status 1 stores a
                    // non-empty token and runs the callback, so status 1 with an empty token still
                    // runs the callback without a token.
                    int status = params.optInt("status", -1);
                    String authToken = params.optString("token", "");
                    if (status == 1) {
                        if (viewModel != null && !TextUtils.isEmpty(authToken)) {
                            viewModel.setGuardianToken(authToken);
                        }
                        if (callback != null) {
                            callback.callBack();
                        }
                    }
                }
            });
            CtripPayInit.INSTANCE.getCtripPayConfig().openUri(mPayActivity, guardianUrl);
        }
    }
    
    private void showAliAuthFailedDialog(){
		CustomPromptDialog dialog = new CustomPromptDialog(mPayActivity);
		// The prompt shows the error message held in viewModel with a single acknowledge button.
		dialog.addViewForAliPay(viewModel.getErrorAuthMessage(), mPayActivity.getResources().getString(R.string.pay_auth_yes_i_know));
        dialog.setBottomSingleButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acknowledging the error is reported to the caller through the same
                // successCallBack as completion.
                if (mGeneralAuthResult != null) {
                    mGeneralAuthResult.successCallBack();
                }
                PayUbtLogUtil.INSTANCE.payLogAction("c_pay_alipay_error_single_button",
                        mOrderID + "",
                        mRequestID,
                        mBusType + "");
            }
        });

		PayUiUtil.INSTANCE.showCustomDialog(null, mPayActivity, dialog, "PAY_GET_ALI_PAY_ERROR",false,false);
        PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_show_get_Auto_alipay_error_dialog",
                mOrderID + "",
                mRequestID,
                mBusType + "", "", "", "");
	}
    
    private void showGuardianAuthDialog(String content, AccountInfo cache) {
    	// Confirming resubmits the same AccountInfo; because the opt type was set to 1 just before
    	// this call, the resubmitted request carries 1.
    	showGuardianAuthUI(content, mPayActivity.getResources().getString(R.string.pay_ok_and_go_on), new CtripDialogHandleEvent() {
			@Override
			public void callBack() {
				// 重新提交实名信息
				sendSaveUserInfo(cache);
			}
		});
    }
    
    private void showGuardianAuthUI(String content, String confirm, CtripDialogHandleEvent callback) {
    	// The wrapper tolerates a null callback; the cancel handler does nothing.
    	AlertUtils.showExcute(mPayActivity, content, confirm, mPayActivity.getResources().getString(R.string.cancel), new CtripDialogHandleEvent() {
			@Override
			public void callBack() {
				if (callback != null) {
					callback.callBack();
				}
			}
		}, new CtripDialogHandleEvent() {
			@Override
			public void callBack() {
			}
		}, false, "");
    }

    private void showRefuseAuthDialog(String content) {
        // Acknowledging a refusal reports through successCallBack, the same as completion.
        AlertUtils.showSingleButtonExcute(mPayActivity, content, mPayActivity.getResources().getString(R.string.pay_auth_yes_i_know), new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                if (mGeneralAuthResult != null) {
                    mGeneralAuthResult.successCallBack();
                }
            }
        });
    }

    /**
     * The single callback covers completion, cancel, skip, refusal and error acknowledgement
     * alike.
     */
    public interface OnPayCompleteAuthResult {
        void successCallBack();
    }

    class RealNameAuthHttpResultCallback implements PayHttpCallback<GetAccountInfoResponseType> {

        @Override
        public void onSucceed(GetAccountInfoResponseType result) {
            if (result != null) {
                // Authentication requires head.code 100000 plus accountInfo; the account counts as
                // verified when its status string contains the character 3.
                if (result.head.code == 100000 && result.accountInfo != null) {
                    boolean isRealNameAuth = result.accountInfo.status.contains("3");
                    if (isRealNameAuth) {
                        //实名成功
                        authResult = AUTH_RESULT_SUCCESS;
                        mPayAuthDialog.authSuccessResultView(null);
                    } else {
                        //实名认证失败
                        authResult = AUTH_RESULT_FAILURE;
                        CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_real_name_failure));
                    }
                } else {
                    //查询失败
                    onFailureInternal(result.resultMessage);
                }
            } else {
                onFailureInternal("");
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            if (error != null) {
                // The exception's message becomes the toast; a null error or an empty message
                // falls back to the generic query-failure text.
                onFailureInternal(error.exception.getMessage());
            } else {
                onFailureInternal(null);
            }
        }

        private void onFailureInternal(String resultMessage) {
            // UNKNOWN turns the next mini program tap into a retry of the query.
            authResult = AUTH_RESULT_UNKNOWN;
            CommonUtil.showToast(StringUtil.emptyOrNull(resultMessage) ? PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_query_failure) : resultMessage);
        }
    }

    class RealNameAuthResultCallback implements PaySOTPCallback<GetAccountInfoResponse> {

        @Override
        public void onSucceed(GetAccountInfoResponse result) {
            // A non-zero result or a null account model goes to the failure path and sets UNKNOWN.
            if (result.result == 0 && result.accountInfoModel != null) {
                // Tests the bit with value 4; e.g. statusBitMap 6 (binary 110) gives 6 & 4 = 4,
                // verified, while 3 (binary 011) gives 0, not verified.
                boolean isRealNameAuth = (result.accountInfoModel.statusBitMap & 0x0004) == 0x0004;
                if (isRealNameAuth) {
                    //实名成功
                    authResult = AUTH_RESULT_SUCCESS;
                    mPayAuthDialog.authSuccessResultView(null);
                } else {
                    //实名认证失败
                    authResult = AUTH_RESULT_FAILURE;
                    CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_real_name_failure));
                }
            } else {
                //查询失败
                onFailureInternal(result.resultMessage);
            }
        }

        @Override
        public void onFailed(SOTPClient.SOTPError error) {
            if (error != null) {
                // The SOTP error text becomes the toast; when it is null or empty the generic
                // query-failure text is shown.
                onFailureInternal(error.errorInfo);
            } else {
                onFailureInternal(null);
            }
        }

        private void onFailureInternal(String resultMessage){
            authResult = AUTH_RESULT_UNKNOWN;
            CommonUtil.showToast(StringUtil.emptyOrNull(resultMessage) ? PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_query_failure) : resultMessage);
        }
    }

    private PayOrderCommModel getLogTraceData() {
        // Built on first use from the constructor-time log fields and cached, so every guardian
        // log uses the same ids.
        if (orderCommModel == null) {
            orderCommModel = new PayOrderCommModel();
            orderCommModel.setOrderId(mOrderID);
            orderCommModel.setPayToken(mPayToken);
            orderCommModel.setRequestId(mRequestID);
            orderCommModel.setMerchantId(mMerchantId);
        }
        return orderCommModel;
    }


}
