/*
 * Holds one marketing display entry as a serializable bean. Its public fields can be written
 * directly or through the paired getters and setters, and it is filled either all at once by the
 * nine-argument constructor or field by field after the empty constructor. Ten of its thirteen
 * fields define equals, hashCode and toString. The three PayDiscountInfo fields (payDiscountInfos,
 * payDiscountInfo, multiplePayDiscountInfos) have no accessors and take part in none of these
 * methods. No method checks or copies its input, so a list handed in stays shared with the caller.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MarketingDisplayInfo implements Serializable {
    /**
     * Stays fixed at 1 so that Java serialization keeps accepting older serialized forms after
     * compatible field changes; changing it makes previously written instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * showActivityKeys and the three PayDiscountInfo fields are not parameters, so they stay null
     * here. A null isHideChangePayway argument replaces the field's false default with null.
     */
    public MarketingDisplayInfo(Integer category, String discountKey, List<String> payDiscountKeys, String brandId, String bankCode, String title, String caption, Boolean isHide, Boolean isHideChangePayway) {
        super();
        this.category = category;
        this.discountKey = discountKey;
        this.payDiscountKeys = payDiscountKeys;
        this.brandId = brandId;
        this.bankCode = bankCode;
        this.title = title;
        this.caption = caption;
        this.isHide = isHide;
        this.isHideChangePayway = isHideChangePayway;
    }
    /**
     * Every field starts null except isHideChangePayway, which takes false from its initializer.
     */
    public  MarketingDisplayInfo() { }

    /** 下面对MarketingDisplayInfo的所有字段进行定义 */
    public  Integer category;

    public Integer getCategory() {
        return category;
    }
    public void setCategory(Integer category) {
        this.category = category;
    }
    public  String discountKey;

    public String getDiscountKey() {
        return discountKey;
    }
    public void setDiscountKey(String discountKey) {
        this.discountKey = discountKey;
    }
    public  List<String> payDiscountKeys;

    public List<String> getPayDiscountKeys() {
        return payDiscountKeys;
    }
    public void setPayDiscountKeys(List<String> payDiscountKeys) {
        this.payDiscountKeys = payDiscountKeys;
    }
    public  String brandId;

    public String getBrandId() {
        return brandId;
    }
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }
    public  String bankCode;

    public String getBankCode() {
        return bankCode;
    }
    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
    public  String title;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public  String caption;

    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    /**
     * Has no initializer, so it is null until set. isIsHide returns the boxed value, and unboxing
     * a null to boolean throws NullPointerException.
     */
    public  Boolean isHide;

    public Boolean isIsHide() {
        return isHide;
    }
    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }
    /**
     * The false default holds only after the empty constructor, because the full constructor
     * always overwrites it.
     */
    public  Boolean isHideChangePayway = false;

    public Boolean isIsHideChangePayway() {
        return isHideChangePayway;
    }
    public void setIsHideChangePayway(Boolean isHideChangePayway) {
        this.isHideChangePayway = isHideChangePayway;
    }
    /**
     * These three fields can be read and written only as public fields. Two instances that differ
     * only in them still compare equal and hash alike.
     */
    public  List<PayDiscountInfo> payDiscountInfos;
    /** 该支付方式的营销活动信息 */
    public  PayDiscountInfo payDiscountInfo;

    public  List<PayDiscountInfo> multiplePayDiscountInfos;
    public  List<String> showActivityKeys;

    public List<String> getShowActivityKeys() {
        return showActivityKeys;
    }
    public void setShowActivityKeys(List<String> showActivityKeys) {
        this.showActivityKeys = showActivityKeys;
    }
    @Override
    public boolean equals(Object o) {
        // A null argument is never equal. Because the check compares exact classes, a subclass
        // instance never equals a plain MarketingDisplayInfo.
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        MarketingDisplayInfo other = (MarketingDisplayInfo)o;
        // Objects.equals counts two nulls as equal. The lists are compared element by element in
        // order, so the same keys in another order make the objects unequal.
        return Objects.equals(category, other.category) && Objects.equals(discountKey, other.discountKey) && Objects.equals(payDiscountKeys, other.payDiscountKeys) && Objects.equals(brandId, other.brandId) && Objects.equals(bankCode, other.bankCode) && Objects.equals(title, other.title) && Objects.equals(caption, other.caption) && Objects.equals(isHide, other.isHide) && Objects.equals(isHideChangePayway, other.isHideChangePayway) && Objects.equals(showActivityKeys, other.showActivityKeys);
    }
    @Override
    public int hashCode() {
        // Folds the same ten fields that equals compares, so equal objects always produce equal
        // hashes. Each step computes result = 31 * result + fieldHash, where a null field adds 0
        // and a false Boolean adds 1237.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((discountKey == null) ? 0 : discountKey.hashCode());
        result = prime * result + ((payDiscountKeys == null) ? 0 : payDiscountKeys.hashCode());
        result = prime * result + ((brandId == null) ? 0 : brandId.hashCode());
        result = prime * result + ((bankCode == null) ? 0 : bankCode.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((caption == null) ? 0 : caption.hashCode());
        result = prime * result + ((isHide == null) ? 0 : isHide.hashCode());
        result = prime * result + ((isHideChangePayway == null) ? 0 : isHideChangePayway.hashCode());
        result = prime * result + ((showActivityKeys == null) ? 0 : showActivityKeys.hashCode());
        return result;
    }
    @Override
    public String toString() {
        // Prints the same ten fields that equals uses, so the PayDiscountInfo fields never appear
        // in the output.
        return MoreObjects.toStringHelper(this)
            .add("category", category)
            .add("discountKey", discountKey)
            .add("payDiscountKeys", payDiscountKeys)
            .add("brandId", brandId)
            .add("bankCode", bankCode)
            .add("title", title)
            .add("caption", caption)
            .add("isHide", isHide)
            .add("isHideChangePayway", isHideChangePayway)
            .add("showActivityKeys", showActivityKeys)
            .toString();
    }
}
