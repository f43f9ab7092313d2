/*
 * Shows a wallet-use reminder when PaySubmitUtil reports one is needed for the cache bean, and
 * returns true. Otherwise it returns false. It never calls proceed itself; a full-wallet choice
 * made in the reminder is handed to the ordinary gift card view holder's callback.
 */
package ctrip.android.pay.interceptor

import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.android.pay.view.utils.PaySubmitUtil
import ctrip.android.pay.view.viewholder.OrdinaryGiftCardViewHolder
import ctrip.android.pay.view.viewholder.WalletReminderViewHolder

/**
 * 钱包券提醒拦截器
 * */
class WalletReminderInterceptor : IPayInterceptor {

    override fun intercept(data: IPayInterceptor.Data?): Boolean {

        if (PaySubmitUtil.isWalletUseReminder(data?.paymentCacheBean)) {
            // The lambda receives the wallet full-pay model and does nothing if the gift card
            // holder is missing or of another type.
            val walletReminderViewHolder = WalletReminderViewHolder(data?.paymentCacheBean, GiftCardUtil.getGiftCardModel(data?.paymentCacheBean), data?.fragmentActivity, data?.paySubmitPresenter) { walletFullPayViewModel ->
                val giftCardViewHolder = data?.ordinaryPayViewHolders?.ordinaryGiftCardViewHolder()
                (giftCardViewHolder as? OrdinaryGiftCardViewHolder)?.giftCardViewHolderCallBack?.goGiftCardFragment(walletFullPayViewModel)
            }
            walletReminderViewHolder.calculate()
            return true
        }
        return false
    }
}
