/*
 * Builds the unified send-verification-code request for a bank card payment from the payment
 * cache, the card page and the selected card. Instances come only from getInstance.
 * buildRequestToBank fills a new UnifiedSendVerificationCodeRequest with order ids, the amount,
 * currency, changed-field flags, discount and point details. It then stores the request in the
 * inherited mRequest and returns this. The amount depends on seniorType bits, which are read only
 * after the transCreditCardModle hook has run.
 */
package ctrip.android.pay.sender.sender;

import android.content.Context;

import ctrip.android.pay.business.risk.GetVerificationCodeRequest;
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel;
import ctrip.android.pay.foundation.server.model.PointQueryInformationModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.android.pay.foundation.server.service.UnifiedSendVerificationCodeRequest;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.android.pay.view.viewmodel.CardPointInfoViewModel;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.viewmodel.CardViewPageModel;
import ctrip.business.handle.PriceType;

public class PaymentGetVerificationCodeRequest extends GetVerificationCodeRequest
{

    /**
     * The only way to create an instance, because the constructor is private; each call returns a
     * new object.
     */
    public static PaymentGetVerificationCodeRequest getInstance(Context context, PhoneVerifyCodeResultModel phoneverifycoderesultmodel)
    {
        return new PaymentGetVerificationCodeRequest(context, phoneverifycoderesultmodel);
    }

    /**
     * Empty in this class, so any card fields it would copy into the request, seniorType included,
     * come only from an override. It runs before seniorType is tested.
     */
    protected void transCreditCardModle(UnifiedSendVerificationCodeRequest unifiedsendverificationcoderequest, CardViewPageModel cardviewpagemodel, CreditCardViewItemModel creditcardviewitemmodel, PayCardOperateEnum paycardoperateenum)
    {
    }

