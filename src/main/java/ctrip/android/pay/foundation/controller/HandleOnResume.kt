package ctrip.android.pay.foundation.controller

/**
 * 提供 Resume 回调
 */
interface HandleOnResume {

    /**
     * A class also implementing ILifeCyclePresenter satisfies both onResume methods with one
     * override.
     */
    fun onResume()
}
