/*
 * Describes one installment option for a card payment: a type, an installment number, repayment
 * and total amounts, fees per period and in total, a minimum amount, a selected flag and a status
 * list. All numeric values are kept as strings, so this class does no arithmetic and no range
 * checks. Instances come from the nine-argument constructor or from setters, and any field may be
 * null. equals, hashCode and toString cover the nine fields in declaration order. CardInfo uses
 * these methods when it compares or hashes its installmentInfo.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CardInstallmentDetail implements Serializable {

    /**
     * Fixed at 1. The status list must be serializable for writing to succeed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Opaque string. No set of allowed values is enforced here.
     */
    public String type;
    /**
     * Kept as text, so "3" and "03" are unequal options even though the numbers match.
     */
    public String installmentNum;
    /**
     * Like every amount and fee field below, this is compared as text: "100" and "100.00" differ
     * in equals.
     */
    public String repaymentAmount;
    public String totalAmount;
    public String feePerPeriod;
    public String totalFee;
    public String minAmount;
    /**
     * Boxed Boolean that may be null. isSelected returns the wrapper, and unboxing a null throws
     * NullPointerException.
     */
    public Boolean selected;
    /**
     * Order-sensitive list: ["A","B"] and ["B","A"] make two unequal details.
     */
    public List<String> status;

    /**
     * Seven consecutive String parameters. Passing them in the wrong order compiles and silently
     * stores amounts under the wrong names.
     */
    public CardInstallmentDetail(String type, String installmentNum, String repaymentAmount, String totalAmount, String feePerPeriod, String totalFee, String minAmount, Boolean selected, List<String> status) {
        this.type = type;
        this.installmentNum = installmentNum;
        this.repaymentAmount = repaymentAmount;
        this.totalAmount = totalAmount;
        this.feePerPeriod = feePerPeriod;
        this.totalFee = totalFee;
        this.minAmount = minAmount;
        this.selected = selected;
        this.status = status;
    }

    /**
     * Leaves all nine fields null until setters fill them.
     */
    public CardInstallmentDetail() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInstallmentNum() {
        return installmentNum;
    }

    public void setInstallmentNum(String installmentNum) {
        this.installmentNum = installmentNum;
    }

    public String getRepaymentAmount() {
        return repaymentAmount;
    }

    public void setRepaymentAmount(String repaymentAmount) {
        this.repaymentAmount = repaymentAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFeePerPeriod() {
        return feePerPeriod;
    }

    public void setFeePerPeriod(String feePerPeriod) {
        this.feePerPeriod = feePerPeriod;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    /**
     * Returns null when selected was never set, not false.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the stored list, so mutating it changes this detail's equality and hash, and those
     * of any CardInfo that holds it.
     */
    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null before getClass runs, which would otherwise throw.
        if(o == null) return false;
        // Exact class match, so subclasses never compare equal.
        if(this.getClass() != o.getClass()) return false;
        CardInstallmentDetail other = (CardInstallmentDetail) o;

        // Short-circuits on the first differing field. Two nulls in the same field count as equal.
        return Objects.equals(this.type, other.type) &&
            Objects.equals(this.installmentNum, other.installmentNum) &&
            Objects.equals(this.repaymentAmount, other.repaymentAmount) &&
            Objects.equals(this.totalAmount, other.totalAmount) &&
            Objects.equals(this.feePerPeriod, other.feePerPeriod) &&
            Objects.equals(this.totalFee, other.totalFee) &&
            Objects.equals(this.minAmount, other.minAmount) &&
            Objects.equals(this.selected, other.selected) &&
            Objects.equals(this.status, other.status);
    }

    @Override
    public int hashCode() {
        // Nine rounds of multiplying by 31. Because 31^9 already exceeds the int range, an
        // all-null detail's hash is the wrapped value, and that stays consistent across equal
        // instances.
        int result = 1;
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        result = 31 * result + ((installmentNum == null) ? 0 : installmentNum.hashCode());
        result = 31 * result + ((repaymentAmount == null) ? 0 : repaymentAmount.hashCode());
        result = 31 * result + ((totalAmount == null) ? 0 : totalAmount.hashCode());
        result = 31 * result + ((feePerPeriod == null) ? 0 : feePerPeriod.hashCode());
        result = 31 * result + ((totalFee == null) ? 0 : totalFee.hashCode());
        result = 31 * result + ((minAmount == null) ? 0 : minAmount.hashCode());
        result = 31 * result + ((selected == null) ? 0 : selected.hashCode());
        result = 31 * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, with the status list printed through its
        // own toString.
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("installmentNum", installmentNum)
            .add("repaymentAmount", repaymentAmount)
            .add("totalAmount", totalAmount)
            .add("feePerPeriod", feePerPeriod)
            .add("totalFee", totalFee)
            .add("minAmount", minAmount)
            .add("selected", selected)
            .add("status", status)
            .toString();
    }
}
