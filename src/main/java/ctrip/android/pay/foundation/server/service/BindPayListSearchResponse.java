/*
 * Carries the result of a bound-pay list search. It holds the result, result code and message, and
 * order, bill and merchant ids. It also holds tokens and signatures, the wallet and bank card
 * models, and lists of discounts, third-party ways, finance ways, recommendations, tags and
 * display settings. Every field is public and starts non-null: strings empty, numbers zero, flags
 * false, lists empty and nested models newly built. Code that fills it can therefore assign fields
 * in any order, and readers see these defaults for any field never set. toString lists all 39
 * fields in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.BasicListResInformationModel;
import ctrip.android.pay.fastpay.sender.service.BindPayBankCardInformationModel;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.fastpay.sender.service.BindPayWalletInformationModel;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.model.BindRecommendModel;
import ctrip.android.pay.foundation.server.model.SelectPayTypeInfoModel;
import ctrip.android.pay.foundation.server.model.ShowSortEntityModel;
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * BindPayListSearchResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BindPayListSearchResponse extends CtripBusinessBean {
    /**
     * Pinned to 1 so Java serialization does not work out an id from the class shape, which would
     * change whenever a field is added.
     */
    private static final long serialVersionUID = 1L;

    public String authNo = "";
    public String authorizedPayAgreementTitle = "";
    /**
     * The nested models are built eagerly, so code can read or write their sub-fields without a
     * null check unless someone assigns null here.
     */
    public BindPayBankCardInformationModel bankCardInfoModel = new BindPayBankCardInformationModel();
    public BasicListResInformationModel basicListResInfoModel = new BasicListResInformationModel();
    public String billNo = "";
    public ArrayList<BindRecommendModel> bindRecommendList = new ArrayList<>();
    public ArrayList<SelectPayTypeInfoModel> bindSelectPaytypeList = new ArrayList<>();
    public String cardTypeDiscountKey = "";
    public String dataVersion = "";
    public String extendParam = "";
    public ArrayList<FinanceExtendPayWayInformationModel> fncExPayWayInfoList = new ArrayList<>();
    public String icoResourceUrl = "";
    /**
     * The Boolean, Integer and Long fields are boxed types. They start non-null, but if null is
     * later assigned, unboxing one in a condition or in arithmetic throws NullPointerException.
     */
    public Boolean isRealName = false;
    public Boolean isUnified = false;
    public String merchantID = "";
    /**
     * Starts at 0, which is also what readers see when no order id was ever filled in.
     */
    public Long orderID = 0L;
    public ArrayList<PDiscountInformationModel> pDiscountInfoList = new ArrayList<>();
    public ArrayList<KeyValueItem> payDisplaySettingsList = new ArrayList<>();
    public String payOrderInfo = "";
    public String paySign = "";
    public String payToken = "";
    /**
     * result and resultCode are separate fields; setting one leaves the other at 0.
     */
    public Integer result = 0;
    public Integer resultCode = 0;
    public String resultMessage = "";
    public String riskCode = "";
    public Integer selectedPayWayStatus = 0;
    public String selectedPayWayTip = "";
    public String sendPhone = "";
    public String seqID = "";
    public Boolean showFncLittleRedDot = false;
    public ArrayList<ShowSortEntityModel> showSortList = new ArrayList<>();
    public ArrayList<String> supportStageRecommendBrands = new ArrayList<>();
    public String supportToPrePay = "";
    /**
     * Named as a bit map, but the class gives no meaning to any bit, and the default 0 has none
     * set.
     */
    public Integer switchBitmap = 0;
    public ArrayList<TagShowModel> tagShowList = new ArrayList<>();
    public ArrayList<ThirdPayInformationModel> thirdPayList = new ArrayList<>();
    /**
     * The field keeps the spelling thirdPaySigurature, which is also the label toString prints.
     * Renaming it changes that output and breaks any code that refers to it.
     */
    public String thirdPaySigurature = "";
    public String vChainToken = "";
    public BindPayWalletInformationModel walletInfoModel = new BindPayWalletInformationModel();

    @Override
    public String toString() {
        // Builds the text with MoreObjects.toStringHelper, adding each field as a name and value
        // pair in declaration order. A new field appears only once an add call is written for it.
        return MoreObjects.toStringHelper(this)
                .add("authNo", authNo)
                .add("authorizedPayAgreementTitle", authorizedPayAgreementTitle)
                .add("bankCardInfoModel", bankCardInfoModel)
                .add("basicListResInfoModel", basicListResInfoModel)
                .add("billNo", billNo)
                .add("bindRecommendList", bindRecommendList)
                .add("bindSelectPaytypeList", bindSelectPaytypeList)
                .add("cardTypeDiscountKey", cardTypeDiscountKey)
                .add("dataVersion", dataVersion)
                .add("extendParam", extendParam)
                .add("fncExPayWayInfoList", fncExPayWayInfoList)
                .add("icoResourceUrl", icoResourceUrl)
                .add("isRealName", isRealName)
                .add("isUnified", isUnified)
                .add("merchantID", merchantID)
                .add("orderID", orderID)
                .add("pDiscountInfoList", pDiscountInfoList)
                .add("payDisplaySettingsList", payDisplaySettingsList)
                .add("payOrderInfo", payOrderInfo)
                .add("paySign", paySign)
                .add("payToken", payToken)
                .add("result", result)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .add("riskCode", riskCode)
                .add("selectedPayWayStatus", selectedPayWayStatus)
                .add("selectedPayWayTip", selectedPayWayTip)
                .add("sendPhone", sendPhone)
                .add("seqID", seqID)
                .add("showFncLittleRedDot", showFncLittleRedDot)
                .add("showSortList", showSortList)
                .add("supportStageRecommendBrands", supportStageRecommendBrands)
                .add("supportToPrePay", supportToPrePay)
                .add("switchBitmap", switchBitmap)
                .add("tagShowList", tagShowList)
                .add("thirdPayList", thirdPayList)
                .add("thirdPaySigurature", thirdPaySigurature)
                .add("vChainToken", vChainToken)
                .add("walletInfoModel", walletInfoModel)
                .toString();
    }
}
