/*
 * Holds verification state for one silent-payment flow: whether fingerprint is used, and a reused
 * passport model that carries the token.
 */
package ctrip.android.pay.business.common.model

import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.business.ViewModel

/**
 * 静默支付-密码校验ViewModel
 */
class PayUploadUserVerifyModel: ViewModel() {

    var isUseFingerPay: Boolean = false//刷卡圈存是否使用指纹
    var passportInformationModel: PassportInformationModel = PassportInformationModel()//临时包体复用（只用到了token）：
}
