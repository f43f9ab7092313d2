/*
 * Lets callers read which discount items a view currently shows, or null.
 */
package ctrip.android.pay.view.iview

import ctrip.android.pay.view.viewmodel.PayDiscountItemModelAdapter

interface IDiscountDisplayedView {
    fun getShowDiscountList(): List<PayDiscountItemModelAdapter>?
}
