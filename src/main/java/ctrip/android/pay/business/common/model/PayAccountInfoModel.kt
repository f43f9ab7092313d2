/*
 * Holds silent-payment account state: the member-card pay token and the password, fingerprint and
 * request-success flags, all starting empty or false.
 */
package ctrip.android.pay.business.common.model

import ctrip.business.ViewModel

/**
 * 静默支付-用户信息ViewModel
 */
class PayAccountInfoModel: ViewModel() {

    var payToken: String = ""//会员卡支付token
    var hasSetTicketPassword: Boolean = false//是否设置支付密码
    var hasOpenFingerPay: Boolean = false//是否开通指纹支付
    var isNativeSupportFinger: Boolean = false//硬件是否支持指纹
    var isHasRequestSucceed: Boolean = false //local后台请求成功标记
}
