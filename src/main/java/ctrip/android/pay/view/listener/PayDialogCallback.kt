/*
 * Dialog callback that delivers the isSpaceable and isBackable flags together in one call.
 */
package ctrip.android.pay.view.listener

interface PayDialogCallback {

    fun onCallback(isSpaceable: Boolean, isBackable:Boolean)
}
