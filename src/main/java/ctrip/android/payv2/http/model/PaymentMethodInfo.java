/*
 * Groups twelve values in one serializable object: eleven lists, each holding one kind of payment
 * entry or discount entries, plus a pay mode string. The full constructor sets all twelve, and the
 * no-argument one leaves them null. Each value can be read or replaced directly or through its
 * getter and setter. equals and hashCode cover the same twelve fields, so value equality and
 * hashing stay in step, and toString lists those fields by name.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * description 支付方法列表
 */
public class PaymentMethodInfo implements Serializable {
    /**
     * Fixed so the serialized form keeps the same version id across builds; changing it makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    //银行卡列表
    public List<CardInfo> cardInfos;

    //第三方支付信息列表
    public List<ThirdPayInfo> thirdPayInfos;

    //钱包列表
    public List<WalletInfoModel> walletInfos;

    //现金列表
    public List<SubmitCashInfo> cashInfos;

    //担保列表
    public List<SubmitGuaranteeInfo> guaranteeInfos;

    //扩展支付方式列表
    public List<FncExPayWayInfo> fncExPayWayInfos;

    //信用支付信息列表
    public List<CreditDeductionInfo> creditDeductionInfos;

    //代扣账户信息列表
    public List<WithholdAccountInfo> withholdAccountInfos;

    //Token交易支付信息列表
    public List<TokenPaymentInfo> tokenPaymentInfos;

    //数字货币信息列表
    public List<DigitalCurrencyInfo> digitalCurrencys;

    //优惠信息列表
    public List<PayDiscountInfo> discountInfo;

    //交易模式
    public String payMode;

    /**
     * Copies nothing: each list argument is kept as the same reference, and null is accepted for
     * any of them. A null list and an empty list therefore stay distinct values here and compare
     * unequal in equals.
     */
    public PaymentMethodInfo(List<CardInfo> cardInfos, List<ThirdPayInfo> thirdPayInfos,
        List<WalletInfoModel> walletInfos, List<SubmitCashInfo> cashInfos, List<SubmitGuaranteeInfo> guaranteeInfos,
        List<FncExPayWayInfo> fncExPayWayInfos, List<CreditDeductionInfo> creditDeductionInfos,
        List<WithholdAccountInfo> withholdAccountInfos, List<TokenPaymentInfo> tokenPaymentInfos,
        List<DigitalCurrencyInfo> digitalCurrencys, List<PayDiscountInfo> discountInfo, String payMode) {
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
    }

    /**
     * Leaves all twelve fields null until setters or direct assignment fill them.
     */
    public PaymentMethodInfo() {
    }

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

    public String getPayMode() {
        return payMode;
    }

    /**
     * Accepts any string, null included; nothing in this class compares it against a fixed set of
     * modes.
     */
    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    /**
     * Rejects null and objects of any other runtime class, then requires all twelve fields to
     * match under Objects.equals. payMode is checked before discountInfo here, while hashCode adds
     * them the other way round. That affects only the order in which comparisons stop, not whether
     * equal objects hash alike.
     */
    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        PaymentMethodInfo other = (PaymentMethodInfo) o;
        return Objects.equals(cardInfos, other.cardInfos) &&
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
                Objects.equals(discountInfo, other.discountInfo);
    }

    /**
     * Starts at 1, and for each field takes 31 times the running value plus the field's hash, or
     * plus 0 when the field is null. Two objects with every field null both end at 31 to the
     * twelfth power truncated to int, so they hash alike just as equals treats them as equal.
     */
    @Override public int hashCode() {
        int result = 1;
        result = 31 * result + ((cardInfos == null) ? 0 : cardInfos.hashCode());
        result = 31 * result + ((thirdPayInfos == null) ? 0 : thirdPayInfos.hashCode());
        result = 31 * result + ((walletInfos == null) ? 0 : walletInfos.hashCode());
        result = 31 * result + ((cashInfos == null) ? 0 : cashInfos.hashCode());
        result = 31 * result + ((guaranteeInfos == null) ? 0 : guaranteeInfos.hashCode());
        result = 31 * result + ((fncExPayWayInfos == null) ? 0 : fncExPayWayInfos.hashCode());
        result = 31 * result + ((creditDeductionInfos == null) ? 0 : creditDeductionInfos.hashCode());
        result = 31 * result + ((withholdAccountInfos == null) ? 0 : withholdAccountInfos.hashCode());
        result = 31 * result + ((tokenPaymentInfos == null) ? 0 : tokenPaymentInfos.hashCode());
        result = 31 * result + ((digitalCurrencys == null) ? 0 : digitalCurrencys.hashCode());
        result = 31 * result + ((discountInfo == null) ? 0 : discountInfo.hashCode());
        // A String's hash depends only on its characters, so two equal mode strings always add the
        // same amount.
        result = 31 * result + ((payMode == null) ? 0 : payMode.hashCode());

        return result;
    }

    /**
     * Names every field; a field added to the class needs an entry here, in equals, in hashCode
     * and in the full constructor, or it drops out of comparison and output without any error.
     */
    @Override public String toString() {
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
                .add("payMode", payMode)
                .toString();
    }

}
