/*
 * Holds one bank card payment option as plain data: identifiers, display text, limits, ID document
 * types, fees, discount keys and risk policy. Each value sits in a public field that is also
 * reached through a getter and setter, and nothing on either path checks or converts it. A card is
 * filled field by field after the no-argument constructor, or all at once through the full
 * constructor. equals, hashCode and toString all walk the same field list in the same order and
 * leave out availableAmount and totalAmount. The class is Serializable, so any non-null nested
 * value or list it holds must also be serializable, or writing a card throws
 * NotSerializableException.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PointQueryInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** 银行卡支付方式model */
public class BankCardInfo implements Serializable{

    /**可用金额*/
    public String availableAmount;
    /**总金额*/
    public String totalAmount;
    /** 支付方式名称（卡名称）
     * "VISA 信用卡", "JCB 信用卡"
     */
    public String name;
    /**支付方式Token*/
    public String paymentWayToken;//支付方式Token
    /**支付路由id*/
    public String routerWayId;
    /**品牌标识*/
    public String brandId;
    /**卡片id*/
    public String cardInfoId;
    /**卡号ref id */
    public String cardNoRefId;
    /**绑卡id*/
    public String bindId;
    /** 掩码后的卡号，如 "**** **** **** ****" */
    public String showNum;
    /**有效期，1023*/
    public String validity;
    /**所有附加属性的key的list
     * ATTRIBUTE_STORABLE(1, "CU_NOTSTORED", "卡片不存储"),
     * ATTRIBUTE_UNCHECKED(2, "CU_NOTCHECKED", "卡片不验证"),
     * ATTRIBUTE_FORBID_WITHHOLD(4, "CU_NODEDUCTION", "不支持扣款"),
     * ATTRIBUTE_HAVE_BIND_CARD(8, "CU_HASBINDCARD", "已绑卡");
     * */
    public List<String> attachAttributes;
    /**新增返回status
     * 只有特殊情况下才会返回，例如：接口入参设置为不展示当前卡或设置为不展示当前卡BU(如SUPPORT_PAY不包含x),不过滤对应status的卡(如FILTER_DISABLED不包含1)
     * CARD_DISABLED(1, "D", "卡片不可用")
     * CARD_CANNOT_PAYMENT(2, "C", "卡片不可支付")
     * CARD_UNSUPPORT_GIFTCARD(4, "X", "卡片不支持礼品卡支付")*/
    public List<String> status;
    /**多种标识
     * 礼品卡持卡主体类型：100-某某卡
     * 礼品卡充值流水号：200-流水号
     * 卡是否推荐：NONRECOMMEND-不推荐"*/
    public String switchTxt;
    /** 卡片策略相关的列表*/
    public List<CardPolicyInfo> cardPolicyList;
    /** 手机号（格式为：+区号-号码）*/
    public String phoneNum="";
    /**
     * 单笔最高限额
     * 如果有值就代表有超限控制*/
    public String maxPayLimitAmount;
    /**
     * 所有证件类型的列表*/
    public List<String> allIdTypeList;
    /**
     * 已经添加的证件类型列表*/
    public List<String> addedIdTypeList;
    /**
     * 可用的证件类型列表*/
    public List<String> availableIdTypeList;
    /**
     * 卡片额外的信息*/
    public String cardExtend;
    /**
     * 卡片信息*/
    public List<KeyValueItem> billingAddress;
    /**
     * 卡片银行code*/
    public String bankCode;
    /** 卡片服务费率*/
    public String serviceFeeRate;
    /**卡片服务费类型*/
    public Integer serviceFeeType;

    /**卡片发卡组织*/
    public String cardOrgnz;

    /** token信息*/
    public TokenInfo tokenInfo;

    /**卡片所参与的优惠券key*/
    public List<String> payDiscountKeys;

    /**卡片所参与的卡优惠券key*/
    public List<String> payRecommendKeys;

    /**卡片所参与的优惠信息*/
    public List<DiscountStatusInfo> discountStatusInfoList;

    /**优惠积分信息*/
    public PointQueryInfo pointQueryInfo;

