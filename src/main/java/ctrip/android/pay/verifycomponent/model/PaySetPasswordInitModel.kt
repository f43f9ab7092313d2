/*
 * Mutable holder of the inputs that start the set-password flow, with empty, null or false
 * defaults; PaySetPasswordModel keeps it in initModel.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.business.ViewModel

/**
 * 卡快捷设置密码的BU初始化实体类
 */
class PaySetPasswordInitModel : ViewModel() {

    var forceNewVerify = false

    /**
     * Null until assigned, so readers must handle a missing order.
     */
    var orderInfo: PayOrderCommModel? = null

    var source: String = ""
    //密码设置凭证
    var passwordToken = ""
    //扩展信息
    var ext: String = ""

    var pageTraceId : String? = ""

    var uidToken : String? = ""

    var userId : String? = ""

    var convertToken : String? = ""

    // 是否全屏展示
    var isFullScreen: Boolean = false

}
