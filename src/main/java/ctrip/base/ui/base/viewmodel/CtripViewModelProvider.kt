/*
 * A factory abstraction for creating BaseViewModel instances, with a default factory that calls
 * the class's no-argument constructor reflectively.
 */
package ctrip.base.ui.base.viewmodel

class CtripViewModelProvider {

    interface Factory {
        fun <T : BaseViewModel> create(modelClass: Class<T>): T
    }

    open class NewInstanceFactory : Factory {
        override fun <T : BaseViewModel> create(modelClass: Class<T>): T {
            return try {
                // This needs an accessible no-argument constructor; reflection failures are
                // wrapped in RuntimeException.
                modelClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }

        companion object {

            /**
             * One shared instance, created lazily on first access.
             */
            val instance: NewInstanceFactory by lazy { NewInstanceFactory() }
        }
    }
}