    /**特约商户信息*/
    public String agreeInfo;

    /**优惠信息积分*/
    public String pointId;

    /**卡片记录号*/
    public String cardRecordId;

    /**卡片semi的风控策略 key:risk_debug_model的code码    value:具体值*/
    public RiskPolicy riskPolicy;
    /**
     * Leaves every field at its declared default: phoneNum starts as an empty string and every
     * other field as null, including availableAmount and totalAmount, which neither constructor
     * sets.
     */
    public BankCardInfo() {
        super();
    }
    /**
     * Java serialization compares this id between the writer and the reader, and a mismatch makes
     * reading a stored stream fail with InvalidClassException, so keep it unchanged while the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Assigns each argument straight to its field with no null checks or defaults. Lists and
     * nested objects are kept by reference, so the caller and this card share them, and a later
     * change to such a list also changes what equals and hashCode return. Most parameters are
     * Strings, so two swapped arguments still compile; match each argument to its position in this
     * list.
     */
    public BankCardInfo(String name, String paymentWayToken,
                        String routerWayId, String brandId, String cardInfoId,
                        String cardNoRefId, String bindId, String showNum,
                        String validity, List<String> attachAttributes, List<String> status, String switchTxt,
                        List<CardPolicyInfo> cardPolicyList, String phoneNum, String maxPayLimitAmount,
                        List<String> allIdTypeList, List<String> addedIdTypeList, List<String> availableIdTypeList, String cardExtend, List<KeyValueItem> billingAddress, String bankCode, String serviceFeeRate, Integer serviceFeeType, String cardOrgnz, TokenInfo tokenInfo, List<String> payDiscountKeys, List<String> payRecommendKeys, List<DiscountStatusInfo> discountStatusInfoList, PointQueryInfo pointQueryInfo, String agreeInfo, String pointId, String cardRecordId, RiskPolicy riskPolicy) {
        this.name = name;
        this.paymentWayToken = paymentWayToken;
        this.routerWayId = routerWayId;
        this.brandId = brandId;
        this.cardInfoId = cardInfoId;
        this.cardNoRefId = cardNoRefId;
        this.bindId = bindId;
        this.showNum = showNum;
        this.validity = validity;
        this.attachAttributes = attachAttributes;
        this.status = status;
        this.switchTxt = switchTxt;
        this.cardPolicyList = cardPolicyList;
        // A null passed here replaces the empty-string default that the no-argument constructor
        // leaves in phoneNum.
        this.phoneNum = phoneNum;
        this.maxPayLimitAmount = maxPayLimitAmount;
        this.allIdTypeList = allIdTypeList;
        this.addedIdTypeList = addedIdTypeList;
        this.availableIdTypeList = availableIdTypeList;
        this.cardExtend = cardExtend;
        this.billingAddress = billingAddress;
        this.bankCode = bankCode;
        this.serviceFeeRate = serviceFeeRate;
        this.serviceFeeType = serviceFeeType;
        this.cardOrgnz = cardOrgnz;
        this.tokenInfo = tokenInfo;
        this.payDiscountKeys = payDiscountKeys;
        this.payRecommendKeys = payRecommendKeys;
        this.discountStatusInfoList = discountStatusInfoList;
        this.pointQueryInfo = pointQueryInfo;
        this.agreeInfo = agreeInfo;
        this.pointId = pointId;
        this.cardRecordId = cardRecordId;
        this.riskPolicy = riskPolicy;
    }

    /**
     * Each accessor below only reads or writes the public field of the same name, so a returned
     * list is the very instance the card holds, and changes made through it show up in this card.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getCardInfoId() {
        return cardInfoId;
    }

    public void setCardInfoId(String cardInfoId) {
        this.cardInfoId = cardInfoId;
    }

    public String getCardNoRefId() {
        return cardNoRefId;
    }

    public void setCardNoRefId(String cardNoRefId) {
        this.cardNoRefId = cardNoRefId;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public List<String> getAttachAttributes() {
        return attachAttributes;
    }

    public void setAttachAttributes(List<String> attachAttributes) {
        this.attachAttributes = attachAttributes;
    }

    /**
     * Returns the held list or null; the no-argument constructor leaves it null, so callers that
     * iterate it must check first.
     */
    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public String getSwitchTxt() {
        return switchTxt;
    }

