/*
 * Wraps a context and gives it its own view model registry, so every holder of the same
 * BaseContext shares one set of models. Every view model method here delegates to the single
 * ViewModelSupport instance. onDestroy calls onClear on every registered model.
 */
package ctrip.base.ui.base.context

import android.content.Context

import androidx.fragment.app.FragmentActivity

import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.base.ui.base.viewmodel.CtripViewModelProvider

open class BaseContext(
    val context: Context
) : BasePureContext(context) {
    val viewModelSupport = ViewModelSupport()

    /**
     * Casts the wrapped base context, so reading this throws ClassCastException when the base is
     * not a FragmentActivity.
     */
    val fragmentActivity: FragmentActivity
        get() = baseContext as FragmentActivity

    fun <T : BaseViewModel> getViewModel(clazz: Class<T>): T {
        return viewModelSupport.getViewModel(clazz)
    }

    fun <T : BaseViewModel> getViewModelNullable(clazz: Class<T>): T? {
        return viewModelSupport.getViewModelNullable(clazz)
    }

    /**
     * Inline and reified, so T's class is resolved at the call site; this is why viewModelSupport
     * has to be public.
     */
    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return viewModelSupport.getViewModel()
    }

    inline fun <reified T : BaseViewModel> getViewModelNullable(): T? {
        return viewModelSupport.getViewModelNullable()
    }

    fun injectViewModel(viewModel: BaseViewModel) {
        viewModelSupport.injectViewModel(viewModel)
    }

    fun <T : BaseViewModel> injectViewModel(clazz: Class<T>, viewModel: BaseViewModel) {
        viewModelSupport.injectViewModel(clazz, viewModel)
    }

    fun injectViewModelFactory(
        clazz: Class<out BaseViewModel>,
        factory: CtripViewModelProvider.Factory
    ) {
        viewModelSupport.injectViewModelFactory(clazz, factory)
    }

    fun <T : BaseViewModel> removeViewModel(clazz: Class<T>): T? {
        return viewModelSupport.removeViewModel(clazz)
    }

    /**
     * Protected and open, so subclasses can run or extend the cleanup; nothing in this class calls
     * it.
     */
    @Suppress("unused")
    protected open fun onDestroy() {
        viewModelSupport.onDestroy()
    }
}
