/*
 * Carries the body of a payment submission on top of the request head inherited from
 * PayHttpBaseRequest. The body holds a pay token, a list of pay types, a PaymentMethodInfo, a
 * service token, a list of RiskAndPwdInfo entries, a vChainToken, an extension string and a pay
 * number. It is filled either all at once by the full constructor or piecewise through setters
 * after the empty constructor. equals, hashCode and toString all include the inherited head along
 * with the eight own fields, so two requests with identical bodies but different heads are
 * different values.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SubmitPaymentRequest extends PayHttpBaseRequest implements Serializable {
    /**
     * Kept at 1 so Java serialization treats stored instances as compatible with this class as
     * long as it is not changed.
     */
    private static final long serialVersionUID = 1L;
    public String payToken;
    public List<String> payTypes;
    public PaymentMethodInfo paymentMethodInfo;
    public String srvToken;
    public List<RiskAndPwdInfo> riskAndPwdInfos;
    public String vChainToken;
    public String extend;
    public String payNo;

    /**
     * Assigns the inherited requestHead field directly rather than passing it up, after the base
     * class's no-argument constructor has run implicitly. Lists and nested objects are kept by
     * reference, not copied.
     */
    public SubmitPaymentRequest(RequestHead requestHead, String payToken, List<String> payTypes, PaymentMethodInfo paymentMethodInfo, String srvToken, List<RiskAndPwdInfo> riskAndPwdInfos, String vChainToken, String extend, String payNo) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.payTypes = payTypes;
        this.paymentMethodInfo = paymentMethodInfo;
        this.srvToken = srvToken;
        this.riskAndPwdInfos = riskAndPwdInfos;
        this.vChainToken = vChainToken;
        this.extend = extend;
        this.payNo = payNo;
    }

    /**
     * Leaves the eight own fields null and requestHead as the base constructor sets it.
     */
    public SubmitPaymentRequest(){
        super();
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public List<String> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<String> payTypes) {
        this.payTypes = payTypes;
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public void setPaymentMethodInfo(PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;
    }

    public String getSrvToken() {
        return srvToken;
    }

    public void setSrvToken(String srvToken) {
        this.srvToken = srvToken;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request's equality and
     * hash as well.
     */
    public List<RiskAndPwdInfo> getRiskAndPwdInfos() {
        return riskAndPwdInfos;
    }

    public void setRiskAndPwdInfos(List<RiskAndPwdInfo> riskAndPwdInfos) {
        this.riskAndPwdInfos = riskAndPwdInfos;
    }

    public String getVChainToken() {
        return vChainToken;
    }

    public void setVChainToken(String vChainToken) {
        this.vChainToken = vChainToken;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    /**
     * Compares nine values, first the inherited requestHead and then the own fields. The getClass
     * check excludes subclasses, and a null argument is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            SubmitPaymentRequest other = (SubmitPaymentRequest) obj;
            // Objects.equals lets null match null. The two lists compare element by element in
            // order, so the same pay types in a different order make requests unequal.
            return Objects.equals(this.requestHead, other.requestHead)
                    && Objects.equals(this.payToken, other.payToken)
                    && Objects.equals(this.payTypes, other.payTypes)
                    && Objects.equals(this.paymentMethodInfo, other.paymentMethodInfo)
                    && Objects.equals(this.srvToken, other.srvToken)
                    && Objects.equals(this.riskAndPwdInfos, other.riskAndPwdInfos)
                    && Objects.equals(this.vChainToken, other.vChainToken)
                    && Objects.equals(this.extend, other.extend)
                    && Objects.equals(this.payNo, other.payNo)
                    && true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same nine values as equals in the same order, and a null adds 0. Int
        // arithmetic wraps on overflow, so with all nine null the result is 31^9 wrapped to
        // -196513505.
        int result = 1;
        result = 31 * result + ((requestHead == null) ? 0 : requestHead.hashCode());
        result = 31 * result + ((payToken == null) ? 0 : payToken.hashCode());
        result = 31 * result + ((payTypes == null) ? 0 : payTypes.hashCode());
        result = 31 * result + ((paymentMethodInfo == null) ? 0 : paymentMethodInfo.hashCode());
        result = 31 * result + ((srvToken == null) ? 0 : srvToken.hashCode());
        result = 31 * result + ((riskAndPwdInfos == null) ? 0 : riskAndPwdInfos.hashCode());
        result = 31 * result + ((vChainToken == null) ? 0 : vChainToken.hashCode());
        result = 31 * result + ((extend == null) ? 0 : extend.hashCode());
        result = 31 * result + ((payNo == null) ? 0 : payNo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the request head and every own field, token values included as they are, in the
        // same order that equals compares them.
        return MoreObjects.toStringHelper(this)
                .add("requestHead", requestHead)
                .add("payToken", payToken)
                .add("payTypes", payTypes)
                .add("paymentMethodInfo", paymentMethodInfo)
                .add("srvToken", srvToken)
                .add("riskAndPwdInfos", riskAndPwdInfos)
                .add("vChainToken", vChainToken)
                .add("extend", extend)
                .add("payNo", payNo)
                .toString();
    }
}
