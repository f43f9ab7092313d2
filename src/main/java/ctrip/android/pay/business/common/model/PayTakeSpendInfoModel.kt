/*
 * Holds the touch-pay info sent directly for this account payment, plus a flag recording whether
 * the card top-up used fingerprint pay.
 */
package ctrip.android.pay.business.common.model

import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.business.ViewModel

/**
 * 静默支付-刷卡圈存ViewModel
 */
class PayTakeSpendInfoModel: ViewModel() {

    var takeSpendTouchPayInfoModel: TouchPayInfoModel = TouchPayInfoModel()//本次账户支付使用直接传指纹的touchpayinfo（内部属性不传）
    var isTakeSpendUseFingerPay: Boolean = false//记录刷卡圈存使用指纹支付
}
