/*
 * Carries the data of one third-party payment way. The first group covers the token and router id,
 * brand and bank code, attribute and status strings, texts, supported ways, extension text,
 * discount keys and statuses, fields, and the service fee rate and type. A second group covers
 * channel, brand type, type code, charge mode, collection and discount-key fields. Only the first
 * fifteen fields pass through the full constructor, equals, hashCode and toString; the eight
 * fields from paymentWayID onward are set directly and ignored by all four. thirdTypeID and
 * chargeMode start at 0 under both constructors, and clone makes a shallow copy.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Cloneable is what lets super.clone in clone succeed instead of throwing
 * CloneNotSupportedException.
 */
public class ThirdPartyInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String paymentWayToken;
    public String routerWayId;
    /**
     品牌Id
     */
    public String brandId;
    /**
     目前仅用于使用网银支付时 银行标记
     */
    public String bankCode;
    public List<String> attachAttributes;
    /**
     0.double click select
     1.normal
     2.disable click
     */
    public List<String> status;
    public String switchTxt;
    public String name;

    public String supportPayways;

    public String thirdExtend;

    /**
     * Declared as ArrayList, so the setter accepts only an ArrayList while the getter widens it to
     * List. A caller holding another List type must copy it into an ArrayList before setting it.
     */
    public ArrayList<String> payDiscountKeys;

    public List<DiscountStatusInfo> discountStatusInfoList;
    public List<String> vaildFields;//支付域
    /**
     * Kept as text; this class never parses it into a number.
     */
    public String serviceFeeRate;//服务费费率
    public Integer serviceFeeType;//服务费费率类型
    // What the submit hands back for the chosen way (channel, brand type, split-payment mode).
    public String paymentWayID;
    public String brandType;
    public String channelId;
    public String thirdTypeCode;
    /**
     * Field initializers run under both constructors, so these two start at 0 rather than null. If
     * null is assigned later, unboxing them throws NullPointerException.
     */
    public Integer thirdTypeID = 0;
    public Integer chargeMode = 0;
    public String collectionId;
    /** Discount keys the way supports, comma joined (filled from its discount statuses). */
    public String supportedDiscountKeys;

    /**
     * Takes exactly the first fifteen fields, in declaration order. The later fields keep their
     * defaults: null, or 0 for thirdTypeID and chargeMode.
     */
    public ThirdPartyInfo(String paymentWayToken, String routerWayId, String brandId, String bankCode,
                          List<String> attachAttributes, List<String> status, String switchTxt,
                          String name, String supportPayways, String thirdExtend,
                          ArrayList<String> payDiscountKeys, List<DiscountStatusInfo> discountStatusInfoList,
                          List<String> vaildFields,String serviceFeeRate,Integer serviceFeeType) {
        this.paymentWayToken = paymentWayToken;
        this.routerWayId = routerWayId;
        this.brandId = brandId;
        this.bankCode = bankCode;
        this.attachAttributes = attachAttributes;
        this.status = status;
        this.switchTxt = switchTxt;
        this.name = name;
        this.supportPayways = supportPayways;
        this.thirdExtend = thirdExtend;
        this.payDiscountKeys = payDiscountKeys;
        this.discountStatusInfoList = discountStatusInfoList;
        this.vaildFields=vaildFields;
        this.serviceFeeRate=serviceFeeRate;
        this.serviceFeeType=serviceFeeType;
    }

    /**
     * Leaves every field null except thirdTypeID and chargeMode, which are 0.
     */
    public ThirdPartyInfo() {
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

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public List<String> getAttachAttributes() {
        return attachAttributes;
    }

    public void setAttachAttributes(List<String> attachAttributes) {
        this.attachAttributes = attachAttributes;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSupportPayways() {
        return supportPayways;
    }

    public void setSupportPayways(String supportPayways) {
        this.supportPayways = supportPayways;
    }

    public String getThirdExtend() {
        return thirdExtend;
    }

    public void setThirdExtend(String thirdExtend) {
        this.thirdExtend = thirdExtend;
    }

    public List<String> getPayDiscountKeys() {
        return payDiscountKeys;
    }

    public void setPayDiscountKeys(ArrayList<String> payDiscountKeys) {
        this.payDiscountKeys = payDiscountKeys;
    }

    public List<DiscountStatusInfo> getDiscountStatusInfoList() {
        return discountStatusInfoList;
    }

    public void setDiscountStatusInfoList(List<DiscountStatusInfo> discountStatusInfoList) {
        this.discountStatusInfoList = discountStatusInfoList;
    }

    public List<String> getVaildFields() {
        return vaildFields;
    }

    public void setVaildFields(List<String> vaildFields) {
        this.vaildFields = vaildFields;
    }

    public String getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(String serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public Integer getServiceFeeType() {
        return serviceFeeType;
    }

    public void setServiceFeeType(Integer serviceFeeType) {
        this.serviceFeeType = serviceFeeType;
    }

    /**
     * Matches only the same runtime class and compares the fifteen constructor fields with
     * Objects.equals. A null payDiscountKeys is not equal to an empty one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ThirdPartyInfo other = (ThirdPartyInfo) obj;
        return Objects.equals(this.paymentWayToken, other.paymentWayToken)
                && Objects.equals(this.routerWayId, other.routerWayId)
                && Objects.equals(this.brandId, other.brandId)
                && Objects.equals(this.bankCode, other.bankCode)
                && Objects.equals(this.attachAttributes, other.attachAttributes)
                && Objects.equals(this.status, other.status)
                && Objects.equals(this.switchTxt, other.switchTxt)
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.supportPayways, other.supportPayways)
                && Objects.equals(this.thirdExtend, other.thirdExtend)
                && Objects.equals(this.payDiscountKeys, other.payDiscountKeys)
                && Objects.equals(this.discountStatusInfoList, other.discountStatusInfoList)
                && Objects.equals(this.vaildFields, other.vaildFields)
                && Objects.equals(this.serviceFeeRate, other.serviceFeeRate)
                && Objects.equals(this.serviceFeeType, other.serviceFeeType);
    }

    /**
     * Folds the same fifteen fields as equals using the 31-multiplier scheme, with 0 for null. For
     * example, if only routerWayId is set and hashes to h, the result is (961 + h) times 31 to the
     * 13th power, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int result = 31 + (paymentWayToken != null ? paymentWayToken.hashCode() : 0);
        result = 31 * result + (routerWayId != null ? routerWayId.hashCode() : 0);
        result = 31 * result + (brandId != null ? brandId.hashCode() : 0);
        result = 31 * result + (bankCode != null ? bankCode.hashCode() : 0);
        result = 31 * result + (attachAttributes != null ? attachAttributes.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (switchTxt != null ? switchTxt.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (supportPayways != null ? supportPayways.hashCode() : 0);
        result = 31 * result + (thirdExtend != null ? thirdExtend.hashCode() : 0);
        result = 31 * result + (payDiscountKeys != null ? payDiscountKeys.hashCode() : 0);
        result = 31 * result + (discountStatusInfoList != null ? discountStatusInfoList.hashCode() : 0);
        result = 31 * result + (vaildFields != null ? vaildFields.hashCode() : 0);
        result = 31 * result + (serviceFeeRate != null ? serviceFeeRate.hashCode() : 0);
        result = 31 * result + (serviceFeeType != null ? serviceFeeType.hashCode() : 0);
        return result;
    }

    /**
     * Prints the same fifteen fields as equals, so the eight later fields never appear in the
     * text.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paymentWayToken", paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("brandId", brandId)
                .add("bankCode", bankCode)
                .add("attachAttributes", attachAttributes)
                .add("status", status)
                .add("switchTxt", switchTxt)
                .add("name", name)
                .add("supportPayways", supportPayways)
                .add("thirdExtend", thirdExtend)
                .add("payDiscountKeys", payDiscountKeys)
                .add("discountStatusInfoList", discountStatusInfoList)
                .add("vaildFields", vaildFields)
                .add("serviceFeeRate", serviceFeeRate)
                .add("serviceFeeType", serviceFeeType)
                .toString();
    }

    /**
     * Object.clone copies each field value, so the clone shares the original's lists, their
     * DiscountStatusInfo entries and other references. A list mutated through one instance is seen
     * by the other. If super.clone throws, the stack trace is printed and null is returned, so a
     * caller gets either a copy or null.
     */
    @Override
    public ThirdPartyInfo clone() {
        ThirdPartyInfo thirdPartyInfo = null;
        try{
            thirdPartyInfo = (ThirdPartyInfo)super.clone();
            return thirdPartyInfo;
        }catch(Exception e){
            e.printStackTrace();
        }
        return thirdPartyInfo;
    }
}
