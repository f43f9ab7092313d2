package ctrip.business.cityselectorv2.business.section.common.widget.list

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselectorv2.data.bean.CitySelectorVerticalModel

/**
 * The list of sections of one vertical model. The list under the tabs (isTabBottomCity) scrolls
 * nested in the page; the hot-city list above them is laid out whole.
 */
class CitySelectorSectionListWidget(context: Context, val isTabBottomCity: Boolean) : RecyclerView(context) {

    val sectionAdapter = CsSectionAdapter(isTabBottomCity)

    /** While set (a drag began on the tabs over the list), the list takes the whole gesture. */
    private var interceptTouchEvent = false

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = sectionAdapter
        itemAnimator = null
        overScrollMode = OVER_SCROLL_NEVER
        isNestedScrollingEnabled = isTabBottomCity
    }

    fun setOnInterceptTouchEvent(intercept: Boolean) {
        interceptTouchEvent = intercept
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return interceptTouchEvent || super.onInterceptTouchEvent(e)
    }

    fun onBind(model: CitySelectorVerticalModel) {
        sectionAdapter.setData(model.sectionModelList ?: emptyList())
    }
}
