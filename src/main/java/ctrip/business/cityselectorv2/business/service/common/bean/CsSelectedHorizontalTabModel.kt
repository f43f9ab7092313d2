/*
 * Pairs a horizontal tab's data model with its index.
 */
package ctrip.business.cityselectorv2.business.service.common.bean

import ctrip.business.cityselectorv2.data.bean.CitySelectorHorizontalModel

class CsSelectedHorizontalTabModel(val model: CitySelectorHorizontalModel, val index: Int)
