/*
 * Names the string event keys that signal height updates, pay-method switches, installment changes
 * and layout completion.
 */
package ctrip.android.payv2.front.constant

object EventConstant{
    const val UPDATE_HEIGHT = "updateHeight"//更新RN高度
    const val CHANGE_PAY = "changePay"//切换支付方式
    const val UPDATE_INSTALLMENT_INFO = "updateInstallmentInfo"//分期切换金额选项
    const val UPDATE_INSTALLMENT_HEIGHT = "updateInstallmentHeight"//分期SelectItem高度
    const val UPDATE_FINISH_ON_LAYOUT: String ="finishOnLayout"//收起页面监听时机
}
