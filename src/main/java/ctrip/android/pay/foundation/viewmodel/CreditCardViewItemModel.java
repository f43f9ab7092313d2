/*
 * Holds the data for one card row. Public fields start as empty strings, false, zero or newly
 * built nested models, except bankCardInfo and cardTypeCategory, which start null. bankCode is the
 * only private field: getBankCode and getOriginalBankCode read it, and setBankCode writes it.
 * clone makes a shallow copy, so the copy and the original share payWayViewModel, pointInfo,
 * maxPayLimitAmount and bankCardInfo.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.view.viewmodel.CardPointInfoViewModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

/**
 * CreditCardViewItemModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CreditCardViewItemModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    public String activityDesc = "";
    public BankCardInfo bankCardInfo;
    public String brandId = "";
    private String bankCode = "";
    public String cardInfoId = "";
    /**
     * Like the other Integer and Boolean fields here, this is boxed, so assigning null makes any
     * later unboxing throw NullPointerException.
     */
    public Integer cardStatusBitMap = 0;
    public String cardSwitchTxt = "";
    public PaymentCardTypeCategoryEnum cardTypeCategory;
    public String cardTypeId = "";
    public String cardTypeName = "";
    public String collectionId = "";
    public Boolean isCardOrganization = false;
    public Boolean isCardSwitch = false;
    public Boolean isNewCard = false;
    public Boolean isUnBindCardInstallment = false;
    public PriceType maxPayLimitAmount = new PriceType();
    public PayWayViewModel payWayViewModel = new PayWayViewModel();
    public String paymentWayID = "";
    public CardPointInfoViewModel pointInfo = new CardPointInfoViewModel();

    public String getBankCode() {
        return bankCode;
    }

    /** The bank code as the list search gave it. */
    public String getOriginalBankCode() {
        // Reads the same field as getBankCode, so a setBankCode call changes what both methods
        // return.
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    @Override
    public String toString() {
        // Adds the 18 public fields in declaration order; the private bankCode is not included.
        return MoreObjects.toStringHelper(this)
                .add("activityDesc", activityDesc)
                .add("bankCardInfo", bankCardInfo)
                .add("brandId", brandId)
                .add("cardInfoId", cardInfoId)
                .add("cardStatusBitMap", cardStatusBitMap)
                .add("cardSwitchTxt", cardSwitchTxt)
                .add("cardTypeCategory", cardTypeCategory)
                .add("cardTypeId", cardTypeId)
                .add("cardTypeName", cardTypeName)
                .add("collectionId", collectionId)
                .add("isCardOrganization", isCardOrganization)
                .add("isCardSwitch", isCardSwitch)
                .add("isNewCard", isNewCard)
                .add("isUnBindCardInstallment", isUnBindCardInstallment)
                .add("maxPayLimitAmount", maxPayLimitAmount)
                .add("payWayViewModel", payWayViewModel)
                .add("paymentWayID", paymentWayID)
                .add("pointInfo", pointInfo)
                .toString();
    }

    @Override
    public CreditCardViewItemModel clone() {
        try {
            // Object.clone copies field values, so nested models stay shared; replace a nested
            // model on the copy with a new instance before changing it, or the original changes
            // too.
            return (CreditCardViewItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if the class chain is not Cloneable; the caller then gets null and must
            // check for it.
            e.printStackTrace();
            return null;
        }
    }
}
