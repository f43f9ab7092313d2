/*
 * Models one stored-value payment source of ticket type Y, X or W. setUpWithModelV2 fills it from
 * a CtripPayInfo. After that, pay or payCommon put part of an order total on this source: the
 * deducted amount goes into mUsePaymentPrice, and payCommon also writes it to
 * mUsePaymentPaidPrice. Both return the amount still left to pay by other means, and cancelPay
 * sets both amounts back to zero. sortId orders the sources, and getName picks a display string
 * from the ticket type.
 */
package ctrip.android.pay.business.travelticket;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.http.model.CtripPayInfo;
import ctrip.android.pay.business.utils.PriceUtil;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.PayWayViewModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

public class TravelTicketPaymentModel extends ViewModel {

    /**
     * Types other than Y, X and W keep 99, so they sort after those three (1, 2, 3).
     */
    public byte sortId = 99;
    public String mTicketID = "";
    private TravelTicketTypeEnum mTicketType;
    public PriceType mOriginAmount = new PriceType();
    protected PriceType mAvailableAmount = new PriceType();
    protected PriceType mUsePaymentPrice = new PriceType();
    protected PriceType mUsePaymentPaidPrice = new PriceType();
    public boolean mIsSelected = false;
    public boolean mIsAvailable = true;
    public boolean mIsShouldShow = true;
    public boolean mIsSelectable = true;
    public boolean mIsNeedRiskCtrl = false;
    public boolean mIsServiceError = false;
    public PayWayViewModel mPayWayViewModel = new PayWayViewModel();

    public TravelTicketTypeEnum getTicketType() {
        return mTicketType;
    }

    public void setTicketType(TravelTicketTypeEnum mTicketType) {
        this.mTicketType = mTicketType;
        // The switch dereferences the enum, so passing null throws NullPointerException.
        switch (this.mTicketType) {
        case Y:
            sortId = 1;
            break;
        case X:
            sortId = 2;
            break;
        case W:
            sortId = 3;
            break;
            default:
                break;
        }
    }

    public int currentModelSort() {
        return sortId;
    }

    public void setUpWithModelV2(CtripPayInfo model, boolean isDecimalDemand) {
        mPayWayViewModel.brandID = model.brandId;
        mPayWayViewModel.paymentWayToken = model.paymentWayToken;
        mPayWayViewModel.routerWayId = model.routerWayId;
        // Type 5 is mapped straight to W. Every other type code is resolved through getInstance.
        setTicketType(model.type == 5 ? TravelTicketTypeEnum.W : TravelTicketTypeEnum.getInstance(model.type));
        // mOriginAmount keeps the converted amount as is. mAvailableAmount is the same value
        // passed through formatPriceByDecimalDemand with isDecimalDemand.
        mOriginAmount.priceValue = PayAmountUtils.INSTANCE.formatY2F(model.availableAmount);
        mAvailableAmount.priceValue = PriceUtil.formatPriceByDecimalDemand(PayAmountUtils.INSTANCE.formatY2F(model.availableAmount), isDecimalDemand);
        // Status 1 means available and status 3 means service error. Any other status sets both
        // flags to false.
        mIsAvailable = model.status == 1;
        mIsServiceError = model.status == 3;
        // A ticket can be selected only with a positive amount and status 1. It is shown with a
        // positive amount or a service error. For example, status 3 with amount 0 is shown but
        // cannot be selected.
        mIsSelectable = mAvailableAmount.priceValue > 0 && mIsAvailable;
        mIsShouldShow = mAvailableAmount.priceValue > 0 || mIsServiceError;

    }

    public PriceType getAvailableAmount() {
        return mAvailableAmount;
    }

    public PriceType getUsePaymentPrice() {
        return mUsePaymentPrice;
    }

    /**
     * Returns a new PriceType, so a caller that changes it does not change mUsePaymentPrice.
     */
    public PriceType getOrderPayAmount() {
        return new PriceType(mUsePaymentPrice.priceValue);
    }

    /**
     * An available amount equal to the total counts as enough.
     */
    public boolean isEnoughPay(long totalWillPay) {
        return getAvailableAmount().priceValue >= totalWillPay;
    }

    public PriceType getUsePaymentPaidPrice() {
        return mUsePaymentPaidPrice;
    }

