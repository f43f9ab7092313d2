/*
 * Callback contract for long presses on a whole BaseDelegateAdapter item; it returns a Boolean to
 * the caller.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter.listener

import android.view.View
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter

interface OnItemLongClickListener {
    fun onItemLongClick(adapter: BaseDelegateAdapter,view:View,position: Int):Boolean
}
