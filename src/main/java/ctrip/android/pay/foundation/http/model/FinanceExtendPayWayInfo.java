/*
 * Holds one payment-way entry as a serializable record of twenty public fields: eighteen strings,
 * one string list and one Boolean. An instance is filled through the all-arguments constructor, or
 * through the empty constructor followed by setters or direct field writes. Getters and setters
 * only read or write the matching field, with no checks or conversion. equals, hashCode and
 * toString each cover the same twenty fields, so equal instances always hash alike. Amounts stay
 * text here and are never parsed or added.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Java serialization of an instance succeeds only if the list stored in status is itself
 * serializable, because every other field is a String or Boolean.
 */
public class FinanceExtendPayWayInfo implements Serializable {
    
    /**
     * Java serialization compares this value when reading a stream, so changing it makes earlier
     * serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    
    public String brandId;
    
    public String paymentWayToken;
    
    public String routerWayId;
    
    /**
     * Kept as text with no parsing in this class, so equality is textual: "10" and "10.00" make
     * two instances unequal even though the amounts match.
     */
    public String availableAmount;
    
    public String totalAmount;
    
    public String switchTxt;
    
    /**
     * The constructor and the setter store the caller's list itself, so later changes to that list
     * show through here and change hashCode as well.
     */
    public List<String> status;
    
    public String overDraftText;
    
    public String realSource;
    
    public String marketDisplay;
    
    public String name;
    
    public String pureName;
    
    public String logo;
    
    public String repaymentTip;
    
    public String zeroFirstPayTip;
    
    /**
     * Boxed, so it has three states: true, false and null; unboxing a null read from
     * isSupportCycleDeduct into a boolean throws NullPointerException.
     */
    public Boolean supportCycleDeduct;
    
    public String activityRuleDesc;
    
    public String instruction;
    
    public String instructionTip;
    
    public String buttonDesc;
    
    /**
     * Parameters are positional and mostly Strings, so swapping two of them, such as
     * availableAmount and totalAmount, still compiles and silently stores each value in the other
     * field.
     */
    public FinanceExtendPayWayInfo(String brandId,
        String paymentWayToken,
        String routerWayId,
        String availableAmount,
        String totalAmount,
        String switchTxt,
        List<String> status,
        String overDraftText,
        String realSource,
        String marketDisplay,
        String name,
        String pureName,
        String logo,
        String repaymentTip,
        String zeroFirstPayTip,
        Boolean supportCycleDeduct,
        String activityRuleDesc,
        String instruction,
        String instructionTip,
        String buttonDesc) {
        this.brandId = brandId;
        this.paymentWayToken = paymentWayToken;
        this.routerWayId = routerWayId;
        this.availableAmount = availableAmount;
        this.totalAmount = totalAmount;
        this.switchTxt = switchTxt;
        this.status = status;
        this.overDraftText = overDraftText;
        this.realSource = realSource;
        this.marketDisplay = marketDisplay;
        this.name = name;
        this.pureName = pureName;
        this.logo = logo;
        this.repaymentTip = repaymentTip;
        this.zeroFirstPayTip = zeroFirstPayTip;
        this.supportCycleDeduct = supportCycleDeduct;
        this.activityRuleDesc = activityRuleDesc;
        this.instruction = instruction;
        this.instructionTip = instructionTip;
        this.buttonDesc = buttonDesc;
    }
    
    /**
     * Leaves every field null; equals then treats two such instances as equal, and each hashCode
     * term adds zero.
     */
    public FinanceExtendPayWayInfo() {
    }
    
    
    public String getBrandId() {
        return brandId;
    }
    
    public void setBrandId(String brandId) {
        this.brandId = brandId;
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
    
    
    public String getAvailableAmount() {
        return availableAmount;
    }
    
    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }
    
    public String getTotalAmount() {
        return totalAmount;
    }
    
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
    
    public String getSwitchTxt() {
        return switchTxt;
    }
    
    public void setSwitchTxt(String switchTxt) {
        this.switchTxt = switchTxt;
    }
    
