/*
 * Takes over the cancelling of a fast payment to try to keep the user. While mLeave is false, each
 * cancel either shows a retain dialog or first queries the payment result. The outcome goes out
 * through PromptCallback as one of the BUTTON_ codes or PAYMENT_SUCCESS. Static flags shared by
 * all instances record whether a payment request was sent and whether its result was already
 * checked, and the constructor resets both. Once the user picks leave or prepay, mLeave becomes
 * true and the next cancelFastPay returns false, so the caller finishes normally.
 */
package ctrip.android.pay.fastpay.function.cancelbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.sender.FastPaySOTPClient;
import ctrip.android.pay.fastpay.sender.service.QuickPaymentQueryResponse;
import ctrip.android.pay.foundation.listener.MultipleBtClickListener;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.comm.SOTPClient;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class FastPayCancelBridge extends AbsFastPayManagementBridge {
    /**
     * Public and static. When it is true and the result has not been checked, a cancel queries the
     * payment result before it prompts.
     */
    public static boolean isSendedServer = false;
    /**
     * Set true after the first query, whether it succeeds or fails, so the query runs at most once
     * between constructor resets.
     */
    public static boolean isCheckedPayemnt = false;
    private FragmentActivity mActivity;
    private FastPayCacheBean mCacheBean;
    private PromptCallback mPromptCallback;
    /**
     * True after the user chose leave or prepay. It makes cancelFastPay hand control back to the
     * caller.
     */
    private boolean mLeave = false;
    /**
     * Operation codes passed to PromptCallback.onOperate.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;
    public static final int BUTTON_PREPAY = 1;
    public static final int PAYMENT_SUCCESS = 0;

    public FastPayCancelBridge() {
        isSendedServer = false;
        isCheckedPayemnt = false;
    }

    @Override
    public boolean cancelFastPay(Activity activity, FastPayCacheBean cacheBean) {
        mActivity = (FragmentActivity) activity;
        mCacheBean = cacheBean;
        if (mLeave) {
            return false;
        } else {
            transit();
            return true;
        }
    }

    private void transit() {
        isShouldCheckPayment();
    }

    private void isShouldCheckPayment() {
        // For example, with sent true and checked false the result is queried. After that, checked
        // is true, so later cancels go straight to the prompt.
        if (isSendedServer && !isCheckedPayemnt) {
            checkPaymentResult();
        } else {
            prompt();
        }
    }

    private void checkPaymentResult() {
        FastPaySOTPClient.INSTANCE.sendQueryPaymentResult(mActivity.getSupportFragmentManager(), mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), new PaySOTPCallback<QuickPaymentQueryResponse>() {
            @Override
            public void onSucceed(QuickPaymentQueryResponse quickPaymentQueryResponse) {
                isCheckedPayemnt = true;
                // Result 24 stores the server message and sends PAYMENT_SUCCESS in place of the
                // dialog. Any other result shows the retain dialog.
                if (quickPaymentQueryResponse.result == 24) {
                    mCacheBean.resultMessage = quickPaymentQueryResponse.resultMessage;
                    mPromptCallback.onOperate(PAYMENT_SUCCESS);
                } else {
                    prompt();
                }
            }

            @Override
            public void onFailed(SOTPClient.SOTPError sotpError) {
                // On failure a toast is shown and BUTTON_POSITIVE is reported, with mLeave left
                // false.
                isCheckedPayemnt = true;
                CommonUtil.showToast("网络不给力");
                mLeave = false;
                if (mPromptCallback != null) {
                    mPromptCallback.onOperate(BUTTON_POSITIVE);
                }
            }
        }, mCacheBean.orderInfoModel.payOrderCommModel.getPayToken());
    }

    private void prompt() {
        // Texts come from display settings 125 and 126 and from a JSON text entry. Each empty one
        // falls back to a string resource. Malformed JSON leaves all three button labels on their
        // fallbacks.
        String declationText = mCacheBean.getStringFromPayDisplaySettings(125);
        String btnRemark = mCacheBean.getStringFromPayDisplaySettings(126);
        String btnText = "";
        String payText = "";
        String channelText = "";
        String payDialogText = mCacheBean.getStringFromTextList("31000101-post-auth-retain-page");
        if(!TextUtils.isEmpty(payDialogText)){
            try {
                JSONObject ldst = new JSONObject(payDialogText);
                channelText = ldst.optString("continueBtn", "");
                payText = ldst.optString("directPayBtn", "");
                btnText = ldst.optString("cancelBtn", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(declationText)) {
            declationText = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_pay_exit_alert);
        }
        if (TextUtils.isEmpty(channelText)) {
            channelText = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_pay_continue_pay);
        }
        if (TextUtils.isEmpty(payText)) {
            payText = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_pay_direct_pay);
        }

        if (TextUtils.isEmpty(btnText)) {
            btnText = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_pay_leave);
        }
        // When supportToPrePay is "1", three buttons show in the order direct pay, continue,
        // leave. Click index 0 maps to BUTTON_PREPAY, 1 to BUTTON_POSITIVE and 2 to
        // BUTTON_NEGATIVE.
        if (TextUtils.equals("1", mCacheBean.supportToPrePay)) {
            List<Pair<String, Integer>> buttonPairs = new ArrayList<>();
            List<String> btnRemarks = new ArrayList<>();
            buttonPairs.add(new Pair(payText, null));
            if (!TextUtils.isEmpty(btnRemark)) {
                // The remark is cut to its first 10 characters. A 12-character remark keeps
                // characters 0 to 9, and a 10-character one is kept whole.
                btnRemarks.add(btnRemark.length() >= 10 ? btnRemark.substring(0, 10) : btnRemark);
            }
            buttonPairs.add(new Pair(channelText, null));
            // Only the leave button gets a grey color. A null color keeps the default.
            buttonPairs.add(new Pair(btnText, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_9e9e9e)));
            AlertUtils.showPayMultipleButtonDialog(mActivity, "", declationText, Gravity.CENTER, buttonPairs, btnRemarks, new MultipleBtClickListener() {
                @Override
                public void onClick(int i) {
                    switch (i) {
                        case 0:
                            mLeave = true;
                            if (mPromptCallback != null) {
                                mPromptCallback.onOperate(BUTTON_PREPAY);
                            }
                            break;
                        case 1:
                            mLeave = false;
                            if (mPromptCallback != null) {
                                mPromptCallback.onOperate(BUTTON_POSITIVE);
                            }
                            break;
                        case 2:
                            mLeave = true;
                            if (mPromptCallback != null) {
                                mPromptCallback.onOperate(BUTTON_NEGATIVE);
                            }
                            break;
                    }
                }
            });
        } else {
            // Otherwise a two-button dialog is shown. Continue sets mLeave false and reports
            // BUTTON_POSITIVE. Leave sets it true and reports BUTTON_NEGATIVE.
            AlertUtils.showPayDialog(mActivity, "", declationText, channelText, btnText, Gravity.CENTER, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    mLeave = false;
                    if (mPromptCallback != null) {
                        mPromptCallback.onOperate(BUTTON_POSITIVE);
                    }
                }
            }, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    mLeave = true;
                    if (mPromptCallback != null) {
                        mPromptCallback.onOperate(BUTTON_NEGATIVE);
                    }
                }
            });
        }
    }


    public void setPromptCallback(PromptCallback promptCallback) {
        mPromptCallback = promptCallback;
    }

    public interface PromptCallback {
        void onOperate(int operation);
    }

}
