/*
 * Holds the fields of a 3DS submit reply: result and reference fields, an optional dialog and an
 * optional redirect. rcErrorType and notifyOptType start at 0 and backToWallet at true.
 */
package trip.pay.sdk.threeds.model

import trip.pay.sdk.base.TripPayBaseModel
import trip.pay.sdk.model.TripPayShowDialogModel

internal class TripPayThreeDSSubmitResponse : TripPayBaseModel() {
    var message: String? = null
    var pspReference: String? = null
    var merchantUrl: String? = null
    var resultCode: String? = null
    var merchantReference: String? = null
    var refusalReason: String? = null
    var jsonExtend: String? = null
    var showDialog: TripPayShowDialogModel? = null
    //网络安全分类
    var rc: String? = ""
    var rcErrorType: Int? = 0
    var notifyOptType: Int? = 0
    var redirect: TripPayThreeDSRedirect? = null
    var backToWallet = true
}
