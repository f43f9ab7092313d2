/*
 * Shows a section that holds a custom tab: it sets the section title, passes the first tab's
 * cities, column count and title to the grid widget, and sends each tapped city back to the owning
 * adapter's onCityClicked.
 */
package ctrip.business.cityselector.holder

import android.view.View
import ctrip.android.cityselector.R
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel
import ctrip.business.cityselector.data.CTCitySelectorCityModel
import ctrip.business.cityselector.widget.customtab.CTCitySelectorCustomTabContentWidget

class CustomTabViewHolder(itemView: View, val adapter: CTCitySelectorCityAdapter) :
    CTCitySelectorCityAdapter.SectionGroupHolder(itemView) {
    private val rvContent: CTCitySelectorCustomTabContentWidget =
        itemView.findViewById(R.id.city_selector_section_tab_rv)

    fun onBind(anchorModel: CTCitySelectorAnchorModel) {
        mTitleTv.text = anchorModel.title
        // Only the first tab model is shown, so the list must hold at least one entry; an empty
        // list throws here.
        val tabModel = anchorModel.tabSectionModel.tabModelList[0]
        rvContent.setData(tabModel.cityList, tabModel.columns, anchorModel.title)
        // The listener is replaced on every bind, so a recycled holder always reports clicks to
        // this holder's adapter.
        rvContent.contentAdapter.cityClickListener =
            object : CTCitySelectorCityAdapter.CityClickListener {
                override fun onClick(anchorTitle: String?, city: CTCitySelectorCityModel) {
                    adapter.onCityClicked(anchorTitle, city)
                }
            }
    }
}
