/*
 * Static checks for the consumer-credit payment method. buildTakeSpendViewModel compares the
 * amount to be paid with the available credit and fills an unavailable-info model only when the
 * credit is too small. The other methods answer yes or no from the server's status data. Two of
 * them test bits of an integer status mask, and two test whether a list of string codes contains a
 * given code. None of the methods keep state, so they can be called in any order.
 */
package ctrip.android.pay.utils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.viewmodel.PayTakeSpendUnUseInfo;
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 铂金会白条Util类
 */
public class PayTakeSendUtilV2 {

    /**
     * 构建消费金ViewModel
     *
     * @param currentPayAmount           当前的支付金额
     * @param currentSupportPayMaxAmount 信用卡支付最大金额
     * @param financeExtendPayWayInfo    消费金信息实体类
     */
    public static PayTakeSpendUnUseInfo buildTakeSpendViewModel(long currentPayAmount,
            long currentSupportPayMaxAmount,
            FinanceExtendPayWayInfo financeExtendPayWayInfo) {
        // Only the insufficient-credit branch writes to this model, so when the credit suffices
        // the caller gets the model with the class's own default field values.
        PayTakeSpendUnUseInfo takeSpendUnUseInfo = new PayTakeSpendUnUseInfo();
        //优先使用，支付页支持的信用卡最大金额
        long unUseMaxAmount = currentSupportPayMaxAmount;
        //如果currentPayAmount大于零，则代表传递进来的是支付页各种交互组装的最大金额，采用当前的最大金额
        if (currentPayAmount > 0) {
            // A positive current amount overrides the page maximum. For example, a current amount
            // of 12000 with a maximum of 50000 checks 12000, while a current amount of 0 falls
            // back to 50000.
            unUseMaxAmount = currentPayAmount;
        }
        //消费金可用额度
        long enableTipPayAmount = PayAmountUtils.INSTANCE.formatY2F(financeExtendPayWayInfo.availableAmount);


        //消费金余额不足金额文案
        String takeSpendLackRemind = PayResourcesUtil.INSTANCE
                .getString(R.string.pay_take_spend_lack_remind);
        //SOTP提示：消费金额度不足，提支付的使用其他支付方式。
        //消费金余额不足不可用TIP值为13
        int unableCode = 13;
        boolean isCanUse = true;
        //判断消费金可用
        // 如果当前支付价格大于可用余额--不可用，否则可用
        if (unUseMaxAmount > enableTipPayAmount) {
            isCanUse = false;
            takeSpendUnUseInfo.unUseType = unableCode;
            takeSpendUnUseInfo.unUseContent = takeSpendLackRemind;
            takeSpendUnUseInfo.isCanUse = isCanUse;
            takeSpendUnUseInfo.unUseToast = PayResourcesUtil.INSTANCE
                    .getString(R.string.pay_take_spend_lack);
        }
        return takeSpendUnUseInfo;
    }


    /**
     * 消费金是否维护
     *
     * @param takeSpend 财务返回的消费金实体类
     */
    public static boolean isTakeSpendMaintenance(FinanceExtendPayWayInformationModel takeSpend) {
        // Tests only bit value 4 and ignores the other bits. For example, status 5 (binary 101)
        // gives true and status 2 gives false. A null model throws.
        if ((takeSpend.status & 4)
                == 4) {
            return true;
        }
        return false;
    }

    /**
     * 是否暂无消费金，动态激活消费金判断依据
     *
     * @param takeSpend 财务返回的消费金实体类
     */
    public static boolean isCanActiveTakeSpend(FinanceExtendPayWayInformationModel takeSpend) {
        // Tests bit value 0x10 (16) on its own, so a status such as 0x14 reports both this and
        // maintenance (bit 4) at once.
        if ((takeSpend.status & 0x10)
                == 0x10) {
            return true;
        }
        return false;
    }


    /**
     * 是否存在NEMO
     */
    public static boolean isTakeSpendNemo(String tag) {
        // Gives true only when tag is non-empty and equals "NEMO".
        if (!StringUtil.emptyOrNull(tag) && StringUtil.equals("NEMO", tag)) {
            return true;
        }
        return false;
    }


    /**
     * 是否可以临时提额
     */
    public static boolean isTakeSpendCanTemporyRaise(FinanceExtendPayWayInfo extendPayWayInfo) {
        //增加判空处理
        if (extendPayWayInfo == null || CommonUtil.isListEmpty(extendPayWayInfo.status)) {
            // A null info object or an empty status list means the credit cannot be raised, so no
            // exception occurs here.
            return false;
        }
        // Looks for the code "12" as a whole list element, so an element such as "120" does not
        // count.
        return extendPayWayInfo.status.contains("12");
    }

    /**
     * 该支付方式是否可用
     */
    public static boolean isTakeSpendCanUse(FinanceExtendPayWayInfo payTypeInfoModel) {
        if (payTypeInfoModel == null || CommonUtil.isListEmpty(payTypeInfoModel.status)) {
            return false;
        }
        // Same null and empty guard as above; usable only when the code "1" is one of the status
        // entries.
        return payTypeInfoModel.status.contains("1");
    }
}
