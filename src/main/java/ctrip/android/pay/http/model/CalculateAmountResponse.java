/*
 * Holds the parsed result of the amount calculation call: a head from PayHttpBaseResponse, a
 * PaymentMethodInfo, a list of CalculateAmountGuideInfo entries, a discountDisabledDisplay string
 * and an extend string. It has the same shape as the request class: either a full constructor or
 * an empty one followed by setters, with field-by-field equals, hashCode and toString and no
 * validation. getHead and setHead override the base accessors but only read and write the
 * inherited head field. Calls made through a PayHttpBaseResponse reference reach these overrides.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 支付试算接口
 */
public class CalculateAmountResponse extends PayHttpBaseResponse implements Serializable {
    /**
     * Fixed at 1. Every non-null nested object, including each list element, must itself be
     * serializable for writing to succeed.
     */
    private static final long serialVersionUID = 1L;

    public PaymentMethodInfo                    paymentMethodInfo;
    /**
     * A null list and an empty list are not equal here. Their hash terms also differ: null adds 0,
     * while an empty List hashes to 1.
     */
    public List<CalculateAmountGuideInfo>       calculateAmountGuideInfos;
    public String                               discountDisabledDisplay;
    /**
     * Kept as an opaque string. Nothing in this class parses it.
     */
    public String                               extend;

    /**
     * Assigns the inherited head directly and keeps the list reference as given, without copying.
     */
    public CalculateAmountResponse(ResponseHead head, PaymentMethodInfo paymentMethodInfo, List<CalculateAmountGuideInfo> calculateAmountGuideInfos, String discountDisabledDisplay, String extend) {
        this.head = head;
        this.paymentMethodInfo = paymentMethodInfo;
        this.calculateAmountGuideInfos = calculateAmountGuideInfos;
        this.discountDisabledDisplay = discountDisabledDisplay;
        this.extend = extend;
    }

    /**
     * Leaves head and every declared field null until they are set.
     */
    public CalculateAmountResponse() {

    }

    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public void setPaymentMethodInfo(PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;
    }

    public List<CalculateAmountGuideInfo> getCalculateAmountGuideInfos() {
        // Returns the live list, so changes made through it alter this response's equality and
        // hash.
        return calculateAmountGuideInfos;
    }

    public void setCalculateAmountGuideInfos(List<CalculateAmountGuideInfo> calculateAmountGuideInfos) {
        this.calculateAmountGuideInfos = calculateAmountGuideInfos;
    }

    public String getDiscountDisabledDisplay() {
        return discountDisabledDisplay;
    }

    public void setDiscountDisabledDisplay(String discountDisabledDisplay) {
        this.discountDisabledDisplay = discountDisabledDisplay;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null before getClass runs, which would otherwise throw.
        if(o == null) return false;
        // Exact class match, so a subclass response never equals a plain one even when every field
        // matches.
        if(this.getClass() != o.getClass())	return false;
        CalculateAmountResponse other = (CalculateAmountResponse) o;

        // head is compared through its own equals, so the outcome depends on how ResponseHead
        // defines equality.
        return Objects.equals(this.head, other.head) &&
            Objects.equals(this.paymentMethodInfo, other.paymentMethodInfo) &&
            Objects.equals(this.calculateAmountGuideInfos, other.calculateAmountGuideInfos) &&
            Objects.equals(this.discountDisabledDisplay, other.discountDisabledDisplay) &&
            Objects.equals(this.extend, other.extend);
    }

    @Override
    public int hashCode() {
        // Starts at 1, multiplies by 31 before each field and adds 0 for a null field. With only
        // discountDisabledDisplay set, the hash is (29791 + h) * 31 * 31, where h is that string's
        // hash, wrapped to int.
        int result = 1;
        result = 31 * result + ((head == null) ? 0 : head.hashCode());
        result = 31 * result + ((paymentMethodInfo == null) ? 0 : paymentMethodInfo.hashCode());
        result = 31 * result + ((calculateAmountGuideInfos == null) ? 0 : calculateAmountGuideInfos.hashCode());
        result = 31 * result + ((discountDisabledDisplay == null) ? 0 : discountDisabledDisplay.hashCode());
        result = 31 * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints head first and then the four declared fields, in the same order equals uses.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("paymentMethodInfo", paymentMethodInfo)
                .add("calculateAmountGuideInfos", calculateAmountGuideInfos)
                .add("discountDisabledDisplay", discountDisabledDisplay)
                .add("extend", extend)
                .toString();
    }
}
