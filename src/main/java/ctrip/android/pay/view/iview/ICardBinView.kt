/*
 * Contract for a card-number entry screen: its hosting fragment, soft keyboard control, input
 * reset and the entered card number.
 */
package ctrip.android.pay.view.iview

import ctrip.common.view.CtripServiceFragment

interface ICardBinView {

    val fragment: CtripServiceFragment?

    fun showSoftInput()

    fun hideSoftInput()

    /**
     * 清空输入框并重新焦点
     */
    fun clearEditText()

    /**
     * 获取用户输入信用卡号
     */
    fun getCardNum(): String
}
