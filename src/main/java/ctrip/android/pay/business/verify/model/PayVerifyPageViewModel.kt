/*
 * Holds the settings for a verification page: its source and request token, display style and
 * texts, forgot-password and protocol links, and whether fingerprint payment may be offered.
 */
package ctrip.android.pay.business.verify.model

import ctrip.business.ViewModel

class PayVerifyPageViewModel : ViewModel() {
    var source: String? = null // verify来源
    var sourceToken: String? = null // verify请求token
    var isFullScreen: Boolean = false // 是否全屏样式
    var title: String? = null // 标题文案
    var subTitle: String? = null // 副标题
    var backgroundColor: String? = null // 背景颜色
    var forgotPasswordUrl: String? = null // 忘记密码Url
    var protocolTitle: String? = null // 协议标题
    var protocolUrl: String? = null // 协议链接
    /**
     * Because this is nullable, null means unset, which is distinct from false.
     */
    var shouldOpenFingerPay: Boolean? = null // 是否允许开通指纹支付
}
