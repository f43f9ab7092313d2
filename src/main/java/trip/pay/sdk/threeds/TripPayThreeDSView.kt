/*
 * Contract through which the 3DS presenter drives its fragment: window access, root view, loading
 * display and the final result.
 */
package trip.pay.sdk.threeds

import android.view.View
import android.view.WindowManager

import trip.pay.sdk.base.ITripPayBaseView
import trip.pay.sdk.model.TripPayResult

internal interface TripPayThreeDSView : ITripPayBaseView {
    fun getActivityWindowManager(): WindowManager?
    fun getRootView(): View?
    fun showLoading(loadingText: String?)
    fun dissmissLoading()
    fun resultThreeDS(result: TripPayResult?)
}
