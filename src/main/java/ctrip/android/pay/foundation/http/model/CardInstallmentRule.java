/*
 * Holds one card installment rule as a serializable value: a brand, collection and bank, the
 * supported card info ids, a category and status, lower and upper amounts kept as strings, and
 * display texts. Every field is public and also has a getter and setter. The all-arguments
 * constructor takes the fields in the same order that equals, hashCode and toString visit them.
 * Two rules are equal when their classes match exactly and all twelve fields are equal. This lets
 * lists that hold these rules, such as the one in DisplayPayway, compare and hash by content.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CardInstallmentRule extends PayHttpBaseRequest implements Serializable {
    /**
     * A fixed serial version. Changing it makes forms serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1;
    public String bankCode;
    public String bankName;
    public String brandId;
    public Integer category;
    public String caption;
    public String collectionId;
    public String maintainTxt;
    /**
     * The amounts are plain strings that this class never parses or range-checks. Equality
     * compares them as text, so "10" and "10.00" are different values.
     */
    public String maxAmount;
    public String minAmount;
    public Integer status;
    /**
     * A single string, not a list. This class never splits it, so whatever separator format the
     * filler uses is kept as is.
     */
    public String supportCardInfoIds;
    public String title;

    /**
     * Stores each argument as given, with no null checks or defaults, so any field may end up
     * null.
     */
    public CardInstallmentRule(String brandId, String collectionId, Integer category, String bankName, String bankCode, String supportCardInfoIds, Integer status, String minAmount, String maxAmount, String title, String caption, String maintainTxt) {
        this.brandId = brandId;
        this.collectionId = collectionId;
        this.category = category;
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.supportCardInfoIds = supportCardInfoIds;
        this.status = status;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.title = title;
        this.caption = caption;
        this.maintainTxt = maintainTxt;
    }

    public String getBrandId() {
        return this.brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public Integer getCategory() {
        return this.category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getBankName() {
        return this.bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return this.bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getSupportCardInfoIds() {
        return this.supportCardInfoIds;
    }

    public void setSupportCardInfoIds(String supportCardInfoIds) {
        this.supportCardInfoIds = supportCardInfoIds;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMinAmount() {
        return this.minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return this.maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMaintainTxt() {
        return this.maintainTxt;
    }

    public void setMaintainTxt(String maintainTxt) {
        this.maintainTxt = maintainTxt;
    }

    /**
     * Leaves every field null. equals, hashCode and toString all handle null fields.
     */
    public CardInstallmentRule() {
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an instance of this
        // class, even with the same fields. The same reference still comes out equal through the
        // field checks.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CardInstallmentRule other = (CardInstallmentRule) obj;
        // Objects.equals treats two nulls as equal and compares the Integer fields by value, not
        // by reference.
        return Objects.equals(this.brandId, other.brandId) && Objects.equals(this.collectionId, other.collectionId) && Objects.equals(this.category, other.category) && Objects.equals(this.bankName, other.bankName) && Objects.equals(this.bankCode, other.bankCode) && Objects.equals(this.supportCardInfoIds, other.supportCardInfoIds) && Objects.equals(this.status, other.status) && Objects.equals(this.minAmount, other.minAmount) && Objects.equals(this.maxAmount, other.maxAmount) && Objects.equals(this.title, other.title) && Objects.equals(this.caption, other.caption) && Objects.equals(this.maintainTxt, other.maintainTxt);
    }

    public int hashCode() {
        // Gives the same result as Objects.hash over the twelve fields in constructor order: start
        // at 31 plus the first hash, then repeatedly multiply by 31 and add the next. For example,
        // with brandId "A" (hash 65) the first step gives 96. With all fields null the result is
        // 31 to the twelfth power, wrapped to 32 bits by int overflow.
        int result = 31 + (this.brandId == null ? 0 : this.brandId.hashCode());
        int i2 = result * 31;
        int hashCode = this.collectionId == null ? 0 : this.collectionId.hashCode();
        int result2 = (i2 + hashCode) * 31;
        int hashCode2 = this.category == null ? 0 : this.category.hashCode();
        int result3 = (result2 + hashCode2) * 31;
        int hashCode3 = this.bankName == null ? 0 : this.bankName.hashCode();
        int result4 = (result3 + hashCode3) * 31;
        int hashCode4 = this.bankCode == null ? 0 : this.bankCode.hashCode();
        int result5 = (result4 + hashCode4) * 31;
        int hashCode5 = this.supportCardInfoIds == null ? 0 : this.supportCardInfoIds.hashCode();
        int result6 = (result5 + hashCode5) * 31;
        int hashCode6 = this.status == null ? 0 : this.status.hashCode();
        int result7 = (result6 + hashCode6) * 31;
        int hashCode7 = this.minAmount == null ? 0 : this.minAmount.hashCode();
        int result8 = (result7 + hashCode7) * 31;
        int hashCode8 = this.maxAmount == null ? 0 : this.maxAmount.hashCode();
        int result9 = (result8 + hashCode8) * 31;
        int hashCode9 = this.title == null ? 0 : this.title.hashCode();
        int result10 = (result9 + hashCode9) * 31;
        int hashCode10 = this.caption == null ? 0 : this.caption.hashCode();
        int result11 = (result10 + hashCode10) * 31;
        int hashCode11 = this.maintainTxt == null ? 0 : this.maintainTxt.hashCode();
        return result11 + hashCode11;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints all twelve fields with labels matching the field names, in constructor order,
        // through the MoreObjects helper.
        return MoreObjects.toStringHelper(this).add("brandId", this.brandId).add("collectionId", this.collectionId).add("category", this.category).add("bankName", this.bankName).add("bankCode", this.bankCode).add("supportCardInfoIds", this.supportCardInfoIds).add("status", this.status).add("minAmount", this.minAmount).add("maxAmount", this.maxAmount).add("title", this.title).add("caption", this.caption).add("maintainTxt", this.maintainTxt).toString();
    }
}
