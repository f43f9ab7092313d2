/*
 * Hands a view the discount items to display, as a non-null ArrayList.
 */
package ctrip.android.pay.view.iview

import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

import java.util.ArrayList

interface IDiscountView {

    /**
     * 从server接口返回的折扣信息
     */
    fun discountList(discountList: ArrayList<PayDiscountItemModel>)
}
