/*
 * Holds the display state of one card-selection row: the card, whether it can be picked and why
 * not, and which kind of row to render.
 */
package ctrip.android.payv2.business.viewmodel

import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.business.ViewModel

class PaySelectTypeModel: ViewModel() {
    var creditCard: BankCardItemModel?=null
    var supportPayType: Int? = null//信用卡支持类型
    var isItemEnabled: Boolean? = false//信用卡是否不可选
    var isShowCardTag: Boolean? = true//新老支付，true为历史绑卡页
    var limitText: CharSequence? = ""//信用卡不可选原因
    /**
     * Takes one of the TYPE_COMMON to TYPE_FLASHCARDBALANCENOTENOUGH codes and starts at
     * TYPE_COMMON, the unrestricted state.
     */
    var limitType: Int? = TYPE_COMMON//item的状态：正常，cardswitch,cardamountlimited
    var itemType: Int? = TYPE_ITEM_COMMON//item的类型：普通item、限制item，目前前者为selecttypeview，后者未textview
    companion object{
        //支付方式item的状态：正常，cardswitch,cardamountlimited,flashcardbalancenotenough
        val TYPE_COMMON = 0
        val TYPE_CARDSWITCH = 1//卡开关限制
        val TYPE_CARDAMOUNTLIMITED = 2//支持支付金额受限
        val TYPE_FLASHCARDBALANCENOTENOUGH = 3//快捷卡余额不足
        //item的类型：普通item、限制item，目前前者为selecttypeview，后者未textview
        val TYPE_ITEM_COMMON = 0
        val TYPE_ITEM_LIMIT = 1
    }
}
