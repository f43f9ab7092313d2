/*
 * Holds the values of one response as a plain data object: the head from the parent class plus
 * eleven fields declared here. The full constructor fills all twelve at once, while the
 * no-argument constructor leaves the fields declared here null for setters or direct assignment to
 * fill. Each field is public and also has a getter and setter pair, and both routes read or write
 * the same reference. equals, hashCode and toString all walk the same twelve values, so two
 * responses are equal only when every one of them matches.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * description 收银台信息查询接口返回类
 */
public class PaymentListSearchResponse extends PayHttpBaseResponse implements Serializable {

    /**
     * Public like every field here, so code may skip the setter; either route stores the same
     * reference with no copy.
     */
    public DisplayInfo displayInfo;

    public PayCatalogInfo payCatalogInfo;

    //支付优惠信息
    public List<PayDiscountInfo> payDiscountInfoList;

    //订单信息
    public OrderInfo orderInfo;

    public List<ValidationRule> validationRuleList;

    public IbuUniqueInfo ibuUniqueInfo;

    public List<String> merchantAttributes;

    public FrontCashierInfo frontCashierInfo;

    public AuthenticationUserInfo authenticationUserInfo;

    //需要保存的用户信息字段
    public List<String> userInfoSaveAttributes;

    //扩展字段
    public List<KeyValueItem> extend;

    /**
     * Stores each argument by reference with no copy or null check, so a list passed in stays
     * shared with the caller, and later changes to it show up in this response, including in its
     * hashCode.
     */
    public PaymentListSearchResponse(ResponseHead head, DisplayInfo displayInfo, PayCatalogInfo payCatalogInfo,
            List<PayDiscountInfo> payDiscountInfoList, OrderInfo orderInfo, List<ValidationRule> validationRuleList,
            IbuUniqueInfo ibuUniqueInfo, List<String> merchantAttributes, FrontCashierInfo frontCashierInfo,
            AuthenticationUserInfo authenticationUserInfo, List<String> userInfoSaveAttributes,
            List<KeyValueItem> extend) {
        // The parent is built first, so the head assignment that follows decides the head this
        // object starts with.
        super();
        this.head = head;
        this.displayInfo = displayInfo;
        this.payCatalogInfo = payCatalogInfo;
        this.payDiscountInfoList = payDiscountInfoList;
        this.orderInfo = orderInfo;
        this.validationRuleList = validationRuleList;
        this.ibuUniqueInfo = ibuUniqueInfo;
        this.merchantAttributes = merchantAttributes;
        this.frontCashierInfo = frontCashierInfo;
        this.authenticationUserInfo = authenticationUserInfo;
        this.userInfoSaveAttributes = userInfoSaveAttributes;
        this.extend = extend;
    }

    /**
     * Leaves every field declared here null, so code reading a response built this way must expect
     * nulls from each getter.
     */
    public PaymentListSearchResponse() {
    }

