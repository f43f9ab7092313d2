/*
 * Contract for section views: binding a model is required, while recycle cleanup is optional.
 */
package ctrip.business.cityselectorv2.base.business.section

import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

interface ISectionWidget {
    fun onBind(model: CitySelectorSectionModel)

    fun onRecycled() {

    }
}
