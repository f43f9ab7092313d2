/*
 * Fetches a ViewModel of the reified type from the owner's store, creating it on first request,
 * then runs the optional configuration block on it before returning it.
 */
package ctrip.android.pay.view.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object PayViewModelUtil {
    inline fun <reified T : ViewModel> getPayViewModel(owner: ViewModelStoreOwner, crossinline configLiveData: T.() -> Unit = {}): T {
        val vm = ViewModelProvider(owner).get(T::class.java)
        // The block runs on every call, even when the provider hands back an existing instance, so
        // any setup done in it repeats on each lookup.
        configLiveData(vm)
        return vm
    }

    inline fun <reified T : ViewModel> ViewModelStoreOwner.getPaySelfViewModel(crossinline configLiveData: T.() -> Unit = {}): T {
        val vm = ViewModelProvider(this).get(T::class.java)
        configLiveData(vm)
        return vm
    }
}
