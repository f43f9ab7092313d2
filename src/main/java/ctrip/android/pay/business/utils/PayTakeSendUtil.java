/*
 * Helpers over a finance pay-way model: one builds an unavailability view model by comparing the
 * amount due with the usable balance, several test single bits of the model's status flags, and
 * one turns a JSON style list into coloured, styled spans over a title. The methods share no state
 * and may be called in any order. getTitleText falls back to the plain title whenever styling
 * cannot be applied.
 */
package ctrip.android.pay.business.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.initpay.model.TakeSpendNameStyleModel;
import ctrip.android.pay.business.viewmodel.PayTakeSpendUnUseInfo;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class PayTakeSendUtil {
    /**
     * 构建拿去花页的VM
     */
    public static PayTakeSpendUnUseInfo buildTakeSpendViewModel(long productAmount,
                                                                long amount,
                                                                FinanceExtendPayWayInformationModel payWayModel) {
        PayTakeSpendUnUseInfo takeUnUseInfo = new PayTakeSpendUnUseInfo();

        // A positive productAmount takes precedence; e.g. productAmount 0 and amount 5000 compares
        // 5000 against the balance.
        long needAmount = productAmount > 0 ? productAmount : amount;
        long canUsedBalance = payWayModel.canUsedBalance.priceValue;
        String unUseContentStr = PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_lack_remind);

        // 可用额度不足时拿去花不可用
        if (needAmount > canUsedBalance) {
            takeUnUseInfo.unUseType = 13;
            takeUnUseInfo.isCanUse = false;
            takeUnUseInfo.unUseContent = unUseContentStr;

            String unUseToastStr = PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_lack);
            takeUnUseInfo.unUseToast = unUseToastStr;
        }

        return takeUnUseInfo;
    }

    /**
     * 拿去花是否在维护
     */
    public static boolean isTakeSpendMaintenance(FinanceExtendPayWayInformationModel payWayModel) {
        // Tests the 4 bit of status; e.g. status 5 (binary 101) gives true.
        return (payWayModel.status & 4) == 4;
    }

    /**
     * 拿去花用户当前是否能激活
     */
    public static boolean isCanActiveTakeSpend(FinanceExtendPayWayInformationModel payWayModel) {
        // 0x10 is 16, so this is true exactly when that bit is set, e.g. for status 17.
        return (payWayModel.status & 0x10) == 16;
    }

    /**
     * Nemo是否是拿去花
     */
    public static boolean isTakeSpendNemo(String nemoType) {
        // True only for the exact, case-sensitive value "NEMO".
        return !(StringUtil.emptyOrNull(nemoType)) && StringUtil.equals("NEMO", nemoType);
    }

    /**
     * 拿去花个人征信是否可以临时提额
     */
    public static boolean isTakeSpendCanTemporyRaise(FinanceExtendPayWayInformationModel payWayModel) {
        // A null model counts as not raisable; otherwise the 0x20 (32) bit decides.
        return payWayModel != null && (payWayModel.status & 0x20) == 32;
    }

    /**
     * 拿去花个人征信是否可以使用
     */
    public static boolean isTakeSpendCanUse(FinanceExtendPayWayInformationModel payWayModel) {
        // A null model counts as unusable; otherwise the lowest status bit decides.
        return payWayModel != null && (payWayModel.status & 1) == 1;
    }

    /**
     * 根据 styleinfo 将 titleTxt 中特定的子字符串样式化
     */
    public static CharSequence getTitleText(String titleTxt, String styleInfo) {
        CharSequence resultCharSequence = titleTxt;

        try {

            if (TextUtils.isEmpty(styleInfo)) {
                return resultCharSequence;
            }

            // styleInfo is expected to be a JSON array whose entries carry text plus a style
            // holding color and isBold.
            List<TakeSpendNameStyleModel> styleModelList = JSON.parseObject(styleInfo, new TypeReference<List<TakeSpendNameStyleModel>>() {
            });

            if (styleModelList == null || styleModelList.size() == 0) {
                return resultCharSequence;
            }

            CharsHelper.SpanBuilder spanBuilder = new CharsHelper.SpanBuilder(titleTxt);
            for (TakeSpendNameStyleModel nameStyleModel : styleModelList) {
                String splitStr = nameStyleModel.text;
                String colorStr = nameStyleModel.style.color;
                boolean isBold = nameStyleModel.style.isBold;

                int styleID = R.style.pay_text_loan_style;
                if (isBold) {
                    styleID = R.style.pay_text_loan_style_bold;
                }
                // Entries whose text is not in the title are skipped, and only the first
                // occurrence of a matching text is styled.
                if (!titleTxt.contains(splitStr)) {
                    continue;
                }
                int startIndex = titleTxt.indexOf(splitStr);
                // An unparsable colour throws here; the catch below then returns the plain title,
                // dropping spans built for earlier entries, because resultCharSequence is only
                // replaced after the loop finishes.
                int color = Color.parseColor(colorStr);
                int endIndex = startIndex + splitStr.length();
                spanBuilder = spanBuilder
                        .appearanceSpanFrom(startIndex, endIndex, styleID)
                        .foregroundColorSpanFrom(startIndex, endIndex, color);
            }
            resultCharSequence = spanBuilder.build();

        } catch (Throwable e) {
        }

        return resultCharSequence;
    }

}
