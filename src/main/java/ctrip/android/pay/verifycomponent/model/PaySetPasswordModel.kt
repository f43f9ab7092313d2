/*
 * Mutable state for the set-password screen: display texts, phone details, flags, experiment
 * switches from PayPasswordABTestModel and the PaySetPasswordInitModel that started the flow.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.business.ViewModel

class PaySetPasswordModel : ViewModel() {

    var title: String? = null

    var subTitle: String? = null

    var password: String? = null

    /**
     * Defaults to false, so skipping stays off unless a caller enables it.
     */
    var allowSkip: Boolean = false

    //安全手机号
    var safePhone: String? = null

    //是否支持指纹勾选
    var supportFinger: Boolean = false

    //标题切确认密码标题使用
    var confirmTitle: String? = null

    //二次校验的键盘标题
    var keyboardTitle :String? = null

    //二次校验提示文案
    var confirmSubTitle: String? = null

    //协议文案
    var protocolTitle: String? = null

    //协议url
    var protocolUrl: String? = null

    //默认安全手机号
    var defaultSafePhone: String? = null

    // 区号
    var countryCode: String? = null

    /**
     * Null when no experiment data is attached, so its switches cannot be read through this model.
     */
    var abTestInfo: PayPasswordABTestModel? = null

    // 是否显示国际风格手机号
    var showCountryCode: Boolean = false

    //初始化model
    var initModel: PaySetPasswordInitModel? = null

    // 是否引导设置安全手机号
    var guideSafePhone: Boolean? = null

    var phoneAndCodeMap: Pair<String, String>? = null


}
