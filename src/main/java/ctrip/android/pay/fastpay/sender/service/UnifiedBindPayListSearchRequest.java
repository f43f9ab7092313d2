package ctrip.android.pay.fastpay.sender.service;

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.business.CtripBusinessBean;

/**
 * Asks the server (unified service) for the bound pay ways of an order: cards, wallet, third-party
 * withholding and finance.
 */
public class UnifiedBindPayListSearchRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public String forStatistics = "";
    public String requestId = "";
    public long orderId = 0;
    public String payToken = "";
    public RExtendInformationModel rExtendInfoModel = new RExtendInformationModel();
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();
    public String selectedCardRecordID = "";
}
