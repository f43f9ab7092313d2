/*
 * Gives a context whose base may be null the same per-context view model registry as BaseContext,
 * delegating every call to its own ViewModelSupport. It adds bulk injection of ready-made models.
 * Its onDestroy overrides the parent's, running the parent teardown first and then calling onClear
 * on every stored model.
 */
package ctrip.base.ui.base.context

import android.content.Context

import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.base.ui.base.viewmodel.CtripViewModelProvider

open class BaseMutableContext(
    base: Context? = null
) : BasePureMutableContext(base) {
    val viewModelSupport = ViewModelSupport()

    fun <T : BaseViewModel> getViewModel(clazz: Class<T>): T {
        return viewModelSupport.getViewModel(clazz)
    }

    fun <T : BaseViewModel> getViewModelNullable(clazz: Class<T>): T? {
        return viewModelSupport.getViewModelNullable(clazz)
    }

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
     * Writes straight into the map: an existing entry with the same key is replaced, no factory is
     * used, and nothing checks that a value is an instance of its key class.
     */
    fun injectViewModels(viewModelMap: Map<Class<out BaseViewModel>, BaseViewModel>) {
        viewModelMap.forEach {
            viewModelSupport.viewModelMap[it.key] = it.value
        }
    }

    override fun onDestroy() {
        // The parent teardown runs before the models are cleared.
        super.onDestroy()
        viewModelSupport.onDestroy()
    }
}
