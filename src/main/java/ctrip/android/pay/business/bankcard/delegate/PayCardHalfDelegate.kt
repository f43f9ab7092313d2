/*
 * Forwards both presenter interfaces to the two injected presenters and adds the handling for the
 * close icon, which decides whether to keep the card entry data through CardDataStorageUtil.
 * Whether to store, and whether storing means removing, both depend on static flags in
 * CardDataStorageUtil. The constructor sets both flags, clickCloseIcon may clear the store flag,
 * and storeCardData reads them. The stored entry's key is built from mCardNoRefID and the operate
 * enum of the credit card model, and getCardDataStorageModel builds its lookup from the same two
 * values.
 */
package ctrip.android.pay.business.bankcard.delegate

import android.view.View
import ctrip.android.pay.business.bankcard.ivew.IPayCardHalfView
import ctrip.android.pay.business.bankcard.presenter.IPayCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum

class PayCardHalfDelegate(private val payCardHalfPresenter: IPayCardHalfPresenter, private val paySubmitPresenter: IPaySubmitPresenter) : IPayCardHalfPresenter by payCardHalfPresenter, IPaySubmitPresenter by paySubmitPresenter { //内部用代理实现
    init {
        // Each new delegate sets both shared flags back to true, so a false value left by an
        // earlier instance does not carry over.
        CardDataStorageUtil.isNeedStoreData = true
        CardDataStorageUtil.isNeedRemoveStoreData = true
    }

    /**
     * 点击关闭按钮
     */
    fun clickCloseIcon(storageCardData: BankCardPageModel) {
        // Once the flag is false, this call keeps it false until a new delegate resets it.
        // Otherwise, a true result from isNewCardAndCardOrganization() turns storing off.
        if (CardDataStorageUtil.isNeedStoreData) {
            CardDataStorageUtil.isNeedStoreData = !isNewCardAndCardOrganization()
        }
        if (CardDataStorageUtil.isNeedStoreData) {
            // The bottom selection status is copied onto the model before it is passed to
            // storeCardData.
            storageCardData.isSavedCard = getButtomSelectStatus()
            storeCardData(storageCardData)
        }
    }

    fun getCardDataStorageModel(): BankCardPageModel? {
        return CardDataStorageUtil.getCardDataStorageModel(mCardNoRefID, getPayCreditCardModel()?.operateEnum)
    }

    /**
     * 存储数据，用于本地存储上次的信息
     */
    private fun storeCardData(storageCardData: BankCardPageModel?) {
        if (CardDataStorageUtil.isNeedStoreData) {
            // When the remove flag is set, the entry under this key is deleted and the passed
            // model is ignored, even if it is null.
            if (CardDataStorageUtil.isNeedRemoveStoreData) {
                CardDataStorageUtil.removeCardData(CardDataStorageUtil.buildPayDataStoreKey(mCardNoRefID, getPayCreditCardModel()?.operateEnum))
            } else {
                if (storageCardData == null) {
                    return
                }
                storageCardData.apply {
                    cardDataStorageKey = CardDataStorageUtil.buildPayDataStoreKey(mCardNoRefID, getPayCreditCardModel()?.operateEnum)
                }
                // A blank key means nothing is saved.
                if (!storageCardData.cardDataStorageKey.isNullOrBlank()) {
                    CardDataStorageUtil.saveCardData(storageCardData)
                }
            }

        }
    }
}
