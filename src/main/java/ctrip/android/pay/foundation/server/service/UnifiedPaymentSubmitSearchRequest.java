/*
 * Carries the fields of a payment submit request as public values, and renders all of them as text
 * through the MoreObjects helper. It groups client, scenario and account models, many lists of
 * cash, coordinate, finance, guarantee, user auth and wallet entries, and risk, token and
 * verification values. Lists, strings, numbers and three nested models start filled with empty or
 * zero defaults, while nine reference fields start null and stay so until set. No method here
 * reads, validates or relates the fields; callers assign them directly.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.WalletPayInformationModel;
import ctrip.android.pay.foundation.server.model.UserAuthInfoModel;
import ctrip.android.pay.foundation.server.model.ClientInfoModel;
import ctrip.android.pay.foundation.server.model.CashInformationModel;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.server.model.BasicCoordinateModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel;
import ctrip.android.pay.foundation.server.model.PassportInformationModel;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.android.pay.foundation.server.model.TokenPaymentInfoModel;
import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.http.model.GuaranteeInfo;
import ctrip.android.pay.sender.model.PayThirdPartyInfoModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * UnifiedPaymentSubmitSearchRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnifiedPaymentSubmitSearchRequest extends CtripBusinessBean {
    /**
     * Java serialization checks this value when reading an instance back; changing it breaks
     * loading of earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed numeric fields such as this one start at 0, so an unset value reads the same as an
     * explicit 0.
     */
    public Integer businessEType = 0;
    /**
     * Every list field in this class starts as a new empty list, so callers can add entries
     * without a null check, and an untouched request sends empty lists rather than null.
     */
    public ArrayList<CashInformationModel> cashInfoList = new ArrayList<>();
    /**
     * The client, account and scenario models are the only nested models created up front; the
     * others start null.
     */
    public ClientInfoModel clientInfoModel = new ClientInfoModel();
    public ArrayList<BasicCoordinateModel> coordinateItemList = new ArrayList<>();
    /**
     * Held as plain Strings despite their names, starting empty.
     */
    public String creditCardInfoModel = "";
    public String creditDeductionInfoModel = "";
    /**
     * A list of Strings, starting empty.
     */
    public ArrayList<String> digitalCurrencyModel = new ArrayList<>();
    public ArrayList<FinanceExtendPayWaySubInformationModel> fncExPayWayInfoList = new ArrayList<>();
    public String forStatistics = "";
    public String foreignCardCharge = "";
    /**
     * A new PriceType instance rather than null, so its value can be set without creating the
     * object first.
     */
    public PriceType foreignCardFee = new PriceType();
    public ArrayList<GuaranteeInfo> guaranteeInfoList = new ArrayList<>();
    /**
     * The field name is spelt myAccoutInfoModel and must be used as written.
     */
    public MyAccountInformationModel myAccoutInfoModel = new MyAccountInformationModel();
    /**
     * oPAdapterBitMap and streamControlBitmap are Integer values starting at 0, while oPBitMap is
     * a String starting empty; they are separate fields of different types.
     */
    public Integer oPAdapterBitMap = 0;
    public String oPBitMap = "";
    /**
     * An enum reference that starts null, so until a caller picks a constant there is no operate
     * type at all, and code switching on it must handle null first.
     */
    public BasicOperateTypeEnum operateType;
    public Long orderId = 0L;
    /**
     * This and the other model fields below that have no initialiser (passport, password auth, pay
     * restrict, discount, third party, token payment and touch pay) start null; code reading any
     * of them must check for null.
     */
    public PayOrderInfoViewModel orderInfoModel;
    public PassportInformationModel passPortModel;
    public PasswordAuthDataModel passwordAuthDataModel;
    public Integer payEType = 0;
    public PayRestrictEntityModel payRestrictModel;
    public String payToken = "";
    public Integer platform = 0;
    /**
     * requestID and requestId are two distinct fields, since Java names are case-sensitive; each
     * starts empty and is set on its own.
     */
    public String requestID = "";
    public String requestId = "";
    public String riskMobileNo = "";
    public String riskVerifyCode = "";
    public SDiscountSubInformationModel sDiscountInfoModel;
    public ScenarioInformationModel scenarioInfoModel = new ScenarioInformationModel();
    /**
     * Starts as an empty String.
     */
    public String seqID = "";
    public Integer serviceVersion = 0;
    /**
     * Boxed Integers starting at 0; as with the other numbers here, a default cannot be told apart
     * from an explicit 0.
     */
    public Integer streamControlBitmap = 0;
    public Integer subPayType = 0;
    public Integer subUseEType = 0;
    public PayThirdPartyInfoModel thirdPartyInfoModel;
    public TokenPaymentInfoModel tokenPaymentInfoModel;
    public TouchPayInformationModel touchPayInfoModel;
    public String travelTicketInfoModel = "";
    public Integer useEType = 0;
    public ArrayList<UserAuthInfoModel> userAuthInfoList = new ArrayList<>();
    /**
     * Plain Strings starting empty.
     */
    public String vChainToken = "";
    public String verifySerialNo = "";
    public ArrayList<WalletPayInformationModel> walletPayInfoList = new ArrayList<>();

    /**
     * Replaces the inherited text form so that printing the bean shows each field value rather
     * than the object identity.
     */
    @Override
    public String toString() {
        // Adds each field with its name in declaration order, nested models and lists included; a
        // field added to the class appears in this text only once an add call for it is written
        // here as well.
        return MoreObjects.toStringHelper(this)
                .add("businessEType", businessEType)
                .add("cashInfoList", cashInfoList)
                .add("clientInfoModel", clientInfoModel)
                .add("coordinateItemList", coordinateItemList)
                .add("creditCardInfoModel", creditCardInfoModel)
                .add("creditDeductionInfoModel", creditDeductionInfoModel)
                .add("digitalCurrencyModel", digitalCurrencyModel)
                .add("fncExPayWayInfoList", fncExPayWayInfoList)
                .add("forStatistics", forStatistics)
                .add("foreignCardCharge", foreignCardCharge)
                .add("foreignCardFee", foreignCardFee)
                .add("guaranteeInfoList", guaranteeInfoList)
                .add("myAccoutInfoModel", myAccoutInfoModel)
                .add("oPAdapterBitMap", oPAdapterBitMap)
                .add("oPBitMap", oPBitMap)
                .add("operateType", operateType)
                .add("orderId", orderId)
                .add("orderInfoModel", orderInfoModel)
                .add("passPortModel", passPortModel)
                .add("passwordAuthDataModel", passwordAuthDataModel)
                .add("payEType", payEType)
                .add("payRestrictModel", payRestrictModel)
                .add("payToken", payToken)
                .add("platform", platform)
                .add("requestID", requestID)
                .add("requestId", requestId)
                .add("riskMobileNo", riskMobileNo)
                .add("riskVerifyCode", riskVerifyCode)
                .add("sDiscountInfoModel", sDiscountInfoModel)
                .add("scenarioInfoModel", scenarioInfoModel)
                .add("seqID", seqID)
                .add("serviceVersion", serviceVersion)
                .add("streamControlBitmap", streamControlBitmap)
                .add("subPayType", subPayType)
                .add("subUseEType", subUseEType)
                .add("thirdPartyInfoModel", thirdPartyInfoModel)
                .add("tokenPaymentInfoModel", tokenPaymentInfoModel)
                .add("touchPayInfoModel", touchPayInfoModel)
                .add("travelTicketInfoModel", travelTicketInfoModel)
                .add("useEType", useEType)
                .add("userAuthInfoList", userAuthInfoList)
                .add("vChainToken", vChainToken)
                .add("verifySerialNo", verifySerialNo)
                .add("walletPayInfoList", walletPayInfoList)
                .toString();
    }
}