    public List<String> getStatus() {
        return status;
    }
    
    public void setStatus(List<String> status) {
        this.status = status;
    }
    
    public String getOverDraftText() {
        return overDraftText;
    }
    
    public void setOverDraftText(String overDraftText) {
        this.overDraftText = overDraftText;
    }
    
    public String getRealSource() {
        return realSource;
    }
    
    public void setRealSource(String realSource) {
        this.realSource = realSource;
    }
    
    public String getMarketDisplay() {
        return marketDisplay;
    }
    
    public void setMarketDisplay(String marketDisplay) {
        this.marketDisplay = marketDisplay;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getLogo() {
        return logo;
    }
    
    public void setLogo(String logo) {
        this.logo = logo;
    }
    
    public String getPureName() {
        return pureName;
    }
    
    public void setPureName(String pureName) {
        this.pureName = pureName;
    }
    
    public String getRepaymentTip() {
        return repaymentTip;
    }
    
    public void setRepaymentTip(String repaymentTip) {
        this.repaymentTip = repaymentTip;
    }
    
    public String getZeroFirstPayTip() {
        return zeroFirstPayTip;
    }
    
    public void setZeroFirstPayTip(String zeroFirstPayTip) {
        this.zeroFirstPayTip = zeroFirstPayTip;
    }
    
    /**
     * JavaBeans naming only recognises an is-prefixed reader for primitive boolean, so bean-based
     * tools may not see this as the reader for a Boolean property.
     */
    public Boolean isSupportCycleDeduct() {
        return supportCycleDeduct;
    }
    
    public void setSupportCycleDeduct(Boolean supportCycleDeduct) {
        this.supportCycleDeduct = supportCycleDeduct;
    }
    
    public String getActivityRuleDesc() {
        return activityRuleDesc;
    }
    
    public void setActivityRuleDesc(String activityRuleDesc) {
        this.activityRuleDesc = activityRuleDesc;
    }
    
    public String getInstruction() {
        return instruction;
    }
    
    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
    
    public String getInstructionTip() {
        return instructionTip;
    }
    
    public void setInstructionTip(String instructionTip) {
        this.instructionTip = instructionTip;
    }
    
    public String getButtonDesc() {
        return buttonDesc;
    }
    
    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Returns false for null before getClass is called, which would otherwise throw.
        if (obj == null) {
            return false;
        }
        // Exact class comparison rather than instanceof means a subclass instance never equals a
        // base instance, so a.equals(b) and b.equals(a) give the same result.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        FinanceExtendPayWayInfo other = (FinanceExtendPayWayInfo) obj;
        // The chain stops at the first mismatch; Objects.equals counts two nulls as equal, and
        // status uses List.equals, so the same strings in a different order are unequal.
        return
            Objects.equals(this.brandId, other.brandId) &&
            Objects.equals(this.paymentWayToken, other.paymentWayToken) &&
            Objects.equals(this.routerWayId, other.routerWayId) &&
            Objects.equals(this.availableAmount, other.availableAmount) &&
            Objects.equals(this.totalAmount, other.totalAmount) &&
            Objects.equals(this.switchTxt, other.switchTxt) &&
            Objects.equals(this.status, other.status) &&
            Objects.equals(this.overDraftText, other.overDraftText) &&
            Objects.equals(this.realSource, other.realSource) &&
            Objects.equals(this.marketDisplay, other.marketDisplay) &&
            Objects.equals(this.name, other.name) &&
            Objects.equals(this.pureName, other.pureName) &&
            Objects.equals(this.logo, other.logo) &&
            Objects.equals(this.repaymentTip, other.repaymentTip) &&
            Objects.equals(this.zeroFirstPayTip, other.zeroFirstPayTip) &&
            Objects.equals(this.supportCycleDeduct, other.supportCycleDeduct) &&
            Objects.equals(this.activityRuleDesc, other.activityRuleDesc) &&
            Objects.equals(this.instruction, other.instruction) &&
            Objects.equals(this.instructionTip, other.instructionTip) &&
            Objects.equals(this.buttonDesc, other.buttonDesc);
    }
    
