/*
 * Callback contract for long presses on child views inside a BaseDelegateAdapter item; it returns
 * a Boolean to the caller.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter.listener

import android.view.View
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter

interface OnItemChildLongClickListener {
    fun onItemChildLongClick(adapter: BaseDelegateAdapter,view:View,position: Int):Boolean
}
