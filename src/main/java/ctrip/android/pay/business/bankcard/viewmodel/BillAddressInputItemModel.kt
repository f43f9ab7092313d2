/*
 * Holds on/off flags for which billing-address fields apply; each starts false.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.business.ViewModel

class BillAddressInputItemModel : ViewModel() {
    var isNeedCountry = false
    var isNeedProvince = false
    var isNeedCity = false
    var isNeedAddress = false
    var isNeedZipCode = false
    var isNeedEmail = false
}
