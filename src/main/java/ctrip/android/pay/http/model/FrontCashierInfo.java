/*
 * Holds the cashier's data for one customer as a plain serializable bean: a status list, a phone
 * number with its country code, two display strings and a policy code. The fields are public, so
 * they can be read directly or through the getters and setters. The no-arg constructor leaves
 * every field null, and the six-argument one fills all of them at once without validating or
 * copying anything, so the status list stays shared with the caller. equals, hashCode and toString
 * all cover the same six fields, so equal instances always hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 *
 * @describe 收银台使用信息模型
 * @field: status : Array of String # 客户状态[New-新客][Coupon-优惠卷][VIP-会员]
 * @field: phoneNum : String # 收银台手机号码
 * @field: phoneCountryCode : String # 收银台电话号码国家代码
 */
public class FrontCashierInfo implements Serializable {

    /**
     * Fixed at 1L so that data serialized earlier stays readable as long as the value is
     * unchanged; changing it makes that data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
    * 客户状态[New-新客][Coupon-优惠卷][VIP-会员]
    */
    public List<String> status;

    /**
    * 收银台手机号码
    */
    public String phoneNum;

    /**
    * 收银台电话号码国家代码
    */
    public String phoneCountryCode;

    /**
     * Kept as a String rather than a boolean, and never parsed here, so any text the sender
     * supplies is stored as is.
     */
    public String showPhoneNo;

    /**
    * 预订人信息展示[Integer][0: NEVER,1: ALWAYS, 2: SMART, 3:COMPULSORY]
    */
    public Integer policy;

    /**
     * Stored and compared as plain text, in the same way as showPhoneNo.
     */
    public String showRetain;

    public FrontCashierInfo() {
    }

    public FrontCashierInfo(List<String> status, String phoneNum, String phoneCountryCode, String showPhoneNo, Integer policy, String showRetain) {
        this.status = status;
        this.phoneNum = phoneNum;
        this.phoneCountryCode = phoneCountryCode;
        this.showPhoneNo = showPhoneNo;
        this.policy = policy;
        this.showRetain = showRetain;
    }

    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getShowPhoneNo() {
        return showPhoneNo;
    }

    public void setShowPhoneNo(String showPhoneNo) {
        this.showPhoneNo = showPhoneNo;
    }

    public Integer getPolicy() {
        return policy;
    }

    public void setPolicy(Integer policy) {
        this.policy = policy;
    }

    public String getShowRetain() {
        return showRetain;
    }

    public void setShowRetain(String showRetain) {
        this.showRetain = showRetain;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a
     * FrontCashierInfo. status is compared through List.equals, which goes element by element and
     * depends on order, and a null field matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        FrontCashierInfo copy = (FrontCashierInfo) o;

        return Objects.equals(this.status, copy.status) &&
               Objects.equals(this.phoneNum, copy.phoneNum) &&
               Objects.equals(this.phoneCountryCode, copy.phoneCountryCode) &&
               Objects.equals(this.showPhoneNo, copy.showPhoneNo) &&
               Objects.equals(this.policy, copy.policy) &&
               Objects.equals(this.showRetain, copy.showRetain);
    }

    /**
     * Folds the six fields in the order equals checks them, using multiplier 31 and counting a
     * null as 0; when every field is null the result is 31^6 = 887503681.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.status == null ? 0 : this.status.hashCode());
        result = prime * result + (this.phoneNum == null ? 0 : this.phoneNum.hashCode());
        result = prime * result + (this.phoneCountryCode == null ? 0 : this.phoneCountryCode.hashCode());
        result = prime * result + (this.showPhoneNo == null ? 0 : this.showPhoneNo.hashCode());
        result = prime * result + (this.policy == null ? 0 : this.policy.hashCode());
        return prime * result + (this.showRetain == null ? 0 : this.showRetain.hashCode());
    }

    @Override
    public String toString() {
        // Lists the fields in the same order equals compares them, so a log line shows exactly
        // what a comparison uses.
        return MoreObjects.toStringHelper(this)
                          .add("status", status)
                          .add("phoneNum", phoneNum)
                          .add("phoneCountryCode", phoneCountryCode)
                          .add("showPhoneNo", showPhoneNo)
                          .add("policy", policy)
                          .add("showRetain", showRetain)
                          .toString();
    }
}
