/*
 * Builds the request for a fast-pay risk check and shows the SMS verification half screen.
 * excuteRiskCtrlProcessForFastPay is the entry point. goToRiskCtrlFragment turns the cache bean
 * into a RiskSubmitRequestInfo via buildRiskSubInfoFromFastPay and buildFastRiskSubInfo, and
 * chooses a RiskSubtypeInfo from the selected pay way. It hands both to a
 * FastPaySMSRiskVerifyPresenter inside a RichVerifyHalfFragment. The caller learns the outcome
 * only through its IExcuteBlockProcess, called once the fragment reports a result.
 */
package ctrip.android.pay.fastpay.function.risk;

import ctrip.foundation.util.StringUtil;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.risk.IExcuteBlockProcess;
import ctrip.android.pay.business.risk.RiskCtrlProcProxy;
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo;
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback;
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment;
import ctrip.android.pay.business.utils.PayUIUtils;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.fastpay.FastPayConstant;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.utils.FastPayUtils;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;

public class FastPayRiskProxy extends RiskCtrlProcProxy {

    /**
     *
     * 根据fastPayBean 数据封装简单的用于风控的对象
     *
     * @param bean
     */
    public static RiskSubmitRequestInfo buildRiskSubInfoFromFastPay(FastPayCacheBean bean) {
        // isGiftCardFull is true only when walletData exists and isOnlySelectWallet returns true;
        // a null walletData gives false.
        boolean isGiftCardFull = false;
        if (bean.walletData != null) {
            isGiftCardFull = bean.walletData.isOnlySelectWallet();
        }
        RiskSubmitRequestInfo result = buildFastRiskSubInfo(bean, isGiftCardFull);
        return result;
    }

    /**
     * 快付流程启动风控主逻辑
     * @param activity CtripBaseActivity
     * @param iExcBlockProc 中断事件回调
     * @param bean 快付业务数据Bean
     * @param riskScene 风控类型
     */
    public static void excuteRiskCtrlProcessForFastPay(CtripBaseActivity activity,
                                                       IExcuteBlockProcess iExcBlockProc,
                                                       FastPayCacheBean bean,
                                                       int riskScene) {
        // The CtripBaseActivity is passed on as a FragmentActivity so its support fragment manager
        // can host the half screens.
        goToRiskCtrlFragment(activity, bean, iExcBlockProc, riskScene);
    }

    /**
     * 拼接submitRiskSubInfo
     * @param bean 快付业务数据Bean
     * @param isGiftCardFull 是否单券
     */
    private static RiskSubmitRequestInfo buildFastRiskSubInfo(FastPayCacheBean bean,
                                                       boolean isGiftCardFull) {
        RiskSubmitRequestInfo submitRiskSubInfo = new RiskSubmitRequestInfo();
        // bean.orderInfoModel and its payOrderCommModel are dereferenced without checks here, so
        // both must be set.
        submitRiskSubInfo.orderID = bean.orderInfoModel.payOrderCommModel.getOrderId();
        submitRiskSubInfo.requestID = bean.orderInfoModel.payOrderCommModel.getRequestId();
        submitRiskSubInfo.buzTypeEnum = bean.busType;
        submitRiskSubInfo.payType = bean.useEType;
        // Only priceValue is copied, into the amount object the request already holds.
        submitRiskSubInfo.amount.priceValue = bean.orderInfoModel.mainOrderAmount.priceValue;
        submitRiskSubInfo.showPhoneNumber = bean.riskShowPhoneNumber;
        submitRiskSubInfo.payToken = bean.orderInfoModel.payOrderCommModel.getPayToken();
        // Bit 0x02 of payExtend selects exRateTransType 1; any value without it, for example
        // payExtend 1 (1 & 2 = 0), gives 2.
        if ((bean.payExtend & 0x02) == 0x02) {
            submitRiskSubInfo.exRateTransType = 1;
        } else {
            submitRiskSubInfo.exRateTransType = 2;
        }

        submitRiskSubInfo.isGiftCardFull = isGiftCardFull;
        submitRiskSubInfo.riskCode = bean.riskCode;
        submitRiskSubInfo.vChainToken = bean.vChainToken;
        // The same riskShowPhoneNumber fills both showPhoneNumber and phoneNumber.
        submitRiskSubInfo.phoneNumber = bean.riskShowPhoneNumber;
        // bank card selected
        if (bean.selectedPayInfo != null && bean.selectedPayInfo.getSelectedCard() != null
                &&(bean.selectedPayInfo.selectPayType & 2) == 2) {
            // Card fields are filled only when a card is selected and selectPayType has bit 2. For
            // WeChat (256) or Alipay (128), msgCardInformationModel is left as constructed.
            submitRiskSubInfo.msgCardInformationModel.brandId = bean.selectedPayInfo.getSelectedCard().brandID;
            submitRiskSubInfo.msgCardInformationModel.brandType = bean.selectedPayInfo.getSelectedCard().brandType;
            submitRiskSubInfo.msgCardInformationModel.channelId = bean.selectedPayInfo.getSelectedCard().channelID;
            submitRiskSubInfo.msgCardInformationModel.bindId = bean.selectedPayInfo.getSelectedCard().bindCardID;
            submitRiskSubInfo.msgCardInformationModel.sCardInfoId = bean.selectedPayInfo.getSelectedCard().sCardInfoId;
            // The currency comes from the order's mainCurrency, not from the card.
            submitRiskSubInfo.msgCardInformationModel.currency = bean.orderInfoModel.mainCurrency;
            submitRiskSubInfo.msgCardInformationModel.paymentWayID = bean.selectedPayInfo.getSelectedCard().paymentWayID;
            // cardBankID is converted with StringUtil.toInt to fill the numeric cardTypeID.
            submitRiskSubInfo.msgCardInformationModel.cardTypeID = StringUtil.toInt(bean.selectedPayInfo.getSelectedCard().cardBankID);
            submitRiskSubInfo.msgCardInformationModel.bankcode = bean.selectedPayInfo.getSelectedCard().bankcode;
        }
        submitRiskSubInfo.riskControlVerifyCodeRule = bean.riskControlVerifyCodeRule;
        return submitRiskSubInfo;
    }

