/*
 * Carries the reply to a sub-pay-info query as public fields that toString prints by name. It has
 * the same seventeen field names as QueryPointResponse and ShowUserInfoServiceResponse, with
 * Strings defaulting to "", Integers to 0 and lists to new empty ArrayLists, so an unfilled field
 * reads as empty rather than null.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.PayDisplaySettingModel;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * QuerySubPayInfoResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QuerySubPayInfoResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String couponAmout = "";
    public String iDNo = "";
    public String iDType = "";
    public ArrayList<CardInstallmentDetailModel> installmentDetailsList = new ArrayList<>();
    public String name = "";
    public String noticeSwitch = "";
    public String noticeText = "";
    public String orderExtend = "";
    /**
     * Holds PayDisplaySettingModel, while the same-named list in QueryPointResponse and
     * ShowUserInfoServiceResponse holds KeyValueItem, so moving display settings between these
     * responses means converting each element rather than assigning the list.
     */
    public ArrayList<PayDisplaySettingModel> payDisplaySettingsList = new ArrayList<>();
    public String pwdSetToken = "";
    /**
     * result and resultCode are independent Integer fields, both 0 by default; setting one does
     * not change the other.
     */
    public Integer result = 0;
    public String resultBody = "";
    public Integer resultCode = 0;
    public String resultHead = "";
    public String resultMessage = "";
    public String rule = "";
    public String tokenData = "";

    @Override
    public String toString() {
        // Builds the text field by field in declaration order, each labelled with its field name.
        return MoreObjects.toStringHelper(this)
                .add("couponAmout", couponAmout)
                .add("iDNo", iDNo)
                .add("iDType", iDType)
                .add("installmentDetailsList", installmentDetailsList)
                .add("name", name)
                .add("noticeSwitch", noticeSwitch)
                .add("noticeText", noticeText)
                .add("orderExtend", orderExtend)
                .add("payDisplaySettingsList", payDisplaySettingsList)
                .add("pwdSetToken", pwdSetToken)
                .add("result", result)
                .add("resultBody", resultBody)
                .add("resultCode", resultCode)
                .add("resultHead", resultHead)
                .add("resultMessage", resultMessage)
                .add("rule", rule)
                .add("tokenData", tokenData)
                .toString();
    }
}
