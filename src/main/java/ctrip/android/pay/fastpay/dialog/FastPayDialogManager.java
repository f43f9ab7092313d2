/*
 * Drives the user checks of the fast pay flow: password entry, face liveness, a prompt that offers
 * the password in place of fingerprint, and cancelling. It reads order tokens and ids from the
 * shared cache bean and writes back to it by clearing the password or the fingerprint flags.
 * Cancels go to the operate listener, unless an optional management bridge takes them over. The
 * context and fragmentManager fields start null, so setContext and setFragmentManager must be
 * called before the dialogs that use them are shown. A passed password check reaches the caller
 * through CommitPasswordCallback.
 */
package ctrip.android.pay.fastpay.dialog;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView;
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment;
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter;
import ctrip.android.pay.business.risk.verify.pwd.PayPasswordFragmentV2;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.utils.PayUIUtils;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade;
import ctrip.android.pay.fastpay.FastPayConstant;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.fastpay.function.cancelbridge.FastPayManagementBridge;
import ctrip.android.pay.fastpay.sdk.FastPayStepsManager;
import ctrip.android.pay.fastpay.sdk.StepsManager;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

import org.json.JSONObject;

public class FastPayDialogManager {
    private static final String TAG_CANCEL_FINGER_DIALOG = "TAG_CANCEL_FINGER_DIALOG";
    /**
     * Optional. When it is set and reports the cancel as handled, cancelFastPay stops before it
     * notifies the listener.
     */
    private FastPayManagementBridge bridge;
    private FastPayCacheBean mCacheBean;
    private FastPayOperateUtil.OnFastPayOperateListener mOnFastPayOperateListener;
    private PayPasswordFragmentV2 mPayPasswordFragment;

    private StepsManager mStepsManager;
    public FragmentManager fragmentManager;
    /**
     * Host activity used by the password and face dialogs. It stays null until setContext is
     * called.
     */
    private FragmentActivity context;

    public FastPayDialogManager(FastPayOperateUtil.OnFastPayOperateListener mOnFastPayOperateListener, FastPayCacheBean mCacheBean, StepsManager mStepsManager) {
        this.mOnFastPayOperateListener = mOnFastPayOperateListener;
        this.mCacheBean = mCacheBean;
        this.mStepsManager = mStepsManager;
    }


    public void forgetPassword(Activity activity) {
        // The current step gets status 2114 and the steps manager is flagged as jumping to another
        // page before the set-password page opens. The cast needs mStepsManager to be a
        // FastPayStepsManager, or it throws ClassCastException.
        if (mStepsManager.getCurrentStepInstance() != null) {
            mStepsManager.getCurrentStepInstance().setStatus(2114);
        }
        ((FastPayStepsManager)mStepsManager).isJumpToOtherPage = true;
        PayJumpUtil.jumpToSetTradingPasswordPage(activity);
    }


    public void cancelFastPay(Activity activity, FastPayCacheBean cacheBean) {
        // If the bridge returns true, it owns the cancel (FastPayCancelBridge shows a retain
        // dialog, for example). Then neither the listener nor finish runs. Otherwise the listener
        // is told and the activity, if one is given, is finished.
        if (bridge != null && bridge.cancelFastPay(activity, cacheBean)) {
            return;
        }
        mOnFastPayOperateListener.cancelFastPayOperate(cacheBean);

        if (activity != null) {
            activity.finish();
        }
    }

    public void cancelCallBackFastPay() {
        // Notifies the listener with the stored cache bean and finishes no activity.
        mOnFastPayOperateListener.cancelFastPayOperate(mCacheBean);
    }

    public void setBridge(FastPayManagementBridge bridge) {
        this.bridge = bridge;
    }

    public void showPasswordDialog(FragmentActivity activity, String labelName, CommitPasswordCallback pswCallback) {
        showPasswordDialogInternal(activity, labelName, pswCallback);
    }

    public void verifyPasswordOrFinger(CommitPasswordCallback pswCallback) {
        showFastPayPasswordDialog(pswCallback);
    }

    private void showFastPayPasswordDialog(CommitPasswordCallback pswCallback) {
        // Fingerprint data and the willUseFingerPay flag are cleared first, so the payment goes on
        // by password only.
        FastPayOperateUtil.cleanFingerPayInfo(mCacheBean);
        mCacheBean.willUseFingerPay = false;
        showPasswordDialog(pswCallback);
    }


    public void showPasswordDialog(CommitPasswordCallback pswCallback) {
        // Uses the context field and an empty label, so setContext must already have been called.
        showPasswordDialog(context, "", pswCallback);
    }

