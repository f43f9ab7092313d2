/*
 * Asks the server again about a used card, with an empty ID type, and passes the response head's
 * code and message to ModifyPhoneNumberView so it can show a changed phone number. The last
 * request argument comes from the caller's function0 and is an empty string when function0 is
 * null.
 */
package ctrip.android.pay.presenter;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel;
import ctrip.android.pay.business.bankcard.ivew.ModifyPhoneNumberView;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.http.model.UsedCardSecondResponseType;
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;

import kotlin.jvm.functions.Function0;

public class ModifyPhoneNumberPresenter {
    private ModifyPhoneNumberView mView;
    public ModifyPhoneNumberPresenter(ModifyPhoneNumberView mView) {
        this.mView = mView;
    }
    public void getCardInfo(CardSecondRouteModel cardSecondRouteModel, BankCardItemModel card, final Function0<String> function0) {
        PayUsedCardSecondHTTP.sendUsedCardSecondRequest(cardSecondRouteModel,
                card, "", false, false, new PayHttpCallback<UsedCardSecondResponseType>() {
                    @Override
                    public void onSucceed(UsedCardSecondResponseType responseType) {
                        // The selected credit card is passed only when the route model and its
                        // page model are present; otherwise the view gets a null card with the
                        // same code, and a null or empty message becomes "".
                        if (cardSecondRouteModel != null && cardSecondRouteModel.getCardViewPageModel() != null && responseType != null
                                && responseType.getHead()!= null) {
                            mView.loadModifyNumberSuccess(cardSecondRouteModel.getCardViewPageModel().selectCreditCard,
                                    responseType.getHead().code, TextUtils.isEmpty(responseType.getHead().getMessage()) ? "" : responseType.getHead().getMessage());
                        } else if (responseType != null && responseType.getHead() != null) {
                            mView.loadModifyNumberSuccess(null, responseType.getHead().code,
                                    TextUtils.isEmpty(responseType.getHead().getMessage()) ? "" : responseType.getHead().getMessage());
                        } else {
                            // no response head to read a result code from
                            mView.loadModifyNumberFail();
                        }
                    }

                    @Override
                    public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                        // Any HTTP failure takes the same path as a response without a head.
                        mView.loadModifyNumberFail();
                    }
                }, false, null,function0!=null?function0.invoke():"");
    }
}
