/*
 * Callback contract for taps on a whole BaseDelegateAdapter item, receiving the adapter, the
 * tapped view and its position.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter.listener

import android.view.View
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter

interface OnItemClickListener {
    fun onItemClick(adapter: BaseDelegateAdapter,view:View,position:Int)
}
