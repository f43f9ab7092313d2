/*
 * Builds the request for an instalment-information query: a request head, a payment token, an
 * amount kept as text, a call type, coupon entries, a change-term value, an extension string, a
 * stage count and a list of status strings. The base class reaches the head through the overridden
 * getRequestHead and setRequestHead, which use the head field declared in this class. The other
 * fields are set through the constructor or the setters with no checks. equals compares all nine
 * fields, while hashCode and toString skip couponInfoList.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class StageInfoQueryServiceRequestType extends PayHttpBaseRequest implements Serializable {
    /**
     * Fixed serial version; changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Declared in this class and exposed to the base class only through the overridden head
     * accessors.
     */
    public RequestHead head;
    public String payToken;
    public String payAmount;
    public String callType;
    /**
     * Stored by reference like the status list, so later edits to the caller's list show through
     * this request.
     */
    public List<FncCouponInfoModel> couponInfoList;
    public String changeTerm;
    public String qunarExtendInfo;
    public Integer stageCount;
    public List<String> status;

    /**
     * Assigns all nine values positionally; several neighbouring parameters are Strings, so
     * swapped arguments still compile.
     */
    public StageInfoQueryServiceRequestType(RequestHead head, String payToken, String payAmount, String callType, List<FncCouponInfoModel> couponInfoList, String changeTerm, String qunarExtendInfo, Integer stageCount, List<String> status) {
        this.head = head;
        this.payToken = payToken;
        this.payAmount = payAmount;
        this.callType = callType;
        this.couponInfoList = couponInfoList;
        this.changeTerm = changeTerm;
        this.qunarExtendInfo = qunarExtendInfo;
        this.stageCount = stageCount;
        this.status = status;
    }

    /**
     * Leaves every field null, including head, until the setters are called.
     */
    public StageInfoQueryServiceRequestType() {
    }

    /**
     * The base class reads and writes the head through these two overrides, so the head field here
     * is the one they see.
     */
    @Override
    public RequestHead getRequestHead() {
        return this.head;
    }

    @Override
    public void setRequestHead(RequestHead head) {
        this.head = head;
    }

    public String getPayToken() {
        return this.payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getPayAmount() {
        return this.payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getCallType() {
        return this.callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getChangeTerm() {
        return this.changeTerm;
    }

    public List<FncCouponInfoModel> getCouponInfoList() {
        return this.couponInfoList;
    }

    public void setCouponInfoList(List<FncCouponInfoModel> couponInfoList) {
        this.couponInfoList = couponInfoList;
    }

    public void setChangeTerm(String changeTerm) {
        this.changeTerm = changeTerm;
    }

    public String getQunarExtendInfo() {
        return this.qunarExtendInfo;
    }

    public void setQunarExtendInfo(String qunarExtendInfo) {
        this.qunarExtendInfo = qunarExtendInfo;
    }

    public Integer getStageCount() {
        return this.stageCount;
    }

    public void setStageCount(Integer stageCount) {
        this.stageCount = stageCount;
    }

    public List<String> getStatus() {
        return this.status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    /**
     * Rejects null and other runtime classes, subclasses included, then compares all nine fields
     * with Objects.equals, couponInfoList among them, so requests with different coupon lists are
     * never equal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        StageInfoQueryServiceRequestType that = (StageInfoQueryServiceRequestType) obj;
        return Objects.equals(this.head, that.head)
                && Objects.equals(this.payToken, that.payToken)
                && Objects.equals(this.payAmount, that.payAmount)
                && Objects.equals(this.callType, that.callType)
                && Objects.equals(this.couponInfoList, that.couponInfoList)
                && Objects.equals(this.changeTerm, that.changeTerm)
                && Objects.equals(this.qunarExtendInfo, that.qunarExtendInfo)
                && Objects.equals(this.stageCount, that.stageCount)
                && Objects.equals(this.status, that.status);
    }

    @Override
    public int hashCode() {
        // Covers eight fields and leaves out couponInfoList. This still agrees with equals, since
        // equal requests also have equal other fields, but requests that differ only in coupons
        // share a hash. With all eight fields null the result is 31^8, which wraps to -1807454463.
        int result = 1;
        result = 31 * result + (head == null ? 0 : head.hashCode());
        result = 31 * result + (payToken == null ? 0 : payToken.hashCode());
        result = 31 * result + (payAmount == null ? 0 : payAmount.hashCode());
        result = 31 * result + (callType == null ? 0 : callType.hashCode());
        result = 31 * result + (changeTerm == null ? 0 : changeTerm.hashCode());
        result = 31 * result + (qunarExtendInfo == null ? 0 : qunarExtendInfo.hashCode());
        result = 31 * result + (stageCount == null ? 0 : stageCount.hashCode());
        result = 31 * result + (status == null ? 0 : status.hashCode());
        return result;
    }

    public String toString() {
        // Prints head and the seven scalar and status fields; couponInfoList does not appear in
        // the text.
        return MoreObjects.toStringHelper(this).add("head", head).add("payToken", payToken)
                 .add("payAmount", payAmount).add("callType", callType)
                 .add("changeTerm", changeTerm).add("qunarExtendInfo", qunarExtendInfo)
                 .add("stageCount", stageCount).add("status", status).toString();
    }
}
