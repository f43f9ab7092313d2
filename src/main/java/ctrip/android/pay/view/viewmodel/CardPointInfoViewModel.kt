package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.http.model.PointQueryInfo
import ctrip.android.pay.foundation.server.model.PointQueryInformationModel
import ctrip.business.ViewModel

class CardPointInfoViewModel : ViewModel(){

    @JvmField
    var pointStatus = 0

    @JvmField
    var switchChecked = false

    @JvmField
    var pointQueryInfo = PointQueryInfo()

    @JvmField
    var pointSupported = false

    /** The point rule of the card as the SOTP point query answered it. */
    @JvmField
    var pointData: PointQueryInformationModel? = null

    /**
     * A binding id is required unless a caller clears this.
     */
    @JvmField
    var bindIdRequired = true

    @JvmField
    var pointID = "001"

}
