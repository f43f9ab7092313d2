/*
 * Holds one discount summary as a serializable value of ten fields: mostly strings, plus a boxed
 * type code and a boxed flag. It is built through the full constructor, or through the empty
 * constructor and the setters. The amounts stay as text, so nothing here parses them, sums them or
 * checks that the actual amount and the discount amount agree with the total. equals, hashCode and
 * toString each cover all ten fields in declaration order, so equal instances hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 支付营销与优惠信息
 */
public class PayDiscountGuide implements Serializable {
    /**
     * A fixed version lets serialized instances still be read after fields are added. An instance
     * serializes without trouble because every field is a String, Integer or Boolean.
     */
    private static final long serialVersionUID = 1L;
    // 扣减类型
    public Integer type;
    public String title;
    // 需支付的总金额
    public String payAmount;
    // 货币
    public String payCurrency;
    // 实际支付金额
    public String actualPayAmount;
    // 是否有抵扣
    public Boolean hasDiscount;
    // 抵扣金额
    public String discountAmount;
    // 用于展示的扣减金额
    public String discountShowDisplay;
    /**
     * These two extension strings are opaque to this class: they are only stored, compared and
     * printed, never interpreted.
     */
    public String goldMemberExtend;
    public String loanPayExtend;

    /**
     * Stores all ten arguments exactly as given. No null or number-format checks are made, so
     * malformed amount text only shows up wherever it is later parsed.
     */
    public PayDiscountGuide(Integer type, String title, String payAmount, String payCurrency, String actualPayAmount, Boolean hasDiscount, String discountAmount, String discountShowDisplay, String goldMemberExtend, String loanPayExtend) {
        this.type = type;
        this.title = title;
        this.payAmount = payAmount;
        this.payCurrency = payCurrency;
        this.actualPayAmount = actualPayAmount;
        this.hasDiscount = hasDiscount;
        this.discountAmount = discountAmount;
        this.discountShowDisplay = discountShowDisplay;
        this.goldMemberExtend = goldMemberExtend;
        this.loanPayExtend = loanPayExtend;
    }

    /**
     * Leaves every field null, including the boxed type and flag, until setters or direct writes
     * fill them.
     */
    public PayDiscountGuide() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getActualPayAmount() {
        return actualPayAmount;
    }

    public void setActualPayAmount(String actualPayAmount) {
        this.actualPayAmount = actualPayAmount;
    }

    /**
     * Returns the boxed flag, which is null until it is set. Unboxing it into a primitive boolean,
     * as in if (guide.isHasDiscount()), then throws NullPointerException, so test for null or
     * compare against Boolean.TRUE.
     */
    public Boolean isHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(Boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountShowDisplay() {
        return discountShowDisplay;
    }

    public void setDiscountShowDisplay(String discountShowDisplay) {
        this.discountShowDisplay = discountShowDisplay;
    }

    public String getGoldMemberExtend() {
        return goldMemberExtend;
    }

    public void setGoldMemberExtend(String goldMemberExtend) {
        this.goldMemberExtend = goldMemberExtend;
    }

    public String getLoanPayExtend() {
        return loanPayExtend;
    }

    public void setLoanPayExtend(String loanPayExtend) {
        this.loanPayExtend = loanPayExtend;
    }

    @Override
    public boolean equals(Object obj) {
        // This check is needed because obj.getClass() below would throw on null.
        if (obj == null) {
            return false;
        }

        // Requiring the exact class means a subclass instance never compares equal to a
        // PayDiscountGuide.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PayDiscountGuide payDiscountGuide = (PayDiscountGuide) obj;
        // Amounts compare as exact text, so "10" and "10.00" make two guides unequal even though
        // they are numerically the same. Null fields match only null fields.
        return Objects.equals(type, payDiscountGuide.type)
                && Objects.equals(title, payDiscountGuide.title)
                && Objects.equals(payAmount, payDiscountGuide.payAmount)
                && Objects.equals(payCurrency, payDiscountGuide.payCurrency)
                && Objects.equals(actualPayAmount, payDiscountGuide.actualPayAmount)
                && Objects.equals(hasDiscount, payDiscountGuide.hasDiscount)
                && Objects.equals(discountAmount, payDiscountGuide.discountAmount)
                && Objects.equals(discountShowDisplay, payDiscountGuide.discountShowDisplay)
                && Objects.equals(goldMemberExtend, payDiscountGuide.goldMemberExtend)
                && Objects.equals(loanPayExtend, payDiscountGuide.loanPayExtend);
    }

    @Override
    public int hashCode() {
        // With ten fields the multiply-by-31 fold overflows int for ordinary strings and wraps.
        // Field order matters: swapping the values of title and payAmount gives a different hash
        // even though the same strings are present.
        int result = 1;
        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (payAmount == null ? 0 : payAmount.hashCode());
        result = 31 * result + (payCurrency == null ? 0 : payCurrency.hashCode());
        result = 31 * result + (actualPayAmount == null ? 0 : actualPayAmount.hashCode());
        result = 31 * result + (hasDiscount == null ? 0 : hasDiscount.hashCode());
        result = 31 * result + (discountAmount == null ? 0 : discountAmount.hashCode());
        result = 31 * result + (discountShowDisplay == null ? 0 : discountShowDisplay.hashCode());
        result = 31 * result + (goldMemberExtend == null ? 0 : goldMemberExtend.hashCode());
        result = 31 * result + (loanPayExtend == null ? 0 : loanPayExtend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field by name, including the amounts and both extension strings, exactly as
        // they are stored.
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("title", title)
                .add("payAmount", payAmount)
                .add("payCurrency", payCurrency)
                .add("actualPayAmount", actualPayAmount)
                .add("hasDiscount", hasDiscount)
                .add("discountAmount", discountAmount)
                .add("discountShowDisplay", discountShowDisplay)
                .add("goldMemberExtend", goldMemberExtend)
                .add("loanPayExtend", loanPayExtend)
                .toString();
    }
}
