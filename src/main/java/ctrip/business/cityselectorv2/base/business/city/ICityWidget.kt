/*
 * The contract for city row views: bind a model, optionally clean up on recycle, and optionally
 * turn off the shared row click.
 */
package ctrip.business.cityselectorv2.base.business.city

import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

interface ICityWidget {
    fun useCommmonClick() = true
    fun onBind(model: CitySelectorCityModel)
    fun onRecycled(){}
}
