/*
 * Carries a guide popup's button list, which is null until set, and its popup text.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.http.model.GuideButtonInfo
import ctrip.business.ViewModel

class GuideAlertInfo : ViewModel() {
    var popButtons: List<GuideButtonInfo>? = null
    var passwordSettingPopText = ""
}
