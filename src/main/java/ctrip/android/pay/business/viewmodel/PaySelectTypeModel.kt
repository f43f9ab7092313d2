/*
 * Describes one selectable card row: the card, whether it is enabled, whether its tag is shown,
 * limit text, and limit and item type codes.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.business.ViewModel

class PaySelectTypeModel : ViewModel() {
    var creditCard: BankCardItemModel? = null
    var supportPayType: Int? = null
    var isItemEnabled: Boolean? = false
    var isShowCardTag: Boolean? = true
    var limitText: CharSequence? = ""
    var limitType: Int? = TYPE_COMMON
    var itemType: Int? = TYPE_ITEM_COMMON

    /**
     * TYPE_COMMON and TYPE_ITEM_COMMON are both 0, and TYPE_CARDSWITCH and TYPE_ITEM_LIMIT are
     * both 1. Limit type and item type constants therefore form separate ranges and must not be
     * mixed.
     */
    companion object {
        val TYPE_COMMON = 0
        val TYPE_ITEM_COMMON = 0
        val TYPE_CARDSWITCH = 1
        val TYPE_CARDAMOUNTLIMITED = 2
        val TYPE_FLASHCARDBALANCENOTENOUGH = 3
        val TYPE_ITEM_LIMIT = 1
    }
}
