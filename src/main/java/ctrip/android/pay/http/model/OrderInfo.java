/*
 * Describes an order as a serializable bean of twelve fields. They are set together through the
 * twelve-argument constructor or one by one after the empty constructor. All twelve take part in
 * equals, hashCode and toString, compared by value, with two nulls counted as equal. The amount,
 * currency and several codes are kept as Strings, so their comparison is textual. The extend list
 * and every other value are stored as passed in, with no checks or copying.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * payMode comes last, after extend. Callers must follow this parameter order, and several
     * neighbouring parameters share a type, so swapped arguments would still compile.
     */
    public OrderInfo(Integer payType, String outTradeNo, String orderAmount, String orderCurrency, String orderTitle, String orderSubTitle, Integer submitTimeOut, Integer orderValidity, Boolean hasOrderSummary, String payOrderInfo, List<KeyValueItem> extend, String payMode) {
        super();
        this.payType = payType;
        this.outTradeNo = outTradeNo;
        this.orderAmount = orderAmount;
        this.orderCurrency = orderCurrency;
        this.orderTitle = orderTitle;
        this.orderSubTitle = orderSubTitle;
        this.submitTimeOut = submitTimeOut;
        this.orderValidity = orderValidity;
        this.hasOrderSummary = hasOrderSummary;
        this.payOrderInfo = payOrderInfo;
        this.extend = extend;
        this.payMode = payMode;
    }
    public  OrderInfo() { }

    /** 下面对OrderInfo的所有字段进行定义 */
    public  Integer payType;

    public Integer getPayType() {
        return payType;
    }
    public void setPayType(Integer payType) {
        this.payType = payType;
    }
    public  String outTradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
    /**
     * Kept as text, so "10.0" and "10.00" are different amounts for equals and hashCode.
     */
    public  String orderAmount;

    public String getOrderAmount() {
        return orderAmount;
    }
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }
    public  String orderCurrency;

    public String getOrderCurrency() {
        return orderCurrency;
    }
    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }
    public  String orderTitle;

    public String getOrderTitle() {
        return orderTitle;
    }
    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }
    public  String orderSubTitle;

    public String getOrderSubTitle() {
        return orderSubTitle;
    }
    public void setOrderSubTitle(String orderSubTitle) {
        this.orderSubTitle = orderSubTitle;
    }
    /**
     * A null and a 0 here make the objects unequal, yet both add 0 to hashCode, because Integer 0
     * hashes to 0.
     */
    public  Integer submitTimeOut;

    public Integer getSubmitTimeOut() {
        return submitTimeOut;
    }
    public void setSubmitTimeOut(Integer submitTimeOut) {
        this.submitTimeOut = submitTimeOut;
    }
    public  Integer orderValidity;

    public Integer getOrderValidity() {
        return orderValidity;
    }
    public void setOrderValidity(Integer orderValidity) {
        this.orderValidity = orderValidity;
    }
    /**
     * Three states are possible: null, true or false. isHasOrderSummary returns the boxed value,
     * and unboxing a null throws NullPointerException.
     */
    public  Boolean hasOrderSummary;

    public Boolean isHasOrderSummary() {
        return hasOrderSummary;
    }
    public void setHasOrderSummary(Boolean hasOrderSummary) {
        this.hasOrderSummary = hasOrderSummary;
    }
    public  String payOrderInfo;

    public String getPayOrderInfo() {
        return payOrderInfo;
    }
    public void setPayOrderInfo(String payOrderInfo) {
        this.payOrderInfo = payOrderInfo;
    }
    /** 扩展字段 */
    public  List<KeyValueItem> extend;

    public List<KeyValueItem> getExtend() {
        return extend;
    }
    public void setExtend(List<KeyValueItem> extend) {
        this.extend = extend;
    }
    public  String payMode;

    public String getPayMode() {
        return payMode;
    }
    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The exact-class check keeps subclass instances from ever being equal to an OrderInfo.
        if (getClass() != o.getClass()) {
            return false;
        }
        OrderInfo other = (OrderInfo)o;
        // The check order here only changes where evaluation stops early. The result is the same
        // as comparing all twelve fields.
        return Objects.equals(payType, other.payType) && Objects.equals(outTradeNo, other.outTradeNo) && Objects.equals(orderAmount, other.orderAmount) && Objects.equals(orderCurrency, other.orderCurrency) && Objects.equals(orderTitle, other.orderTitle) && Objects.equals(orderSubTitle, other.orderSubTitle) && Objects.equals(submitTimeOut, other.submitTimeOut) && Objects.equals(orderValidity, other.orderValidity) && Objects.equals(hasOrderSummary, other.hasOrderSummary) && Objects.equals(payOrderInfo, other.payOrderInfo) && Objects.equals(payMode, other.payMode) && Objects.equals(extend, other.extend);
    }
    @Override
    public int hashCode() {
        // Folds all twelve fields as result = 31 * result + fieldHash, with 0 for null. If only
        // payType = 1 is set, the first step gives 31*1+1 = 32, and each of the eleven null fields
        // after it multiplies by 31. extend is folded before payMode, so reordering these lines
        // changes the hash values.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((payType == null) ? 0 : payType.hashCode());
        result = prime * result + ((outTradeNo == null) ? 0 : outTradeNo.hashCode());
        result = prime * result + ((orderAmount == null) ? 0 : orderAmount.hashCode());
        result = prime * result + ((orderCurrency == null) ? 0 : orderCurrency.hashCode());
        result = prime * result + ((orderTitle == null) ? 0 : orderTitle.hashCode());
        result = prime * result + ((orderSubTitle == null) ? 0 : orderSubTitle.hashCode());
        result = prime * result + ((submitTimeOut == null) ? 0 : submitTimeOut.hashCode());
        result = prime * result + ((orderValidity == null) ? 0 : orderValidity.hashCode());
        result = prime * result + ((hasOrderSummary == null) ? 0 : hasOrderSummary.hashCode());
        result = prime * result + ((payOrderInfo == null) ? 0 : payOrderInfo.hashCode());
        result = prime * result + ((extend == null) ? 0 : extend.hashCode());
        result = prime * result + ((payMode == null) ? 0 : payMode.hashCode());
        return result;
        }
    @Override
    public String toString() {
        // Prints the fields in declaration order, with extend shown through the list's own
        // toString.
        return MoreObjects.toStringHelper(this)
            .add("payType", payType)
            .add("outTradeNo", outTradeNo)
            .add("orderAmount", orderAmount)
            .add("orderCurrency", orderCurrency)
            .add("orderTitle", orderTitle)
            .add("orderSubTitle", orderSubTitle)
            .add("submitTimeOut", submitTimeOut)
            .add("orderValidity", orderValidity)
            .add("hasOrderSummary", hasOrderSummary)
            .add("payOrderInfo", payOrderInfo)
            .add("extend", extend)
            .add("payMode", payMode)
            .toString();
        }
}
