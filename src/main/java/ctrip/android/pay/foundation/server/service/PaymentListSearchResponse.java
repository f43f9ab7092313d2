/*
 * Carries the reply of a payment list search: saved cards, third-party options, discounts,
 * installments, display settings and many flags. Most fields start at an empty string, zero, false
 * or a new empty list. extraDisplayModel and ticketInfoModel start as new objects. Five object
 * fields have no initializer and stay null until assigned: abTestInfo,
 * authenticationUserInfoModel, marketSection, thirdPaySupportBottomDiscount and touchPayInfoModel.
 * Code reading the bean must null-check those five but can iterate the lists straight away.
 * toString lists every field in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.TicketInformationModel;
import ctrip.android.pay.foundation.server.model.ExtraDisplayModel;
import ctrip.android.pay.business.viewmodel.PayTypeModel;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.server.model.AuthenticationUserInformationModel;
import ctrip.android.pay.foundation.server.model.CardInstallmentModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel;
import ctrip.android.pay.foundation.server.model.MarketSection;
import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.http.model.GuaranteeInfo;
import ctrip.android.pay.http.model.ThirdPartyInfo;
import ctrip.android.pay.verifycomponent.model.PayPasswordABTestModel;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PaymentListSearchResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentListSearchResponse extends CtripBusinessBean {
    /**
     * Pins the serialization version at 1, so adding or removing fields does not change it while
     * this value stays.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No initializer, so this is null on a new bean. authenticationUserInfoModel, marketSection,
     * thirdPaySupportBottomDiscount and touchPayInfoModel behave the same way, so each needs a
     * null check before use.
     */
    public PayPasswordABTestModel abTestInfo;
    public AuthenticationUserInformationModel authenticationUserInfoModel;
    public ArrayList<CardInstallmentModel> cardInstallmentList = new ArrayList<>();
    public String cardTypeDiscountKey = "";
    public ArrayList<String> cashInfoList = new ArrayList<>();
    public ArrayList<BankCardInfo> creditCardList = new ArrayList<>();
    public String creditDeductionModel = "";
    public String ctripQuickPayAgreementTitle = "";
    /**
     * Despite the name, this holds plain strings in a list, not a single model object. A new bean
     * has an empty list here.
     */
    public ArrayList<String> digitalCurrencyModel = new ArrayList<>();
    /**
     * Built as a new ExtraDisplayModel, so it is non-null on a fresh bean, unlike marketSection.
     * ticketInfoModel is set up the same way.
     */
    public ExtraDisplayModel extraDisplayModel = new ExtraDisplayModel();
    public ArrayList<FinanceExtendPayWaySubInformationModel> fncExPayWayInfoList = new ArrayList<>();
    public String foreignCardCharge = "";
    public ArrayList<GuaranteeInfo> guaranteeInfoList = new ArrayList<>();
    /**
     * Boxed Boolean defaulting to false. If it is set to null, an if test on it unboxes and throws
     * NullPointerException. showLittleRedDot and showWalletUseReminder carry the same risk.
     */
    public Boolean isUnified = false;
    public MarketSection marketSection;
    public Integer merchantSupport = 0;
    public Integer orderValidity = 0;
    /**
     * Holds the same PayDiscountInfo element type as pDiscountInfoList in
     * PaymentSubmitSearchResponse, so entries can move between the two beans without conversion.
     */
    public ArrayList<PayDiscountInfo> pDiscountInfoList = new ArrayList<>();
    public ArrayList<KeyValueItem> payDisplaySettingsList = new ArrayList<>();
    public Integer payEType = 0;
    public String payOrderInfo = "";
    public String payToken = "";
    public String paymentRoute = "";
    public String pointZoneModel = "";
    public Integer preStatus = 0;
    public String rUseEType = "";
    /**
     * Elements are PayTypeModel from the business view-model package, so this reply bean depends
     * on that type directly.
     */
    public ArrayList<PayTypeModel> recommendList = new ArrayList<>();
    /**
     * Boxed Integer defaulting to 0. Unboxing after a caller has set it to null throws
     * NullPointerException.
     */
    public Integer result = 0;
    public String riskMobileNo = "";
    public ArrayList<String> selectPaytypeList = new ArrayList<>();
    public String selectPaytypeOfTripPoint = "";
    public Integer selectedInstallmentStatus = 0;
    public String selectedInstallmentTip = "";
    public Boolean showLittleRedDot = false;
    public ArrayList<String> showSortList = new ArrayList<>();
    public Boolean showWalletUseReminder = false;
    public String specifyRecommendInfo = "";
    public ArrayList<TagShowModel> tagShowList = new ArrayList<>();
    public ArrayList<ThirdPartyInfo> thirdPartyList = new ArrayList<>();
    public KeyValueItem thirdPaySupportBottomDiscount;
    public TicketInformationModel ticketInfoModel = new TicketInformationModel();
    /**
     * Held as a String, not a number, so any arithmetic on it needs the caller to parse it first.
     */
    public String timeOut = "";
    public TouchPayInformationModel touchPayInfoModel;
    public Integer userInfoSaveFlag = 0;
    public Integer validatePolicy = 0;
    public ArrayList<String> walletInfoList = new ArrayList<>();

    @Override
    public String toString() {
        // Adds one labelled entry per field, in the order the fields are declared. A new field
        // shows up here only if its line is added by hand.
        return MoreObjects.toStringHelper(this)
                .add("abTestInfo", abTestInfo)
                .add("authenticationUserInfoModel", authenticationUserInfoModel)
                .add("cardInstallmentList", cardInstallmentList)
                .add("cardTypeDiscountKey", cardTypeDiscountKey)
                .add("cashInfoList", cashInfoList)
                .add("creditCardList", creditCardList)
                .add("creditDeductionModel", creditDeductionModel)
                .add("ctripQuickPayAgreementTitle", ctripQuickPayAgreementTitle)
                .add("digitalCurrencyModel", digitalCurrencyModel)
                .add("extraDisplayModel", extraDisplayModel)
                .add("fncExPayWayInfoList", fncExPayWayInfoList)
                .add("foreignCardCharge", foreignCardCharge)
                .add("guaranteeInfoList", guaranteeInfoList)
                .add("isUnified", isUnified)
                .add("marketSection", marketSection)
                .add("merchantSupport", merchantSupport)
                .add("orderValidity", orderValidity)
                .add("pDiscountInfoList", pDiscountInfoList)
                .add("payDisplaySettingsList", payDisplaySettingsList)
                .add("payEType", payEType)
                .add("payOrderInfo", payOrderInfo)
                .add("payToken", payToken)
                .add("paymentRoute", paymentRoute)
                .add("pointZoneModel", pointZoneModel)
                .add("preStatus", preStatus)
                .add("rUseEType", rUseEType)
                .add("recommendList", recommendList)
                .add("result", result)
                .add("riskMobileNo", riskMobileNo)
                .add("selectPaytypeList", selectPaytypeList)
                .add("selectPaytypeOfTripPoint", selectPaytypeOfTripPoint)
                .add("selectedInstallmentStatus", selectedInstallmentStatus)
                .add("selectedInstallmentTip", selectedInstallmentTip)
                .add("showLittleRedDot", showLittleRedDot)
                .add("showSortList", showSortList)
                .add("showWalletUseReminder", showWalletUseReminder)
                .add("specifyRecommendInfo", specifyRecommendInfo)
                .add("tagShowList", tagShowList)
                .add("thirdPartyList", thirdPartyList)
                .add("thirdPaySupportBottomDiscount", thirdPaySupportBottomDiscount)
                .add("ticketInfoModel", ticketInfoModel)
                .add("timeOut", timeOut)
                .add("touchPayInfoModel", touchPayInfoModel)
                .add("userInfoSaveFlag", userInfoSaveFlag)
                .add("validatePolicy", validatePolicy)
                .add("walletInfoList", walletInfoList)
                .toString();
    }
}
