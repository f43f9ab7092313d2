/*
 * Holds one user's profile as mutable fields that all have defaults, so callers can set any
 * subset; the data class derives equality, copy and toString from every constructor field.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class UserInfo @JvmOverloads constructor(
    // 姓名
    var userName: String? = null,
    // 手机
    var contactPhone: String? = null,
    // 邮编
    var postCode: String? = null,
    // 电话
    var telePhone: String? = null,
    var gender: Int = 0,
    // 生日
    var birthday: String? = null,
    // 通信地址
    var address: String? = null,
    var availPoint: Int = 0,
    // vip 等级
    var vipGrade: Int = 0,
    // vip等级描述
    var vipGradeRemark: String? = null,
    // 昵称
    var nickName: String? = null,
    var signDate: String? = null,
    // 绑定的邮箱
    var bindedEmail: String? = null,
    // 绑定的手机号
    var bindedPhone: String? = null,
    // 绑定手机号的移动号码部分
    var bindedMobilePart: String? = null,
    // 绑定手机号的国家区号部分，例如：+86、+852
    var bindedCountryCodePart: String? = null,
    // 绑定的邮箱状态
    var emailStatus: String? = null,
    // 是否快速预订
    var isQuickBooking: Int = 0,
    var sourceID: String? = null,
    var iconList: ArrayList<BasicItemModel>? = ArrayList(),
    var subSystemId: List<Any>? = ArrayList(),
    var curSubLevelCode: String? = "",
    var curSubLevelName: String? = ""
)
