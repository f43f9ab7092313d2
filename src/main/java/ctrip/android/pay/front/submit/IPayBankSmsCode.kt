/*
 * Lets bank SMS code sending show and hide bottom loading, and switch verification to a given view
 * holder.
 */
package ctrip.android.pay.front.submit

import ctrip.android.pay.front.viewholder.AbstractPayViewHolder

interface IPayBankSmsCode {

    fun showBottomLoading()

    fun hideBottomLoading()

    fun changeVerify(viewHolder: AbstractPayViewHolder?)

}
