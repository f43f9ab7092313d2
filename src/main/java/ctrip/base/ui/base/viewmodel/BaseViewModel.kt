/*
 * Open base class whose only member, onClear, is an overridable hook that does nothing by default.
 */
package ctrip.base.ui.base.viewmodel

open class BaseViewModel {
    open fun onClear() {}
}
