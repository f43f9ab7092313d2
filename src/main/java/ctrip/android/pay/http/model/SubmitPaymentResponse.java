/*
 * Carries the reply to a payment submission as plain data: every value sits in a public mutable
 * field with a matching getter and setter, so callers may fill an instance either through the
 * all-argument constructor or field by field after the no-argument one. Nothing is validated or
 * derived, and no state is shared between instances. equals, hashCode and toString all walk the
 * same set of values (the inherited head plus each field declared here), which keeps equality and
 * hashing consistent. Adding a field therefore means touching the constructor, an accessor pair
 * and all three of those methods together.
 */
package ctrip.android.pay.http.model;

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
 * Java serialization of an instance works only when every non-null referenced value (head,
 * thirdPartyInfo and the elements of each list) is serializable too; otherwise writing it throws
 * NotSerializableException at runtime.
 */
public class SubmitPaymentResponse extends PayHttpBaseResponse implements Serializable{
    /**
     * Kept fixed at 1, so streams written before and after a field change still match; on reading,
     * fields missing from the stream keep their default of null.
     */
    private static final long serialVersionUID = 1L;

    public String payNo;

    /**
     * The list reference is stored as given, so changes the producer makes to it later show
     * through here and in equals and hashCode.
     */
    public List<RiskAndPwdInfo> riskAndPwdInfos;

    /**
     * vcode  chain token
     */
    public String vChainToken;

    /**
     * vcode status
     */
    public Integer vCodeStatus;

    public List<GuideInfo> guideInfos;

    public ThirdPayPackage thirdPartyInfo;

    public List<KeyValueItem> threedsInfos;

    public List<PayDiscountInfo> discountInfos;

    public String discountAmount;

    public String discountDisabledDisplay;


    public Integer orderLeftTime;

    public Integer thresholdTime;

    public String cardInfoId;

    /**
     * Declared as ArrayList rather than List, so the constructor and setDccInfos accept only an
     * ArrayList or a subclass of it.
     */
    public ArrayList<DccInfo> dccInfos;

    public String weixinDaifuUrl;

    public Integer notifyOptType;

    public String tokenData;

    public String sendPhone;

    public String sendPhoneAreaCode;

    public String showPhoneNo;


    public Long orderIdExtend;

    public String extend;

    /**
     * Boxed, so it can be null after the no-argument constructor, while the full constructor
     * always leaves a value here.
     */
    public Integer rcErrorType;

    public List<KeyValueItem> largeRemittanceInfos;
    
    public String tradeNo;

    public String jsonExtend;

    /**
     * Arguments are positional and their order differs from the field order: largeRemittanceInfos
     * follows discountInfos, and jsonExtend comes before tradeNo, so callers must match this
     * signature rather than the declarations. Every reference is stored without copying.
     */
    public SubmitPaymentResponse (ResponseHead head, String payNo, List<RiskAndPwdInfo> riskAndPwdInfos, String vChainToken,
                                  Integer vCodeStatus, List<GuideInfo> guideInfos, ThirdPayPackage thirdPartyInfo,
                                  List<KeyValueItem> threedsInfos, List<PayDiscountInfo> discountInfos, List<KeyValueItem> largeRemittanceInfos,
                                  String discountAmount, String discountDisabledDisplay, Integer orderLeftTime,
                                  Integer thresholdTime, String cardInfoId, ArrayList<DccInfo> dccInfos, String weixinDaifuUrl,
                                  Integer notifyOptType, String tokenData, String sendPhone, String sendPhoneAreaCode,
                                  String showPhoneNo, Long orderIdExtend, String extend, String jsonExtend, String tradeNo,
                                  int rcErrorType) {
        // head is inherited from PayHttpBaseResponse and is assigned directly, without calling any
        // base-class constructor with arguments.
        this.head = head;
        this.payNo = payNo;
        this.riskAndPwdInfos = riskAndPwdInfos;
        this.vChainToken = vChainToken;
        this.vCodeStatus = vCodeStatus;
        this.guideInfos = guideInfos;
        this.thirdPartyInfo = thirdPartyInfo;
        this.threedsInfos = threedsInfos;
        this.discountInfos = discountInfos;
        this.largeRemittanceInfos = largeRemittanceInfos;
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
        this.sendPhoneAreaCode = sendPhoneAreaCode;
        this.showPhoneNo = showPhoneNo;
        this.orderIdExtend = orderIdExtend;
        this.extend = extend;
        this.jsonExtend = jsonExtend;
        this.tradeNo = tradeNo;
        // The int parameter is autoboxed into the Integer field, so an instance built here never
        // has a null rcErrorType; passing 0 stores Integer 0, not null.
        this.rcErrorType = rcErrorType;
    }

