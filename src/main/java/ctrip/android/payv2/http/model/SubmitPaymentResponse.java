/*
 * Holds the answer to an order submission. It carries the response head inherited from
 * PayHttpBaseResponse, plus the pay number, risk and password entries, vChainToken and
 * vCodeStatus, guide, threeds and discount lists, a ThirdPayPackage, timing values, card and
 * DccInfo data, and several extra strings and ids. The class only stores values and never checks
 * or converts them, so any boxed number, list or string may be null when not set. Instances come
 * from the 21-argument constructor, or from the no-argument constructor plus setters or public
 * field writes. equals, hashCode and toString each cover the same 21 values in one order, and all
 * three must stay in step when a field is added.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 订单提交
 */
public class SubmitPaymentResponse extends PayHttpBaseResponse implements Serializable{
    private static final long serialVersionUID = 1L;
    public String payNo;

    /**
     * The same RiskAndPwdInfo type the request sends, so a caller can hand these entries into a
     * later SubmitPaymentRequest without conversion.
     */
    public List<RiskAndPwdInfo> riskAndPwdInfos;

    public String vChainToken;

    /**
     * Boxed Integer, so null stays distinct from 0. Unboxing it without a null check throws
     * NullPointerException.
     */
    public Integer vCodeStatus;

    public List<GuideInfo> guideInfos;

    public ThirdPayPackage thirdPartyInfo;

    /**
     * Held as a list of KeyValueItem rather than a map, so duplicate keys and their order are kept
     * exactly as set.
     */
    public List<KeyValueItem> threedsInfos;

    public List<PayDiscountInfo> discountInfos;

    /**
     * The amount is held as text, so equals compares strings. "10" and "10.00" therefore count as
     * different values.
     */
    public String discountAmount;

    public String discountDisabledDisplay;

    /**
     * Boxed like vCodeStatus. This class attaches no unit or range to this value or to
     * thresholdTime.
     */
    public Integer orderLeftTime;

    public Integer thresholdTime;

    public String cardInfoId;

    /**
     * Declared as ArrayList, unlike the other lists. The constructor and setter therefore accept
     * only an ArrayList or a subclass of it, not any List.
     */
    public ArrayList<DccInfo> dccInfos;

    public String weixinDaifuUrl;

    public Integer notifyOptType;

    public String tokenData;

    public String sendPhone;

    public Long orderIdExtend;

    public String extend;

    /**
     * Takes all 21 values positionally in the field order above, with head going to the inherited
     * field. Runs of neighbouring String and Integer parameters mean a misplaced argument still
     * compiles, so check call sites against this order.
     */
    public SubmitPaymentResponse(ResponseHead head, String payNo, List<RiskAndPwdInfo> riskAndPwdInfos, String vChainToken, Integer vCodeStatus, List<GuideInfo> guideInfos, ThirdPayPackage thirdPartyInfo, List<KeyValueItem> threedsInfos, List<PayDiscountInfo> discountInfos, String discountAmount, String discountDisabledDisplay, Integer orderLeftTime, Integer thresholdTime, String cardInfoId, ArrayList<DccInfo> dccInfos, String weixinDaifuUrl, Integer notifyOptType, String tokenData, String sendPhone, Long orderIdExtend, String extend) {
        this.head = head;
        this.payNo = payNo;
        this.riskAndPwdInfos = riskAndPwdInfos;
        this.vChainToken = vChainToken;
        this.vCodeStatus = vCodeStatus;
        this.guideInfos = guideInfos;
        this.thirdPartyInfo = thirdPartyInfo;
        this.threedsInfos = threedsInfos;
        this.discountInfos = discountInfos;
        this.discountAmount = discountAmount;
        this.discountDisabledDisplay = discountDisabledDisplay;
        this.orderLeftTime = orderLeftTime;
        this.thresholdTime = thresholdTime;
        this.cardInfoId = cardInfoId;
        this.dccInfos = dccInfos;
        this.weixinDaifuUrl = weixinDaifuUrl;
        this.notifyOptType = notifyOptType;
        this.tokenData = tokenData;
        this.sendPhone = sendPhone;
        this.orderIdExtend = orderIdExtend;
        this.extend = extend;
    }

