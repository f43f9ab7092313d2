/*
 * Callback contract for taps on child views inside a BaseDelegateAdapter item, receiving the
 * adapter, view and position.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter.listener

import android.view.View
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter

interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseDelegateAdapter, view: View, position: Int)
}