    private void showPasswordDialogInternal(FragmentActivity context, String labelName, CommitPasswordCallback pswCallback) {
        // The check scene string depends on which host app is running and is handed to
        // verifyPassWord.
        String pwdCheckScene = "";
        if (CtripPayInit.INSTANCE.isQunarApp()) {
            pwdCheckScene = "qunar_pay_auth_pwdcheck";
        } else {
            pwdCheckScene = "ctrip_pay_auth_pwdcheck";
        }
        ICtripPayVerifyResultCallback verifyResultCallback = new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject result) {
                // The half-screen home fragment is restored whatever the result is.
                PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(context.getSupportFragmentManager());
                // Only resultCode 1 counts as success, and a missing code defaults to 2. For
                // example, {"resultCode":1,"requestID":"r","token":"t"} gives a model with
                // requestId r and token t for the callback. A null result or any other code clears
                // the cached password and the callback is not called.
                if (result != null && result.optInt("resultCode", 2) == 1) {
                    PasswordAuthDataModel passwordAuthDataModel = new PasswordAuthDataModel();
                    passwordAuthDataModel.requestId = result.optString("requestID", "");
                    passwordAuthDataModel.token = result.optString("token", "");
                    pswCallback.onCommit(passwordAuthDataModel);
                } else {
                    mCacheBean.password = null;
                }
            }
        };
        // The pay token and the order model come from the cache bean, which must already hold an
        // order info model.
        PayBusinessUtil.Companion.verifyPassWord(context, labelName, "", true, false, pwdCheckScene, mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), verifyResultCallback, mCacheBean.orderInfoModel.payOrderCommModel, "");
    }

    public interface CommitPasswordCallback {
        void onCommit(PasswordAuthDataModel passwordAuthDataModel);
    }


    public PayFaceAuthFragment verifyFace(FragmentManager fragmentManager, IPayFaceAuthView iPayFaceAuthView) {
        // Builds the face fragment from the order pay token and a trace model made of the order
        // ids. It sizes the fragment for half screen, shows it over the home fragment on the given
        // manager and returns it to the caller.
        PayFaceAuthFragment payFaceAuthFragment = PayFaceAuthFragment.Companion.newInstance(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), new LogTraceViewModel(Long.valueOf(mCacheBean.orderInfoModel.payOrderCommModel.getOrderId()), mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), mCacheBean.busType, mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(), mCacheBean.orderInfoModel.payOrderCommModel.getPayToken()), iPayFaceAuthView, false, "pay_fast_pay_face_verify", PayResourcesUtil.INSTANCE.getColor(R.color.white));
        int maxHeight = PayUIUtils.INSTANCE.getHalfScreenContentViewMaxHeight(context);
        // The height is worked out from the half-screen maximum for the context field and
        // FastPayConstant.FRAGMENT_HEIGHT.
        int min = PayUIUtils.INSTANCE.calculateHalfScreenFragmentHeight(maxHeight, FastPayConstant.FRAGMENT_HEIGHT);
        payFaceAuthFragment.setContentHeight(min);
        // Pay type 1024 also passes on the real source from the finance extend model, so that
        // model must be non-null in this case.
        if (mCacheBean.selectedPayInfo.selectPayType == 1024) {
            payFaceAuthFragment.setRealSource(mCacheBean.financeExtendPayWayInformationModel.realSource);
        }
        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(fragmentManager);
        PayHalfFragmentUtil.INSTANCE.go2FastPayHalfFragment(fragmentManager, payFaceAuthFragment);
        return payFaceAuthFragment;
    }

    public void verifyFace(IPayFaceAuthView iPayFaceAuthView) {
        // Runs liveness straight through the presenter, with no fragment and no loading indicator.
        // Results reach iPayFaceAuthView.
        PayFaceAuthPresenter payFaceAuthPresenter = new PayFaceAuthPresenter(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), new LogTraceViewModel(Long.valueOf(mCacheBean.orderInfoModel.payOrderCommModel.getOrderId()), mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), mCacheBean.busType, mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(), mCacheBean.orderInfoModel.payOrderCommModel.getPayToken()), iPayFaceAuthView, false);
        if (mCacheBean.selectedPayInfo.selectPayType == 1024) {
            payFaceAuthPresenter.setPayRealSource(mCacheBean.financeExtendPayWayInformationModel.realSource);
        }
        payFaceAuthPresenter.setShowLoading(false);
        payFaceAuthPresenter.callLiveness();
    }

    public void showFingerCancelPrompt(FragmentActivity activity, CommitPasswordCallback pswCallback) {
        // The first handler opens the password dialog, which needs the context field. The second
        // restores the home fragment on the fragmentManager field.
        AlertUtils.showExcute(activity, PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_pay_exit_prompt),
                PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_turn_input_psd),
                PayResourcesUtil.INSTANCE.getString(R.string.pay_determine),
                TAG_CANCEL_FINGER_DIALOG,
                new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        showPasswordDialog(pswCallback);
                    }
                }, new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(fragmentManager);
                    }
                });
    }


    public void updateFingerprintIdsIfNeed() {
        // The fingerprint check reports through a callback. Stored ids are refreshed only when
        // fingerprint pay is planned and the fingerprints have changed.
        FingerprintFacade.INSTANCE.fingerprintModified(new FingerprintFacade.CallResult() {
            @Override
            public void onResult(boolean isFingerprintModified) {
                if (mCacheBean.willUseFingerPay && isFingerprintModified) {
                    FingerprintFacade.INSTANCE.updateFingerprintIds();
                }
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setContext(FragmentActivity context) {
        this.context = context;
    }
}
