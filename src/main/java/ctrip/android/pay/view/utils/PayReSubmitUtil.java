/*
 * Blocks a repeated payment submission by showing an error dialog when the cached third-party pay
 * result is 0. The dialog's confirm button then drives the hosting pay activity's transaction
 * worker to a success path. The third-party and bank-card variants share one dialog builder and
 * differ only in which worker method the callback calls. The goBack helpers leave the pay flow
 * through leavePay(0), and only when the host is a CtripPayBaseActivity.
 */
package ctrip.android.pay.view.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.R;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.pay.view.sdk.base.PayTransationWorker;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

public class PayReSubmitUtil {

    /**
     * 是否拦截第三方重复提交
     *
     * @param bean     支付缓存，第三方支付结果 mThirdPayResult 为 0 时拦截
     * @param fragment 弹框所在的 Fragment
     * @return true-被拦截
     */
    public static boolean isInterceptThirdReSubmit(PaymentCacheBean bean, Fragment fragment) {
        // A null bean, a null fragment or a fragment with no activity counts as not intercepted,
        // so the caller goes on with its normal submit.
        if (bean == null) {
            return false;
        }
        if (fragment == null) {
            return false;
        }
        if (fragment.getActivity() == null) {
            return false;
        }
        // Only the exact value 0 intercepts; any other result, negative ones included, returns
        // false with no dialog.
        if (bean.mThirdPayResult == 0) {
            showThirdReSubmitDialog(fragment, bean.thirdPayRepeatSubmitContent);
            return true;
        }
        return false;
    }

    public static void showThirdReSubmitDialog(final Fragment fragment, String repeatSubmitContent) {
        showReSubmitDialog(fragment, repeatSubmitContent, true, null);
    }

    public static void showBankCardReSubmitDialog(final Fragment fragment, String repeatSubmitContent, PaymentCacheBean paymentCacheBean) {
        showReSubmitDialog(fragment, repeatSubmitContent, false, paymentCacheBean);
    }

    public static void showReSubmitDialog(final Fragment fragment, String repeatSubmitContent, final boolean isThirdPay, final PaymentCacheBean paymentcacheBean) {
        // The confirm button text comes from resources, and the dialog is tagged
        // "DIALOG_PAY_SUBMIT_SUCCESS".
        AlertUtils.showErrorInfo(fragment, repeatSubmitContent
                , PayResourcesUtil.INSTANCE.getString(R.string.pay_third_pay_repeat_submit_ok), "DIALOG_PAY_SUBMIT_SUCCESS", new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                // The callback runs when the user taps, possibly after the fragment has been
                // detached, so the fragment and activity are checked again here rather than
                // trusted from call time.
                if (fragment == null)
                    return;
                FragmentActivity activity = fragment.getActivity();
                if (activity == null)
                    return;
                // For any other host activity the tap only dismisses the dialog, and no success
                // path runs.
                if (activity instanceof CtripPayBaseActivity) {
                    PayTransationWorker worker = ((CtripPayBaseActivity) activity).
                            getCtripPayTransaction().getPayWorker();
                    if (worker == null)
                        return;
                    if (isThirdPay) {
                        worker.internalPaySuccess();
                    } else {
                        // Only the bank-card path reads the cache bean, to hand its
                        // orderSubmitPaymentModel to the worker; this is why
                        // showThirdReSubmitDialog can pass null.
                        if(paymentcacheBean == null)
                            return;
                        worker.onCreditCardSuccess(paymentcacheBean.orderSubmitPaymentModel);
                    }
                }
            }
        });
    }

    public static void goBack(Activity activity) {
        if (activity instanceof CtripPayBaseActivity) {
            ((CtripPayBaseActivity) activity).leavePay(0);
        }
    }

    /**
     * A detached fragment yields a null activity, which fails the instanceof check in
     * goBack(Activity), so nothing happens.
     */
    public static void goBack(Fragment fragment) {
        if (fragment != null) {
            goBack(fragment.getActivity());
        }
    }

}
