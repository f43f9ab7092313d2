/*
 * Carries one quick-pay submit. It nests the pay request, order, bank card, wallet and third-party
 * parts, and adds the passport, sign, risk code, coordinates, finance sub-ways, discounts,
 * insurance and password auth data. Each field starts as an empty string, zero or a fresh object,
 * so parts a submit does not use go out as empty values rather than null.
 */
package ctrip.android.pay.fastpay.sender.service;

import java.util.ArrayList;

import ctrip.android.pay.foundation.server.model.BasicCoordinateModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel;
import ctrip.android.pay.foundation.server.model.InsuranceInformationModel;
import ctrip.android.pay.foundation.server.model.PassportInformationModel;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.business.CtripBusinessBean;

/**
 * Submits a quick payment (the older, non-unified service); the unified form is
 * UnifiedBindPaySubmitRequest.
 */
public class BindPaySubmitRequest extends CtripBusinessBean {
    /**
     * Fixed so the Serializable form of this class keeps one id while its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public int serviceVersion = 0;
    public String forStatistics = "";
    public int platform = 0;
    public BindPayReqInformationModel bindPayReqPayInfoModel = new BindPayReqInformationModel();
    public OrderInformationModel orderInfoModel = new OrderInformationModel();
    public BindPayBankCardInformationModel bankCardInfoModel = new BindPayBankCardInformationModel();
    public BindPayWalletInformationModel walletInfoModel = new BindPayWalletInformationModel();
    public SubmitThirdPayInformationModel submitThirdPayModel = new SubmitThirdPayInformationModel();
    public PassportInformationModel passPortModel = new PassportInformationModel();
    public String paySign = "";
    public String riskVerifyCode = "";
    /**
     * Like the other lists here, it starts empty rather than null, so items can be added straight
     * away.
     */
    public ArrayList<BasicCoordinateModel> coordinateItemList = new ArrayList<>();
    public ArrayList<FinanceExtendPayWaySubInformationModel> fncExPayWayInfoList = new ArrayList<>();
    public int scene = 0;
    public SDiscountSubInformationModel sDiscountInfoModel = new SDiscountSubInformationModel();
    public String discountIDList = "";
    public ArrayList<InsuranceInformationModel> insuranceInfoList = new ArrayList<>();
    public String bizParam = "";
    /**
     * BindPaySubmitResponse carries a field of the same name and type.
     */
    public String vChainToken = "";
    public PasswordAuthDataModel passwordAuthDataModel = new PasswordAuthDataModel();
}