    /**
     * Leaves all twenty fields declared here null.
     */
    public SubmitPaymentResponse() {
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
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

    public Integer getVCodeStatus() {
        return vCodeStatus;
    }

    public void setVCodeStatus(Integer vCodeStatus) {
        this.vCodeStatus = vCodeStatus;
    }

    public List<GuideInfo> getGuideInfos() {
        return guideInfos;
    }

    public void setGuideInfos(List<GuideInfo> guideInfos) {
        this.guideInfos = guideInfos;
    }

    public ThirdPayPackage getThirdPartyInfo() {
        return thirdPartyInfo;
    }

    public void setThirdPartyInfo(ThirdPayPackage thirdPartyInfo) {
        this.thirdPartyInfo = thirdPartyInfo;
    }

    public List<KeyValueItem> getThreedsInfos() {
        return threedsInfos;
    }

    public void setThreedsInfos(List<KeyValueItem> threedsInfos) {
        this.threedsInfos = threedsInfos;
    }

    public List<PayDiscountInfo> getDiscountInfos() {
        return discountInfos;
    }

    public void setDiscountInfos(List<PayDiscountInfo> discountInfos) {
        this.discountInfos = discountInfos;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountDisabledDisplay() {
        return discountDisabledDisplay;
    }

    public void setDiscountDisabledDisplay(String discountDisabledDisplay) {
        this.discountDisabledDisplay = discountDisabledDisplay;
    }

    public Integer getOrderLeftTime() {
        return orderLeftTime;
    }

    public void setOrderLeftTime(Integer orderLeftTime) {
        this.orderLeftTime = orderLeftTime;
    }

    public Integer getThresholdTime() {
        return thresholdTime;
    }

    public void setThresholdTime(Integer thresholdTime) {
        this.thresholdTime = thresholdTime;
    }

    public String getCardInfoId() {
        return cardInfoId;
    }

    public void setCardInfoId(String cardInfoId) {
        this.cardInfoId = cardInfoId;
    }

    public ArrayList<DccInfo> getDccInfos() {
        return dccInfos;
    }

    public void setDccInfos(ArrayList<DccInfo> dccInfos) {
        this.dccInfos = dccInfos;
    }

    public String getWeixinDaifuUrl() {
        return weixinDaifuUrl;
    }

    public void setWeixinDaifuUrl(String weixinDaifuUrl) {
        this.weixinDaifuUrl = weixinDaifuUrl;
    }

    public Integer getNotifyOptType() {
        return notifyOptType;
    }

    public void setNotifyOptType(Integer notifyOptType) {
        this.notifyOptType = notifyOptType;
    }

    public String getTokenData() {
        return tokenData;
    }

    public void setTokenData(String tokenData) {
        this.tokenData = tokenData;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public Long getOrderIdExtend() {
        return orderIdExtend;
    }

    public void setOrderIdExtend(Long orderIdExtend) {
        this.orderIdExtend = orderIdExtend;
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
        // Exact class match, as in the request model: a subclass instance is never equal to a
        // plain response.
        if (this.getClass() != obj.getClass()){
            return false;
        }
        final SubmitPaymentResponse other = (SubmitPaymentResponse) obj;
        // All 21 values must match. Integer and Long fields are compared by value through
        // Objects.equals, not by reference, so two separately boxed 500s are equal. Lists must
        // hold equal elements in the same order.
        return (Objects.equals(head,other.head)
                && Objects.equals(payNo,other.payNo)
                && Objects.equals(riskAndPwdInfos,other.riskAndPwdInfos)
                && Objects.equals(vChainToken,other.vChainToken)
                && Objects.equals(vCodeStatus,other.vCodeStatus)
                && Objects.equals(guideInfos,other.guideInfos)
                && Objects.equals(thirdPartyInfo,other.thirdPartyInfo)
                && Objects.equals(threedsInfos,other.threedsInfos)
                && Objects.equals(discountInfos,other.discountInfos)
                && Objects.equals(discountAmount,other.discountAmount)
                && Objects.equals(discountDisabledDisplay,other.discountDisabledDisplay)
                && Objects.equals(orderLeftTime,other.orderLeftTime)
                && Objects.equals(thresholdTime,other.thresholdTime)
                && Objects.equals(cardInfoId,other.cardInfoId)
                && Objects.equals(dccInfos,other.dccInfos)
                && Objects.equals(weixinDaifuUrl,other.weixinDaifuUrl)
                && Objects.equals(notifyOptType,other.notifyOptType)
                && Objects.equals(tokenData,other.tokenData)
                && Objects.equals(sendPhone,other.sendPhone)
                && Objects.equals(orderIdExtend,other.orderIdExtend)
                && Objects.equals(extend,other.extend));
    }

    @Override
    public int hashCode() {
        // Same 31-based fold as the request, with null adding 0. Overflow wraps silently, which
        // does not harm hashing, and equal responses always get equal hashes because the fold uses
        // exactly the fields equals compares.
        int hash =1;
        hash = hash*31 + (head==null?0:head.hashCode());
        hash = hash*31 + (payNo==null?0:payNo.hashCode());
        hash = hash*31 + (riskAndPwdInfos==null?0:riskAndPwdInfos.hashCode());
        hash = hash*31 + (vChainToken==null?0:vChainToken.hashCode());
        // Integer hashes to its own value, so vCodeStatus 3 adds exactly 3 after the running hash
        // is multiplied by 31.
        hash = hash*31 + (vCodeStatus==null?0:vCodeStatus.hashCode());
        hash = hash*31 + (guideInfos==null?0:guideInfos.hashCode());
        hash = hash*31 + (thirdPartyInfo==null?0:thirdPartyInfo.hashCode());
        hash = hash*31 + (threedsInfos==null?0:threedsInfos.hashCode());
        hash = hash*31 + (discountInfos==null?0:discountInfos.hashCode());
        hash = hash*31 + (discountAmount==null?0:discountAmount.hashCode());
        hash = hash*31 + (discountDisabledDisplay==null?0:discountDisabledDisplay.hashCode());
        hash = hash*31 + (orderLeftTime==null?0:orderLeftTime.hashCode());
        hash = hash*31 + (thresholdTime==null?0:thresholdTime.hashCode());
        hash = hash*31 + (cardInfoId==null?0:cardInfoId.hashCode());
        hash = hash*31 + (dccInfos==null?0:dccInfos.hashCode());
        hash = hash*31 + (weixinDaifuUrl==null?0:weixinDaifuUrl.hashCode());
        hash = hash*31 + (notifyOptType==null?0:notifyOptType.hashCode());
        hash = hash*31 + (tokenData==null?0:tokenData.hashCode());
        hash = hash*31 + (sendPhone==null?0:sendPhone.hashCode());
        // Long hashes as (int)(v ^ (v >>> 32)), so 5L adds 5, and ids beyond the int range still
        // fold into 32 bits.
        hash = hash*31 + (orderIdExtend==null?0:orderIdExtend.hashCode());
        hash = hash*31 + (extend==null?0:extend.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // Lists every value, head included, in the same order as equals; the text layout comes
        // from MoreObjects.toStringHelper.
        return MoreObjects.toStringHelper(this)
                .add("head",head)
                .add("payNo",payNo)
                .add("riskAndPwdInfos",riskAndPwdInfos)
                .add("vChainToken",vChainToken)
                .add("vCodeStatus",vCodeStatus)
                .add("guideInfos",guideInfos)
                .add("thirdPartyInfo",thirdPartyInfo)
                .add("threedsInfos",threedsInfos)
                .add("discountInfos",discountInfos)
                .add("discountAmount",discountAmount)
                .add("discountDisabledDisplay",discountDisabledDisplay)
                .add("orderLeftTime",orderLeftTime)
                .add("thresholdTime",thresholdTime)
                .add("cardInfoId",cardInfoId)
                .add("dccInfos",dccInfos)
                .add("weixinDaifuUrl",weixinDaifuUrl)
                .add("notifyOptType",notifyOptType)
                .add("tokenData",tokenData)
                .add("sendPhone",sendPhone)
                .add("orderIdExtend",orderIdExtend)
                .add("extend",extend)
                .toString();
    }
}
