/*
 * Serializable response holder built on PayHttpBaseResponse that adds three lists, of bank card,
 * discount and service charge entries, and one string. The inherited head is set by the
 * all-arguments constructor and exposed through overriding accessors. equals and hashCode cover
 * the head and all four local fields in the same order, list members included, and toString passes
 * the same five to MoreObjects.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class UsedCardSecondResponseType extends PayHttpBaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lists are held by reference, never copied, so edits made through the original list after
     * construction or setting show up in this object and its hash.
     */
    public List<BankCardInfo> creditCardList;

    public List<PayDiscountInfo> pDiscountInfoList;

    public List<ServiceChargeInfo> serviceChargeInfoList;

    public String paymentInfoEncryption;

    /**
     * Argument order matters; the three list types differ, so swapping two lists fails to compile.
     */
    public UsedCardSecondResponseType(ResponseHead head, List<BankCardInfo> creditCardList,
                                      List<PayDiscountInfo> pDiscountInfoList,
                                      List<ServiceChargeInfo> serviceChargeInfoList,
                                      String paymentInfoEncryption) {
        // head is inherited from PayHttpBaseResponse, not declared here.
        this.head = head;

        this.creditCardList = creditCardList;

        this.pDiscountInfoList = pDiscountInfoList;

        this.serviceChargeInfoList = serviceChargeInfoList;

        this.paymentInfoEncryption = paymentInfoEncryption;
    }

    public UsedCardSecondResponseType() {

    }

    /**
     * Returns the inherited head, marked as an override of the base accessor.
     */
    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public List<BankCardInfo> getCreditCardList() {
        return creditCardList;
    }

    public void setCreditCardList(List<BankCardInfo> creditCardList) {
        this.creditCardList = creditCardList;
    }

    /**
     * Accessor pair for pDiscountInfoList, named with a capital P after the field's lowercase
     * prefix.
     */
    public List<PayDiscountInfo> getPDiscountInfoList() {
        return pDiscountInfoList;
    }

    public void setPDiscountInfoList(List<PayDiscountInfo> pDiscountInfoList) {
        this.pDiscountInfoList = pDiscountInfoList;
    }

    public List<ServiceChargeInfo> getServiceChargeInfoList() {
        return serviceChargeInfoList;
    }

    public void setServiceChargeInfoList(List<ServiceChargeInfo> serviceChargeInfoList) {
        this.serviceChargeInfoList = serviceChargeInfoList;
    }

    public String getPaymentInfoEncryption() {
        return paymentInfoEncryption;
    }

    public void setPaymentInfoEncryption(String paymentInfoEncryption) {
        this.paymentInfoEncryption = paymentInfoEncryption;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // getClass comparison rules out subclass instances as equal.
        if (getClass() != obj.getClass()) return false;
        boolean result = false;
        UsedCardSecondResponseType item = (UsedCardSecondResponseType) obj;
        // Lists compare by ordered, element-wise equals, so equal contents in a different order
        // count as unequal, and null never equals an empty list.
        result = Objects.equals(head, item.head) &&
                Objects.equals(creditCardList, item.creditCardList) &&
                Objects.equals(pDiscountInfoList, item.pDiscountInfoList) &&
                Objects.equals(serviceChargeInfoList, item.serviceChargeInfoList) &&
                Objects.equals(paymentInfoEncryption, item.paymentInfoEncryption);

        return result;
    }

    @Override
    public int hashCode() {
        // Same 31-based fold as equals' order, null as 0, with List.hashCode giving
        // order-sensitive values for each list.
        int hashCode = 1;

        hashCode = hashCode * 31 + (head == null ? 0 : head.hashCode());
        hashCode = hashCode * 31 + (creditCardList == null ? 0 : creditCardList.hashCode());
        hashCode = hashCode * 31 + (pDiscountInfoList == null ? 0 : pDiscountInfoList.hashCode());
        hashCode = hashCode * 31 + (serviceChargeInfoList == null ? 0 : serviceChargeInfoList.hashCode());
        hashCode = hashCode * 31 + (paymentInfoEncryption == null ? 0 : paymentInfoEncryption.hashCode());

        return hashCode;
    }

    @Override
    public String toString() {
        // Passes the head and each list as objects; how they render depends on MoreObjects and the
        // list elements' own toString.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("creditCardList", creditCardList)
                .add("pDiscountInfoList", pDiscountInfoList)
                .add("serviceChargeInfoList", serviceChargeInfoList)
                .add("paymentInfoEncryption", paymentInfoEncryption)
                .toString();
    }
}
