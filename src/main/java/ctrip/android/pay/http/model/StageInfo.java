/*
 * Describes one instalment option: a key, display texts, a count, amounts and fees kept as
 * strings, a currency, an integer status, and several descriptive strings. The object is filled
 * either through the seventeen-argument constructor or through the empty constructor and the
 * setters, and no method checks, parses or computes anything. equals, hashCode and toString each
 * cover all seventeen fields in declaration order, so adding a field means updating all three
 * together or equal objects may hash differently.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class StageInfo implements Serializable {
    /**
     * Fixed serial version; any change makes stored instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public String key;
    public String title;
    public String contents;
    /**
     * count and status are boxed Integers, so an absent value is null rather than 0, and any code
     * that unboxes them must handle null.
     */
    public Integer count;
    /**
     * Amount and fee fields are Strings, so their format is whatever the sender supplied; nothing
     * here converts them to numbers.
     */
    public String repaymentAmount;
    public String fee;
    public String repaymentCurrency;
    /**
     * The field name uses lowercase "amount", and getTotalamount, setTotalamount and the
     * "totalamount" label in toString follow that exact spelling.
     */
    public String totalamount;
    public String totalFeeAmount;
    public Integer status;
    public String repayDesc;
    public String termNoSubscript;
    public String discountFeeDesc;
    public String showProDesc;
    public String protocolDesc;
    public String tateTip;
    public String stageFeeDesc;

    /**
     * Takes all seventeen values positionally, in field order. Most adjacent parameters are
     * Strings, so two swapped arguments still compile and simply land in the wrong fields.
     */
    public StageInfo(String key, String title, String contents, Integer count, String repaymentAmount, String fee, String repaymentCurrency, String totalamount, String totalFeeAmount, Integer status, String repayDesc, String termNoSubscript, String discountFeeDesc, String showProDesc, String protocolDesc, String tateTip, String stageFeeDesc) {
        this.key = key;
        this.title = title;
        this.contents = contents;
        this.count = count;
        this.repaymentAmount = repaymentAmount;
        this.fee = fee;
        this.repaymentCurrency = repaymentCurrency;
        this.totalamount = totalamount;
        this.totalFeeAmount = totalFeeAmount;
        this.status = status;
        this.repayDesc = repayDesc;
        this.termNoSubscript = termNoSubscript;
        this.discountFeeDesc = discountFeeDesc;
        this.showProDesc = showProDesc;
        this.protocolDesc = protocolDesc;
        this.tateTip = tateTip;
        this.stageFeeDesc = stageFeeDesc;
    }

    /**
     * Every field starts null; callers populate only what they need through the setters.
     */
    public StageInfo() {
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return this.contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getRepaymentAmount() {
        return this.repaymentAmount;
    }

    public void setRepaymentAmount(String repaymentAmount) {
        this.repaymentAmount = repaymentAmount;
    }

    public String getFee() {
        return this.fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getRepaymentCurrency() {
        return this.repaymentCurrency;
    }

    public void setRepaymentCurrency(String repaymentCurrency) {
        this.repaymentCurrency = repaymentCurrency;
    }

    public String getTotalamount() {
        return this.totalamount;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getTotalFeeAmount() {
        return this.totalFeeAmount;
    }

    public void setTotalFeeAmount(String totalFeeAmount) {
        this.totalFeeAmount = totalFeeAmount;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRepayDesc() {
        return this.repayDesc;
    }

    public void setRepayDesc(String repayDesc) {
        this.repayDesc = repayDesc;
    }

    public String getTermNoSubscript() {
        return this.termNoSubscript;
    }

    public void setTermNoSubscript(String termNoSubscript) {
        this.termNoSubscript = termNoSubscript;
    }

    public String getDiscountFeeDesc() {
        return this.discountFeeDesc;
    }

    public void setDiscountFeeDesc(String discountFeeDesc) {
        this.discountFeeDesc = discountFeeDesc;
    }

    public String getShowProDesc() {
        return this.showProDesc;
    }

    public void setShowProDesc(String showProDesc) {
        this.showProDesc = showProDesc;
    }

    public String getProtocolDesc() {
        return this.protocolDesc;
    }

    public void setProtocolDesc(String protocolDesc) {
        this.protocolDesc = protocolDesc;
    }

    public String getTateTip() {
        return this.tateTip;
    }

    public void setTateTip(String tateTip) {
        this.tateTip = tateTip;
    }

    public String getStageFeeDesc() {
        return this.stageFeeDesc;
    }

    public void setStageFeeDesc(String stageFeeDesc) {
        this.stageFeeDesc = stageFeeDesc;
    }

    /**
     * Rejects null and any object of a different runtime class, including subclasses, then
     * compares all seventeen fields with Objects.equals, where two nulls count as equal; the first
     * mismatch stops the chain.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        StageInfo that = (StageInfo) obj;
        return Objects.equals(this.key, that.key)
                && Objects.equals(this.title, that.title)
                && Objects.equals(this.contents, that.contents)
                && Objects.equals(this.count, that.count)
                && Objects.equals(this.repaymentAmount, that.repaymentAmount)
                && Objects.equals(this.fee, that.fee)
                && Objects.equals(this.repaymentCurrency, that.repaymentCurrency)
                && Objects.equals(this.totalamount, that.totalamount)
                && Objects.equals(this.totalFeeAmount, that.totalFeeAmount)
                && Objects.equals(this.status, that.status)
                && Objects.equals(this.repayDesc, that.repayDesc)
                && Objects.equals(this.termNoSubscript, that.termNoSubscript)
                && Objects.equals(this.discountFeeDesc, that.discountFeeDesc)
                && Objects.equals(this.showProDesc, that.showProDesc)
                && Objects.equals(this.protocolDesc, that.protocolDesc)
                && Objects.equals(this.tateTip, that.tateTip)
                && Objects.equals(this.stageFeeDesc, that.stageFeeDesc);
    }

    @Override
    public int hashCode() {
        // Folds all seventeen fields with the 31-multiplier pattern, adding 0 for null. The int
        // arithmetic overflows and wraps silently, which is expected; as a first step, a key of
        // "a" (hash 97) gives 31 * 1 + 97 = 128.
        int result = 1;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (contents == null ? 0 : contents.hashCode());
        result = 31 * result + (count == null ? 0 : count.hashCode());
        result = 31 * result + (repaymentAmount == null ? 0 : repaymentAmount.hashCode());
        result = 31 * result + (fee == null ? 0 : fee.hashCode());
        result = 31 * result + (repaymentCurrency == null ? 0 : repaymentCurrency.hashCode());
        result = 31 * result + (totalamount == null ? 0 : totalamount.hashCode());
        result = 31 * result + (totalFeeAmount == null ? 0 : totalFeeAmount.hashCode());
        result = 31 * result + (status == null ? 0 : status.hashCode());
        result = 31 * result + (repayDesc == null ? 0 : repayDesc.hashCode());
        result = 31 * result + (termNoSubscript == null ? 0 : termNoSubscript.hashCode());
        result = 31 * result + (discountFeeDesc == null ? 0 : discountFeeDesc.hashCode());
        result = 31 * result + (showProDesc == null ? 0 : showProDesc.hashCode());
        result = 31 * result + (protocolDesc == null ? 0 : protocolDesc.hashCode());
        result = 31 * result + (tateTip == null ? 0 : tateTip.hashCode());
        result = 31 * result + (stageFeeDesc == null ? 0 : stageFeeDesc.hashCode());
        return result;
    }

    public String toString() {
        // Prints every field, in the order used by equals and hashCode.
        return MoreObjects.toStringHelper(this).add("key", key).add("title", title)
                .add("contents", contents).add("count", count)
                .add("repaymentAmount", repaymentAmount).add("fee", fee)
                .add("repaymentCurrency", repaymentCurrency)
                .add("totalamount", totalamount).add("totalFeeAmount", totalFeeAmount)
                .add("status", status).add("repayDesc", repayDesc)
                .add("termNoSubscript", termNoSubscript)
                .add("discountFeeDesc", discountFeeDesc).add("showProDesc", showProDesc)
                .add("protocolDesc", protocolDesc).add("tateTip", tateTip)
                .add("stageFeeDesc", stageFeeDesc).toString();
    }
}
