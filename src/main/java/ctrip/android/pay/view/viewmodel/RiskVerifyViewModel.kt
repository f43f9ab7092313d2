/*
 * Mutable holder for risk-verification state: 3DS items, risk and password items, phone display
 * and area code, face token, a downgrade flag and the selected pay type.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.http.model.KeyValueItem
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.business.ViewModel

import java.util.ArrayList

class RiskVerifyViewModel : ViewModel(){
    var threedsInfos: ArrayList<KeyValueItem>? = null
    var riskAndPwdInfos: ArrayList<RiskAndPwdInfo>? = null
    var riskShowPhoneNumber = ""
    var sendPhoneAreaCode = ""
    var showPhoneNo = ""
    var faceToken = ""
    var isDrgradeToBankCardVerify = false
    var selectPayType = -1
}
