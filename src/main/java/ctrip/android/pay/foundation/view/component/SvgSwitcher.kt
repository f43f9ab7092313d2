/*
 * An SVGImageView that keeps a checked flag and flips it through setChecked on every tap.
 * setResource stores one icon and one colour for each state. refresh paints the pair that matches
 * the flag. The listener hears only real changes; setting the state the view already has just
 * repaints it.
 */
package ctrip.android.pay.foundation.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ctrip.android.basebusiness.ui.svg.SVGImageView

/**
 * A check box drawn with two SVG icons, each in its own colour; a tap toggles it.
 */
class SvgSwitcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SVGImageView(context, attrs), View.OnClickListener {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(switcher: SvgSwitcher?, isChecked: Boolean)
    }

    private var checkedColor = 0
    private var checkedSrc = 0
    private var uncheckedColor = 0
    private var uncheckedSrc = 0
    private var checked = false
    private var listener: OnCheckedChangeListener? = null

    init {
        setOnClickListener(this)
    }

    fun setResource(checkedColor: Int, checkedSrc: Int, uncheckedColor: Int, uncheckedSrc: Int) {
        // ORs in a full alpha byte, so a colour given without alpha, such as 0x3366CC, is drawn
        // opaque as 0xFF3366CC.
        this.checkedColor = checkedColor or 0xff000000.toInt()
        this.checkedSrc = checkedSrc
        this.uncheckedColor = uncheckedColor or 0xff000000.toInt()
        this.uncheckedSrc = uncheckedSrc
        refresh()
    }

    fun setChecked(checked: Boolean) {
        // When the state is unchanged, the view only repaints and does not notify the listener.
        if (this.checked == checked) {
            refresh()
            return
        }
        this.checked = checked
        refresh()
        // The listener is notified after the new icon is shown, so a listener that calls isChecked
        // sees the new state.
        listener?.onCheckedChanged(this, checked)
    }

    fun isChecked(): Boolean = checked

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        setChecked(!checked)
    }

    private fun refresh() {
        val src = if (checked) checkedSrc else uncheckedSrc
        // With no icon for the current state (0, as before setResource is called), nothing is
        // drawn or recoloured.
        if (src == 0) return
        setSvgPaintColor(if (checked) checkedColor else uncheckedColor)
        setSvgSrc(src, context)
    }
}
