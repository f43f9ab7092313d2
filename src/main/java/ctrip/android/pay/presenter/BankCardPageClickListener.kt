/*
 * Closes every half-screen fragment of the payment activity when clicked, reaching the activity
 * through the presenter held by outer.
 */
package ctrip.android.pay.presenter

import android.view.View

import ctrip.android.pay.view.utils.removeHalfScreenAllFragment

class BankCardPageClickListener constructor(private val outer:DiscountRuleClickListener) : View.OnClickListener {

    override fun onClick(view: View?) {
        removeHalfScreenAllFragment(outer.presenter2.payData!!.fragmentActivity!!.supportFragmentManager)
    }

}
