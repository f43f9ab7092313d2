/*
 * Wraps an optional PayOrderCommModel, which stays null until assigned.
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.business.ViewModel

class RelationParaData : ViewModel() {
    var relationPara: PayOrderCommModel? = null
}
