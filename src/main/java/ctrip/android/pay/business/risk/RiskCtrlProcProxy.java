/*
 * Creates RiskSubtypeInfo records that name the payment method needing SMS risk verification, each
 * reset to a not-passed state with empty code and reference. Gift-card records come either from
 * the selected, available ticket models of a routine payment or from a fast-pay bit mask. Credit
 * records hold a clone of the bound card. excuteBlockProcess is the hand-off RiskControlFragment
 * uses after a successful check: it removes that fragment, then runs the next process.
 */
package ctrip.android.pay.business.risk;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel;
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.common.view.CtripServiceFragment;

import java.util.ArrayList;
import java.util.List;

public class RiskCtrlProcProxy {
    //从不同页面进入风控页面
    public static final int FROM_GIFT_CARD = 1;
    public static final int FROM_ROUTINE_PAY = 2;
    public static final int FROM_QUICK_PAY = 3;
    public static final int FROM_QUICK_PAY_UPDATE_CARD = 4;
    public static final int FROM_FAST_PAY = 5;


    /**
     * 根据不同的数据创建RiskSubtypeInfo 除了信用卡
     *
     * @return
     */
    public static RiskSubtypeInfo buildRiskSubForPayExcludeCredit(BasicPayTypeEnum basicPayTypeEnum) {
        // Setting the type before the reset is harmless, because initRiskSubtypeInfo never touches
        // risk_PayType.
        RiskSubtypeInfo ret = new RiskSubtypeInfo();
        ret.risk_PayType = basicPayTypeEnum;
        initRiskSubtypeInfo(ret);
        return ret;
    }

    /**
     * 创建信用卡的riskSubTypeInfo
     *
     * @param bindCardInformationModel 创建信用卡的对象
     * @return
     */
    public static RiskSubtypeInfo buildRiskSubForFastPayCredit(BindCardInformationModel bindCardInformationModel) {
        RiskSubtypeInfo ret = new RiskSubtypeInfo();
        // The reset must come before the card is attached, since it nulls
        // bindCardInformationModel.
        initRiskSubtypeInfo(ret);
        ret.risk_PayType = BasicPayTypeEnum.Credit;
        // Keeps a clone, not the caller's instance; a null argument throws here.
        ret.bindCardInformationModel = bindCardInformationModel.clone();
        return ret;
    }

    /**
     * 快捷支付情况下的礼品卡风控
     *
     * @param giftCardInfo
     * @return
     */
    private static RiskSubtypeInfo buildRiskSubForFastPayWallet(int giftCardInfo) {
        RiskSubtypeInfo ret = new RiskSubtypeInfo();
        initRiskSubtypeInfo(ret);
        // Bit 1 wins over bit 2, e.g. 3 gives Traval, 2 gives Wallet, and 0 or 4 fall through to
        // Wallet.
        if ((giftCardInfo & 1) == 1) {
            ret.risk_PayType = BasicPayTypeEnum.Traval;
        } else if ((giftCardInfo & 2) == 2) {
            ret.risk_PayType = BasicPayTypeEnum.Wallet;
        } else {
            ret.risk_PayType = BasicPayTypeEnum.Wallet;
        }


        return ret;
    }

    /**
     * 初始化riskSubtypeInfo
     *
     * @param subtypeInfo
     */
    public static void initRiskSubtypeInfo(RiskSubtypeInfo subtypeInfo) {
        subtypeInfo.riskCtrlPassed = false;
        subtypeInfo.verifyCodeFromInput = "";
        subtypeInfo.referenceID = "";
        subtypeInfo.selectBankCard = null;
        subtypeInfo.bindCardInformationModel = null;
    }


    /**
     * 通过TravelTicketPaymentModel列表中已选可用的数据,组装出礼品卡的风控Model
     */
    public static List<RiskSubtypeInfo> getGiftCardSelectListFromRoutinePay(List<TravelTicketPaymentModel> list) {
        List<RiskSubtypeInfo> ret = new ArrayList<>();
        for (TravelTicketPaymentModel g : list) {
            // Unavailable or unselected tickets are skipped, so an empty or fully skipped list
            // yields an empty result.
            if (!g.mIsAvailable || !g.mIsSelected) continue;
            // Only type W maps to Wallet; every other ticket type becomes Traval.
            if (g.getTicketType() == TravelTicketTypeEnum.W) {
                //是钱包
                ret.add(buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Wallet));
            } else {
                //旅行卡
                ret.add(buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Traval));
            }
        }
        return ret;
    }

    /**
     * 快捷支付下,礼品卡中组装的数据
     *
     * @param giftCardInfo
     * @return
     */
    public static List<RiskSubtypeInfo> getGiftCardSelectListFromFastPay(int giftCardInfo) {
        List<RiskSubtypeInfo> ret = new ArrayList<>();
        // Always returns exactly one record, e.g. 3 passes 1 and becomes Traval, while 6 passes 2
        // and becomes Wallet.
        if ((giftCardInfo & 1) == 1) {
            ret.add(buildRiskSubForFastPayWallet(1));
        } else if ((giftCardInfo & 2) == 2) {
            ret.add(buildRiskSubForFastPayWallet(2));
        } else {
            ret.add(buildRiskSubForFastPayWallet(giftCardInfo));
        }
        return ret;
    }

    /**
     * 关闭掉riskCtrlFragment,并且执行下一个
     *
     * @param scf
     * @param pro
     */
    public static void excuteBlockProcess(CtripServiceFragment scf, IExcuteBlockProcess pro, RiskSubtypeInfo info) {
        // The fragment is removed by its class-name tag before the next process runs; scf must
        // still be attached, because getActivity is dereferenced.
        CtripFragmentExchangeController.removeFragment(scf.getActivity().getSupportFragmentManager(), RiskControlFragment.class.getName());
        pro.excuteBlockProcess(info);
    }

}
