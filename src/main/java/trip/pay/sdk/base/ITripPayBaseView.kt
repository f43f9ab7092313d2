/*
 * View contract exposing a nullable Context, which the presenter and UI template build on.
 */
package trip.pay.sdk.base

import android.content.Context

//UI层设计
interface ITripPayBaseView {
    fun getContext(): Context?
}
