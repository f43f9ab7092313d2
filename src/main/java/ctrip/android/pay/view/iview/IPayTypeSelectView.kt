/*
 * Feeds payment type models to a selection view and reads back its log fields. Both may be null.
 */
package ctrip.android.pay.view.iview

import ctrip.android.pay.business.viewmodel.PayTypeModel

interface IPayTypeSelectView {
    fun payTypeList(respPayTypeList: List<PayTypeModel>?)

    fun getLogModel(): MutableMap<String, Any>?
}
