/*
 * Submits a fast-pay payment and routes some server result codes to the submit listener or to
 * error dialogs. build() marks the selected card with status 1, then hands the cache bean and page
 * model to the shared SOTP client with a callback taken from an inner handler built on the stored
 * config. That handler deals with four result codes itself and answers false to
 * isAlertErrorMessage. The context is cast to both CtripBaseActivity and FragmentActivity, so it
 * must be an activity of both types.
 */
package ctrip.android.pay.fastpay.sender;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.viewmodel.BankCardPageModel;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.fastpay.listener.FastPaySubmitListener;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.server.BaseRequest;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

/**
 * 快捷支付提交请求，请求过程中需要处理返回的风控等特定结果码.
 */

public class FastPaySubmitRequest extends BaseRequest {
    private FastPayCacheBean mCacheBean;
    private Context mContext;
    /**
     * Despite its name, this holds the submit config that is handed to each new
     * CardInfoCompleteHandler, not a handler.
     */
    private FastPaySubmitHandler.FastPaySubmitConfig mHandler;
    private BankCardPageModel mViewPageModel;
    private FastPaySubmitListener mListener;

    public FastPaySubmitRequest(Context pContext, FastPayCacheBean pCacheBean, BankCardPageModel pViewPageModel, FastPaySubmitListener pListener,
                                FastPaySubmitHandler.FastPaySubmitConfig pConfig) {
        mCacheBean = pCacheBean;
        mContext = pContext;
        mListener = pListener;
        mViewPageModel = pViewPageModel;
        mHandler = pConfig;
    }

    @Override
    protected void build() {
        // The card status is set on the shared cache bean before the request is sent, so the
        // submitted card model carries status 1.
        mCacheBean.selectedPayInfo.wrapSelectedCardModel.setCardStatus(1);
        // The default loading text is passed as the progress message, and the trailing argument is
        // left null.
        FastPaySOTPClient.INSTANCE.sendFastPaySubmit(((CtripBaseActivity) mContext).getSupportFragmentManager(), mCacheBean, mViewPageModel,
                mContext.getString(R.string.pay_loading_default_text), new CardInfoCompleteHandler(mHandler).getSOTPCallBack(), null);
    }

    private class CardInfoCompleteHandler extends FastPaySubmitHandler {
        private CardInfoCompleteHandler(FastPaySubmitConfig pConfig) {
            super(pConfig);
            // The listener is also registered on the base handler, so both this subclass and its
            // parent can report to it.
            setSubmitListener(mListener);
        }

        @Override
        public boolean handleSpecificResultCode(int pResponseCode, String pErrorMessage) {
            // Codes 23 and 51 are consumed here and return true; codes 16 and 17 notify risk
            // control and then reach the final return false.
            if (pResponseCode == 23) {
                if (mListener != null) {
                    mListener.onDiscountCantUse(pErrorMessage);
                }
                return true;
            } else if (pResponseCode == 51) {
                AlertUtils.showErrorInfo((FragmentActivity) mContext, pErrorMessage, mContext.getResources().
                        getString(R.string.pay_determine), "FAST_PAY_ERROR_ALERT_TAG");
                return true;
            } else if (pResponseCode == 16) {
                if (mListener != null) {
                    mListener.onRiskControl();
                }
            }
            else if (pResponseCode == 17) {
                // For code 17, onRiskControl runs only from the dialog's callback, so the listener
                // is told after the dialog rather than at once.
                AlertUtils.showErrorInfo((FragmentActivity) mContext, pErrorMessage, mContext.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog",
                        new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                if (mListener != null) {
                                    mListener.onRiskControl();
                                }
                            }
                        });
            }
            return false;
        }

        /**
         * Always false; each specific code above shows its own dialog where one is needed.
         */
        @Override
        public boolean isAlertErrorMessage() {
            return false;
        }

    }

}