    /**
     * Reads the head field inherited from the parent, the same field the full constructor and
     * setHead write.
     */
    @Override
    public ResponseHead getHead() {
        return this.head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public PayCatalogInfo getPayCatalogInfo() {
        return payCatalogInfo;
    }

    public void setPayCatalogInfo(PayCatalogInfo payCatalogInfo) {
        this.payCatalogInfo = payCatalogInfo;
    }

    public List<PayDiscountInfo> getPayDiscountInfoList() {
        return payDiscountInfoList;
    }

    public void setPayDiscountInfoList(List<PayDiscountInfo> payDiscountInfoList) {
        this.payDiscountInfoList = payDiscountInfoList;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<ValidationRule> getValidationRuleList() {
        return validationRuleList;
    }

    public void setValidationRuleList(List<ValidationRule> validationRuleList) {
        this.validationRuleList = validationRuleList;
    }

    public IbuUniqueInfo getIbuUniqueInfo() {
        return ibuUniqueInfo;
    }

    public void setIbuUniqueInfo(IbuUniqueInfo ibuUniqueInfo) {
        this.ibuUniqueInfo = ibuUniqueInfo;
    }

    public List<String> getMerchantAttributes() {
        return merchantAttributes;
    }

    public void setMerchantAttributes(List<String> merchantAttributes) {
        this.merchantAttributes = merchantAttributes;
    }

    public FrontCashierInfo getFrontCashierInfo() {
        return frontCashierInfo;
    }

    public void setFrontCashierInfo(FrontCashierInfo frontCashierInfo) {
        this.frontCashierInfo = frontCashierInfo;
    }

    public AuthenticationUserInfo getAuthenticationUserInfo() {
        return authenticationUserInfo;
    }

    public void setAuthenticationUserInfo(AuthenticationUserInfo authenticationUserInfo) {
        this.authenticationUserInfo = authenticationUserInfo;
    }

    public List<String> getUserInfoSaveAttributes() {
        return userInfoSaveAttributes;
    }

    public void setUserInfoSaveAttributes(List<String> userInfoSaveAttributes) {
        this.userInfoSaveAttributes = userInfoSaveAttributes;
    }

    public List<KeyValueItem> getExtend() {
        return extend;
    }

    public void setExtend(List<KeyValueItem> extend) {
        this.extend = extend;
    }

    /**
     * Returns false for null and for any object whose runtime class differs, so even a subclass
     * instance with identical values is unequal. It then compares all twelve values with
     * Objects.equals, which treats two nulls as equal and stops at the first mismatch. Lists
     * compare element by element in order, so the same items in a different order make two
     * responses unequal.
     */
    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        PaymentListSearchResponse other = (PaymentListSearchResponse) o;
        return Objects.equals(head, other.head) &&
                Objects.equals(displayInfo, other.displayInfo) &&
                Objects.equals(payCatalogInfo, other.payCatalogInfo) &&
                Objects.equals(payDiscountInfoList, other.payDiscountInfoList) &&
                Objects.equals(orderInfo, other.orderInfo) &&
                Objects.equals(validationRuleList, other.validationRuleList) &&
                Objects.equals(ibuUniqueInfo, other.ibuUniqueInfo) &&
                Objects.equals(merchantAttributes, other.merchantAttributes) &&
                Objects.equals(frontCashierInfo, other.frontCashierInfo) &&
                Objects.equals(authenticationUserInfo, other.authenticationUserInfo) &&
                Objects.equals(userInfoSaveAttributes, other.userInfoSaveAttributes) &&
                Objects.equals(extend, other.extend);
    }

    /**
     * Folds the same twelve values that equals uses into one int, in declaration order. Each step
     * multiplies the running value by 31 and adds the field's hash, with null adding 0, so equal
     * objects hash alike. Starting from 1 with head and displayInfo both null, the value goes from
     * 1 to 31 to 961, and int overflow on later steps wraps around silently.
     */
    @Override public int hashCode() {
        int result = 1;
        // Every later line repeats this pattern, so reordering the lines changes the hash values
        // produced but not their agreement with equals.
        result = 31 * result + ((head == null) ? 0 : head.hashCode());
        result = 31 * result + ((displayInfo == null) ? 0 : displayInfo.hashCode());
        result = 31 * result + ((payCatalogInfo == null) ? 0 : payCatalogInfo.hashCode());
        result = 31 * result + ((payDiscountInfoList == null) ? 0 : payDiscountInfoList.hashCode());
        result = 31 * result + ((orderInfo == null) ? 0 : orderInfo.hashCode());
        result = 31 * result + ((validationRuleList == null) ? 0 : validationRuleList.hashCode());
        result = 31 * result + ((ibuUniqueInfo == null) ? 0 : ibuUniqueInfo.hashCode());
        result = 31 * result + ((merchantAttributes == null) ? 0 : merchantAttributes.hashCode());
        result = 31 * result + ((frontCashierInfo == null) ? 0 : frontCashierInfo.hashCode());
        result = 31 * result + ((authenticationUserInfo == null) ? 0 : authenticationUserInfo.hashCode());
        result = 31 * result + ((userInfoSaveAttributes == null) ? 0 : userInfoSaveAttributes.hashCode());
        // Because the fields are public and mutable, changing any of them after the object is
        // stored in a hash-based collection changes this result, and the entry can no longer be
        // found.
        result = 31 * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    /**
     * Passes each field to the helper under its own name, in the same order as equals, so a new
     * field must be added here as well as in equals, hashCode and the full constructor.
     */
    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("displayInfo", displayInfo)
                .add("payCatalogInfo", payCatalogInfo)
                .add("payDiscountInfoList", payDiscountInfoList)
                .add("orderInfo", orderInfo)
                .add("validationRuleList", validationRuleList)
                .add("ibuUniqueInfo", ibuUniqueInfo)
                .add("merchantAttributes", merchantAttributes)
                .add("frontCashierInfo", frontCashierInfo)
                .add("authenticationUserInfo", authenticationUserInfo)
                .add("userInfoSaveAttributes", userInfoSaveAttributes)
                .add("extend", extend)
                .toString();
    }
}
