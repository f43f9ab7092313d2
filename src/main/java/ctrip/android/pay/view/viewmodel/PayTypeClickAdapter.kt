/*
 * Base pay-type list listener that funnels item clicks into one abstract two-argument onItemClick,
 * dropping parent and position. Rule clicks and discount updates do nothing by default.
 */
package ctrip.android.pay.view.viewmodel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.view.PayTypeRecyclerView

abstract class PayTypeClickAdapter : PayTypeRecyclerView.OnPayTypeRecyclerListener {
    override fun onItemClick(parent: RecyclerView, view: View, position: Int, payTypeModel: PayTypeModel?) {
        onItemClick(view, payTypeModel)
    }

    override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
    }

    override fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?) {
    }

    override fun needInterceptClickItem(position: Int, payTypeModel: PayTypeModel?): Boolean {
        // By default no item click is intercepted; subclasses may override this.
        return false
    }

    abstract fun onItemClick(view: View, payTypeModel: PayTypeModel?)
}
