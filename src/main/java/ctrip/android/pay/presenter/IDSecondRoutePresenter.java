/*
 * Re-routes a card payment when the user picks another ID-card type for that card.
 * routeIDCardChannel first checks that the card lists the type; if it does not, the view is told
 * to dismiss the list, and otherwise the ID is stored and routeRequest sends one of two requests.
 * An existing card sends the used-card second-route request with the amount still due, and a new
 * card sends a card-info-by-number request built from the number the view holds. Both callbacks
 * pass the stored iDCard with the result code and message to the view's onChangeChannel, send
 * errors with status code 2 to unSupportIdType and send other failures to onFailedChangeChannel.
 */
package ctrip.android.pay.presenter;

import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.http.model.QueryCardInfoByCardNoResponseType;
import ctrip.android.pay.http.model.UsedCardSecondResponseType;
import ctrip.android.pay.http.service.PayQueryCardInfoNoHttp;
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.IDSecondRouteView;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.CardBinData;

import java.util.ArrayList;

public class IDSecondRoutePresenter implements IPresenter {

    private IDSecondRouteView mView;
    private FragmentManager mFragementManager;
    private IDCardChildModel iDCard;
    private ArrayList<BankCardInfo> tempCreditCardModelList;

    public IDSecondRoutePresenter(IDSecondRouteView mview) {
        mView = mview;
    }

    public void setFragementManager(FragmentManager m) {
        mFragementManager = m;
    }

    public void routeIDCardChannel(PaymentCacheBean paymentCacheBean, IDCardChildModel ID, BankCardItemModel card) {
        // ID is dereferenced before any check, so it must not be null.
        if (checkIsNeedRoute(ID.iDCardType, card)) { //检查该卡是否支持该证件类型，如果支持改卡即路由直通，如果不支持该卡则不使用签名证件的方式进行支付，
            iDCard = ID;
            // Type 0 is logged as c_pay_no_id, with order id, request id and business type when
            // the cache bean carries an order model.
            if (ID.iDCardType == 0) {

                PayOrderCommModel payOrderCommModel = (paymentCacheBean != null) ? paymentCacheBean.orderInfoModel.payOrderCommModel : null;
                if (payOrderCommModel == null) {
                    PayLogUtil.logAction("c_pay_no_id");
                } else {
                    PayLogUtil.logAction("c_pay_no_id", payOrderCommModel.getOrderId(), payOrderCommModel.getRequestId(), paymentCacheBean.busType + "");

                }

            }
            routeRequest(paymentCacheBean, ID.iDCardType, card);
        } else {
            mView.dissmissIDCardList(ID);
        }
    }
    //检查该卡是否支持该证件类型，如果支持改卡即路由直通，如果不支持该卡，如果不支持该卡则不使用签名证件的方式进行支付，

    private boolean checkIsNeedRoute(int iDCardType, BankCardItemModel card) {
        // A null card or an empty list of allowed types returns false, so the ID list is dismissed
        // and no request is sent.
        if (card == null || CommonUtil.isListEmpty(card.bankCardInfo.availableIdTypeList)) {
            return false;
        }
        // Allowed types are held as strings, so the int is turned into decimal text first: type 1
        // matches the entry "1".
        return card.bankCardInfo.availableIdTypeList.contains(iDCardType + "");
    }


    /**
     * 修改支付方式 包含 切换支付方式
     *
     * @param iDCardType
     * @param card
     */
    private void routeRequest(PaymentCacheBean paymentCacheBean, int iDCardType, BankCardItemModel card) {

        if (!card.isNewCard) {
            // Amount due is the main order amount minus the travel money used without service fee,
            // then formatted; a price value of 10000 with 2000 of travel money leaves 8000 before
            // formatting.
            String price = PayAmountUtils.INSTANCE.toDecimalString(paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue - paymentCacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee());
            PayUsedCardSecondHTTP.sendUsedCardSecondRequest(UsedCardSecondRoutePresenter.getCardSecondRouteModel(paymentCacheBean), card, iDCardType +
                    "", false, false, interfaceSecondRoute, false, null, price);
        } else {
            // Keeps the cache bean's card-bin credit list as it stood at request time;
            // getOldCreditCardModelList hands it out later.
            tempCreditCardModelList = paymentCacheBean.cardBinCreditCardList;

            CardBinData cardBinData = new CardBinData(mView.getCardNumber());
            cardBinData.setIDCardType(String.valueOf(iDCardType));
            boolean hasInstallment = card.cardInstallmentDetailModel != null;
            // "-1" is sent when the card has no installment detail; otherwise the card's
            // installment count goes out as text.
            String insNum = "-1";
            if (hasInstallment) {
                insNum = String.valueOf(card.cardInstallmentDetailModel.insNum);
            }
            PayQueryCardInfoNoHttp.INSTANCE.sendRequest(paymentCacheBean, cardBinData, interfaceNormalNew,
                    false, true, hasInstallment, insNum);
        }
    }

    /**
     * 老卡逻辑
     */
    PayHttpCallback<UsedCardSecondResponseType> interfaceSecondRoute = new PayHttpCallback<UsedCardSecondResponseType>() {
        @Override
        public void onSucceed(UsedCardSecondResponseType responseType) {
            // Code and message come from the response head, so a missing response or head counts
            // as a failed change.
            if (responseType != null && responseType.getHead() != null) {
                mView.onChangeChannel(iDCard, responseType.getHead().getCode(), responseType.getHead().getMessage());
            } else {
                mView.onFailedChangeChannel();
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            // Status code 2 shows the error's exception message as an unsupported ID type; any
            // other error, or a null one, is a general failure.
            if (error != null && error.statusCode == 2)
                mView.unSupportIdType(error.exception.getMessage());
            else
                mView.onFailedChangeChannel();
        }
    };

    /**
     * 新卡逻辑
     */
    PayHttpCallback<QueryCardInfoByCardNoResponseType> interfaceNormalNew = new PayHttpCallback<QueryCardInfoByCardNoResponseType>() {
        @Override
        public void onSucceed(QueryCardInfoByCardNoResponseType responseType) {
            // resultCode arrives as text and goes through Integer.parseInt, so it must hold a
            // decimal integer.
            mView.onChangeChannel(iDCard, Integer.parseInt(responseType.resultCode), responseType.resultMessage);

        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            if (error != null && error.statusCode == 2)
                mView.unSupportIdType(error.exception.getMessage());
            else
                mView.onFailedChangeChannel();
        }
    };


    /**
     * Null until a new card has been routed, because only the new-card branch sets the list.
     */
    public ArrayList<BankCardInfo> getOldCreditCardModelList() {
        return tempCreditCardModelList;
    }
}
