/*
 * Carries the fields of a pay list search request as public values with preset defaults, and
 * renders all of them as one line of text through the MoreObjects helper. Callers read and write
 * the fields directly; nothing in the class checks or links them.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.ScenarioInformationModel;
import ctrip.android.pay.foundation.server.model.PayListReqPayInformationModel;
import ctrip.android.pay.foundation.server.model.ExtendInformationModel;
import ctrip.android.pay.foundation.server.model.ClientInfoModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * UnifiedPayListSearchRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnifiedPayListSearchRequest extends CtripBusinessBean {
    /**
     * If an instance is serialized, Java compares this value on reading it back, so changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The client, extend, pay and scenario models start as new empty instances, so a caller can
     * set their inner fields at once without a null check.
     */
    public ClientInfoModel clientInfoModel = new ClientInfoModel();
    public ExtendInformationModel extendInfoModel = new ExtendInformationModel();
    /**
     * Boxed numbers start at 0 and strings at empty, so a fresh bean never holds null here; a
     * caller can still assign null later.
     */
    public Long orderId = 0L;
    /**
     * This is the only nested model left null until a caller sets it, so code reading it must
     * check for null first.
     */
    public PayOrderInfoViewModel orderInfoModel;
    public PayListReqPayInformationModel payListReqPayInfoModel = new PayListReqPayInformationModel();
    public String payOrderInfo = "";
    public String payToken = "";
    public Integer platform = 0;
    public String requestId = "";
    public ScenarioInformationModel scenarioInfoModel = new ScenarioInformationModel();
    public Integer serviceVersion = 0;

    @Override
    public String toString() {
        // Adds every field with its name in declaration order; a new field does not appear in this
        // text until an add call for it is written here too.
        return MoreObjects.toStringHelper(this)
                .add("clientInfoModel", clientInfoModel)
                .add("extendInfoModel", extendInfoModel)
                .add("orderId", orderId)
                .add("orderInfoModel", orderInfoModel)
                .add("payListReqPayInfoModel", payListReqPayInfoModel)
                .add("payOrderInfo", payOrderInfo)
                .add("payToken", payToken)
                .add("platform", platform)
                .add("requestId", requestId)
                .add("scenarioInfoModel", scenarioInfoModel)
                .add("serviceVersion", serviceVersion)
                .toString();
    }
}
