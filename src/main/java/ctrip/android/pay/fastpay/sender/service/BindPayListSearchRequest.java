/*
 * A plain request bean. Every field starts non-null (an empty string, zero or a new nested model),
 * so a sender can fill only the parts it needs and the rest are sent as defaults. It carries the
 * client's installed-wallet bits, the device, the pay-list query, the order, restrictions, the
 * pre-selection and the insurance items.
 */
package ctrip.android.pay.fastpay.sender.service;

import java.util.ArrayList;

import ctrip.android.pay.foundation.server.model.InsuranceInformationModel;
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.business.CtripBusinessBean;

/**
 * Asks the server for the bound pay ways of an order (the older, non-unified service).
 */
public class BindPayListSearchRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int serviceVersion = 0;
    public int platform = 0;
    public String forStatistics = "";
    public RExtendInformationModel rExtendInfoModel = new RExtendInformationModel();
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();
    public BindPayListReqInformationModel bindPayListReqPayInfoModel = new BindPayListReqInformationModel();
    public String payOrderInfo = "";
    public OrderInformationModel orderInfoModel = new OrderInformationModel();
    public PayRestrictEntityModel payRestrictModel = new PayRestrictEntityModel();
    public PreQueryInformationModel preQueryModel = new PreQueryInformationModel();
    /**
     * Starts as an empty list rather than null, so insurance items can be added without a null
     * check.
     */
    public ArrayList<InsuranceInformationModel> insuranceInfoList = new ArrayList<>();
    public String bizParam = "";
}
