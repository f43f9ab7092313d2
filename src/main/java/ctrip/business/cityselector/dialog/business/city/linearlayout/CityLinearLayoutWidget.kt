/*
 * Shows one section of the city list: a grey title header on top and, beneath it, a non-scrolling
 * RecyclerView of city rows. The view pool comes from the creator, so the inner lists of several
 * sections can share row views. setData fills both the title and the inner adapter. The inner list
 * wraps its content and does not scroll itself, so the enclosing list scrolls through every row.
 */
package ctrip.business.cityselector.dialog.business.city.linearlayout

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.cityselector.R
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogSectionModel

class CityLinearLayoutWidget(context: Context, private val pool: RecyclerView.RecycledViewPool) : FrameLayout(context) {

    private val tvAnchor: TextView
    private val adapter: CityLinearLayoutAdapter

    init {
        val widget = this;
        tvAnchor = TextView(context).apply {
            setTextColor(context.getColor(R.color.city_picker_tips_text_color))
            // The 15dp horizontal padding matches the text inset used in
            // CityLinearLayoutItemWidget.
            val pd8 = CTCitySelectorUtils.dp2px(context, 15)
            setBackgroundColor(Color.parseColor("#F4F4F4"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pd8, 0, pd8, 0)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                context.resources.getDimension(R.dimen.city_selector_dialog_sticky_head_height).toInt(),
            )
            widget.addView(this, params)
        }
        adapter = CityLinearLayoutAdapter()
        val recyclerView = RecyclerView(context).apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = widget.adapter
            this.setRecycledViewPool(pool)
            // Nested scrolling is off so scroll gestures are handled by the outer list rather than
            // this inner one.
            isNestedScrollingEnabled = false
            val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The list sits below the sticky title header
            params.topMargin = tvAnchor.layoutParams.height
            widget.addView(this, params)
        }
    }

    fun setData(model: CTCitySelectorDialogSectionModel) {
        tvAnchor.text = model.title

        val cityList = model.cityList
        // A null city list clears the adapter, so a recycled widget does not keep showing the
        // previous section's cities.
        if (cityList != null) {
            adapter.replaceData(cityList)
        } else {
            adapter.replaceData(listOf())
        }
    }
}
