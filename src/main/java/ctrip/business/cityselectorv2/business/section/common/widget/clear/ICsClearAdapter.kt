/*
 * Callback that CsClearWidget invokes on tap, passing the section model to clear.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.clear

import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

interface ICsClearAdapter {
    fun onClear(sectionmodel: CitySelectorSectionModel)
}