    @Override
    public int hashCode() {
        // Folds the fields in declaration order as hash = hash * 31 + fieldHash, counting null as
        // 0; overflow wraps silently in int arithmetic. For example, after the first field the
        // value is 31 + brandId's hash.
        int hashCode = 1;
        hashCode = hashCode * 31 + (brandId == null ? 0 : brandId.hashCode());
        hashCode = hashCode * 31 + (paymentWayToken == null ? 0 : paymentWayToken.hashCode());
        hashCode = hashCode * 31 + (routerWayId == null ? 0 : routerWayId.hashCode());
        hashCode = hashCode * 31 + (availableAmount == null ? 0 : availableAmount.hashCode());
        hashCode = hashCode * 31 + (totalAmount == null ? 0 : totalAmount.hashCode());
        hashCode = hashCode * 31 + (switchTxt == null ? 0 : switchTxt.hashCode());
        // List.hashCode depends on the elements and their order, so adding a string to the stored
        // list changes this result even though the field reference stays the same.
        hashCode = hashCode * 31 + (status == null ? 0 : status.hashCode());
        hashCode = hashCode * 31 + (overDraftText == null ? 0 : overDraftText.hashCode());
        hashCode = hashCode * 31 + (realSource == null ? 0 : realSource.hashCode());
        hashCode = hashCode * 31 + (marketDisplay == null ? 0 : marketDisplay.hashCode());
        hashCode = hashCode * 31 + (name == null ? 0 : name.hashCode());
        hashCode = hashCode * 31 + (pureName == null ? 0 : pureName.hashCode());
        hashCode = hashCode * 31 + (logo == null ? 0 : logo.hashCode());
        hashCode = hashCode * 31 + (repaymentTip == null ? 0 : repaymentTip.hashCode());
        hashCode = hashCode * 31 + (zeroFirstPayTip == null ? 0 : zeroFirstPayTip.hashCode());
        // Boolean true hashes to 1231 and false to 1237, and null adds 0, so the three states
        // contribute different terms.
        hashCode = hashCode * 31 + (supportCycleDeduct == null ? 0 : supportCycleDeduct.hashCode());
        hashCode = hashCode * 31 + (activityRuleDesc == null ? 0 : activityRuleDesc.hashCode());
        hashCode = hashCode * 31 + (instruction == null ? 0 : instruction.hashCode());
        hashCode = hashCode * 31 + (instructionTip == null ? 0 : instructionTip.hashCode());
        // The last field is added with multiplier 1, so two instances that differ only in
        // buttonDesc have hash codes that differ by exactly the difference of their buttonDesc
        // hashes.
        hashCode = hashCode * 31 + (buttonDesc == null ? 0 : buttonDesc.hashCode());
        return hashCode;
    }
    
    @Override
    public String toString() {
        // Emits all twenty fields in declaration order, including paymentWayToken; the exact text
        // format comes from MoreObjects.toStringHelper.
        return MoreObjects.toStringHelper(this)
            .add("brandId", brandId)
            .add("paymentWayToken", paymentWayToken)
            .add("routerWayId", routerWayId)
            .add("availableAmount", availableAmount)
            .add("totalAmount", totalAmount)
            .add("switchTxt", switchTxt)
            .add("status", status)
            .add("overDraftText", overDraftText)
            .add("realSource", realSource)
            .add("marketDisplay", marketDisplay)
            .add("name", name)
            .add("pureName", pureName)
            .add("logo", logo)
            .add("repaymentTip", repaymentTip)
            .add("zeroFirstPayTip", zeroFirstPayTip)
            .add("supportCycleDeduct", supportCycleDeduct)
            .add("activityRuleDesc", activityRuleDesc)
            .add("instruction", instruction)
            .add("instructionTip", instructionTip)
            .add("buttonDesc", buttonDesc)
            .toString();
    }
}
