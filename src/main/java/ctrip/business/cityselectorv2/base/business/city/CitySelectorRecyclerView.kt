/*
 * A RecyclerView preset for city lists, with nested scrolling, focus, item animations and
 * over-scroll glow all turned off.
 */
package ctrip.business.cityselectorv2.base.business.city

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class CitySelectorRecyclerView(context: Context) : RecyclerView(context) {
    init {
        isNestedScrollingEnabled = false
        isFocusable = false
        itemAnimator = null

        overScrollMode = View.OVER_SCROLL_NEVER
    }
}
