/*
 * Lets a presenter receive the resume, pause, stop and destroy lifecycle events.
 */
package ctrip.android.pay.business.bankcard.presenter

interface ILifeCyclePresenter {
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
