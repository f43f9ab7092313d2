package ctrip.android.reactnative.views.flash_list

import android.content.Context
import com.facebook.react.views.view.ReactViewGroup

/**
 * One cell of a FlashList: a container that knows its index in the list.
 */
class CellContainerImpl(context: Context) : ReactViewGroup(context) {
    private var index = -1

    fun setIndex(value: Int) {
        index = value
    }

    fun getIndex(): Int = index
}
