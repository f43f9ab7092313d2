/*
 * Extends IFrontSubmitView with one extra paySubmit action.
 */
package ctrip.android.pay.front.submit

interface IFrontResultView : IFrontSubmitView {
    fun paySubmit()
}
