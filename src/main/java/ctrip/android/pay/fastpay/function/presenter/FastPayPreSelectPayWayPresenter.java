/*
 * Starts a fast payment from the pay way chosen in advance in preSelectViewModel.defaultPayType.
 * handleFastPayPreSelectPayWay checks that the way can be used and writes its code into
 * selectedPayInfo.selectPayType. Bank card, take spend and wallet then go through
 * FastPayManager.goFastPayWithSelectedPayType, while WeChat and Alipay hide the fast pay view and
 * submit through FastPayActivity. A way that cannot be used, or an unknown code, is reported to
 * FastPayActivity.preSelectPayWayException; all of these except wallet and unknown codes also send
 * an error log first. isPreSelectedSubmitPayment reads the isShowFastPayView flag that the
 * third-party path clears.
 */
package ctrip.android.pay.fastpay.function.presenter;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.fastpay.fragment.FastPayManager;
import ctrip.android.pay.fastpay.sdk.FastPayActivity;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil;
import ctrip.android.pay.fastpay.utils.FastPayWriteLogError;
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;

public class FastPayPreSelectPayWayPresenter {
    /**
     * Both the submit and the exception calls act only when this is a FastPayActivity; with any
     * other activity type they do nothing.
     */
    private FragmentActivity mContext;
    private FastPayCacheBean mCacheBean;

    public FastPayPreSelectPayWayPresenter(FragmentActivity context, FastPayCacheBean cacheBean, FastPayOperateUtil.OnFastPayOperateListener submitListener) {
        this.mCacheBean = cacheBean;
        this.mContext = context;
    }


    public void handleFastPayPreSelectPayWay() {
        
        switch (mCacheBean.preSelectViewModel.defaultPayType) {
            case 1: // bank card
                if (setDefultCard()) {
                    mCacheBean.selectedPayInfo.selectPayType = 2;

                    FastPayManager.INSTANCE.goFastPayWithSelectedPayType(mContext, mCacheBean);
                } else {
                    reportPreSelectPayErrorLog("bankCard");
                    handlePreSelectPayWayException();
                }
                break;
            case 2: // WeChat
                if (mCacheBean.weChatCanUse) {
                    mCacheBean.selectedPayInfo.selectPayType = 256;
                    useThirdPay();
                } else {
                    reportPreSelectPayErrorLog("weChat");
                    handlePreSelectPayWayException();
                }

                break;
            case 3: // Alipay
                if (mCacheBean.aliPayCanUse) {
                    mCacheBean.selectedPayInfo.selectPayType = 128;
                    useThirdPay();
                } else {
                    reportPreSelectPayErrorLog("aliPay");
                    handlePreSelectPayWayException();
                }

                break;
            case 4: // take spend
                if (mCacheBean.takeSpendCanUse) {
                    mCacheBean.selectedPayInfo.selectPayType = 1024;

                    FastPayManager.INSTANCE.goFastPayWithSelectedPayType(mContext, mCacheBean);
                } else {
                    reportPreSelectPayErrorLog("takeSpend");
                    handlePreSelectPayWayException();
                }

                break;
            case 5: // wallet
                if (FastPayOperateUtil.isWalletShowColumn(mCacheBean)) {
                    mCacheBean.selectedPayInfo.selectPayType = 1;

                    FastPayManager.INSTANCE.goFastPayWithSelectedPayType(mContext, mCacheBean);
                } else {
                    handlePreSelectPayWayException();
                }
                break;
            default:
                handlePreSelectPayWayException();
                break;
        }
        // These resets run after the hand-off calls above return, so the preselection is used only
        // once: a second call finds defaultPayType 0 and goes to the default branch.
        mCacheBean.bindPayResult = -1;
        mCacheBean.preSelectViewModel.defaultPayType = 0;
    }


    /**
     * True once useThirdPay has cleared isShowFastPayView, and also whenever the flag was already
     * false for any other reason.
     */
    public boolean isPreSelectedSubmitPayment() {
        return !mCacheBean.isShowFastPayView;
    }

    private void useThirdPay() {
        // Cleared before submitting, so isPreSelectedSubmitPayment reports a preselected submit
        // even when the activity is not a FastPayActivity and nothing is submitted.
        mCacheBean.isShowFastPayView = false;
        if (mContext instanceof FastPayActivity) {
            ((FastPayActivity)mContext).submitFastPay();
        }
    }

    private void handlePreSelectPayWayException() {
        if (mContext instanceof FastPayActivity) {
            ((FastPayActivity)mContext).preSelectPayWayException();
        }
    }

    private void reportPreSelectPayErrorLog(String defaultSelectPayWay) {
        if (mCacheBean != null) {
            // The pay token identifies the order in the log and the pay way name goes in the last
            // argument; orderInfoModel and its payOrderCommModel must be set.
            PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(),
                    "pay_quickpay", FastPayWriteLogError.BU_DEFAULT_SELECT_PAY_ERROR.getErrorType(),
                    FastPayWriteLogError.BU_DEFAULT_SELECT_PAY_ERROR.getErrorMessage(), defaultSelectPayWay);
        }
    }


    /**
     * Picks the first bound card whose cardBitmap has bit 0x01 set and stores a clone of it in
     * selectedPayInfo. For example, cardBitmap 3 (3 & 1 = 1) is chosen and 2 is skipped. An empty
     * list returns false, sending the bank card case to its error branch. bindCardList must not be
     * null, because the for-each dereferences it.
     */
    private boolean setDefultCard() {
        for (BindCardInformationModel model : mCacheBean.bankCardInfo.bindCardList) {
            if ((model.cardBitmap & 0x01) == 0x01) {
                mCacheBean.selectedPayInfo.setSelectedCard(model.clone());
                return true;
            }
        }
        return false;
    }
}
