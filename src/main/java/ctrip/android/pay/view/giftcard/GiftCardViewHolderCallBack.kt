package ctrip.android.pay.view.giftcard

import ctrip.android.pay.view.viewmodel.WalletFullPayViewModel

/**
 * Called when the user taps the gift-card row: the host opens the gift-card page.
 */
interface GiftCardViewHolderCallBack {
    fun goGiftCardFragment(walletFullPayViewModel: WalletFullPayViewModel? = null)
}
