/*
 * Holds the display data a payment screen reads: texts, tips, a theme, discount items and nested
 * display objects. It keeps them in seventeen public fields that callers may set directly, through
 * the setters, or all at once through the long constructor. Nothing here checks or changes a
 * value: each getter returns the stored reference and each setter replaces it. equals, hashCode
 * and toString each walk all seventeen fields, so a field added later must also be added to those
 * three methods and to the constructor to keep them in step.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Implements Serializable, so every non-null object held in these fields, including list elements,
 * must itself be serializable or writing an instance fails at run time.
 */
public class DisplayInfo implements Serializable {

    /**
     * Fixed at 1, so instances written earlier stay readable after field changes only as far as
     * Java's default compatibility rules allow; changing this number makes previously written
     * instances fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * data.paymentInfo.payMethodInfoList.payMethodHeader.displayInfo （不退给收银台保留，登录态使用）
     * 如果有替代渠道，使用data.alertWindowInfo.alternativePayment.show 默认false
     */
    public String ratainInfo;

    //三方支付
    public OwnPayDisplayInfo ownPayDisplayInfo;

    //营销活动标题信息
    public List<MarketingDisplayInfo> marketingDisplayInfoList;

    //三方支付标题信息
    public List<ThirdPartyDisplayInfo> thirdPartyDisplayInfoList;

    //主题信息
    public Theme theme;

    //快捷支付同意文案标题
    public String quickPayAgreementTitle;

    //支付弹层提示信息。如：支持限额3万，低风险无需这次
    public String payReminder;

    //支付界面上方ico
    public String icoResourceUrl;

    //浮层提示信息
    public List<KeyValueItem> tips;

    //3方支付界面展示额特殊折扣
    public KeyValueItem thirdPayBottomDiscount;

    //命中优惠信息
    public List<KeyValueItem> hitDiscountInfo;

    // Trip 新品点引导：大额话术 + 促销折扣
    public SelectPayTypeOfTripPointInfo selectPayTypeOfTripPoint;

    //标准分期 data.displayInfo.selectStageInstallment.status（1：默认  0：不显示）
    public Integer selectedInstallmentStatus;

    //独立分期 data.displayInfo.independentStageTip
    public String selectedInstallmentTip;

    /**
     * 绑卡支付弹层顶部提示 displayInfo.bankPaymentDisplay.bankPaymentDisplay
     */
    public String bankPaymentDisplay;

    /**
     * 绑卡支付弹层顶部提示次级文案 displayInfo.bankPaymentDisplay.bankPaymentTip
     */
    public String bankPaymentTip;

    /**
     * 当前只针对VBA交易码 data.alertWindowInfo.android 默认空不弹对话框，有则弹
     */
    public String alertWindowInfo;

    /**
     * Takes the fields in an order that differs from their declarations: ratainInfo, declared
     * first, is the sixteenth argument, and alertWindowInfo is last. Many neighbouring parameters
     * are plain Strings, so swapping two of them still compiles and silently stores each text in
     * the wrong field. Lists and nested objects are stored by reference, not copied, so later
     * edits a caller makes to a passed list show through this object.
     */
    public DisplayInfo(OwnPayDisplayInfo ownPayDisplayInfo
            , List<MarketingDisplayInfo> marketingDisplayInfoList
            , List<ThirdPartyDisplayInfo> thirdPartyDisplayInfoList
            , Theme theme, String quickPayAgreementTitle
            , String payReminder, String icoResourceUrl, List<KeyValueItem> tips
            , KeyValueItem thirdPayBottomDiscount, List<KeyValueItem> hitDiscountInfo
            , SelectPayTypeOfTripPointInfo selectPayTypeOfTripPoint
            , Integer selectedInstallmentStatus, String selectedInstallmentTip
            , String bankPaymentDisplay, String bankPaymentTip, String ratainInfo, String alertWindowInfo) {
        this.ownPayDisplayInfo = ownPayDisplayInfo;
        this.marketingDisplayInfoList = marketingDisplayInfoList;
        this.thirdPartyDisplayInfoList = thirdPartyDisplayInfoList;
        this.theme = theme;
        this.quickPayAgreementTitle = quickPayAgreementTitle;
        this.payReminder = payReminder;
        this.icoResourceUrl = icoResourceUrl;
        this.tips = tips;
        this.thirdPayBottomDiscount = thirdPayBottomDiscount;
        this.hitDiscountInfo = hitDiscountInfo;
        this.selectPayTypeOfTripPoint = selectPayTypeOfTripPoint;
        // selectedInstallmentStatus is a boxed Integer, so null stays distinct from 0; code that
        // unboxes it must handle null first.
        this.selectedInstallmentStatus = selectedInstallmentStatus;
        this.selectedInstallmentTip = selectedInstallmentTip;
        this.bankPaymentDisplay = bankPaymentDisplay;
        this.bankPaymentTip = bankPaymentTip;
        this.ratainInfo = ratainInfo;
        this.alertWindowInfo = alertWindowInfo;
    }

