/*
 * Holds help-icon display settings: a 16dp size, a colour resource, a single icon, and a 42dp
 * touch area, all converted to pixels at construction.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.ViewModel

class IconHelpViewModel : ViewModel() {

    var size: Int = ViewUtil.dp2px(16f)
    var color: Int = PayResourcesUtil.getColor(R.color.color_dbdbdb)
    var doubleIcon = false
    var hotspotSize =   ViewUtil.dp2px(42f)
}
