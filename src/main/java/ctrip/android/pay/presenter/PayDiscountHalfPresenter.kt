/*
 * Refreshes a caller-owned discount list from new data. It then gathers the entries whose status
 * is "000000" but are not available, and passes both lists to PaymentUtil.unionList.
 */
package ctrip.android.pay.presenter

import ctrip.android.pay.view.iview.IDiscountView
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

import java.util.ArrayList

class PayDiscountHalfPresenter(val IView: IDiscountView) {

    fun updateDiscountInfo(mDiscounts : MutableList<PayDiscountItemModel>?, discountInfor : ArrayList<PayDiscountItemModel>?) {
        sortList(mDiscounts,discountInfor)
    }

    private fun sortList(mDiscounts : MutableList<PayDiscountItemModel>?, discountInfor : ArrayList<PayDiscountItemModel>?) {
        // A null source list leaves mDiscounts untouched. A non-null list, even an empty one,
        // replaces all of mDiscounts' contents.
        if (discountInfor == null){
            return
        }
        mDiscounts?.clear()
        mDiscounts?.addAll(discountInfor)
        var invalidList = ArrayList<PayDiscountItemModel>()
        mDiscounts?.forEach {
            // Both conditions must hold. An available item with that status, or an unavailable
            // item with another status, is not collected.
            if (it.status == "000000" && !it.available) {
                invalidList.add(it)
            }
        }

        var list = PaymentUtil.unionList(mDiscounts, invalidList)
        if (list is ArrayList<*>) {
            val sortedList = list
        }
    }

}
