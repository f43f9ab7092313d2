package ctrip.android.pay.fastpay.function.cardcomplete

import android.content.Context
import ctrip.android.pay.fastpay.bankcard.presenter.FastPayToCardHalfPresenter
import ctrip.android.pay.fastpay.dialog.FastPayDialogManager
import ctrip.android.pay.fastpay.listener.FastPayCallBacktoBU
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean

/**
 * The server asked to complete the card's info: opens the quick-pay card half screen, whose
 * submit reports to [callBack].
 */
class FastPayCardInfoCompleteProxy(private val context: Context?,
                                   private val fastPayDialogManager: FastPayDialogManager?,
                                   private val cacheBean: FastPayCacheBean?,
                                   private val callBack: FastPayCallBacktoBU?) {

    fun startCardInfoComplete() {
        FastPayToCardHalfPresenter(context, cacheBean, fastPayDialogManager, callBack).go2FastPayCardHalfFragment()
    }
}
