/*
 * Pops fragments off the post-pay stack back to the FastPayFragment home page, leaving
 * PayCustomDialogFragment instances in place.
 */
package ctrip.android.pay.fastpay.utils

import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.dialog.PayCustomDialogFragment
import ctrip.android.pay.fastpay.fragment.FastPayFragment

object FastPayHalfFragmentUtil{

    /**
     * 将fragment退回到后付首页
     */
    fun backToHomeFragment(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }
        // Walks from the end of the manager's list. With [FastPayFragment, A, dialog, B], it
        // removes B, skips the dialog, removes A and stops. With no FastPayFragment present, every
        // non-dialog fragment is removed.
        val fragments = fragmentManager.fragments.reversed()
        for (fragment in fragments) {
            if (fragment is PayCustomDialogFragment) {
                continue
            }
            if (fragment is FastPayFragment) {
                break
            }
            CtripFragmentExchangeController.removeFragment(fragmentManager, fragment)
        }
    }
}
