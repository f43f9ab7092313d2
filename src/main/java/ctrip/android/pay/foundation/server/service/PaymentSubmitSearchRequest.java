/*
 * Holds the parameters of a payment submit search request. Callers fill order, pay type and token
 * values, client, account and scenario models, restrictions and user auth entries.
 * clientInfoModel, myAccoutInfoModel and scenarioInfoModel start as new objects, so callers can
 * fill them in place. operateType, orderInfoModel, payRestrictModel and thirdPartyInfoModel start
 * null and must be assigned. toString prints every field in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.UserAuthInfoModel;
import ctrip.android.pay.foundation.server.model.ClientInfoModel;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.sender.model.PayThirdPartyInfoModel;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PaymentSubmitSearchRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentSubmitSearchRequest extends CtripBusinessBean {
    /**
     * Pins the serialization version at 1.
     */
    private static final long serialVersionUID = 1L;

    public Integer businessEType = 0;
    /**
     * Built at construction, so nested fields can be set through it straight away.
     * myAccoutInfoModel and scenarioInfoModel work the same way.
     */
    public ClientInfoModel clientInfoModel = new ClientInfoModel();
    public String foreignCardCharge = "";
    public MyAccountInformationModel myAccoutInfoModel = new MyAccountInformationModel();
    /**
     * Enum with no initializer, so it is null until set. A switch on a null enum throws
     * NullPointerException.
     */
    public BasicOperateTypeEnum operateType;
    public Long orderId = 0L;
    /**
     * A view-model type from the business package, left null unless assigned.
     */
    public PayOrderInfoViewModel orderInfoModel;
    public Integer payEType = 0;
    public PayRestrictEntityModel payRestrictModel;
    public String payToken = "";
    public Integer platform = 0;
    /**
     * requestID and requestId are two separate fields, since Java names are case-sensitive.
     * Setting one leaves the other as an empty string.
     */
    public String requestID = "";
    public String requestId = "";
    public String riskVerifyCode = "";
    public ScenarioInformationModel scenarioInfoModel = new ScenarioInformationModel();
    public Integer serviceVersion = 0;
    public Integer subPayType = 0;
    public Integer subUseEType = 0;
    /**
     * Same PayThirdPartyInfoModel type as thirdPartyInfoModel in PaymentSubmitSearchResponse, so a
     * value can pass between request and reply unchanged. It starts null.
     */
    public PayThirdPartyInfoModel thirdPartyInfoModel;
    public Integer useEType = 0;
    public ArrayList<UserAuthInfoModel> userAuthInfoList = new ArrayList<>();
    /**
     * PaymentSubmitSearchResponse declares a String vChainToken as well, so a value from a reply
     * can be assigned here directly.
     */
    public String vChainToken = "";

    @Override
    public String toString() {
        // Prints all fields in declaration order, including null ones such as operateType when
        // they have not been set.
        return MoreObjects.toStringHelper(this)
                .add("businessEType", businessEType)
                .add("clientInfoModel", clientInfoModel)
                .add("foreignCardCharge", foreignCardCharge)
                .add("myAccoutInfoModel", myAccoutInfoModel)
                .add("operateType", operateType)
                .add("orderId", orderId)
                .add("orderInfoModel", orderInfoModel)
                .add("payEType", payEType)
                .add("payRestrictModel", payRestrictModel)
                .add("payToken", payToken)
                .add("platform", platform)
                .add("requestID", requestID)
                .add("requestId", requestId)
                .add("riskVerifyCode", riskVerifyCode)
                .add("scenarioInfoModel", scenarioInfoModel)
                .add("serviceVersion", serviceVersion)
                .add("subPayType", subPayType)
                .add("subUseEType", subUseEType)
                .add("thirdPartyInfoModel", thirdPartyInfoModel)
                .add("useEType", useEType)
                .add("userAuthInfoList", userAuthInfoList)
                .add("vChainToken", vChainToken)
                .toString();
    }
}
