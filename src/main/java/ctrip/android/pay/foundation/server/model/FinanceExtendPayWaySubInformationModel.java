/*
 * Describes one finance pay sub way: stage terms and fees, pay and repayment amounts, contract
 * contact details, a coupon list, selection state and verification data. Each PriceType, the
 * coupon list and every scalar field start with a value of their own. Only mPayWayViewModel starts
 * null. toString logs every field but hides a non-empty verifyCode.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.foundation.viewmodel.PayWayViewModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * FinanceExtendPayWaySubInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class FinanceExtendPayWaySubInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String brandType = "";
    public PriceType canUsedBalance = new PriceType();
    public String channelId = "";
    public Integer chargeMode = 0;
    public String cid = "";
    public String contracUserName = "";
    public String contractIdentityCode = "";
    public String contractMobile = "";
    /**
     * Each instance gets a fresh empty list, so coupons can be added without a null check.
     * toString prints the list through each coupon's own toString.
     */
    public ArrayList<FncCouponInfoModel> couponInfoList = new ArrayList<>();
    public PriceType getOrderPayAmount = new PriceType();
    public String getTicketType = "";
    public String getUsePaymentPrice = "";
    /**
     * mIsAvailable and mIsSelected both start false, not null.
     */
    public Boolean mIsAvailable = false;
    public Boolean mIsSelected = false;
    /**
     * Starts null. Code that reads it must check for null first.
     */
    public PayWayViewModel mPayWayViewModel;
    public String mTicketID = "";
    public PriceType payAmount = new PriceType();
    public String payCurrency = "";
    public String paymentWayID = "";
    public String pid = "";
    public String realSource = "";
    public String repaymentCurrency = "";
    public String seqID = "";
    /**
     * stageCount is a boxed Integer that starts at 0, so unboxing it is safe until null is stored.
     */
    public Integer stageCount = 0;
    public PriceType stageFee = new PriceType();
    public String stageKey = "";
    public PriceType stageRepaymentAmount = new PriceType();
    public Integer status = 0;
    public Boolean supportCycleDeduct = false;
    public String verifyCode = "";
    public String verifySerialNo = "";

    @Override
    public String toString() {
        // verifyCode is shown as is only when it is null or empty; any other value, for example
        // "4821", is logged as "***". verifySerialNo and the contract name, identity code and
        // mobile are printed in full.
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("canUsedBalance", canUsedBalance)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("cid", cid)
                .add("contracUserName", contracUserName)
                .add("contractIdentityCode", contractIdentityCode)
                .add("contractMobile", contractMobile)
                .add("couponInfoList", couponInfoList)
                .add("getOrderPayAmount", getOrderPayAmount)
                .add("getTicketType", getTicketType)
                .add("getUsePaymentPrice", getUsePaymentPrice)
                .add("mIsAvailable", mIsAvailable)
                .add("mIsSelected", mIsSelected)
                .add("mPayWayViewModel", mPayWayViewModel)
                .add("mTicketID", mTicketID)
                .add("payAmount", payAmount)
                .add("payCurrency", payCurrency)
                .add("paymentWayID", paymentWayID)
                .add("pid", pid)
                .add("realSource", realSource)
                .add("repaymentCurrency", repaymentCurrency)
                .add("seqID", seqID)
                .add("stageCount", stageCount)
                .add("stageFee", stageFee)
                .add("stageKey", stageKey)
                .add("stageRepaymentAmount", stageRepaymentAmount)
                .add("status", status)
                .add("supportCycleDeduct", supportCycleDeduct)
                .add("verifyCode", verifyCode == null || verifyCode.isEmpty() ? verifyCode : "***")
                .add("verifySerialNo", verifySerialNo)
                .toString();
    }
}
