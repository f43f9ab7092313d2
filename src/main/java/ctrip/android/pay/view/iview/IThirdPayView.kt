/*
 * Shows third-party payment options: it replaces the whole list, updates one model, or expands
 * every option's view.
 */
package ctrip.android.pay.view.iview

import ctrip.android.pay.business.viewmodel.PayTypeModel

interface IThirdPayView {

    fun updateRecyclerPayData(thirdPayData: List<PayTypeModel>?)

    fun updateThirdInfo(tempPayTypeModel: PayTypeModel?)

    fun expandAllThirdView()
}
