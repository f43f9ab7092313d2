/*
 * Contract for a view that accepts a nullable list of pay types, redraws itself and resets its
 * discount.
 */
package ctrip.android.pay.view

import ctrip.android.pay.business.viewmodel.PayTypeModel
import java.util.ArrayList

interface IDigitalCurrencyView {

    fun updateView()

    fun acceptData(digitalCurrencyList: ArrayList<PayTypeModel>?)

    fun reSetDiscount()
}