    public void setSwitchTxt(String switchTxt) {
        this.switchTxt = switchTxt;
    }

    public List<CardPolicyInfo> getCardPolicyList() {
        return cardPolicyList;
    }

    public void setCardPolicyList(List<CardPolicyInfo> cardPolicyList) {
        this.cardPolicyList = cardPolicyList;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * Accepts null as well, which replaces the empty-string default.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMaxPayLimitAmount() {
        return maxPayLimitAmount;
    }

    public void setMaxPayLimitAmount(String maxPayLimitAmount) {
        this.maxPayLimitAmount = maxPayLimitAmount;
    }

    public List<String> getAllIdTypeList() {
        return allIdTypeList;
    }

    public void setAllIdTypeList(List<String> allIdTypeList) {
        this.allIdTypeList = allIdTypeList;
    }

    public List<String> getAddedIdTypeList() {
        return addedIdTypeList;
    }

    public void setAddedIdTypeList(List<String> addedIdTypeList) {
        this.addedIdTypeList = addedIdTypeList;
    }

    public List<String> getAvailableIdTypeList() {
        return availableIdTypeList;
    }

    public void setAvailableIdTypeList(List<String> availableIdTypeList) {
        this.availableIdTypeList = availableIdTypeList;
    }

    public String getCardExtend() {
        return cardExtend;
    }

    public void setCardExtend(String cardExtend) {
        this.cardExtend = cardExtend;
    }

    public List<KeyValueItem> getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(List<KeyValueItem> billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(String serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    /**
     * Returns a boxed Integer that may be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer getServiceFeeType() {
        return serviceFeeType;
    }

    public void setServiceFeeType(Integer serviceFeeType) {
        this.serviceFeeType = serviceFeeType;
    }

    public String getCardOrgnz() {
        return cardOrgnz;
    }

    public void setCardOrgnz(String cardOrgnz) {
        this.cardOrgnz = cardOrgnz;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public List<String> getPayDiscountKeys() {
        return payDiscountKeys;
    }

    public void setPayDiscountKeys(List<String> payDiscountKeys) {
        this.payDiscountKeys = payDiscountKeys;
    }

    public List<String> getPayRecommendKeys() {
        return payRecommendKeys;
    }

    public void setPayRecommendKeys(List<String> payRecommendKeys) {
        this.payRecommendKeys = payRecommendKeys;
    }

    public List<DiscountStatusInfo> getDiscountStatusInfoList() {
        return discountStatusInfoList;
    }

    public void setDiscountStatusInfoList(List<DiscountStatusInfo> discountStatusInfoList) {
        this.discountStatusInfoList = discountStatusInfoList;
    }

    public PointQueryInfo getPointQueryInfo() {
        return pointQueryInfo;
    }

    public void setPointQueryInfo(PointQueryInfo pointQueryInfo) {
        this.pointQueryInfo = pointQueryInfo;
    }

    public String getAgreeInfo() {
        return agreeInfo;
    }

    public void setAgreeInfo(String agreeInfo) {
        this.agreeInfo = agreeInfo;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getCardRecordId() {
        return cardRecordId;
    }

    public void setCardRecordId(String cardRecordId) {
        this.cardRecordId = cardRecordId;
    }

    public RiskPolicy getRiskPolicy() {
        return riskPolicy;
    }

    public void setRiskPolicy(RiskPolicy riskPolicy) {
        this.riskPolicy = riskPolicy;
    }

    /**
     * Two cards are equal when every compared field matches under Objects.equals, where two nulls
     * count as a match; availableAmount and totalAmount are ignored, so cards that differ only
     * there are equal.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument gives false rather than an error, and checking it first keeps the
        // getClass call below from throwing.
        if (o == null) {
            return false;
        }
        // Requiring the exact same runtime class means a subclass instance never equals a plain
        // BankCardInfo, which keeps the relation symmetric in both directions.
        if (getClass() != o.getClass()) {
            return false;
        }
        // The class check above guarantees this cast cannot throw ClassCastException.
        final BankCardInfo other = (BankCardInfo)o;
        // The && chain stops at the first field that differs. List fields compare element by
        // element in order, so status lists ["D","C"] and ["C","D"] are not equal. Nested types
        // such as TokenInfo and RiskPolicy compare through their own equals.
        return Objects.equals(name, other.name)
                && Objects.equals(paymentWayToken, other.paymentWayToken)
                && Objects.equals(routerWayId, other.routerWayId)
                && Objects.equals(brandId, other.brandId)
                && Objects.equals(cardInfoId, other.cardInfoId)
                && Objects.equals(cardNoRefId, other.cardNoRefId)
                && Objects.equals(bindId, other.bindId)
                && Objects.equals(showNum, other.showNum)
                && Objects.equals(validity, other.validity)
                && Objects.equals(attachAttributes, other.attachAttributes)
                && Objects.equals(status, other.status)
                && Objects.equals(switchTxt, other.switchTxt)
                && Objects.equals(cardPolicyList, other.cardPolicyList)
                && Objects.equals(phoneNum, other.phoneNum)
                && Objects.equals(maxPayLimitAmount,other.maxPayLimitAmount)
                && Objects.equals(allIdTypeList,other.allIdTypeList)
                && Objects.equals(addedIdTypeList,other.addedIdTypeList)
                && Objects.equals(availableIdTypeList,other.availableIdTypeList)
                && Objects.equals(cardExtend,other.cardExtend)
                && Objects.equals(billingAddress,other.billingAddress)
                && Objects.equals(bankCode, other.bankCode)
                && Objects.equals(serviceFeeRate, other.serviceFeeRate)
                && Objects.equals(serviceFeeType, other.serviceFeeType)
                && Objects.equals(cardOrgnz, other.cardOrgnz)
                && Objects.equals(tokenInfo,other.tokenInfo)
                && Objects.equals(payDiscountKeys,other.payDiscountKeys)
                && Objects.equals(payRecommendKeys,other.payRecommendKeys)
                && Objects.equals(discountStatusInfoList,other.discountStatusInfoList)
                && Objects.equals(pointQueryInfo,other.pointQueryInfo)
                && Objects.equals(agreeInfo,other.agreeInfo)
                && Objects.equals(pointId,other.pointId)
                && Objects.equals(cardRecordId,other.cardRecordId)
                && Objects.equals(riskPolicy,other.riskPolicy);
    }

    /**
     * Folds the same fields that equals compares, in the same order, so equal cards always produce
     * the same hash. Any field added to equals must be added here too. Each step multiplies the
     * running value by 31 and adds the field's hash, or 0 for null, and int overflow simply wraps
     * around.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        // Starting from 1, a null name gives 31*1+0 = 31, and the next line multiplies that by 31
        // before adding the hash of paymentWayToken.
        hash = 31 * hash + (null == name ? 0 : name.hashCode());
        hash = 31 * hash + (null == paymentWayToken ? 0 : paymentWayToken.hashCode());
        hash = 31 * hash + (null == routerWayId ? 0 : routerWayId.hashCode());
        hash = 31 * hash + (null == brandId ? 0 : brandId.hashCode());
        hash = 31 * hash + (null == cardInfoId ? 0 : cardInfoId.hashCode());
        hash = 31 * hash + (null == cardNoRefId ? 0 : cardNoRefId.hashCode());
        hash = 31 * hash + (null == bindId ? 0 : bindId.hashCode());
        hash = 31 * hash + (null == showNum ? 0 : showNum.hashCode());
        hash = 31 * hash + (null == validity ? 0 : validity.hashCode());
        // A list's hash depends on its current elements, so changing a shared list after the card
        // is stored in a HashSet or used as a HashMap key leaves that entry unreachable by lookup.
        hash = 31 * hash + (null == attachAttributes ? 0 : attachAttributes.hashCode());
        hash = 31 * hash + (null == status ? 0 : status.hashCode());
        hash = 31 * hash + (null == switchTxt ? 0 : switchTxt.hashCode());
        hash = 31 * hash + (null == cardPolicyList ? 0 : cardPolicyList.hashCode());
        hash = 31 * hash + (null == phoneNum ? 0 : phoneNum.hashCode());
        hash = 31 * hash + (null == maxPayLimitAmount ? 0 : maxPayLimitAmount.hashCode());
        hash = 31 * hash + (null == allIdTypeList ? 0 : allIdTypeList.hashCode());
        hash = 31 * hash + (null == addedIdTypeList ? 0 : addedIdTypeList.hashCode());
        hash = 31 * hash + (null == availableIdTypeList ? 0 : availableIdTypeList.hashCode());
        hash = 31 * hash + (null == cardExtend ? 0 : cardExtend.hashCode());
        hash = 31 * hash + (null == billingAddress ? 0 : billingAddress.hashCode());
        hash = 31 * hash + (null == bankCode ? 0 : bankCode.hashCode());
        hash = 31 * hash + (null == serviceFeeRate ? 0 : serviceFeeRate.hashCode());
        hash = 31 * hash + (null == serviceFeeType ? 0 : serviceFeeType.hashCode());
        hash = 31 * hash + (null == cardOrgnz ? 0 : cardOrgnz.hashCode());
        hash = 31 * hash + (null == tokenInfo ? 0 : tokenInfo.hashCode());
        hash = 31 * hash + (null == payDiscountKeys ? 0 : payDiscountKeys.hashCode());
        hash = 31 * hash + (null == payRecommendKeys ? 0 : payRecommendKeys.hashCode());
        hash = 31 * hash + (null == discountStatusInfoList ? 0 : discountStatusInfoList.hashCode());
        hash = 31 * hash + (null == pointQueryInfo ? 0 : pointQueryInfo.hashCode());
        hash = 31 * hash + (null == agreeInfo ? 0 : agreeInfo.hashCode());
        hash = 31 * hash + (null == pointId ? 0 : pointId.hashCode());
        hash = 31 * hash + (null == cardRecordId ? 0 : cardRecordId.hashCode());
        hash = 31 * hash + (null == riskPolicy ? 0 : riskPolicy.hashCode());
        return hash;
    }

    /**
     * Builds the text from the same fields equals compares, in the same order, each under a text
     * label. Nested lists and objects are passed to the helper as they are, so their own toString
     * decides how they print. The output holds identifiers, tokens and the phone number exactly as
     * stored.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("paymentWayToken",paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("brandId", brandId)
                .add("cardInfoId", cardInfoId)
                .add("cardNoRefId", cardNoRefId)
                .add("bindId", bindId)
                .add("showNum", showNum)
                .add("validity", validity)
                .add("attachAttributes", attachAttributes)
                .add("status",status)
                .add("switchTxt",switchTxt)
                .add("cardPolicyList",cardPolicyList )
                .add("phoneNum",phoneNum)
                .add("maxPayLimitAmount", maxPayLimitAmount)
                .add("allIdTypeList",allIdTypeList)
                .add("addedIdTypeList",addedIdTypeList)
                .add("availableIdTypeList", availableIdTypeList)
                .add("cardExtend", cardExtend )
                .add("billingAddress", billingAddress)
                .add("bankCode", bankCode)
                .add("serviceFeeRate", serviceFeeRate)
                .add("serviceFeeType", serviceFeeType)
                .add("cardOrgnz",cardOrgnz)
                .add("tokenInfo",tokenInfo)
                .add("payDiscountKeys",payDiscountKeys)
                .add("payRecommendKeys",payRecommendKeys)
                .add("discountStatusInfoList",discountStatusInfoList)
                .add("pointQueryInfo",pointQueryInfo)
                .add("agreeInfoList",agreeInfo)
                .add("pointId",pointId)
                .add("cardRecordId",cardRecordId)
                .add("riskPolicy",riskPolicy)
                .toString();
    }
}
