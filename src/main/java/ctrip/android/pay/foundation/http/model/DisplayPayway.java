/*
 * Describes one payment option for display. It holds a category and identifiers, texts, a status,
 * a balance, selection and hide flags, and lists of discount and recommendation keys. It also
 * holds per-discount status entries, card installment rules, point query data and tag data. It is
 * a serializable value with public fields plus getters and setters. Nested CardInstallmentRule and
 * DiscountStatusInfo objects take part in equality and hashing through the lists' element-wise
 * equals and hashCode. Twenty fields are compared and hashed, while hitDiscountInfo can only be
 * set by direct field access and shows up only in toString.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class DisplayPayway implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Filled from the constructor parameter named cardInstallmentRule, which is also the label
     * toString gives it.
     */
    public List<CardInstallmentRule> cardInstallmentRuleList;
    public String cardInfoId;
    /**
     * Kept as a string and compared as text, so "10" and "10.00" make two payways unequal.
     */
    public String cashBalance;
    public String category;
    public String caption;
    /**
     * The key lists are kept as the reference passed in, with no copy. Later changes a caller
     * makes to such a list show up here and change what equals and hashCode return.
     */
    public List<String> payDiscountKeys;
    public List<String> payRecommendKeys;
    public Boolean preCashierShow;
    public PointQueryInfo pointQueryInfo;
    public String reminder;
    public KeyValueItem tagShowInfo;
    public String name;
    public Integer status;
    public String bankCode;
    public Boolean selected;
    public String selectedTip;
    public List<DiscountStatusInfo> discountStatusInfoList;
    public String brandId;
    /**
     * Because the field is named isHide, its accessors are isIsHide and setIsHide.
     */
    public Boolean isHide;
    public String maintainTxt;
    /**
     * Has no getter, setter or constructor parameter, and equals and hashCode leave it out. Two
     * payways that differ only here compare equal and hash alike.
     */
    public TagShowInfo hitDiscountInfo;

    /**
     * Stores each argument as given, with no checks or defaults, so a null argument leaves its
     * field null. hitDiscountInfo is not set here.
     */
    public DisplayPayway(String category, String brandId, String bankCode, String cardInfoId, String name, String caption, Integer status, String maintainTxt, String cashBalance, Boolean selected, String selectedTip, Boolean isHide, List<String> payDiscountKeys, List<String> payRecommendKeys, List<DiscountStatusInfo> discountStatusInfoList, List<CardInstallmentRule> cardInstallmentRule, PointQueryInfo pointQueryInfo, KeyValueItem tagShowInfo, Boolean preCashierShow, String reminder) {
        this.category = category;
        this.brandId = brandId;
        this.bankCode = bankCode;
        this.cardInfoId = cardInfoId;
        this.name = name;
        this.caption = caption;
        this.status = status;
        this.maintainTxt = maintainTxt;
        this.cashBalance = cashBalance;
        this.selected = selected;
        this.selectedTip = selectedTip;
        this.isHide = isHide;
        this.payDiscountKeys = payDiscountKeys;
        this.payRecommendKeys = payRecommendKeys;
        this.discountStatusInfoList = discountStatusInfoList;
        this.cardInstallmentRuleList = cardInstallmentRule;
        this.pointQueryInfo = pointQueryInfo;
        this.tagShowInfo = tagShowInfo;
        this.preCashierShow = preCashierShow;
        this.reminder = reminder;
    }

    public String getReminder() {
        return this.reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrandId() {
        return this.brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBankCode() {
        return this.bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardInfoId() {
        return this.cardInfoId;
    }

    public void setCardInfoId(String cardInfoId) {
        this.cardInfoId = cardInfoId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMaintainTxt() {
        return this.maintainTxt;
    }

    public void setMaintainTxt(String maintainTxt) {
        this.maintainTxt = maintainTxt;
    }

    public String getCashBalance() {
        return this.cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    /**
     * Like the other Boolean getters, this returns the wrapper, which is null when unset. Check it
     * before using it in a condition.
     */
    public Boolean isSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSelectedTip() {
        return this.selectedTip;
    }

    public void setSelectedTip(String selectedTip) {
        this.selectedTip = selectedTip;
    }

    public Boolean isIsHide() {
        return this.isHide;
    }

    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }

    public List<String> getPayDiscountKeys() {
        return this.payDiscountKeys;
    }

    public void setPayDiscountKeys(List<String> payDiscountKeys) {
        this.payDiscountKeys = payDiscountKeys;
    }

    public List<String> getPayRecommendKeys() {
        return this.payRecommendKeys;
    }

    public void setPayRecommendKeys(List<String> payRecommendKeys) {
        this.payRecommendKeys = payRecommendKeys;
    }

    public List<DiscountStatusInfo> getDiscountStatusInfoList() {
        return this.discountStatusInfoList;
    }

    public void setDiscountStatusInfoList(List<DiscountStatusInfo> discountStatusInfoList) {
        this.discountStatusInfoList = discountStatusInfoList;
    }

    public List<CardInstallmentRule> getCardInstallmentRuleList() {
        return this.cardInstallmentRuleList;
    }

    public void setCardInstallmentRuleList(List<CardInstallmentRule> cardInstallmentRuleList) {
        this.cardInstallmentRuleList = cardInstallmentRuleList;
    }

    public PointQueryInfo getPointQueryInfo() {
        return this.pointQueryInfo;
    }

    public void setPointQueryInfo(PointQueryInfo pointQueryInfo) {
        this.pointQueryInfo = pointQueryInfo;
    }

    public KeyValueItem getTagShowInfo() {
        return this.tagShowInfo;
    }

    public void setTagShowInfo(KeyValueItem tagShowInfo) {
        this.tagShowInfo = tagShowInfo;
    }

    public Boolean isPreCashierShow() {
        return this.preCashierShow;
    }

    public void setPreCashierShow(Boolean preCashierShow) {
        this.preCashierShow = preCashierShow;
    }

    /**
     * Leaves every field null, including all four lists, so code that iterates a list must check
     * it for null first.
     */
    public DisplayPayway() {
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so subclass instances never compare equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DisplayPayway other = (DisplayPayway) obj;
        // Lists compare element by element in order, using each element's equals. The same
        // installment rules in the same order are equal, and the same rules in a different order
        // are not. A null list and an empty list also differ.
        return Objects.equals(this.category, other.category) && Objects.equals(this.brandId, other.brandId) && Objects.equals(this.bankCode, other.bankCode) && Objects.equals(this.cardInfoId, other.cardInfoId) && Objects.equals(this.name, other.name) && Objects.equals(this.caption, other.caption) && Objects.equals(this.status, other.status) && Objects.equals(this.maintainTxt, other.maintainTxt) && Objects.equals(this.cashBalance, other.cashBalance) && Objects.equals(this.selected, other.selected) && Objects.equals(this.selectedTip, other.selectedTip) && Objects.equals(this.isHide, other.isHide) && Objects.equals(this.payDiscountKeys, other.payDiscountKeys) && Objects.equals(this.payRecommendKeys, other.payRecommendKeys) && Objects.equals(this.discountStatusInfoList, other.discountStatusInfoList) && Objects.equals(this.cardInstallmentRuleList, other.cardInstallmentRuleList) && Objects.equals(this.pointQueryInfo, other.pointQueryInfo) && Objects.equals(this.preCashierShow, other.preCashierShow) && Objects.equals(this.reminder, other.reminder) && Objects.equals(this.tagShowInfo, other.tagShowInfo);
    }

    /**
     * Same result as Objects.hash over the twenty compared fields in constructor order, except
     * that reminder is folded in before preCashierShow. For example, category null gives 31, and
     * brandId null then gives 961. With all twenty null the result is 31 to the twentieth power,
     * wrapped to 32 bits.
     */
    public int hashCode() {
        int result = 31 + (this.category == null ? 0 : this.category.hashCode());
        int i2 = result * 31;
        int hashCode = this.brandId == null ? 0 : this.brandId.hashCode();
        int result2 = (i2 + hashCode) * 31;
        int hashCode2 = this.bankCode == null ? 0 : this.bankCode.hashCode();
        int result3 = (result2 + hashCode2) * 31;
        int hashCode3 = this.cardInfoId == null ? 0 : this.cardInfoId.hashCode();
        int result4 = (result3 + hashCode3) * 31;
        int hashCode4 = this.name == null ? 0 : this.name.hashCode();
        int result5 = (result4 + hashCode4) * 31;
        int hashCode5 = this.caption == null ? 0 : this.caption.hashCode();
        int result6 = (result5 + hashCode5) * 31;
        int hashCode6 = this.status == null ? 0 : this.status.hashCode();
        int result7 = (result6 + hashCode6) * 31;
        int hashCode7 = this.maintainTxt == null ? 0 : this.maintainTxt.hashCode();
        int result8 = (result7 + hashCode7) * 31;
        int hashCode8 = this.cashBalance == null ? 0 : this.cashBalance.hashCode();
        int result9 = (result8 + hashCode8) * 31;
        int hashCode9 = this.selected == null ? 0 : this.selected.hashCode();
        int result10 = (result9 + hashCode9) * 31;
        int hashCode10 = this.selectedTip == null ? 0 : this.selectedTip.hashCode();
        int result11 = (result10 + hashCode10) * 31;
        int hashCode11 = this.isHide == null ? 0 : this.isHide.hashCode();
        int result12 = (result11 + hashCode11) * 31;
        int hashCode12 = this.payDiscountKeys == null ? 0 : this.payDiscountKeys.hashCode();
        int result13 = (result12 + hashCode12) * 31;
        int hashCode13 = this.payRecommendKeys == null ? 0 : this.payRecommendKeys.hashCode();
        int result14 = (result13 + hashCode13) * 31;
        int hashCode14 = this.discountStatusInfoList == null ? 0 : this.discountStatusInfoList.hashCode();
        int result15 = (result14 + hashCode14) * 31;
        int hashCode15 = this.cardInstallmentRuleList == null ? 0 : this.cardInstallmentRuleList.hashCode();
        int result16 = (result15 + hashCode15) * 31;
        int hashCode16 = this.pointQueryInfo == null ? 0 : this.pointQueryInfo.hashCode();
        int result17 = (result16 + hashCode16) * 31;
        int hashCode17 = this.tagShowInfo == null ? 0 : this.tagShowInfo.hashCode();
        // The multiply by 31 moves from this step onto the next lines. The arithmetic is
        // unchanged, and it folds in reminder and then preCashierShow last.
        int result18 = result17 + hashCode17;
        int hashCode18 = this.reminder == null ? 0 : this.reminder.hashCode();
        int result19 = (result18 * 31) + hashCode18;
        int hashCode19 = this.preCashierShow != null ? this.preCashierShow.hashCode() : 0;
        return (result19 * 31) + hashCode19;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints hitDiscountInfo even though equality ignores it. It labels the installment list
        // cardInstallmentRule rather than by its field name, so text that matches on labels must
        // use that name.
        return MoreObjects.toStringHelper(this).add("category", this.category).add("brandId", this.brandId).add("bankCode", this.bankCode).add("cardInfoId", this.cardInfoId).add("name", this.name).add("caption", this.caption).add("status", this.status).add("maintainTxt", this.maintainTxt).add("cashBalance", this.cashBalance).add("selected", this.selected).add("selectedTip", this.selectedTip).add("isHide", this.isHide).add("payDiscountKeys", this.payDiscountKeys).add("payRecommendKeys", this.payRecommendKeys).add("discountStatusInfoList", this.discountStatusInfoList).add("cardInstallmentRule", this.cardInstallmentRuleList).add("pointQueryInfo", this.pointQueryInfo).add("tagShowInfo", this.tagShowInfo).add("hitDiscountInfo", this.hitDiscountInfo).add("preCashierShow", this.preCashierShow).add("reminder", this.reminder).toString();
    }
}
