/*
 * Static checks on the data of a financial "take spend" payment method. One method builds an
 * unavailability view model by comparing the amount due with the available credit. The others test
 * status bits or exact entries in a status list.
 */
package ctrip.android.payv2.utils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.viewmodel.PayTakeSpendUnUseInfo;
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.payv2.R;
import ctrip.foundation.util.StringUtil;

public class PayTakeSendUtilV2 {
    public static PayTakeSpendUnUseInfo buildTakeSpendViewModel(long totalAmount, long payMoney, FinanceExtendPayWayInfo info) {
        PayTakeSpendUnUseInfo viewModel = new PayTakeSpendUnUseInfo();
        // A non-positive total falls back to payMoney. For example, total 0 with payMoney 5000
        // means 5000 is compared.
        if (totalAmount <= 0) {
            totalAmount = payMoney;
        }
        // info must be non-null. Its available amount is converted with formatY2F before the
        // comparison.
        long availableAmount = PayAmountUtils.INSTANCE.formatY2F(info.availableAmount);
        String lackRemind = PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_lack_remind);
        // Only a strictly larger amount marks the method unusable. Worked case: a due amount of
        // 5000 against a converted limit of 4000 sets type 13 with the lack texts, while 4000
        // against 4000 leaves the model untouched.
        if (totalAmount > availableAmount) {
            viewModel.unUseType = 13;
            viewModel.isCanUse = false;
            viewModel.unUseContent = lackRemind;
            viewModel.unUseToast = PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_lack);
        }
        return viewModel;
    }

    public static boolean isTakeSpendMaintenance(FinanceExtendPayWayInformationModel model) {
        // True when bit 0x4 is set, whatever the other bits are. Status 6 gives true and status
        // 0x10 gives false.
        return (model.status & 0x00000004) == 0x00000004;
    }

    public static boolean isCanActiveTakeSpend(FinanceExtendPayWayInformationModel model) {
        // Tests bit 0x10 only, so status 0x14 gives true.
        return (model.status & 0x00000010) == 0x00000010;
    }

    public static boolean isTakeSpendNemo(String payTypeForUI) {
        // Needs an exact, case-sensitive match. Null or empty input gives false.
        return !StringUtil.emptyOrNull(payTypeForUI) && StringUtil.equals("NEMO", payTypeForUI);
    }

    public static boolean isTakeSpendCanTemporyRaise(FinanceExtendPayWayInfo financeExtendPayWayInfo) {

        if (financeExtendPayWayInfo == null
                || CommonUtil.isListEmpty(financeExtendPayWayInfo.status)) {
            return false;
        }

        // List contains uses element equality, so an entry "112" does not count as "12".
        return financeExtendPayWayInfo.status.contains("12");
    }

    public static boolean isTakeSpendCanUse(FinanceExtendPayWayInfo financeExtendPayWayInfo) {
        if (financeExtendPayWayInfo != null && !CommonUtil.isListEmpty(financeExtendPayWayInfo.status)) {
            // Same exact-entry test for "1". A null info or an empty list gives false.
            return financeExtendPayWayInfo.status.contains("1");
        }
        return false;
    }
}