    /**
     * With 300 available and a total of 500, partPay records 300 and returns 200. With a total of
     * 200, fullPay records 200 and returns 0. This path never touches mUsePaymentPaidPrice.
     */
    public long pay(long totalWillPay){
        if (isEnoughPay(totalWillPay)) {
            fullPay(totalWillPay);
            return 0L;
        } else {
            return partPay(totalWillPay);
        }
    }

    /**
     * Same split as pay, but both branches also copy the used amount into mUsePaymentPaidPrice.
     */
    public long payCommon(long totalWillPay) {
        if (isEnoughPay(totalWillPay)) {
            return fullCommonPay(totalWillPay);
        } else {
            return partCommonPay(totalWillPay);
        }
    }

    public long partCommonPay(long totalWillPay) {
        mUsePaymentPrice.priceValue = getAvailableAmount().priceValue;
        mUsePaymentPaidPrice.priceValue = mUsePaymentPrice.priceValue;
        return totalWillPay - mUsePaymentPrice.priceValue;
    }

    private long fullCommonPay(long totalWillPay) {
        mUsePaymentPrice.priceValue = totalWillPay;
        mUsePaymentPaidPrice.priceValue = mUsePaymentPrice.priceValue;
        return 0L;
    }

    private void fullPay(long totalWillPay) {
        mUsePaymentPrice.priceValue = totalWillPay;
    }

    private long partPay(long totalWillPay) {
        mUsePaymentPrice.priceValue = getAvailableAmount().priceValue;
        return totalWillPay - mUsePaymentPrice.priceValue;
    }

    /**
     * Clears both recorded amounts. The available amount and the selection flags are left as they
     * are.
     */
    public void cancelPay() {
        mUsePaymentPrice.priceValue = 0;
        mUsePaymentPaidPrice.priceValue = 0;
    }

    /**
     * The NULL constant gives the generic gift-card name. Any other unlisted constant gives "",
     * and a null mTicketType throws at the switch.
     */
    public String getName() {
        String name = "";
        switch (mTicketType) {
        case Y:
            name = PayResourcesUtil.INSTANCE.getString(R.string.pay_gift_card_you);
            break;
        case X:
            name = PayResourcesUtil.INSTANCE.getString(R.string.pay_gift_card_xing);
            break;
        case W:
            name = PayResourcesUtil.INSTANCE.getString(R.string.pay_cash);
            break;
        case NULL:
            name = PayResourcesUtil.INSTANCE.getString(R.string.pay_gift_card);
            break;
        default:
            break;
        }
        return name;
    }

    public String getFullPayDialogName() {
        String name = getName();
        // Only X and Y get the prefix string. W and the others use the plain name.
        if (mTicketType == TravelTicketTypeEnum.X || mTicketType == TravelTicketTypeEnum.Y) {
            name = PayResourcesUtil.INSTANCE.getString(R.string.pay_gift_card_front) + name;
        }
        return name;
    }

    @Override
    public TravelTicketPaymentModel clone() {
        TravelTicketPaymentModel m = null;
        try {
            // mOriginAmount and mPayWayViewModel are not re-created here. Only the three PriceType
            // fields below get new instances.
            m = (TravelTicketPaymentModel) super.clone();
            if (mAvailableAmount != null) {
                m.mAvailableAmount = new PriceType(mAvailableAmount.priceValue);
            }
            if (mUsePaymentPrice != null) {
                m.mUsePaymentPrice = new PriceType(mUsePaymentPrice.priceValue);
            }
            if (mUsePaymentPaidPrice != null) {
                m.mUsePaymentPaidPrice = new PriceType(mUsePaymentPaidPrice.priceValue);
            }
        } catch (Exception e) {
            LogUtil.d("Exception", e);
        }
        return m;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TravelTicketPaymentModel) {
            TravelTicketPaymentModel temp = (TravelTicketPaymentModel) obj;
            // Compares the ID, the available amount, the used amount, the ticket type and the
            // selected and available flags. Other fields are ignored. The single & evaluates every
            // comparison, and mTicketID must be non-null for equals() to be called on it.
            return mTicketID.equals(temp.mTicketID) & (mAvailableAmount.priceValue == temp.mAvailableAmount.priceValue) & (mUsePaymentPrice.priceValue == temp.mUsePaymentPrice.priceValue)
                    & (mTicketType == temp.mTicketType) & (mIsSelected == temp.mIsSelected) & (mIsAvailable == temp.mIsAvailable);
        } else {
            // Objects of any other type fall back to the superclass comparison.
            return super.equals(obj);
        }
    }
}
