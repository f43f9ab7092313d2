/*
 * Holds how one third-party payment option is shown: its category, brand, bank code, texts,
 * discount and recommendation keys, discount statuses, hide flag, status code, maintenance text,
 * selection flag and a tag item. All fifteen fields are public and mutable. Callers read or write
 * them directly or through the paired getters and setters, which add no checks. The full
 * constructor stores each argument in its field by reference, while the empty one leaves every
 * field null. equals, hashCode and toString all cover the same fifteen fields, so changing any
 * field after the object is used as a hash key changes its hash.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ThirdPartyDisplayInfo implements Serializable {

    /**
     * A serialized instance whose stored UID differs from this value fails to deserialize with
     * InvalidClassException, so changing it breaks reading any existing streams.
     */
    private static final long serialVersionUID = 1L;
    /**
     支付方式大类
     */
    public String category;
    /**
     品牌Id
     */
    public String brandId;
    /**
     目前仅用于使用网银支付时 银行标记
     */
    public String bankCode;
    public String name;
    public String caption;
    /**
     * discount is plain text. No number is parsed from it or calculated with it here.
     */
    public String discount;
    public String tip;
    /**
     * Both key lists are stored as given. A null list and an empty list differ for equals, since
     * Objects.equals(null, emptyList) is false.
     */
    public List<String> payDiscountKeys;
    public List<String> payRecommendKeys;
    public List<DiscountStatusInfo> discountStatusInfoList;
    // YES 隐藏 NO 显示
    public Boolean isHide;
    /**
     * 0.double click select
     * 1.normal
     * 2.disable click
     */
    public Integer status;
    public String maintainTxt;
    // false 未选中 true 选中
    public Boolean selected;

    public KeyValueItem tagShowInfo;

    /**
     * Arguments follow the field declaration order. The lists and the tag item are kept as
     * references, so later changes the caller makes to those objects show through this one.
     */
    public ThirdPartyDisplayInfo(String category, String brandId, String bankCode, String name, String caption,
                                 String discount, String tip, List<String> payDiscountKeys, List<String> payRecommendKeys,
                                 List<DiscountStatusInfo> discountStatusInfoList, Boolean isHide, Integer status,
                                 String maintainTxt, Boolean selected, KeyValueItem tagShowInfo) {
        this.category = category;
        this.brandId = brandId;
        this.bankCode = bankCode;
        this.name = name;
        this.caption = caption;
        this.discount = discount;
        this.tip = tip;
        this.payDiscountKeys = payDiscountKeys;
        this.payRecommendKeys = payRecommendKeys;
        this.discountStatusInfoList = discountStatusInfoList;
        this.isHide = isHide;
        this.status = status;
        this.maintainTxt = maintainTxt;
        this.selected = selected;
        this.tagShowInfo = tagShowInfo;
    }

    /**
     * Leaves every field null, for callers that fill fields afterwards.
     */
    public ThirdPartyDisplayInfo() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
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

    /**
     * Returns the stored Boolean unchanged, which may be null.
     */
    public Boolean isIsHide() {
        return isHide;
    }

    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMaintainTxt() {
        return maintainTxt;
    }

    public void setMaintainTxt(String maintainTxt) {
        this.maintainTxt = maintainTxt;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public KeyValueItem getTagShowInfo() {
        return tagShowInfo;
    }

    public void setTagShowInfo(KeyValueItem tagShowInfo) {
        this.tagShowInfo = tagShowInfo;
    }

    /**
     * Compares by getClass rather than instanceof, so a subclass instance is never equal to a
     * plain ThirdPartyDisplayInfo. Each field goes through Objects.equals, which counts two nulls
     * as equal and compares lists element by element, in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ThirdPartyDisplayInfo other = (ThirdPartyDisplayInfo) obj;

        return Objects.equals(this.category, other.category)
                && Objects.equals(this.brandId, other.brandId)
                && Objects.equals(this.bankCode, other.bankCode)
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.caption, other.caption)
                && Objects.equals(this.discount, other.discount)
                && Objects.equals(this.tip, other.tip)
                && Objects.equals(this.payDiscountKeys, other.payDiscountKeys)
                && Objects.equals(this.payRecommendKeys, other.payRecommendKeys)
                && Objects.equals(this.discountStatusInfoList, other.discountStatusInfoList)
                && Objects.equals(this.isHide, other.isHide)
                && Objects.equals(this.status, other.status)
                && Objects.equals(this.maintainTxt, other.maintainTxt)
                && Objects.equals(this.selected, other.selected)
                && Objects.equals(this.tagShowInfo, other.tagShowInfo);
    }

    /**
     * Starts from 31 plus the category hash. For each later field it multiplies by 31 and adds
     * that field's hash, or 0 for null. With every field null the running value goes 31, 961,
     * 29791 and so on, wrapping silently on int overflow. It uses exactly the fields equals uses,
     * so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 31 + (category != null ? category.hashCode() : 0);
        result = 31 * result + (brandId != null ? brandId.hashCode() : 0);
        result = 31 * result + (bankCode != null ? bankCode.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (caption != null ? caption.hashCode() : 0);
        result = 31 * result + (discount != null ? discount.hashCode() : 0);
        result = 31 * result + (tip != null ? tip.hashCode() : 0);
        result = 31 * result + (payDiscountKeys != null ? payDiscountKeys.hashCode() : 0);
        result = 31 * result + (payRecommendKeys != null ? payRecommendKeys.hashCode() : 0);
        result = 31 * result + (discountStatusInfoList != null ? discountStatusInfoList.hashCode() : 0);
        result = 31 * result + (isHide != null ? isHide.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (maintainTxt != null ? maintainTxt.hashCode() : 0);
        result = 31 * result + (selected != null ? selected.hashCode() : 0);
        result = 31 * result + (tagShowInfo != null ? tagShowInfo.hashCode() : 0);
        return result;
    }

    /**
     * Adds all fifteen fields under their own names, in declaration order, through the helper.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("category", category)
                .add("brandId", brandId)
                .add("bankCode", bankCode)
                .add("name", name)
                .add("caption", caption)
                .add("discount", discount)
                .add("tip", tip)
                .add("payDiscountKeys", payDiscountKeys)
                .add("payRecommendKeys", payRecommendKeys)
                .add("discountStatusInfoList", discountStatusInfoList)
                .add("isHide", isHide)
                .add("status", status)
                .add("maintainTxt", maintainTxt)
                .add("selected", selected)
                .add("tagShowInfo", tagShowInfo)
                .toString();
    }
}
