/*
 * Lays out a vertical section with a title above a RecyclerView of rows driven by
 * CSNoticeTextAdapter. onBind first sets the title through CTCitySelectorUtils.setTextOrGone. It
 * then gives the row adapter the current city and a listener that forwards taps to the city
 * adapter's onCityClicked, and sets the rows last. The title and the anchor's city models come
 * from the same anchor model.
 */
package ctrip.business.cityselector.business.section.noticetext

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.cityselector.R
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel
import ctrip.business.cityselector.data.CTCitySelectorCityModel

/**
 * A section of the city list: its title, then its rows; a tap goes to the city adapter's selection.
 */
class CSNoticeTextWidget(context: Context) : LinearLayout(context) {
    private val tvTitle = TextView(context).apply {
        // Size in dp rather than sp, so the title does not follow the system font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setTextColor(context.resources.getColor(R.color.city_selector_black_color))
        val padding = CTCitySelectorUtils.dp2px(context, 12)
        // 12 dp on the left, top and right; none at the bottom, so the rows sit right under the
        // title.
        setPadding(padding, padding, padding, 0)
    }
    private val itemAdapter = CSNoticeTextAdapter()

    init {
        orientation = VERTICAL
        addView(tvTitle, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = itemAdapter
            // Nested scrolling is off, so the row list does not scroll on its own inside the outer
            // list.
            isNestedScrollingEnabled = false
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun onBind(anchorModel: CTCitySelectorAnchorModel, currentCityModel: CTCitySelectorCityModel?, cityAdapter: CTCitySelectorCityAdapter) {
        CTCitySelectorUtils.setTextOrGone(tvTitle, anchorModel.title)
        itemAdapter.setCurrentCity(currentCityModel)
        // A new listener on each bind, so a reused widget forwards taps to the city adapter from
        // its latest bind.
        itemAdapter.cityClickListener = CTCitySelectorCityAdapter.CityClickListener { title, city -> cityAdapter.onCityClicked(title, city) }
        itemAdapter.setData(anchorModel.ctCitySelectorCityModels, anchorModel.title)
    }
}
