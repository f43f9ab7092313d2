/*
 * Contract for a view that takes PayTypeModel lists, redraws, and resets discounts.
 */
package ctrip.android.payv2.view

import ctrip.android.payv2.business.viewmodel.PayTypeModel

interface IDigitalCurrencyView {

    fun updateView()
    fun acceptData(digitalCurrencyList: ArrayList<PayTypeModel>?)
    fun reSetDiscount()

}
