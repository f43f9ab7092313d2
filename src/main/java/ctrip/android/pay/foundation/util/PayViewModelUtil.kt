/*
 * Fetches a ViewModel of the reified type from an owner's store, passes it to a callback, and
 * returns it; the extension form repeats this.
 */
package ctrip.android.pay.foundation.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private inline fun <reified T : ViewModel> getPayViewModel(
    owner: ViewModelStoreOwner,
    crossinline configLiveData: (viewModel: T) -> Unit = {}
): T {
    // Reuses the instance already stored for this class, so the callback runs again on a reused
    // instance.
    val viewModel: T = ViewModelProvider(owner).get(T::class.java)
    configLiveData(viewModel)
    return viewModel
}

private inline fun <reified T : ViewModel> ViewModelStoreOwner.getPaySelfViewModel(
    crossinline configLiveData: (viewModel: T) -> Unit = {}
): T {
    val viewModel: T = ViewModelProvider(this).get(T::class.java)
    configLiveData(viewModel)
    return viewModel
}
