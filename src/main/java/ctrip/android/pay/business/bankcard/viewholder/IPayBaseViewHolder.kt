package ctrip.android.pay.business.bankcard.viewholder

import android.view.View

/**
 * Every implementation's initView builds a new root view and returns it (null when it has none to
 * show).
 */
interface IPayBaseViewHolder {
    fun initView(): View?

    fun getView(): View?
    fun refreshView()
}
