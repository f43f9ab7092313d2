/*
 * Combines the ViewModel-typed data update callback with a hook that refreshes the view.
 */
package ctrip.android.pay.business.bankcard.callback

import ctrip.business.ViewModel

interface IUpdateCardViewCallback : IUpdateDataCallback<ViewModel> {
    fun updateView()
}
