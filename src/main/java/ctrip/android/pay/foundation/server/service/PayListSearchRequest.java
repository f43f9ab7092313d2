/*
 * Request for a pay list search. It bundles client, device, order, payment, scenario, source,
 * invoice, account, extend and restriction models, and lists of coordinates, insurance and
 * travelers. It also carries ids, tokens, a stage count and version numbers. Every nested model
 * except deviceInfoModel is built up front and every list starts empty, so callers can fill
 * sub-fields directly. deviceInfoModel must be assigned before any of its fields are set. toString
 * lists all 23 fields in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.TravelerInfoModel;
import ctrip.android.pay.foundation.server.model.InsuranceInformationModel;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.SourceInformationModel;
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel;
import ctrip.android.pay.foundation.server.model.PayListReqPayInformationModel;
import ctrip.android.pay.foundation.server.model.InvoiceInformationModel;
import ctrip.android.pay.foundation.server.model.ExtendInformationModel;
import ctrip.android.pay.foundation.server.model.ClientInfoModel;
import ctrip.android.pay.foundation.server.model.OrderInformationModel;
import ctrip.android.pay.foundation.server.model.BasicCoordinateModel;
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PayListSearchRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayListSearchRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String attach = "";
    public ClientInfoModel clientInfoModel = new ClientInfoModel();
    /**
     * Lists start empty rather than null, so to a reader an unfilled list looks the same as one
     * filled with no items.
     */
    public ArrayList<BasicCoordinateModel> coordinateItemList = new ArrayList<>();
    /**
     * The only field that starts null; writing deviceInfoModel's sub-fields before assigning a
     * model throws NullPointerException.
     */
    public PayDeviceInformationModel deviceInfoModel;
    public ExtendInformationModel extendInfoModel = new ExtendInformationModel();
    public String forStatistics = "";
    public ArrayList<InsuranceInformationModel> insuranceInfoList = new ArrayList<>();
    public InvoiceInformationModel invoiceInfoModel = new InvoiceInformationModel();
    /**
     * myAccoutInfoModel keeps its spelling, which is also the label toString prints.
     */
    public MyAccountInformationModel myAccoutInfoModel = new MyAccountInformationModel();
    /**
     * A Long starting at 0, which is also what it reads as when never set.
     */
    public Long orderId = 0L;
    public OrderInformationModel orderInfoModel = new OrderInformationModel();
    public PayListReqPayInformationModel payListReqPayInfoModel = new PayListReqPayInformationModel();
    public String payOrderInfo = "";
    public PayRestrictEntityModel payRestrictModel = new PayRestrictEntityModel();
    public String payToken = "";
    public Integer platform = 0;
    public String qunarExtendInfo = "";
    public String requestId = "";
    public ScenarioInformationModel scenarioInfoModel = new ScenarioInformationModel();
    public Integer serviceVersion = 0;
    public SourceInformationModel sourceInfoModel = new SourceInformationModel();
    /**
     * Starts at 0; the class puts no range or check on it.
     */
    public Integer stageCount = 0;
    public ArrayList<TravelerInfoModel> travelerInfoList = new ArrayList<>();

    @Override
    public String toString() {
        // Adds each field as a name and value pair in declaration order, so the printed labels
        // match the Java field names exactly.
        return MoreObjects.toStringHelper(this)
                .add("attach", attach)
                .add("clientInfoModel", clientInfoModel)
                .add("coordinateItemList", coordinateItemList)
                .add("deviceInfoModel", deviceInfoModel)
                .add("extendInfoModel", extendInfoModel)
                .add("forStatistics", forStatistics)
                .add("insuranceInfoList", insuranceInfoList)
                .add("invoiceInfoModel", invoiceInfoModel)
                .add("myAccoutInfoModel", myAccoutInfoModel)
                .add("orderId", orderId)
                .add("orderInfoModel", orderInfoModel)
                .add("payListReqPayInfoModel", payListReqPayInfoModel)
                .add("payOrderInfo", payOrderInfo)
                .add("payRestrictModel", payRestrictModel)
                .add("payToken", payToken)
                .add("platform", platform)
                .add("qunarExtendInfo", qunarExtendInfo)
                .add("requestId", requestId)
                .add("scenarioInfoModel", scenarioInfoModel)
                .add("serviceVersion", serviceVersion)
                .add("sourceInfoModel", sourceInfoModel)
                .add("stageCount", stageCount)
                .add("travelerInfoList", travelerInfoList)
                .toString();
    }
}
