/*
 * Offers shared payment helpers that keep no state. They open the bank card rule half-screen
 * fragment, convert server key-value lists into maps, and check whether a map marks a key as
 * supported with the value "1".
 */
package ctrip.android.pay.business.utils

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.bankcard.fragment.PayBankHelpHalfFragment
import ctrip.android.pay.business.bankcard.view.PayBankTipBaseView
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.http.model.KeyValueItem

object PayCommonBussinessUtil {
    /**
     * 使用半屏截：银行卡规则展示
     */
    fun go2PayBankHelpHalfFragment(bankCardInfoTipModel: PayBankCardInfoTipModel?, payBankCardInfoTipView: PayBankTipBaseView?, fragmentManager: FragmentManager?, isFrontCashier: Boolean = false) {
        // Does nothing if any of the three inputs is null; isFrontCashier is passed through to the
        // new fragment unchanged.
        if (bankCardInfoTipModel == null || payBankCardInfoTipView == null || fragmentManager == null) return
        val fragment = PayBankHelpHalfFragment.Companion.newInstance(bankCardInfoTipModel, payBankCardInfoTipView, isFrontCashier)
        PayHalfFragmentUtil.go2HalfFragment(fragmentManager, fragment)
    }


    /**
     * From http：  List<KeyValueItem>
     * transfer to： Map<String,String>
     */
    fun keyValueItemListToMap(list: List<KeyValueItem>?): Map<String, String> {
        // When keys repeat, the last item's value wins, as associate does. A null list gives an
        // empty map.
        return list?.associate { it.key to it.value } ?: HashMap()
    }

    fun isSupportKey(map: Map<String, String>?, key: String?): Boolean {
        if ((map == null || map.isEmpty()) && key == null) {
            return false
        }
        // A key counts as supported only when its value is exactly "1". A null map, a missing key,
        // or another value such as "0" or "true" gives false.
        return if (map == null) {
            false
        } else map.get(key) == "1"
    }
}
