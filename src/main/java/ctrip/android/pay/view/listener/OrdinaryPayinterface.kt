/*
 * Single navigation hook that goes to the card bin step.
 */
package ctrip.android.pay.view.listener

interface OrdinaryPayinterface {
    // 跳到卡bin
    fun go2CardBin()
}
