/*
 * Carries currency-exchange details for a transaction, covering the amount, the currency, the
 * exchange rate, the fee and two prompt texts, as a serializable value object. Rates and amounts
 * are kept as strings and no arithmetic is done on them here. All seven fields take part in
 * equality, hashing and the string form.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 换汇信息
 *
 */
public class DccInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     *交易类型
     */
    public Integer transType;
    /**
     * 金额
     */
    public String amount;
    /**
     * 货币类型
     */
    public String currency;
    /**
     * 汇率
     */
    public String exchangeRate;
    /**
     * 手续费
     */
    public String feeAmount;
    /**
     * 提示文案1
     */
    public String notifyText;
    /**
     * 金额提示文案2
     */
    public String amountPrompt;
    
    /**
     * The parameter order follows the field declaration order. Each value is stored directly with
     * no parsing or validation, so malformed rate or amount strings are accepted unchanged.
     */
    public DccInfo(Integer transType, String amount, String currency, String exchangeRate, String feeAmount,
                   String notifyText, String amountPrompt) {
        this.transType = transType;
        this.amount = amount;
        this.currency = currency;
        this.exchangeRate = exchangeRate;
        this.feeAmount = feeAmount;
        this.notifyText = notifyText;
        this.amountPrompt = amountPrompt;
    }

    /**
     * Leaves all seven fields null, to be filled later through setters or field writes.
     */
    public DccInfo() {
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public String getAmountPrompt() {
        return amountPrompt;
    }

    public void setAmountPrompt(String amountPrompt) {
        this.amountPrompt = amountPrompt;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DccInfo other = (DccInfo) obj;
        // The exact-class check means a subclass instance never equals a DccInfo. Because amounts
        // and rates are compared as text, an exchangeRate of "6.5" and one of "6.50" make two
        // objects unequal.
        return Objects.equals(transType, other.transType) && Objects.equals(amount, other.amount) && Objects.equals(currency, other.currency) && Objects.equals(exchangeRate, other.exchangeRate) && Objects.equals(feeAmount, other.feeAmount) && Objects.equals(notifyText, other.notifyText) && Objects.equals(amountPrompt, other.amountPrompt);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field shifts the running value by 31 before its own hash is added, so swapping the
        // values of two fields generally changes the result. For example, with only transType set
        // to 1, the value is 31 + 1 = 32 after the first step, and each of the six null fields
        // that follow multiplies it by 31 again.
        result = prime * result + ((transType == null) ? 0 : transType.hashCode());
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((exchangeRate == null) ? 0 : exchangeRate.hashCode());
        result = prime * result + ((feeAmount == null) ? 0 : feeAmount.hashCode());
        result = prime * result + ((notifyText == null) ? 0 : notifyText.hashCode());
        result = prime * result + ((amountPrompt == null) ? 0 : amountPrompt.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, printing null ones through the helper as they
        // are.
        return MoreObjects.toStringHelper(this)
                .add("transType", transType)
                .add("amount", amount)
                .add("currency", currency)
                .add("exchangeRate", exchangeRate)
                .add("feeAmount", feeAmount)
                .add("notifyText", notifyText)
                .add("amountPrompt", amountPrompt)
                .toString();
    }


}
