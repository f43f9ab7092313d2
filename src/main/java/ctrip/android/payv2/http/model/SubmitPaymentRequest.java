/*
 * Carries the data for one order-submission call: the request head inherited from
 * PayHttpBaseRequest, plus the pay token, chosen pay types, payment method, risk and password
 * entries, srvToken, vChainToken and extend. Callers fill it either through the all-argument
 * constructor or through the no-argument constructor followed by setters or writes to the public
 * fields. Both routes reach the same fields. equals, hashCode and toString each walk the same
 * eight values in the same order, so a field added later must go into all three.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 订单提交
 */
public class SubmitPaymentRequest extends PayHttpBaseRequest implements Serializable{
    /**
     * Fixed at 1; changing it makes forms serialized with the old value fail to deserialize into
     * this class.
     */
    private static final long serialVersionUID = 1L;
    public String payToken;

    /**
     * The caller's list reference is kept as is, so later changes to that list show through this
     * request and change its equals and hashCode results.
     */
    public List<String> payTypes;

    public PaymentMethodInfo paymentMethodInfo;

    public String srvToken;

    public List<RiskAndPwdInfo> riskAndPwdInfos;

    public String vChainToken;
    public String extend;

    /**
     * Stores each argument in its matching field, with requestHead going to the inherited field.
     * Most parameters are Strings, so swapping two of them still compiles; keep call sites in this
     * order.
     */
    public SubmitPaymentRequest(RequestHead requestHead, String payToken, List<String> payTypes, PaymentMethodInfo paymentMethodInfo, String srvToken, List<RiskAndPwdInfo> riskAndPwdInfos, String vChainToken, String extend) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.payTypes = payTypes;
        this.paymentMethodInfo = paymentMethodInfo;
        this.srvToken = srvToken;
        this.riskAndPwdInfos = riskAndPwdInfos;
        this.vChainToken = vChainToken;
        this.extend = extend;
    }

    /**
     * Leaves every field declared here null until setters or direct field writes fill it.
     */
    public SubmitPaymentRequest() {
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

    @Override
    public boolean equals(Object obj) {
        if (obj== null) {
            return false;
        }
        // Requires the exact same class rather than instanceof, so a subclass instance never
        // equals a plain request, which keeps equals symmetric.
        if (this.getClass() != obj.getClass()){
            return false;
        }
        final SubmitPaymentRequest other = (SubmitPaymentRequest) obj;
        // Objects.equals counts two nulls as equal. Lists compare element by element in order, so
        // the same pay types in another order make two requests unequal.
        return (Objects.equals(requestHead,other.requestHead)
                && Objects.equals(payToken,other.payToken)
                && Objects.equals(payTypes,other.payTypes)
                && Objects.equals(paymentMethodInfo,other.paymentMethodInfo)
                && Objects.equals(srvToken,other.srvToken)
                && Objects.equals(riskAndPwdInfos,other.riskAndPwdInfos)
                && Objects.equals(vChainToken,other.vChainToken)
                && Objects.equals(extend,other.extend));
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the field's hash, or 0 for null. With all eight
        // fields null the result is 31^8, which wraps in int arithmetic to -1807454463, so
        // negative hashes are normal.
        int hash =1;
        hash = hash*31 + (requestHead==null?0:requestHead.hashCode());
        hash = hash*31 + (payToken==null?0:payToken.hashCode());
        hash = hash*31 + (payTypes==null?0:payTypes.hashCode());
        hash = hash*31 + (paymentMethodInfo==null?0:paymentMethodInfo.hashCode());
        hash = hash*31 + (srvToken==null?0:srvToken.hashCode());
        hash = hash*31 + (riskAndPwdInfos==null?0:riskAndPwdInfos.hashCode());
        hash = hash*31 + (vChainToken==null?0:vChainToken.hashCode());
        hash = hash*31 + (extend==null?0:extend.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestHead",requestHead)
                .add("payToken",payToken)
                .add("payTypes",payTypes)
                .add("paymentMethodInfo",paymentMethodInfo)
                .add("srvToken",srvToken)
                .add("riskAndPwdInfos",riskAndPwdInfos)
                .add("vChainToken",vChainToken)
                .add("extend",extend)
                .toString();
    }
}
