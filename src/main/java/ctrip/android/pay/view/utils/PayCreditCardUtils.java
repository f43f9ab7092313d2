/*
 * Decides whether two bank card records refer to the same card by comparing bank code and card
 * info ID through CreditCardUtil, plus the card number for the view-model overload.
 */
package ctrip.android.pay.view.utils;

import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;

/**
 * 信用卡工具类
 */
public class PayCreditCardUtils {

    /**
     * 检查两个BankCard model 存储的卡是否相同
     */
    public static boolean is2CardTheSameCard(BankCardItemModel left, BankCardItemModel right) {

        // A null side gives false. Otherwise left.cardNum and both bankCardInfo fields must be
        // non-null, and card numbers match ignoring case before the bank code and card info ID are
        // compared.
        return left != null && right != null
                && left.cardNum.equalsIgnoreCase(right.cardNum)
                && CreditCardUtil.isSameBankCode(left.bankCardInfo.bankCode, right.bankCardInfo.bankCode)
                && CreditCardUtil.isSamesCardinfoId(left.bankCardInfo.cardInfoId, right.bankCardInfo.cardInfoId, true);
    }

    /**
     * 按银行编码和卡信息ID检查两张卡是否相同
     */
    public static boolean is2CardTheSameCard(BankCardInfo left, BankCardInfo right) {
        return left != null && right != null && CreditCardUtil.isSameBankCode(left.bankCode, right.bankCode)
                && CreditCardUtil.isSamesCardinfoId(left.cardInfoId, right.cardInfoId, true);
    }
}
