/*
 * Host view contract that verification steps use to get an activity, switch verify type and start
 * verifying.
 */
package ctrip.android.payv2.verify

import androidx.fragment.app.FragmentActivity

interface IPayVerifyView<T> {

    fun changeVerifyType(verifyType: Int?) {}

    fun getTargetActivity(): FragmentActivity

    fun startVerify(msg: T? = null)

}
