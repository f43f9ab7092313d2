/*
 * Fetches card details again for a phone-number change and sets the card's next operation from the
 * result. The ModifyPhoneNumberPresenter is bound to the first non-null view it receives, and
 * onSuccess records the policy bitmap that the interface exposes.
 */
package ctrip.android.pay.bankcard.presenter

import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.pay.business.bankcard.ivew.ModifyPhoneNumberView
import ctrip.android.pay.business.bankcard.presenter.IModifyPhoneNumPresenter
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.presenter.ModifyPhoneNumberPresenter
import ctrip.android.pay.view.viewmodel.BankCardItemModel

class PayModifyPhoneNumPresenter(
        private val cardSecondRouteModel: CardSecondRouteModel?,
        private val cardModel: BankCardItemModel?,
        private val getAmount: (() -> String)? = null
) : IModifyPhoneNumPresenter<BankCardItemModel> {

    private var modifyPhoneNumberPresenter: ModifyPhoneNumberPresenter? = null
    override var mCardPolicySubBitMap: Int = 0

    /**
     * A null view makes this do nothing; later calls reuse the first view's presenter even if
     * another view is passed.
     */
    override fun sendUsedCardSecondRequest(modifyPhoneNumberView: ModifyPhoneNumberView<BankCardItemModel>?) {
        modifyPhoneNumberView?.let {
            if (modifyPhoneNumberPresenter == null) modifyPhoneNumberPresenter = ModifyPhoneNumberPresenter(it)
            // A null cardModel is replaced by a new empty BankCardItemModel.
            modifyPhoneNumberPresenter?.getCardInfo(cardSecondRouteModel, cardModel ?: BankCardItemModel(), getAmount)
        }
    }

    override fun onSuccess(model: BankCardItemModel?) {
        model?.apply {
            // For example, a bitmap of 4 stores 4 and switches the card to UPDATEPHONE, while 0
            // switches it to CHECK and leaves the previously stored bitmap unchanged.
            if (inputCtrl_UpdatePhone.cardPolicySubBitMap != 0) {
                mCardPolicySubBitMap = inputCtrl_UpdatePhone.cardPolicySubBitMap
                operateEnum = PayCardOperateEnum.UPDATEPHONE
            } else operateEnum = PayCardOperateEnum.CHECK
        }
    }
}
