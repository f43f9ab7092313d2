/*
 * Handles a click on a discount item. Unlike IDiscountRuleClickListener, it also passes the
 * fragment the click came from. Every argument may be null.
 */
package ctrip.android.pay.view.listener

import android.view.View

import ctrip.android.pay.view.viewmodel.IPayDiscountItemModel
import ctrip.common.view.CtripServiceFragment

interface OnDiscountItemClickListener {

    fun onClick(fragment: CtripServiceFragment?, v: View?, iPayDiscountItemModel: IPayDiscountItemModel?)
}