    /**
     * Leaves every field null, so each getter returns null until a setter or direct assignment
     * fills it in, and code reading the lists must check for null before iterating.
     */
    public DisplayInfo() {

    }

    public String getRatainInfo() {
        return ratainInfo;
    }

    /**
     * Accepts any value, null included, with no check; a null here later compares equal only to
     * another null field.
     */
    public void setRatainInfo(String ratainInfo) {
        this.ratainInfo = ratainInfo;
    }

    public OwnPayDisplayInfo getOwnPayDisplayInfo() {
        return ownPayDisplayInfo;
    }

    public void setOwnPayDisplayInfo(OwnPayDisplayInfo ownPayDisplayInfo) {
        this.ownPayDisplayInfo = ownPayDisplayInfo;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * object's equals and hashCode results.
     */
    public List<MarketingDisplayInfo> getMarketingDisplayInfoList() {
        return marketingDisplayInfoList;
    }

    public void setMarketingDisplayInfoList(List<MarketingDisplayInfo> marketingDisplayInfoList) {
        this.marketingDisplayInfoList = marketingDisplayInfoList;
    }

    public List<ThirdPartyDisplayInfo> getThirdPartyDisplayInfoList() {
        return thirdPartyDisplayInfoList;
    }

    public void setThirdPartyDisplayInfoList(List<ThirdPartyDisplayInfo> thirdPartyDisplayInfoList) {
        this.thirdPartyDisplayInfoList = thirdPartyDisplayInfoList;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public String getQuickPayAgreementTitle() {
        return quickPayAgreementTitle;
    }

    public void setQuickPayAgreementTitle(String quickPayAgreementTitle) {
        this.quickPayAgreementTitle = quickPayAgreementTitle;
    }

    public String getPayReminder() {
        return payReminder;
    }

    public void setPayReminder(String payReminder) {
        this.payReminder = payReminder;
    }

    public String getIcoResourceUrl() {
        return icoResourceUrl;
    }

    public void setIcoResourceUrl(String icoResourceUrl) {
        this.icoResourceUrl = icoResourceUrl;
    }

    public List<KeyValueItem> getTips() {
        return tips;
    }

    public void setTips(List<KeyValueItem> tips) {
        this.tips = tips;
    }

    public KeyValueItem getThirdPayBottomDiscount() {
        return thirdPayBottomDiscount;
    }

    public void setThirdPayBottomDiscount(KeyValueItem thirdPayBottomDiscount) {
        this.thirdPayBottomDiscount = thirdPayBottomDiscount;
    }

    public List<KeyValueItem> getHitDiscountInfo() {
        return hitDiscountInfo;
    }

    public void setHitDiscountInfo(List<KeyValueItem> hitDiscountInfo) {
        this.hitDiscountInfo = hitDiscountInfo;
    }

    public SelectPayTypeOfTripPointInfo getSelectPayTypeOfTripPoint() {
        return selectPayTypeOfTripPoint;
    }

    public void setSelectPayTypeOfTripPoint(SelectPayTypeOfTripPointInfo selectPayTypeOfTripPoint) {
        this.selectPayTypeOfTripPoint = selectPayTypeOfTripPoint;
    }

    /**
     * Returns null when the status was never set, and auto-unboxing that into an int at the call
     * site throws NullPointerException.
     */
    public Integer getSelectedInstallmentStatus() {
        return selectedInstallmentStatus;
    }

    public void setSelectedInstallmentStatus(Integer selectedInstallmentStatus) {
        this.selectedInstallmentStatus = selectedInstallmentStatus;
    }

    public String getSelectedInstallmentTip() {
        return selectedInstallmentTip;
    }

    public void setSelectedInstallmentTip(String selectedInstallmentTip) {
        this.selectedInstallmentTip = selectedInstallmentTip;
    }

    public String getBankPaymentDisplay() {
        return bankPaymentDisplay;
    }

    public void setBankPaymentDisplay(String bankPaymentDisplay) {
        this.bankPaymentDisplay = bankPaymentDisplay;
    }

    public String getBankPaymentTip() {
        return bankPaymentTip;
    }

    public void setBankPaymentTip(String bankPaymentTip) {
        this.bankPaymentTip = bankPaymentTip;
    }

    public String getAlertWindowInfo() {
        return alertWindowInfo;
    }

    public void setAlertWindowInfo(String alertWindowInfo) {
        this.alertWindowInfo = alertWindowInfo;
    }

    /**
     * Two instances are equal only when both are exactly this class and all seventeen fields match
     * under Objects.equals, which treats two nulls as equal. Because the check uses getClass
     * rather than instanceof, a subclass instance never equals a DisplayInfo. A list field matches
     * only with equal elements in the same order, so the same items reordered make the objects
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument returns false before getClass is called on it, which would otherwise
        // throw; there is no same-reference shortcut, so comparing an object with itself still
        // walks every field.
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        // This cast cannot fail because the class check above has already proved obj is a
        // DisplayInfo.
        DisplayInfo other = (DisplayInfo) obj;
        // The comparison order only decides which mismatch stops the chain first; the result
        // depends solely on all fields matching.
        return Objects.equals(this.ownPayDisplayInfo, other.ownPayDisplayInfo)
                && Objects.equals(this.marketingDisplayInfoList, other.marketingDisplayInfoList)
                && Objects.equals(this.thirdPartyDisplayInfoList, other.thirdPartyDisplayInfoList)
                && Objects.equals(this.theme, other.theme)
                && Objects.equals(this.quickPayAgreementTitle, other.quickPayAgreementTitle)
                && Objects.equals(this.payReminder, other.payReminder)
                && Objects.equals(this.icoResourceUrl, other.icoResourceUrl)
                && Objects.equals(this.tips, other.tips)
                && Objects.equals(this.thirdPayBottomDiscount, other.thirdPayBottomDiscount)
                && Objects.equals(this.hitDiscountInfo, other.hitDiscountInfo)
                && Objects.equals(this.selectPayTypeOfTripPoint, other.selectPayTypeOfTripPoint)
                && Objects.equals(this.selectedInstallmentStatus, other.selectedInstallmentStatus)
                && Objects.equals(this.selectedInstallmentTip, other.selectedInstallmentTip)
                && Objects.equals(this.bankPaymentTip, other.bankPaymentTip)
                && Objects.equals(this.bankPaymentDisplay, other.bankPaymentDisplay)
                && Objects.equals(this.alertWindowInfo, other.alertWindowInfo)
                && Objects.equals(this.ratainInfo, other.ratainInfo);
    }

    /**
     * Combines the same seventeen fields that equals compares, so equal objects always get equal
     * hashes; the listing order differs from equals, which is harmless as long as both cover the
     * same fields. Every field is mutable, so changing one after the object is used as a HashMap
     * key or HashSet member changes its hash, and the collection can no longer find it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from 1, each step multiplies the running total by 31 and adds the next field's
        // hash, with null adding 0. For example, if only alertWindowInfo is set to "a", whose hash
        // is 97, the sixteen earlier steps give 31 to the sixteenth power and the last step gives
        // 31 to the seventeenth plus 97. Int overflow wraps silently, which is expected here.
        int result = 1;
        result = prime * result + ((this.ownPayDisplayInfo == null) ? 0 : this.ownPayDisplayInfo.hashCode());
        result = prime * result + ((this.marketingDisplayInfoList == null) ? 0 : this.marketingDisplayInfoList.hashCode());
        result = prime * result + ((this.thirdPartyDisplayInfoList == null) ? 0 : this.thirdPartyDisplayInfoList.hashCode());
        result = prime * result + ((this.theme == null) ? 0 : this.theme.hashCode());
        result = prime * result + ((this.quickPayAgreementTitle == null) ? 0 : this.quickPayAgreementTitle.hashCode());
        result = prime * result + ((this.payReminder == null) ? 0 : this.payReminder.hashCode());
        result = prime * result + ((this.icoResourceUrl == null) ? 0 : this.icoResourceUrl.hashCode());
        result = prime * result + ((this.tips == null) ? 0 : this.tips.hashCode());
        result = prime * result + ((this.thirdPayBottomDiscount == null) ? 0 : this.thirdPayBottomDiscount.hashCode());
        result = prime * result + ((this.hitDiscountInfo == null) ? 0 : this.hitDiscountInfo.hashCode());
        result = prime * result + ((this.selectPayTypeOfTripPoint == null) ? 0 : this.selectPayTypeOfTripPoint.hashCode());
        result = prime * result + ((this.selectedInstallmentStatus == null) ? 0 : this.selectedInstallmentStatus.hashCode());
        result = prime * result + ((this.selectedInstallmentTip == null) ? 0 : this.selectedInstallmentTip.hashCode());
        result = prime * result + ((this.bankPaymentDisplay == null) ? 0 : this.bankPaymentDisplay.hashCode());
        result = prime * result + ((this.bankPaymentTip == null) ? 0 : this.bankPaymentTip.hashCode());
        result = prime * result + ((this.ratainInfo == null) ? 0 : this.ratainInfo.hashCode());
        result = prime * result + ((this.alertWindowInfo == null) ? 0 : this.alertWindowInfo.hashCode());
        return result;
    }

    /**
     * Hands every field by name to the MoreObjects helper, in the same order as the constructor's
     * parameters, and returns the text it builds; nested objects and lists contribute whatever
     * their own toString returns.
     */
    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("ownPayDisplayInfo", this.ownPayDisplayInfo);
        helper.add("marketingDisplayInfoList", this.marketingDisplayInfoList);
        helper.add("thirdPartyDisplayInfoList", this.thirdPartyDisplayInfoList);
        helper.add("theme", this.theme);
        helper.add("quickPayAgreementTitle", this.quickPayAgreementTitle);
        helper.add("payReminder", this.payReminder);
        helper.add("icoResourceUrl", this.icoResourceUrl);
        helper.add("tips", this.tips);
        helper.add("thirdPayBottomDiscount", this.thirdPayBottomDiscount);
        helper.add("hitDiscountInfo", this.hitDiscountInfo);
        helper.add("selectPayTypeOfTripPoint", this.selectPayTypeOfTripPoint);
        helper.add("selectedInstallmentStatus", this.selectedInstallmentStatus);
        helper.add("selectedInstallmentTip", this.selectedInstallmentTip);
        helper.add("bankPaymentDisplay", this.bankPaymentDisplay);
        helper.add("bankPaymentTip", this.bankPaymentTip);
        helper.add("ratainInfo", this.ratainInfo);
        helper.add("alertWindowInfo", this.alertWindowInfo);
        return helper.toString();
    }
}