    /**
     * ------------------------------ 风控主流程 -----------------------------------
     *
     * 启动风控主流程
     *
     */

    private static void goToRiskCtrlFragment(FragmentActivity activity,
                                             final FastPayCacheBean cacheBean, final IExcuteBlockProcess iExcBlockProc,
                                             int riskScene) {

        // With no activity or cache bean nothing is shown, and iExcBlockProc is never called back.
        if (activity == null || cacheBean == null) {
            return ;
        }
        RiskSubmitRequestInfo submitRiskSubInfo = null;
        RiskSubtypeInfo subtypeInfo = null;
        if (cacheBean != null ) {
            // The request is built first because its isGiftCardFull flag decides the first subtype
            // branch below.
            submitRiskSubInfo = buildRiskSubInfoFromFastPay(cacheBean);
            // Subtype branches are tried in order. A gift card only selection with a non-empty
            // wallet list takes the first gift card entry, and no selectedPayInfo gives null. Bit
            // 256 or 128 gives Third, bit 1024 gives OtherFncExPayway, and anything else is
            // treated as a bank card. For example, 1024 fails the 256/128 test (1024 & 256 = 0)
            // and takes OtherFncExPayway, while 2 or 1 falls through to the card branch.
            if (submitRiskSubInfo.isGiftCardFull && cacheBean.walletInformationModel.walletDetailsList != null
                    && cacheBean.walletInformationModel.walletDetailsList.size() > 0) {
                // The first element is cast to RiskSubtypeInfo, so the list returned for
                // walletPayType must be non-empty and hold that type.
                subtypeInfo = (RiskSubtypeInfo) getGiftCardSelectListFromFastPay(cacheBean.walletInformationModel.walletPayType).get(0);
            } else if (cacheBean.selectedPayInfo == null) {
                subtypeInfo = null;
            } else if ((cacheBean.selectedPayInfo.selectPayType & 256) == 256 ||
                    (cacheBean.selectedPayInfo.selectPayType & 128) == 128) {    //第三方支付
                subtypeInfo = buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Third);
            } else if ((cacheBean.selectedPayInfo.selectPayType & 1024) == 1024) {
                subtypeInfo = buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.OtherFncExPayway);
            } else {    //银行卡
                subtypeInfo = buildRiskSubForFastPayCredit(cacheBean.selectedPayInfo.getSelectedCard());
            }
        }

        FastPaySMSRiskVerifyPresenter presenter = new FastPaySMSRiskVerifyPresenter(submitRiskSubInfo, subtypeInfo);
        // setHome is true only when no half home fragment is showing yet, since one is opened just
        // below.
        presenter.setHome(!PayHalfFragmentUtil.INSTANCE.isHalfHomeShowing(activity.getSupportFragmentManager()));

        RichVerifyHalfFragment richVerifyHalfFragment = RichVerifyHalfFragment.newInstance(presenter, 3, cacheBean.keyboard);
        // Content height is derived from the activity's maximum half-screen content height
        // together with FastPayConstant.FRAGMENT_HEIGHT.
        richVerifyHalfFragment.setContentHeight(PayUIUtils.INSTANCE.calculateHalfScreenFragmentHeight(PayUIUtils.INSTANCE.getHalfScreenContentViewMaxHeight(activity), FastPayConstant.FRAGMENT_HEIGHT));
        richVerifyHalfFragment.setCallback(new RichVerificationCallback() {
            @Override
            public boolean onResult(Object model) {
                // A RiskSubtypeInfo result resumes the blocked process with that subtype. Any
                // other object, null included, is treated as leaving risk control. true is
                // returned for every result.
                if (model instanceof RiskSubtypeInfo) {
                    iExcBlockProc.excuteBlockProcess((RiskSubtypeInfo)model);
                } else {
                    iExcBlockProc.backFromRiskCtrl();
                }
                return true;
            }

        });
        // The half home fragment is shown before the verify fragment is pushed onto it, with the
        // home close callback from FastPayUtils passed along.
        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(activity.getSupportFragmentManager());
        PayHalfFragmentUtil.INSTANCE.go2FastPayHalfFragment(activity.getSupportFragmentManager(), richVerifyHalfFragment, null, FastPayUtils.INSTANCE.getHomeFragmentCloseCallBack(activity));
    }

}
