/*
 * Holds the result of a payment list search: display, catalog, discount, order, validation rule,
 * cashier and authentication sections, two lists of attribute names, and extension key-value
 * pairs, next to the response head declared in PayHttpBaseResponse. It is a plain mutable holder
 * with public fields, a no-argument constructor that leaves every field declared here null, and an
 * all-fields constructor. equals, hashCode and toString all walk the same twelve values with head
 * first, so two responses are equal only when every section matches. No call order is required,
 * and any field may be null.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Java serialization of this object succeeds only when every non-null field value, list elements
 * included, is itself serializable at runtime; otherwise writing it throws
 * NotSerializableException.
 */
public class PaymentListSearchResponse extends PayHttpBaseResponse implements Serializable {
    public DisplayInfo displayInfo; // 显示对象
    public PayCatalogInfo payCatalogInfo; // 支付目录对象
    public List<PayDiscountInfo> payDiscountInfoList; // 营销列表
    public OrderInfo orderInfo; // 订单对象
    public List<ValidationRule> validationRuleList; // 预校验规则列表
    public IbuUniqueInfo ibuUniqueInfo; // ibu唯一响应字段
    public List<String> merchantAttributes; // 商家安全属性，只有字段无具体值
    public FrontCashierInfo frontCashierInfo; // 收银台基础字段
    public AuthenticationUserInfo authenticationUserInfo; //认证信息
    public List<String> userInfoAttributes;// 需要用户输入信息字段，只有字段无具体值
    public List<KeyValueItem> extend;// 扩展字段

    /**
     * Every argument is stored by reference and no list is copied, so later changes to a list the
     * caller passed in show through this response and change its equals and hashCode results.
     */
    public PaymentListSearchResponse(ResponseHead head, DisplayInfo displayInfo,
                                     PayCatalogInfo payCatalogInfo,
                                     List<PayDiscountInfo> payDiscountInfoList,
                                     OrderInfo orderInfo,
                                     List<ValidationRule> validationRuleList,
                                     IbuUniqueInfo ibuUniqueInfo,
                                     List<String> merchantAttributes,
                                     FrontCashierInfo frontCashierInfo,
                                     AuthenticationUserInfo authenticationUserInfo,
                                     List<String> userInfoAttributes,
                                     List<KeyValueItem> extend) {
        // head is not declared in this class; it comes from PayHttpBaseResponse, and within this
        // class only this constructor and setHead write it.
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
        this.userInfoAttributes = userInfoAttributes;
        this.extend = extend;
    }

    /**
     * Leaves the fields declared here null; equals, hashCode and toString all accept that state
     * without throwing.
     */
    public PaymentListSearchResponse() {
    }

    /**
     * Reads the inherited head so callers can use the same accessor style as the other sections.
     */
    public ResponseHead getHead() {
        return this.head;
    }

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

    /**
     * Returns the live list rather than a copy, so adding or removing discount entries through it
     * alters this response's equals and hashCode results.
     */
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

    public List<String> getUserInfoAttributes() {
        return userInfoAttributes;
    }

    public void setUserInfoAttributes(List<String> userInfoAttributes) {
        this.userInfoAttributes = userInfoAttributes;
    }

    public List<KeyValueItem> getExtend() {
        return extend;
    }

    public void setExtend(List<KeyValueItem> extend) {
        this.extend = extend;
    }

    /**
     * Rejects null and any object whose runtime class differs, so an instance of a subclass never
     * equals a plain PaymentListSearchResponse, even when every field matches. There is no
     * same-reference shortcut; comparing an object with itself still checks all twelve fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PaymentListSearchResponse other = (PaymentListSearchResponse) obj;
        // Objects.equals treats two nulls as equal and otherwise calls the value's own equals, so
        // the lists are compared element by element in order, and the same entries in a different
        // order make the responses unequal.
        return
                Objects.equals(head, other.head) &&
                Objects.equals(displayInfo, other.displayInfo) &&
                Objects.equals(payCatalogInfo, other.payCatalogInfo) &&
                Objects.equals(payDiscountInfoList, other.payDiscountInfoList) &&
                Objects.equals(orderInfo, other.orderInfo) &&
                Objects.equals(validationRuleList, other.validationRuleList) &&
                Objects.equals(ibuUniqueInfo, other.ibuUniqueInfo) &&
                Objects.equals(merchantAttributes, other.merchantAttributes) &&
                Objects.equals(frontCashierInfo, other.frontCashierInfo) &&
                Objects.equals(authenticationUserInfo, other.authenticationUserInfo) &&
                Objects.equals(userInfoAttributes, other.userInfoAttributes) &&
                Objects.equals(extend, other.extend);
    }

    /**
     * Folds the same twelve fields as equals into one int using the multiplier 31, with null
     * counting as 0, so equal responses hash alike. Position matters: with only head set to a
     * value hashing to h, the result starts at 1, becomes 31 + h after head, and after the eleven
     * null fields is 31^12 + 31^11·h, wrapped silently to int.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (head == null ? 0 : head.hashCode());
        result = 31 * result + (displayInfo == null ? 0 : displayInfo.hashCode());
        result = 31 * result + (payCatalogInfo == null ? 0 : payCatalogInfo.hashCode());
        result = 31 * result + (payDiscountInfoList == null ? 0 : payDiscountInfoList.hashCode());
        result = 31 * result + (orderInfo == null ? 0 : orderInfo.hashCode());
        result = 31 * result + (validationRuleList == null ? 0 : validationRuleList.hashCode());
        result = 31 * result + (ibuUniqueInfo == null ? 0 : ibuUniqueInfo.hashCode());
        result = 31 * result + (merchantAttributes == null ? 0 : merchantAttributes.hashCode());
        result = 31 * result + (frontCashierInfo == null ? 0 : frontCashierInfo.hashCode());
        result = 31 * result + (authenticationUserInfo == null ? 0 : authenticationUserInfo.hashCode());
        result = 31 * result + (userInfoAttributes == null ? 0 : userInfoAttributes.hashCode());
        result = 31 * result + (extend == null ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Each field is passed with a label so the printed form names every section; a field added
        // to the class must also be added here, in equals and in hashCode to keep the three
        // consistent.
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
                .add("userInfoSaveAttributes", userInfoAttributes)
                .add("extend", extend)
                .toString();
    }

}