    /**
     * paymentcachebean and cardviewpagemodel are dereferenced without null checks.
     * creditcardviewitemmodel, oPBitMap and sdiscountsubinformationmodel may be null.
     */
    public PaymentGetVerificationCodeRequest buildRequestToBank(PaymentCacheBean paymentcachebean, CardViewPageModel cardviewpagemodel, CreditCardViewItemModel creditcardviewitemmodel, PayCardOperateEnum paycardoperateenum, SDiscountSubInformationModel sdiscountsubinformationmodel, String oPBitMap)
    {
        UnifiedSendVerificationCodeRequest unifiedsendverificationcoderequest = new UnifiedSendVerificationCodeRequest();
        unifiedsendverificationcoderequest.requestId = paymentcachebean.orderInfoModel.payOrderCommModel.getRequestId();
        unifiedsendverificationcoderequest.payToken = paymentcachebean.orderInfoModel.payOrderCommModel.getPayToken();
        unifiedsendverificationcoderequest.orderId = paymentcachebean.orderInfoModel.payOrderCommModel.getOrderId();
        transCreditCardModle(unifiedsendverificationcoderequest, cardviewpagemodel, creditcardviewitemmodel, paycardoperateenum);
        // For these senior types the amount excludes travel money, points and trip point deductions
        if ((unifiedsendverificationcoderequest.seniorType & 4) == 4 || (unifiedsendverificationcoderequest.seniorType & 0x10) == 16 || (unifiedsendverificationcoderequest.seniorType & 0x40) == 64)
        {
            // Travel money is subtracted only when it is positive; otherwise the full main order
            // amount is used.
            if (paymentcachebean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() > 0L)
            {
                unifiedsendverificationcoderequest.amount.priceValue = paymentcachebean.orderInfoModel.mainOrderAmount.priceValue - paymentcachebean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee();
            } else
            {
                unifiedsendverificationcoderequest.amount.priceValue = paymentcachebean.orderInfoModel.mainOrderAmount.priceValue;
            }
            // Points are deducted only when the card's pointStatus has bit 4 set and points were
            // actually used. Example: seniorType 20 passes the test above through bit 4. With a
            // main amount of 10000, travel money of 3000 and used points of 500, the amount
            // becomes 6500.
            if (creditcardviewitemmodel != null && creditcardviewitemmodel.pointInfo != null && (creditcardviewitemmodel.pointInfo.pointStatus & 4) == 4)
            {
                CardPointInfoViewModel pointinfoviewmodel = creditcardviewitemmodel.pointInfo;
                if (paymentcachebean.usedPointAmount > 0L && pointinfoviewmodel.pointSupported && pointinfoviewmodel.pointData != null)
                {
                    unifiedsendverificationcoderequest.amount.priceValue = unifiedsendverificationcoderequest.amount.priceValue - paymentcachebean.usedPointAmount;
                }
            }
            if (paymentcachebean.payTripPointInfo != null && paymentcachebean.payTripPointInfo.getTripPointOpen() && paymentcachebean.payTripPointInfo.infoModelV2 != null)
            {
                // The trip point deduction is passed through formatY2F before subtraction, so it
                // is brought into the same unit as priceValue.
                unifiedsendverificationcoderequest.amount.priceValue = unifiedsendverificationcoderequest.amount.priceValue - PayAmountUtils.INSTANCE.formatY2F(paymentcachebean.payTripPointInfo.infoModelV2.deductionAmount);
            }
        } else
        {
            unifiedsendverificationcoderequest.amount.priceValue = paymentcachebean.orderInfoModel.mainOrderAmount.priceValue;
        }
        unifiedsendverificationcoderequest.sendMsgCardInfoModel.currency = paymentcachebean.orderInfoModel.mainCurrency;
        // payProperty is built with OR so earlier bits survive. Cardholder changed adds bit 1 and
        // ID number changed adds bit 2, so both together on a zero value give 3.
        if (cardviewpagemodel.bankCardPageModel.isCardHolderUpdated)
        {
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.payProperty = 1 | unifiedsendverificationcoderequest.sendMsgCardInfoModel.payProperty;
        }
        if (cardviewpagemodel.bankCardPageModel.isIdNoUpdated)
        {
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.payProperty = 2 | unifiedsendverificationcoderequest.sendMsgCardInfoModel.payProperty;
        }
        // The request's own oPBitMap is overwritten only by a non-null argument.
        if (oPBitMap != null)
        {
            unifiedsendverificationcoderequest.oPBitMap = oPBitMap;
        }
        // Likewise, a null discount argument leaves the request's discount model untouched.
        if (sdiscountsubinformationmodel != null)
        {
            unifiedsendverificationcoderequest.sDiscountInfoModel = sdiscountsubinformationmodel;
        }
        // Unlike the amount deduction above, this copy does not depend on seniorType or on
        // pointStatus bit 4. Any card with supported point data and a positive used amount sends
        // its point limits.
        if (paymentcachebean.usedPointAmount > 0L && creditcardviewitemmodel != null && creditcardviewitemmodel.pointInfo != null && creditcardviewitemmodel.pointInfo.pointSupported && creditcardviewitemmodel.pointInfo.pointData != null)
        {
            PointQueryInformationModel pointqueryinformationmodel = creditcardviewitemmodel.pointInfo.pointData;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.atLeastAmount = pointqueryinformationmodel.atLeastAmount;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.atMostAmount = pointqueryinformationmodel.atMostAmount;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.atMostPercent = pointqueryinformationmodel.atMostPercent;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.pointCountAmount = pointqueryinformationmodel.pointCountAmount;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.pointCountStep = pointqueryinformationmodel.pointCountStep;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.pointRuleId = pointqueryinformationmodel.pointRuleId;
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.pointStatus = creditcardviewitemmodel.pointInfo.pointStatus;
            // pointValue is the display form of usedPointAmount produced by PriceType, not the raw
            // long.
            unifiedsendverificationcoderequest.sendMsgCardInfoModel.pointInfo.pointValue = (new PriceType(paymentcachebean.usedPointAmount)).getPriceValueForDisplay();
        }
        // Storing the built request in the inherited mRequest is what the caller depends on;
        // returning this allows chained calls.
        mRequest = unifiedsendverificationcoderequest;
        return this;
    }

    private PaymentGetVerificationCodeRequest(Context context, PhoneVerifyCodeResultModel phoneverifycoderesultmodel)
    {
        // The model is handed to the parent together with a fixed true flag; this class adds no
        // state of its own.
        super(phoneverifycoderesultmodel, true);
    }
}
