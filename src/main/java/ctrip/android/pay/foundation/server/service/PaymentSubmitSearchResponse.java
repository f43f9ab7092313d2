/*
 * Holds the reply to a payment submit search. It includes the full seventeen-field result block
 * shared with PayServiceMapResponse, with noticeSwitch as a String. On top of that it adds bill,
 * order, discount, phone, risk, verification-code, token and wallet fields. Every field except
 * thirdPartyInfoModel has a non-null default. toString reports every field in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.sender.model.PayThirdPartyInfoModel;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PaymentSubmitSearchResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentSubmitSearchResponse extends CtripBusinessBean {
    /**
     * Pins the serialization version at 1.
     */
    private static final long serialVersionUID = 1L;

    public String bankPhoneNo = "";
    public String billNo = "";
    public String couponAmout = "";
    public String discountAmount = "";
    public String discountShowDisplay = "";
    public String fncCounponResultModel = "";
    public String iDNo = "";
    public String iDType = "";
    public Integer identityVerify = 0;
    /**
     * New empty list per instance, and the same element type as installmentDetailsList in the
     * other reply beans.
     */
    public ArrayList<CardInstallmentDetailModel> installmentDetailsList = new ArrayList<>();
    public String name = "";
    public String nativeWechatUrl = "";
    public String noticeSwitch = "";
    public String noticeText = "";
    public Integer notifyOptType = 0;
    public String orderExtend = "";
    /**
     * Integer, so it holds ids up to 2147483647, whereas the request beans use Long. Narrowing a
     * larger Long with intValue wraps: 3000000000L becomes -1294967296.
     */
    public Integer orderID = 0;
    public String orderIDExtend = "";
    /**
     * Boxed Integer defaulting to 0; reading it as int after it has been set to null throws
     * NullPointerException.
     */
    public Integer orderLeftTime = 0;
    public ArrayList<PayDiscountInfo> pDiscountInfoList = new ArrayList<>();
    public String passWordPayGuideInterval = "";
    public ArrayList<KeyValueItem> payDisplaySettingsList = new ArrayList<>();
    public ArrayList<String> payTransInfosList = new ArrayList<>();
    public String pwdSetToken = "";
    public Integer result = 0;
    public String resultBody = "";
    public Integer resultCode = 0;
    public String resultHead = "";
    public String resultMessage = "";
    public String riskCode = "";
    public String rule = "";
    /**
     * Spelled sCardInfoId here, while PaymentNoticeRequest declares sCardInfoID. Code moving the
     * value must name each field as written.
     */
    public String sCardInfoId = "";
    public String sendPhone = "";
    public String seqID = "";
    public Integer streamControlBitmap = 0;
    /**
     * The only field with no initializer, so it is null until assigned and needs a check before
     * use.
     */
    public PayThirdPartyInfoModel thirdPartyInfoModel;
    public Integer thresholdTime = 0;
    public String tokenData = "";
    public String vChainToken = "";
    /**
     * Boxed Integer defaulting to 0, like the other Integer fields here. Unboxing it after it has
     * been set to null throws NullPointerException.
     */
    public Integer vCodeStatus = 0;
    public String walletBindPayToken = "";
    public String weixinDaifuUrl = "";

    @Override
    public String toString() {
        // Emits one labelled entry per field in declaration order. Keep it in step when fields are
        // added or renamed.
        return MoreObjects.toStringHelper(this)
                .add("bankPhoneNo", bankPhoneNo)
                .add("billNo", billNo)
                .add("couponAmout", couponAmout)
                .add("discountAmount", discountAmount)
                .add("discountShowDisplay", discountShowDisplay)
                .add("fncCounponResultModel", fncCounponResultModel)
                .add("iDNo", iDNo)
                .add("iDType", iDType)
                .add("identityVerify", identityVerify)
                .add("installmentDetailsList", installmentDetailsList)
                .add("name", name)
                .add("nativeWechatUrl", nativeWechatUrl)
                .add("noticeSwitch", noticeSwitch)
                .add("noticeText", noticeText)
                .add("notifyOptType", notifyOptType)
                .add("orderExtend", orderExtend)
                .add("orderID", orderID)
                .add("orderIDExtend", orderIDExtend)
                .add("orderLeftTime", orderLeftTime)
                .add("pDiscountInfoList", pDiscountInfoList)
                .add("passWordPayGuideInterval", passWordPayGuideInterval)
                .add("payDisplaySettingsList", payDisplaySettingsList)
                .add("payTransInfosList", payTransInfosList)
                .add("pwdSetToken", pwdSetToken)
                .add("result", result)
                .add("resultBody", resultBody)
                .add("resultCode", resultCode)
                .add("resultHead", resultHead)
                .add("resultMessage", resultMessage)
                .add("riskCode", riskCode)
                .add("rule", rule)
                .add("sCardInfoId", sCardInfoId)
                .add("sendPhone", sendPhone)
                .add("seqID", seqID)
                .add("streamControlBitmap", streamControlBitmap)
                .add("thirdPartyInfoModel", thirdPartyInfoModel)
                .add("thresholdTime", thresholdTime)
                .add("tokenData", tokenData)
                .add("vChainToken", vChainToken)
                .add("vCodeStatus", vCodeStatus)
                .add("walletBindPayToken", walletBindPayToken)
                .add("weixinDaifuUrl", weixinDaifuUrl)
                .toString();
    }
}
