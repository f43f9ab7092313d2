/*
 * Mutable holder for authorization request and result fields. Strings start empty and numbers
 * start at zero. payGetShowUserInfo is created with the model and cannot be reassigned.
 */
package ctrip.android.pay.business.auth.model

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.business.ViewModel

class AuthViewModel : ViewModel() {
    var requestID = ""
    var merchantId = ""
    var cardInfoID = ""
    var aliPayUID = ""
    var authCode = ""
    var errorCode: Int = 0
    var errorAuthMessage = ""
    var busType: Int = 0
    val payGetShowUserInfo: PayGetShowUserInfo = PayGetShowUserInfo()
    var optType = 0
    var currentUserInfoSaveFlag: Int = 0
    var orderID = 0L
    var wechatURL = ""
    var payToken = ""
    var guardianToken = ""
    var paymentDeviceInfo: CtripPaymentDeviceInfosModel? = null
}
