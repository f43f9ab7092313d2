/*
 * Holds one stacked credit-card discount entry as a serializable, shallow-cloneable value object.
 * Each field is public and also has a getter/setter pair, so both routes read and write the same
 * state. Equality, hashing and the string form are all built from the same eight fields, and
 * memberInfo is left out of all three.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 信用卡叠加优惠
 *
 */
public class CreditDeduction implements Serializable, Cloneable {

    /**
     * The id is fixed, so Java serialization can still read streams written by an earlier build of
     * this class as long as the id stays 1L.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 品牌id
     */
    public String brandId;
    /**
     * 支付方式id
     */
    public String paymentWayToken;
    /**
     * 路由
     */
    public String routerWayId;
    /**
     * 名称（叠加优惠名称）
     */
    public String name;
    /**
     * 叠加优惠状态
     */
    public Integer status;
    /**
     * 可抵扣金额
     */
    public String deductionAmount;
    /**
     * 活动描述
     */
    public String deductionRule;
    /**
     * 抵扣信息
     */
    public String deductionTip;
    /**
     * 会员信息
     */
    public String memberInfo;
    
    /**
     * The parameter order puts memberInfo before deductionTip, which is the reverse of the field
     * order. Positional callers must follow this signature or the two values will land in swapped
     * fields.
     */
    public CreditDeduction(String brandId, String paymentWayToken, String routerWayId, String name, Integer status,
                           String deductionAmount, String deductionRule, String memberInfo, String deductionTip) {
        this.brandId = brandId;
        this.paymentWayToken = paymentWayToken;
        this.routerWayId = routerWayId;
        this.name = name;
        this.status = status;
        this.deductionAmount = deductionAmount;
        this.deductionRule = deductionRule;
        this.deductionTip = deductionTip;
        this.memberInfo = memberInfo;
    }

    /**
     * Leaves every field null, to be filled later through setters or direct field writes.
     */
    public CreditDeduction() {
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getPaymentWayToken() {
        return paymentWayToken;
    }

    public void setPaymentWayToken(String paymentWayToken) {
        this.paymentWayToken = paymentWayToken;
    }

    public String getRouterWayId() {
        return routerWayId;
    }

    public void setRouterWayId(String routerWayId) {
        this.routerWayId = routerWayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }

    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public String getDeductionRule() {
        return deductionRule;
    }

    public void setDeductionRule(String deductionRule) {
        this.deductionRule = deductionRule;
    }

    public String getDeductionTip() {
        return deductionTip;
    }

    public void setDeductionTip(String deductionTip) {
        this.deductionTip = deductionTip;
    }

    public void setMemberInfo(String memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getMemberInfo() {
        return memberInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // The null check comes first so that obj.getClass() cannot throw. Comparing exact classes
        // means an instance of a subclass is never equal to a plain CreditDeduction, even when
        // every field matches.
        if (getClass() != obj.getClass())
            return false;
        CreditDeduction other = (CreditDeduction) obj;
        // memberInfo is not compared, so two entries that differ only in memberInfo are equal.
        // status is compared by value through Objects.equals, so two separately boxed Integers
        // holding the same number still match.
        return Objects.equals(brandId, other.brandId) && Objects.equals(paymentWayToken, other.paymentWayToken) && Objects.equals(routerWayId, other.routerWayId) && Objects.equals(name, other.name) && Objects.equals(status, other.status) && Objects.equals(deductionAmount, other.deductionAmount) && Objects.equals(deductionRule, other.deductionRule) && Objects.equals(deductionTip, other.deductionTip);
    }

    @Override
    public int hashCode() {
        // This uses the same eight fields as equals, which keeps equal objects at equal hashes.
        // For example, with only brandId set, the result is (31 + brandId.hashCode()) multiplied
        // by 31 seven more times, and int overflow simply wraps around.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((brandId == null) ? 0 : brandId.hashCode());
        result = prime * result + ((paymentWayToken == null) ? 0 : paymentWayToken.hashCode());
        result = prime * result + ((routerWayId == null) ? 0 : routerWayId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((deductionAmount == null) ? 0 : deductionAmount.hashCode());
        result = prime * result + ((deductionRule == null) ? 0 : deductionRule.hashCode());
        result = prime * result + ((deductionTip == null) ? 0 : deductionTip.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every field except memberInfo appears in the output, under a key that matches the field
        // name.
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("paymentWayToken", paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("name", name)
                .add("status", status)
                .add("deductionAmount", deductionAmount)
                .add("deductionRule", deductionRule)
                .add("deductionTip", deductionTip)
                .toString();
    }

    @Override
    public CreditDeduction clone() {
        try {
            // Object.clone copies the field references one for one, so the copy shares the same
            // String and Integer instances as the original.
            return (CreditDeduction)super.clone();
        } catch (Exception e) {
            // On failure this prints the stack trace and returns null instead of throwing, so a
            // caller has to handle a null copy.
            e.printStackTrace();
            return null;
        }
    }


}
