/*
 * A vertical list of one section's stations that leaves scrolling to its parent. Binding gives it
 * the section title, the current city, the section's cities and a click listener that forwards
 * taps to the city adapter.
 */
package ctrip.business.cityselector.widget.purestation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel
import ctrip.business.cityselector.data.CTCitySelectorCityModel

/**
 * The station rows of one section; a tap goes to the city adapter's selection.
 */
class CTCitySelectorStationWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private val stationAdapter = CTCitySelectorStationAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = stationAdapter
        // Nested scrolling is off, so the enclosing list does the scrolling.
        isNestedScrollingEnabled = false
    }

    fun onBind(anchorModel: CTCitySelectorAnchorModel, currentCityModel: CTCitySelectorCityModel?, cityAdapter: CTCitySelectorCityAdapter) {
        stationAdapter.title = anchorModel.title
        stationAdapter.setCurrentCity(currentCityModel)
        // A new listener on each bind passes the tapped city and the section title to the
        // cityAdapter given here.
        stationAdapter.cityClickListener = CTCitySelectorCityAdapter.CityClickListener { title, city -> cityAdapter.onCityClicked(title, city) }
        // Data goes in last, after the title, current city and listener the rows are drawn with
        // are set.
        stationAdapter.replaceData(anchorModel.ctCitySelectorCityModels)
    }
}
