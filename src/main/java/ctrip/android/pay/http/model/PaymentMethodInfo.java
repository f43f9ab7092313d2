/*
 * Collects the payment methods offered or chosen as separate lists, one per kind: card,
 * third-party, wallet, cash, guarantee, fncExPayWay, credit deduction, withhold account, token
 * payment, digital currency and large remittance entries, plus discount entries and a payMode
 * string. It is a mutable holder with public fields, a no-argument constructor and an all-fields
 * constructor. equals and hashCode both cover all thirteen fields, so the object can serve as a
 * map key only while none of its lists change. No call order is required, and any field may be
 * null.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PaymentMethodInfo implements Serializable {

    /**
     * With this fixed value, a stream whose class has more or fewer fields still deserializes:
     * fields missing from the stream get Java defaults (null here), and unknown fields in the
     * stream are dropped.
     */
    private static final long serialVersionUID = 1L;

    public List<CardInfo> cardInfos;
    public List<ThirdPayInfo> thirdPayInfos;
    public List<WalletInfoModel> walletInfos;
    public List<SubmitCashInfo> cashInfos;
    public List<SubmitGuaranteeInfo> guaranteeInfos;
    public List<FncExPayWayInfo> fncExPayWayInfos;
    public List<CreditDeductionInfo> creditDeductionInfos; // 信用支付
    public List<WithholdAccountInfo> withholdAccountInfos; //代扣类型数据信息
    public List<TokenPaymentInfo> tokenPaymentInfos; //TokenPayment支付类型数据信息
    public List<DigitalCurrencyInfo> digitalCurrencys;
    public List<PayDiscountInfo> discountInfo;
    public String payMode;// 快钱回来的下一支付步骤标识，全能版用，放到这里
    public List<LargeRemittanceInfo> largeRemittanceInfos;

    /**
     * The last two parameters are largeRemittanceInfos and then payMode, the reverse of the field
     * declaration order; because one is a List and the other a String, swapping them at a call
     * site fails to compile rather than mixing the values up.
     */
    public PaymentMethodInfo(List<CardInfo> cardInfos, List<ThirdPayInfo> thirdPayInfos, List<WalletInfoModel> walletInfos,
                             List<SubmitCashInfo> cashInfos, List<SubmitGuaranteeInfo> guaranteeInfos,
                             List<FncExPayWayInfo> fncExPayWayInfos, List<CreditDeductionInfo> creditDeductionInfos,
                             List<WithholdAccountInfo> withholdAccountInfos, List<TokenPaymentInfo> tokenPaymentInfos,
                             List<DigitalCurrencyInfo> digitalCurrencys, List<PayDiscountInfo> discountInfo,
                             List<LargeRemittanceInfo> largeRemittanceInfos, String payMode) {
        // Every list is stored by reference without copying, so the caller and this object share
        // the same list instances.
        this.cardInfos = cardInfos;
        this.thirdPayInfos = thirdPayInfos;
        this.walletInfos = walletInfos;
        this.cashInfos = cashInfos;
        this.guaranteeInfos = guaranteeInfos;
        this.fncExPayWayInfos = fncExPayWayInfos;
        this.creditDeductionInfos = creditDeductionInfos;
        this.withholdAccountInfos = withholdAccountInfos;
        this.tokenPaymentInfos = tokenPaymentInfos;
        this.digitalCurrencys = digitalCurrencys;
        this.discountInfo = discountInfo;
        this.payMode = payMode;
        this.largeRemittanceInfos = largeRemittanceInfos;
    }

    /**
     * Leaves every field null; equals, hashCode and toString handle that state without throwing.
     */
    public PaymentMethodInfo() {
    }

    /**
     * Returns the live list, so changes made through it change this object's equals and hashCode
     * results.
     */
    public List<CardInfo> getCardInfos() {
        return cardInfos;
    }

    public void setCardInfos(List<CardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

    public List<ThirdPayInfo> getThirdPayInfos() {
        return thirdPayInfos;
    }

    public void setThirdPayInfos(List<ThirdPayInfo> thirdPayInfos) {
        this.thirdPayInfos = thirdPayInfos;
    }

    public List<WalletInfoModel> getWalletInfos() {
        return walletInfos;
    }

    public void setWalletInfos(List<WalletInfoModel> walletInfos) {
        this.walletInfos = walletInfos;
    }

    public List<SubmitCashInfo> getCashInfos() {
        return cashInfos;
    }

    public void setCashInfos(List<SubmitCashInfo> cashInfos) {
        this.cashInfos = cashInfos;
    }

    public List<SubmitGuaranteeInfo> getGuaranteeInfos() {
        return guaranteeInfos;
    }

    public void setGuaranteeInfos(List<SubmitGuaranteeInfo> guaranteeInfos) {
        this.guaranteeInfos = guaranteeInfos;
    }

    public List<FncExPayWayInfo> getFncExPayWayInfos() {
        return fncExPayWayInfos;
    }

    public void setFncExPayWayInfos(List<FncExPayWayInfo> fncExPayWayInfos) {
        this.fncExPayWayInfos = fncExPayWayInfos;
    }

    public List<CreditDeductionInfo> getCreditDeductionInfos() {
        return creditDeductionInfos;
    }

    public void setCreditDeductionInfos(List<CreditDeductionInfo> creditDeductionInfos) {
        this.creditDeductionInfos = creditDeductionInfos;
    }

    public List<WithholdAccountInfo> getWithholdAccountInfos() {
        return withholdAccountInfos;
    }

    public void setWithholdAccountInfos(List<WithholdAccountInfo> withholdAccountInfos) {
        this.withholdAccountInfos = withholdAccountInfos;
    }

    public List<TokenPaymentInfo> getTokenPaymentInfos() {
        return tokenPaymentInfos;
    }

    public void setTokenPaymentInfos(List<TokenPaymentInfo> tokenPaymentInfos) {
        this.tokenPaymentInfos = tokenPaymentInfos;
    }

    public List<DigitalCurrencyInfo> getDigitalCurrencys() {
        return digitalCurrencys;
    }

    public void setDigitalCurrencys(List<DigitalCurrencyInfo> digitalCurrencys) {
        this.digitalCurrencys = digitalCurrencys;
    }

    public List<PayDiscountInfo> getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(List<PayDiscountInfo> discountInfo) {
        this.discountInfo = discountInfo;
    }

    public List<LargeRemittanceInfo> getLargeRemittanceInfos() {
        return largeRemittanceInfos;
    }
    public void setLargeRemittanceInfos(List<LargeRemittanceInfo> largeRemittanceInfos) {
        this.largeRemittanceInfos = largeRemittanceInfos;
    }
    /**
     * payMode is the only non-list field; an empty string and null are different values for equals
     * and hashCode.
     */
    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    /**
     * Rejects null and objects of any other runtime class, subclasses included, then compares the
     * fields with Objects.equals, where two nulls count as equal and lists must hold equal
     * elements in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PaymentMethodInfo other = (PaymentMethodInfo) obj;
        // payMode is checked before discountInfo here, while hashCode folds them the other way
        // round; the order changes only which comparison stops the chain first, not the result.
        return
                Objects.equals(cardInfos, other.cardInfos) &&
                Objects.equals(thirdPayInfos, other.thirdPayInfos) &&
                Objects.equals(walletInfos, other.walletInfos) &&
                Objects.equals(cashInfos, other.cashInfos) &&
                Objects.equals(guaranteeInfos, other.guaranteeInfos) &&
                Objects.equals(fncExPayWayInfos, other.fncExPayWayInfos) &&
                Objects.equals(creditDeductionInfos, other.creditDeductionInfos) &&
                Objects.equals(withholdAccountInfos, other.withholdAccountInfos) &&
                Objects.equals(tokenPaymentInfos, other.tokenPaymentInfos) &&
                Objects.equals(digitalCurrencys, other.digitalCurrencys) &&
        Objects.equals(payMode, other.payMode) &&
        Objects.equals(discountInfo, other.discountInfo) &&
        Objects.equals(largeRemittanceInfos, other.largeRemittanceInfos);
    }

    /**
     * Uses the same thirteen fields as equals, with multiplier 31 and null as 0. Example: with
     * only payMode set, hashing to p, the eleven leading nulls give 31^11, payMode makes it 31^12
     * + p, and the trailing null largeRemittanceInfos gives 31^13 + 31·p, wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (cardInfos == null ? 0 : cardInfos.hashCode());
        result = 31 * result + (thirdPayInfos == null ? 0 : thirdPayInfos.hashCode());
        result = 31 * result + (walletInfos == null ? 0 : walletInfos.hashCode());
        result = 31 * result + (cashInfos == null ? 0 : cashInfos.hashCode());
        result = 31 * result + (guaranteeInfos == null ? 0 : guaranteeInfos.hashCode());
        result = 31 * result + (fncExPayWayInfos == null ? 0 : fncExPayWayInfos.hashCode());
        result = 31 * result + (creditDeductionInfos == null ? 0 : creditDeductionInfos.hashCode());
        result = 31 * result + (withholdAccountInfos == null ? 0 : withholdAccountInfos.hashCode());
        result = 31 * result + (tokenPaymentInfos == null ? 0 : tokenPaymentInfos.hashCode());
        result = 31 * result + (digitalCurrencys == null ? 0 : digitalCurrencys.hashCode());
        result = 31 * result + (discountInfo == null ? 0 : discountInfo.hashCode());
        result = 31 * result + (payMode == null ? 0 : payMode.hashCode());
        result = 31 * result + (largeRemittanceInfos == null ? 0 : largeRemittanceInfos.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints largeRemittanceInfos before payMode, matching the constructor's parameter order
        // rather than the field order; any new field must be added here as well as to equals and
        // hashCode.
        return MoreObjects.toStringHelper(this)
                .add("cardInfos", cardInfos)
                .add("thirdPayInfos", thirdPayInfos)
                .add("walletInfos", walletInfos)
                .add("cashInfos", cashInfos)
                .add("guaranteeInfos", guaranteeInfos)
                .add("fncExPayWayInfos", fncExPayWayInfos)
                .add("creditDeductionInfos", creditDeductionInfos)
                .add("withholdAccountInfos", withholdAccountInfos)
                .add("tokenPaymentInfos", tokenPaymentInfos)
                .add("digitalCurrencys", digitalCurrencys)
                .add("discountInfo", discountInfo)
                .add("largeRemittanceInfos", largeRemittanceInfos)
                .add("payMode", payMode)
                .toString();
    }

}
