/*
 * Loads card info for the modify-phone-number flow and sets how the card is to be handled.
 * sendUsedCardSecondRequest creates a ModifyPhoneNumberPresenter for the first non-null view, then
 * requests card info using the route model and the card. A blank BankCardItemModel is used when
 * there is no card. onSuccess sets the returned card's operate enum from its update-phone policy
 * bitmap.
 */
package ctrip.android.payv2.bankcard.presenter

import ctrip.android.pay.business.bankcard.ivew.ModifyPhoneNumberView
import ctrip.android.pay.business.bankcard.presenter.IModifyPhoneNumPresenter
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.payv2.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.payv2.presenter.ModifyPhoneNumberPresenter
import ctrip.android.payv2.view.viewmodel.BankCardItemModel

class PayModifyPhoneNumPresenter(private val cardSecondRouteModel: CardSecondRouteModel?,
                                        private val cardModel: BankCardItemModel?) : IModifyPhoneNumPresenter<BankCardItemModel?> {



    /**
     * Created once and bound to the first view passed in; later calls reuse it whatever view they
     * pass.
     */
    private var modifyPhoneNumberPresenter: ModifyPhoneNumberPresenter? = null
    override var mCardPolicySubBitMap = 0

    override fun sendUsedCardSecondRequest(modifyPhoneNumberView: ModifyPhoneNumberView<BankCardItemModel?>?) {
        // A null view means no request is made.
        if (modifyPhoneNumberView == null) return
        if (modifyPhoneNumberPresenter == null) {
            modifyPhoneNumberPresenter = ModifyPhoneNumberPresenter(modifyPhoneNumberView)
        }
        modifyPhoneNumberPresenter?.getCardInfo(cardSecondRouteModel, cardModel ?: BankCardItemModel())
    }

    override fun onSuccess(model: BankCardItemModel?) {
        if (model != null) {
            // A non-zero bitmap, for example 3, is stored and selects UPDATEPHONE. A bitmap of 0
            // selects CHECK and leaves mCardPolicySubBitMap at its previous value, which starts at
            // 0.
            if (model.inputCtrl_UpdatePhone.cardPolicySubBitMap != 0) {
                mCardPolicySubBitMap = model.inputCtrl_UpdatePhone.cardPolicySubBitMap
                model.operateEnum = PayCardOperateEnum.UPDATEPHONE
            } else {
                model.operateEnum = PayCardOperateEnum.CHECK
            }
        }
    }
}
