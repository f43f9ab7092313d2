/*
 * View contract with one action that gives up a deduction.
 */
package ctrip.android.pay.view.iview

public interface IPayCtripView {
    /** 放弃抵扣  */
    fun giveUpDeduction()
}
