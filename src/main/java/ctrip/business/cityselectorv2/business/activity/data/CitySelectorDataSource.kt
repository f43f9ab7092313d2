/*
 * Cleans and trims a city selector model in place before it is displayed. dataHandler drops the
 * top city entry when its city name or prefix text is empty, then reshapes the tab top-city list
 * and the horizontal list. The whole model gets at most one location placeholder city. The tab
 * list is tried first, and its Boolean result tells horizontalModelHandler whether to skip its own
 * search through the first vertical model of each horizontal entry. Caps are applied by keeping
 * the leading elements of a list and writing the shorter list back to the model.
 */
package ctrip.business.cityselectorv2.business.activity.data

import ctrip.business.cityselectorv2.data.bean.CitySelectoFoldModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorTopCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorVerticalModel

class CitySelectorDataSource {
    fun dataHandler(selectorModel: CitySelectorModel) {
        selectorModel.topCityModel?.let { citySelectorTopCityModel: CitySelectorTopCityModel ->
            val cityName = citySelectorTopCityModel.cityModel?.name
            // A top city with no name, or with no prefix text, is removed entirely rather than
            // kept half filled.
            if (cityName.isNullOrEmpty()) {
                selectorModel.topCityModel = null
                return@let
            }
            val prefixText = citySelectorTopCityModel.prefixText
            if (prefixText.isNullOrEmpty()) {
                selectorModel.topCityModel = null
                return@let
            }
        }
        horizontalModelHandler(selectorModel,
            tabTopCityListModelHandler(selectorModel.tabTopCityListModel)
        )
    }

    /**
     * Returns true only when a location placeholder was put into one of the kept sections; null or
     * empty input returns false and leaves the model untouched.
     */
    private fun tabTopCityListModelHandler(tabTopCityListModel: CitySelectorVerticalModel?): Boolean {
        if (tabTopCityListModel == null) {
            return false
        }
        var sectionModelList = tabTopCityListModel.sectionModelList
        if (sectionModelList.isNullOrEmpty()) {
            return false
        }
        if (sectionModelList.size > 2) {
            sectionModelList = sectionModelList.subList(0, 2)
            tabTopCityListModel.sectionModelList = sectionModelList
        }
        // Runs after the trim to two sections but before the caps, so a placeholder goes only into
        // a kept section and takes one of its 9 or 12 slots.
        val verticalModelHandler = verticalModelHandler(tabTopCityListModel, true)

        // The first section folds to one row and keeps at most 9 cities, and the second folds to
        // two rows and keeps at most 12. For example, 15 cities plus a placeholder at position 0
        // of section 0 leave the placeholder and 8 cities.
        sectionModelList.forEachIndexed { index, citySelectorSectionModel ->
            citySelectorSectionModel.type = CitySelectorSectionModel.Type.SectionGridCity
            if (index == 0) {
                val foldModel = CitySelectoFoldModel()
                foldModel.cityRowCountWhenFold = 1
                citySelectorSectionModel.foldModel = foldModel
                setMaxCityListCount(citySelectorSectionModel, 9)
            } else {
                val foldModel = CitySelectoFoldModel()
                foldModel.cityRowCountWhenFold = 2
                citySelectorSectionModel.foldModel = foldModel
                setMaxCityListCount(citySelectorSectionModel, 12)
            }
        }
        return verticalModelHandler
    }


    /**
     * With forceInsertLocation false this does nothing. Otherwise it puts one placeholder at
     * position 0 of the first section whose location model reports a location city and returns
     * true; later sections are not touched.
     */
    private fun verticalModelHandler(
        verticalModel: CitySelectorVerticalModel?,
        forceInsertLocation: Boolean,
    ): Boolean {
        if (verticalModel == null) return false
        if (!forceInsertLocation) return false

        verticalModel.sectionModelList.forEach { section ->
            if (section.locationModel?.hasLocationCity == true) {
                section.cityList.add(0, CitySelectorCityModel().apply {
                    type = CitySelectorCityModel.Type.InnerCityLocation
                })
                return true
            }
        }
        return false
    }

    private fun horizontalModelHandler(
        selectorModel: CitySelectorModel,
        hasInsertedLocationCity: Boolean,
    ) {
        var horizontalModelList = selectorModel.horizontalModelList
        if (horizontalModelList.isNullOrEmpty()) {
            return
        }
        // The cap of three entries comes before the early return, so it applies even when the tab
        // list already received the placeholder.
        if (horizontalModelList.size > 3) {
            horizontalModelList = horizontalModelList.subList(0, 3)
            selectorModel.horizontalModelList = horizontalModelList
        }
        if (hasInsertedLocationCity) {
            return
        }
        // Entries are tried in order, and only the first vertical model of each is checked. The
        // loop stops at the first insertion, so later entries stay unchanged.
        horizontalModelList.forEachIndexed { index, citySelectorHorizontalModel ->
            if (citySelectorHorizontalModel.verticalModelList.isNotEmpty()) {
                val forceInsertLocation = true

                val verticalModelHandler = verticalModelHandler(
                    citySelectorHorizontalModel.verticalModelList[0],
                    forceInsertLocation = forceInsertLocation
                )

                if (verticalModelHandler) {
                    return
                }
            }
        }
    }

    /**
     * A null city list is left as it is. For example, 20 cities with maxCount 12 keep the first
     * 12, and shorter lists are unchanged.
     */
    private fun setMaxCityListCount(sectionModel: CitySelectorSectionModel, maxCount: Int) {
        val cityList = sectionModel.cityList ?: return
        if (cityList.size > maxCount) {
            sectionModel.cityList = cityList.subList(0, maxCount)
        }
    }
}
