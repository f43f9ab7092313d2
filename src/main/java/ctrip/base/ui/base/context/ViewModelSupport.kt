/*
 * Holds view models keyed by class for one owner, with optional factories used at most once.
 * getViewModel first reads the concurrent map without a lock, then checks again under a lock
 * before creating a model with an injected factory or the default NewInstanceFactory and storing
 * it. Injection replaces any model already stored under the same key. onDestroy calls onClear on
 * each model but leaves the entries in the map.
 */
package ctrip.base.ui.base.context

import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.base.ui.base.viewmodel.CtripViewModelProvider

import java.util.concurrent.ConcurrentHashMap

class ViewModelSupport {
    val viewModelMap: ConcurrentHashMap<Class<out BaseViewModel>, BaseViewModel> =
        ConcurrentHashMap()

    /**
     * Stays null until a factory is injected; getViewModel reads this field directly, so a lookup
     * does not allocate the map.
     */
    private var _viewModelFactoryMap: HashMap<Class<out BaseViewModel>, CtripViewModelProvider.Factory>? =
        null
    private val viewModelFactoryMap: HashMap<Class<out BaseViewModel>, CtripViewModelProvider.Factory>
        get() {
            // The first access creates the map and stores it in the backing field; later accesses
            // return that same map.
            return _viewModelFactoryMap
                ?: HashMap<Class<out BaseViewModel>, CtripViewModelProvider.Factory>()
                    .also { _viewModelFactoryMap = it }
        }

    fun <T : BaseViewModel> getViewModel(clazz: Class<T>): T {
        // The second lookup inside the lock stops two threads that both missed from each creating
        // a model.
        return getViewModelNullable(clazz) ?: synchronized(this) {
            getViewModelNullable(clazz)
                ?: (
                        _viewModelFactoryMap?.remove(clazz)
                            ?: CtripViewModelProvider.NewInstanceFactory.instance
                        )
                    .create(clazz)
                    .also { injectViewModel(clazz, it) }
        }
    }

    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return getViewModel(T::class.java)
    }

    fun <T : BaseViewModel> getViewModelNullable(clazz: Class<T>): T? {
        // Returns null when nothing is stored, or when the value stored under this key is not a T.
        return viewModelMap[clazz] as? T
    }

    inline fun <reified T : BaseViewModel> getViewModelNullable(): T? {
        return getViewModelNullable(T::class.java)
    }

    fun injectViewModel(viewModel: BaseViewModel) {
        // Keyed by the object's runtime class, so a subclass instance is not found by a lookup
        // with its parent class.
        viewModelMap[viewModel::class.java] = viewModel
    }

    fun <T : BaseViewModel> injectViewModel(clazz: Class<T>, viewModel: BaseViewModel) {
        viewModelMap[clazz] = viewModel
    }

    @Synchronized
    fun injectViewModelFactory(
        clazz: Class<out BaseViewModel>,
        factory: CtripViewModelProvider.Factory
    ) {
        viewModelFactoryMap[clazz] = factory
    }

    fun <T : BaseViewModel> removeViewModel(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return viewModelMap.remove(clazz) as? T
    }

    fun onDestroy() {
        viewModelMap.entries.forEach {
            // onClear is called once per stored model on each onDestroy call; repeated calls reach
            // the same models again.
            it.value.onClear()
        }
    }
}