    /**
     * Leaves every field declared here at null, for code that builds the response step by step
     * through setters or public fields.
     */
    public SubmitPaymentResponse() {
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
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

    /**
     * Returns the stored ArrayList itself, so edits by the caller change this response and its
     * hash.
     */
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

    public String getSendPhoneAreaCode() {
        return sendPhoneAreaCode;
    }

    public void setSendPhoneAreaCode(String sendPhoneAreaCode) {
        this.sendPhoneAreaCode = sendPhoneAreaCode;
    }

    public String getShowPhoneNo() {
        return showPhoneNo;
    }

    public void setShowPhoneNo(String showPhoneNo) {
        this.showPhoneNo = showPhoneNo;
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

    public String getJsonExtend() {
        return jsonExtend;
    }

    public void setJsonExtend(String jsonExtend) {
        this.jsonExtend = jsonExtend;
    }

    /**
     * Can return null when the no-argument constructor was used or null was set, so unboxing the
     * result to int would then throw NullPointerException.
     */
    public Integer getRcErrorType() {
        return rcErrorType;
    }

    public void setRcErrorType(Integer rcErrorType) {
        this.rcErrorType = rcErrorType;
    }

    public List<KeyValueItem> getLargeRemittanceInfos() {
        return largeRemittanceInfos;
    }

    public void setLargeRemittanceInfos(List<KeyValueItem> largeRemittanceInfos) {
        this.largeRemittanceInfos = largeRemittanceInfos;
    }

    /**
     * Two responses are equal when they have the same runtime class and every compared value
     * matches; only head is compared from the base class.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain SubmitPaymentResponse, which keeps equals symmetric.
        if (getClass () != obj.getClass ()) {
            return false;
        }
        final SubmitPaymentResponse other = (SubmitPaymentResponse)obj;
        // Objects.equals treats two nulls as equal and a null against a non-null as unequal. List
        // fields compare element by element in order, so the elements' own equals decides, and an
        // empty list differs from null.
        return Objects.equals (this.head, other.head)
                && Objects.equals (this.payNo, other.payNo)
                && Objects.equals (this.riskAndPwdInfos, other.riskAndPwdInfos)
                && Objects.equals (this.vChainToken, other.vChainToken)
                && Objects.equals (this.vCodeStatus, other.vCodeStatus)
                && Objects.equals (this.guideInfos, other.guideInfos)
                && Objects.equals (this.thirdPartyInfo, other.thirdPartyInfo)
                && Objects.equals (this.threedsInfos, other.threedsInfos)
                && Objects.equals (this.discountInfos, other.discountInfos)
                && Objects.equals (this.discountAmount, other.discountAmount)
                && Objects.equals (this.discountDisabledDisplay, other.discountDisabledDisplay)
                && Objects.equals (this.orderLeftTime, other.orderLeftTime)
                && Objects.equals (this.thresholdTime, other.thresholdTime)
                && Objects.equals (this.cardInfoId, other.cardInfoId)
                && Objects.equals (this.dccInfos, other.dccInfos)
                && Objects.equals (this.weixinDaifuUrl, other.weixinDaifuUrl)
                && Objects.equals (this.notifyOptType, other.notifyOptType)
                && Objects.equals (this.tokenData, other.tokenData)
                && Objects.equals (this.sendPhone, other.sendPhone)
                && Objects.equals (this.sendPhoneAreaCode, other.sendPhoneAreaCode)
                && Objects.equals (this.showPhoneNo, other.showPhoneNo)
                && Objects.equals (this.orderIdExtend, other.orderIdExtend)
                && Objects.equals (this.extend, other.extend)
                && Objects.equals (this.jsonExtend, other.jsonExtend)
                && Objects.equals (this.rcErrorType, other.rcErrorType)
                && Objects.equals (this.tradeNo, other.tradeNo)
                && Objects.equals (this.largeRemittanceInfos, other.largeRemittanceInfos);
    }

    /**
     * Folds each compared value in the same order as equals with the usual 31 multiplier, so equal
     * objects get equal hashes. A null contributes 0, and int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting from 1, a step with a null value gives 31 × 1 + 0 = 31, and the next null step
        // gives 31 × 31 = 961, so the position of each value changes its weight.
        result = prime * result + ((this.head == null) ? 0 : this.head.hashCode ());
        result = prime * result + ((this.payNo == null) ? 0 : this.payNo.hashCode ());
        result = prime * result + ((this.riskAndPwdInfos == null) ? 0 : this.riskAndPwdInfos.hashCode ());
        result = prime * result + ((this.vChainToken == null) ? 0 : this.vChainToken.hashCode ());
        result = prime * result + ((this.vCodeStatus == null) ? 0 : this.vCodeStatus.hashCode ());
        result = prime * result + ((this.guideInfos == null) ? 0 : this.guideInfos.hashCode ());
        result = prime * result + ((this.thirdPartyInfo == null) ? 0 : this.thirdPartyInfo.hashCode ());
        result = prime * result + ((this.threedsInfos == null) ? 0 : this.threedsInfos.hashCode ());
        result = prime * result + ((this.discountInfos == null) ? 0 : this.discountInfos.hashCode ());
        result = prime * result + ((this.discountAmount == null) ? 0 : this.discountAmount.hashCode ());
        result = prime * result + ((this.discountDisabledDisplay == null) ? 0 : this.discountDisabledDisplay.hashCode ());
        result = prime * result + ((this.orderLeftTime == null) ? 0 : this.orderLeftTime.hashCode ());
        result = prime * result + ((this.thresholdTime == null) ? 0 : this.thresholdTime.hashCode ());
        result = prime * result + ((this.cardInfoId == null) ? 0 : this.cardInfoId.hashCode ());
        result = prime * result + ((this.dccInfos == null) ? 0 : this.dccInfos.hashCode ());
        result = prime * result + ((this.weixinDaifuUrl == null) ? 0 : this.weixinDaifuUrl.hashCode ());
        result = prime * result + ((this.notifyOptType == null) ? 0 : this.notifyOptType.hashCode ());
        result = prime * result + ((this.tokenData == null) ? 0 : this.tokenData.hashCode ());
        result = prime * result + ((this.sendPhone == null) ? 0 : this.sendPhone.hashCode ());
        result = prime * result + ((this.sendPhoneAreaCode == null) ? 0 : this.sendPhoneAreaCode.hashCode ());
        result = prime * result + ((this.showPhoneNo == null) ? 0 : this.showPhoneNo.hashCode ());
        result = prime * result + ((this.orderIdExtend == null) ? 0 : this.orderIdExtend.hashCode ());
        result = prime * result + ((this.extend == null) ? 0 : this.extend.hashCode ());
        result = prime * result + ((this.jsonExtend == null) ? 0 : this.jsonExtend.hashCode ());
        result = prime * result + ((this.rcErrorType == null) ? 0 : this.rcErrorType.hashCode ());
        result = prime * result + ((this.tradeNo == null) ? 0 : this.tradeNo.hashCode ());
        result = prime * result + ((this.largeRemittanceInfos == null) ? 0 : this.largeRemittanceInfos.hashCode ());
        return result;
    }

    /**
     * Builds text from every value in the same order as equals, including the token and phone
     * strings as they are held; null values are passed through to MoreObjects unchanged.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper (this)
                .add ("head", this.head)
                .add ("payNo", this.payNo)
                .add ("riskAndPwdInfos", this.riskAndPwdInfos)
                .add ("vChainToken", this.vChainToken)
                .add ("vCodeStatus", this.vCodeStatus)
                .add ("guideInfos", this.guideInfos)
                .add ("thirdPartyInfo", this.thirdPartyInfo)
                .add ("threedsInfos", this.threedsInfos)
                .add ("discountInfos", this.discountInfos)
                .add ("discountAmount", this.discountAmount)
                .add ("discountDisabledDisplay", this.discountDisabledDisplay)
                .add ("orderLeftTime", this.orderLeftTime)
                .add ("thresholdTime", this.thresholdTime)
                .add ("cardInfoId", this.cardInfoId)
                .add ("dccInfos", this.dccInfos)
                .add ("weixinDaifuUrl", this.weixinDaifuUrl)
                .add ("notifyOptType", this.notifyOptType)
                .add ("tokenData", this.tokenData)
                .add ("sendPhone", this.sendPhone)
                .add ("sendPhoneAreaCode", this.sendPhoneAreaCode)
                .add ("showPhoneNo", this.showPhoneNo)
                .add ("orderIdExtend", this.orderIdExtend)
                .add ("extend", this.extend)
                .add ("jsonExtend", this.jsonExtend)
                .add ("rcErrorType", this.rcErrorType)
                .add ("tradeNo", this.tradeNo)
                .add ("largeRemittanceInfos", this.largeRemittanceInfos)
                .toString ();
    }
}
