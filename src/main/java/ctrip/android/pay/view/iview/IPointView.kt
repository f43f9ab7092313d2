/*
 * View side of a points flow: loading state, point info refresh, error text and the hosting
 * activity. It also receives bind-card callbacks through IBindCardCallback.
 */
package ctrip.android.pay.view.iview

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.bankcard.callback.IBindCardCallback

interface IPointView : IBindCardCallback {

    fun startLoading()

    fun stopLoading()

    fun setPointInfo()

    fun showError(errorRemind: CharSequence?)

    fun getFragmentActivity(): FragmentActivity?
}
