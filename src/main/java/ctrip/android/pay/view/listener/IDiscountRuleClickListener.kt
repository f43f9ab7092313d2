/*
 * Handles a click on a discount rule, passing the clicked view and its discount item. Both may be
 * null.
 */
package ctrip.android.pay.view.listener

import android.view.View

import ctrip.android.pay.view.viewmodel.IPayDiscountItemModel

interface IDiscountRuleClickListener {

    fun onClick(v: View?, iPayDiscountItemModel: IPayDiscountItemModel?)
}
