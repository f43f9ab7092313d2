/*
 * Drives a payment-password or fingerprint verification prompt and reports each outcome as a JSON
 * object through three abstract hooks. The constructor reads the scene and back-navigation flags
 * and the hint texts supplied by the subclass. showDialog starts fingerprint identification when
 * scene is 1 and otherwise shows the password dialog. A changed fingerprint set, certain cancels
 * or a request from the fingerprint dialog fall back to the password dialog. A committed password
 * is checked either by mPayPasswordVerifyServiceCallBack or by a SOTP travel-ticket verify
 * request, and outcomes handled here funnel through resultHandler, which stamps resultCode and
 * calls the hooks.
 */
package ctrip.android.pay.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.R;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.travelticket.TicketVerifyModel;
import ctrip.android.pay.business.utils.MiniPayErrorUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerPass;
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade;
import ctrip.android.pay.business.verify.password.GiftCardMiniPayDialog;
import ctrip.android.pay.business.verify.password.MiniPayAbstractDialog;
import ctrip.android.pay.foundation.server.service.CustomerTicketVerifyResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.view.qrcode.IPayPasswordVerifyServiceCallBack;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PasswordOrFingerVerifyPresenter {

    private Context mContext;

    /**
     * A value of 1 makes showDialog try the fingerprint first; any other value, including the
     * default 0, goes straight to the password dialog.
     */
    private int mScene = 0;
    /**
     * Starts empty and is replaced during construction by the subclass hint or a string resource;
     * it is later overwritten with the fingerprint-modified notice.
     */
    private String mPasswordText = "";
    private String mFingerText = "";
    protected boolean mIsRemoveDialogToClickforgetPassword = true;//点击忘记密码时是否移除密码框dialog
    private GiftCardMiniPayDialog mGiftCardMiniPayDialog = null;
    protected boolean mIsShowInPutPwdBtn = true;//指纹界面是否显示输入密码按钮
    protected boolean mIsBackable = true;//是否可回退
    protected IPayPasswordVerifyServiceCallBack mPayPasswordVerifyServiceCallBack = null;//非空时由其处理密码校验


    /**
     * Set only by callFingerprintIfEnabled, so it stays null when the password dialog is shown
     * without a fingerprint attempt; setCallCancelOnStopDefalutValue guards for that.
     */
    private FingerPass mFingerPass = null;
    private boolean mIsVerifyFinger = false;
    /**
     * Set when the enrolled fingerprints are reported as changed; a later successful password
     * check refreshes the stored fingerprint IDs once and clears the flag.
     */
    private boolean fingerprintModified = false;

    /**
     * Server error codes checked in sendVerifyTravelTicketFailed; the value 3 is also reused as a
     * resultCode reported to the caller.
     */
    public static final int ERROR_CODE_PASSWORD_LOCKED = 2;
    public static final int ERROR_CODE_PASSWORD_ERROR = 3;

    /**
     * Parsing runs inside this constructor, so a subclass's parseInParams executes before the
     * subclass constructor body has assigned its own fields.
     */
    public PasswordOrFingerVerifyPresenter(Context context, JSONObject jsonObject) {
        mContext = context;
        init(jsonObject);
    }

    private void init(JSONObject jsonObject) {
        parseInparams(jsonObject);
    }

    private void parseInparams(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("scene")) {
                mScene = jsonObject.getInt("scene");
            }
            if (!jsonObject.isNull("isBackable")) {
                // An isBackable of 0 means back navigation is allowed and any other integer
                // disables it; an absent key keeps the default of true.
                mIsBackable = jsonObject.getInt("isBackable") == 0 ? true : false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> result = parseInParams(jsonObject);
        // The subclass hints override only when the map is non-null and non-empty; a missing key
        // yields null, which the empty checks below replace with a resource default.
        if (result != null && !result.isEmpty()) {
            mFingerText = (String) result.get("fingerText");
            mPasswordText = (String) result.get("passwordText");
        }
        if (TextUtils.isEmpty(mFingerText)) {
            mFingerText = mContext.getString(R.string.finger_verify_hint);
        }
        if (TextUtils.isEmpty(mPasswordText)) {
            mPasswordText = mContext.getString(R.string.default_password_hint);
        }
    }

    public void showDialog() {
        if (mScene == 1) {//正常指纹支付
            callFingerIdentifyByMiniPay();
        } else {
            showPasswordDialog();
        }
    }

    private void setCallCancelOnStopDefalutValue() {
        if(mFingerPass != null) {
            mFingerPass.setCallCancelOnStopDefalutValue();
        }
    }

    public void callFingerIdentifyByMiniPay() {
        PayLogUtil.payLogDevTrace("o_pay_start_finger_identify");
        // If the enrolled fingerprints changed, the fingerprint is not used: the password dialog
        // opens with the modified notice. Otherwise stored fingerprint IDs are recorded if absent
        // and identification starts.
        FingerprintFacade.INSTANCE.fingerprintModified(new FingerprintFacade.CallResult() {
            @Override
            public void onResult(boolean isModified) {
                if (isModified) {
                    fingerprintModified = true;
                    mPasswordText = PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_modified);
                    showPasswordDialog();
                } else {
                    FingerprintFacade.INSTANCE.updateFingerprintIdsIfNotExist();
                    callFingerprintIfEnabled();
                }
            }
        });
    }

    public void callFingerprintIfEnabled() {
        mIsVerifyFinger = true;
        // verifyType 1 marks a fingerprint-path result; the same object is shared by every
        // listener callback below.
        final JSONObject outObj = new JSONObject();
        try {
            outObj.put("verifyType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Activity currentActivity = FoundationContextHolder.getCurrentActivity();
        mFingerPass = FingerPass.Companion.getInstance(currentActivity);
        // A false return means identification could not start; the alert below then leads the user
        // to the password dialog instead.
        boolean result = mFingerPass.identifyFinger(currentActivity, mIsShowInPutPwdBtn, mFingerText, new FingerPass.FingerIdentifyListener() {
            @Override
            public void onIdentifySuccess(int eventCode) {
                resultHandler(outObj, 0);
            }

            @Override
            public void onIdentifyFail(int eventCode) {
                // Without a verify service callback the failure is reported as resultCode 1; with
                // one, an alert is shown and confirming it opens the password dialog.
                if(mPayPasswordVerifyServiceCallBack == null){
                    resultHandler(outObj, 1);
                }else{
                    AlertUtils.showErrorInfo(null, (CtripBaseActivity) mContext, "", "无法验证指纹，请使用支付密码完成支付",
                            "确认", false, false, FINGER_FAILED_DIALOG_TAG, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    showPasswordDialog();
                                }
                            });
                }
            }

            @Override
            public void onIdentifyCancel(int eventCode) {
                // Event code 1004 switches to the password dialog; any other cancel is reported as
                // resultCode 2.
                if (eventCode == 1004) {
                    showPasswordDialog();
                } else {
                    resultHandler(outObj, 2);
                }
            }

            @Override
            public void onCallPasswordFromFingerDialog() {
                showPasswordDialog();
            }
        }, mIsBackable);

        if (!result) {
            PayLogUtil.payLogDevTrace("o_pay_finger_start_failed");
            AlertUtils.showErrorInfo((CtripBaseActivity) mContext, mContext.getString(R.string.pay_finger_identify_fail_and_call_password_hint),
                    mContext.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog", new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            showPasswordDialog();
                        }
                    });
        }
    }

    private static final String FINGER_FAILED_DIALOG_TAG = "FINGER_FAILED_DIALOG_TAG";

    /**
     * Removes the password dialog, then branches on the server code. Code 3 shows a password-error
     * dialog with two handlers: one reports resultCode 3 and the other reopens the password
     * dialog. Code 2 shows a locked dialog whose reset button reports 3 and whose cancel reports
     * 2. Any other code reports 1 with the server code and message attached.
     */
    private void sendVerifyTravelTicketFailed(final JSONObject outObj, final int errorCode, final String errorInfo) {
        PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_sendVerifyTravelTicket_main_nozero_response", "", "", "", "", "", "");
        removeDialog();
        if (errorCode == ERROR_CODE_PASSWORD_ERROR) {
            MiniPayErrorUtil.showPasswordErrorDialog((CtripBaseActivity) mContext, errorInfo, new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            resultHandler(outObj, ERROR_CODE_PASSWORD_ERROR);
                        }
                    },
                    new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            showPasswordDialog();
                        }
                    });
        } else if (errorCode == ERROR_CODE_PASSWORD_LOCKED) {
            AlertUtils.showExcute((CtripBaseActivity) mContext, errorInfo, mContext.getString(R.string.pay_str_reset_password),
                    mContext.getString(R.string.cancel), "PAY_PASSWORD_LOCKED", new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            resultHandler(outObj, ERROR_CODE_PASSWORD_ERROR);
                        }
                    },
                    new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            resultHandler(outObj, ERROR_CODE_PASSWORD_LOCKED);
                        }
                    });
        } else {
            // The failure is reported at once, without an alert, only when a verify service
            // callback exists and asks for alerts to be suppressed.
            if (mPayPasswordVerifyServiceCallBack != null && mPayPasswordVerifyServiceCallBack.isUnShowAlertOnFaild()) {
                putResultCodeAndMessage(outObj, errorCode, errorInfo);
                resultHandler(outObj, 1);
            } else {
                AlertUtils.showErrorInfo((CtripBaseActivity) mContext, errorInfo,
                        mContext.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog", new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                putResultCodeAndMessage(outObj, errorCode, errorInfo);
                                resultHandler(outObj, 1);
                            }
                        });
            }
        }
    }

    /**
     * Encodes the password as Base64 with NO_WRAP, so the value carries no line breaks; for
     * example "123456" is sent as "MTIzNDU2". Stored fingerprint IDs are refreshed first when a
     * modification was detected.
     */
    private void sendVerifyTravelTicketSuccess(JSONObject outObj, String inputPassword) {
        PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_sendVerifyTravelTicket_main_zero_response", "", "", "", "", "", "");
        if (fingerprintModified) {
            FingerprintFacade.INSTANCE.updateFingerprintIds();
            fingerprintModified = false;
        }
        removeDialog();
        try {
            outObj.put("pwd", Base64.encodeToString(inputPassword.getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resultHandler(outObj, 0);
    }

    private void showPasswordDialog() {
        PayLogUtil.payLogDevTrace("o_pay_start_password");
        // Resets the fingerprint helper's cancel-on-stop setting, if a helper exists, before
        // switching to the password dialog.
        mIsVerifyFinger = false;
        setCallCancelOnStopDefalutValue();
        // A dialog that is found under the class-name tag and is resumed is already on screen, so
        // no second one is added; one that is found but not resumed does not block a new add.
        Fragment dialog = ((CtripBaseActivity) mContext).getSupportFragmentManager().findFragmentByTag(GiftCardMiniPayDialog.class.getName());
        if (dialog != null && dialog.isResumed()) {
            PayLogUtil.payLogDevTrace("o_pay_password_dialog_resumed");
            return;
        }
        mGiftCardMiniPayDialog = GiftCardMiniPayDialog.newInstance(100);
        mGiftCardMiniPayDialog.setHint(mPasswordText);
        mGiftCardMiniPayDialog.setBackable(mIsBackable);

        // verifyType 0 marks a password-path result; a fresh object is created each time the
        // dialog is shown.
        final JSONObject outObj = new JSONObject();
        try {
            outObj.put("verifyType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGiftCardMiniPayDialog.setPasswordInputCallback(new MiniPayAbstractDialog.PasswordInputCallback() {
            @Override
            public void commitPassword(final String password) {
                final TicketVerifyModel  model = new TicketVerifyModel();
                // When a verify service callback is set, it receives the raw password and a new
                // TicketVerifyModel, and nothing is reported from here. Otherwise a SOTP request
                // is sent, showing the verify-password text followed by suspension points while it
                // runs.
                if(mPayPasswordVerifyServiceCallBack != null){
                    mPayPasswordVerifyServiceCallBack.onServiceCallBack(password, model);
                }else{
                    PayBusinessSOTPClient.INSTANCE.sendVerifyTravelTicket(password, ((CtripBaseActivity) mContext).getSupportFragmentManager(),
                            new PaySOTPCallback<CustomerTicketVerifyResponse>() {
                                @Override
                                public void onFailed(SOTPClient.SOTPError error) {
                                    sendVerifyTravelTicketFailed(outObj, error.errorCode, error.errorInfo);
                                }

                                @Override
                                public void onSucceed(CustomerTicketVerifyResponse response) {
                                    // Success requires both the result flag and a resultCode of 0;
                                    // any other combination goes to the failure handler with the
                                    // server's code and message.
                                    if (response.result && response.resultCode == 0) {
                                        sendVerifyTravelTicketSuccess(outObj, password);
                                    } else {
                                        sendVerifyTravelTicketFailed(outObj, response.resultCode, response.resultMessage);
                                    }
                                }
                            }, mContext.getString(R.string.pay_verify_password) + mContext.getString(R.string.pay_foundation_suspension_points));
                }

            }

            @Override
            public void cancel() {
                removeDialog();
                resultHandler(outObj, 2);
            }

            @Override
            public void forgetPassword() {
                // Reports resultCode 3 when the dialog is removed on forget-password and 4 when it
                // is kept open.
                if (mIsRemoveDialogToClickforgetPassword) {
                    removeDialog();
                }
                resultHandler(outObj, mIsRemoveDialogToClickforgetPassword ? 3 : 4);
            }
        });
        // The back listener is registered only when back navigation is allowed, and it reports
        // resultCode 2.
        if (mIsBackable) {
            mGiftCardMiniPayDialog.setOnDialogBackListener(new MiniPayAbstractDialog.OnDialogBackListener() {
                @Override
                public boolean onCancel() {
                    resultHandler(outObj, 2);
                    return false;
                }
            });
        }
        PayLogUtil.payLogDevTrace("o_pay_password_dialog_add");
        FragmentTransaction transaction = ((CtripBaseActivity) mContext).getSupportFragmentManager().beginTransaction();
        // The class-name tag is what showPasswordDialog and removeDialog use to find this
        // fragment. commitAllowingStateLoss lets the add go through even after the activity has
        // saved its state, where a plain commit would throw.
        transaction.add(android.R.id.content, mGiftCardMiniPayDialog, GiftCardMiniPayDialog.class.getName());
        transaction.addToBackStack(GiftCardMiniPayDialog.class.getName());
        transaction.setCustomAnimations(R.anim.common_fade_in, R.anim.common_fade_out);
        transaction.commitAllowingStateLoss();
    }

    private void putResultCodeAndMessage(JSONObject outObj, int resultCode, String resultMessage){
        // Adds the server code and message only when a verify service callback exists; otherwise
        // outObj is left unchanged.
        if(mPayPasswordVerifyServiceCallBack != null && outObj != null){
            try {
                outObj.put("serverResultCode", resultCode);
                outObj.put("resultMessage", resultMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void removeDialog(){
        // Does nothing when the context is not a CtripBaseActivity.
        if(mContext instanceof CtripBaseActivity){
            CtripFragmentExchangeController.removeFragment(((CtripBaseActivity) mContext).getSupportFragmentManager(), GiftCardMiniPayDialog.class.getName());
        }
    }

    private void resultCallbackToBU(JSONObject resultData) {
        // The subclass fields are added before delivery, so the object passed to resultCallback
        // already contains them.
        putParamsToOutJsonObject(resultData);
        resultCallback(resultData);
    }


    /**
     * Writes resultCode onto the shared object, replacing any earlier value. For logging, the
     * object is re-parsed from its string form and pwd is removed from that copy, so the object
     * sent to the caller keeps the encoded password.
     */
    private void resultHandler(JSONObject resultData, int resultCode) {
        try {
            resultData.put("resultCode", resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不记录密码
        String logText = resultData.toString();
        if (resultData.has("pwd")) {
            try {
                JSONObject logData = new JSONObject(logText);
                logData.remove("pwd");
                logText = logData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PayLogUtil.payLogDevTrace("o_pay_pwd_finger_callback", logText);
        resultCallbackToBU(resultData);
    }

    /**
     * Called from the constructor. The keys read from the returned map are fingerText and
     * passwordText; a null or empty map keeps the default hints.
     */
    public abstract HashMap<String, Object> parseInParams(JSONObject jsonObject);

    public abstract void putParamsToOutJsonObject(JSONObject resultData);

    /**
     * Receives the finished result object, including resultCode and any subclass fields.
     */
    public abstract void resultCallback(JSONObject resultData);
}
