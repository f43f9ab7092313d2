/*
 * Holds the credentials and tokens used to authenticate a user and converts them into a fastjson
 * JSONObject.
 */
package ctrip.android.loginbase.model.service.data

import com.alibaba.fastjson.JSONObject

/**
 * 用户鉴权信息
 */
data class AuthenticateInfo(
  val code: String? = null,
  val data: String? = null,
  val seizeToken: String? = null,
  val thirdToken: String? = null,
  val pwdToken: String? = null,
  val password: String? = null,
  val loginName: String? = null,
  val verifyCodeConfigId: String? = null,
) {
  /**
   * Adds each key, named after its property, only when the value is non-null, so unset fields are
   * left out rather than written as null; with only code and loginName set, the result holds just
   * those two keys.
   */
  fun toJSONObject(): JSONObject {
    val authMap = JSONObject()
    if (code != null) {
      authMap["code"] = code
    }
    if (data != null) {
      authMap["data"] = data
    }
    if (seizeToken != null) {
      authMap["seizeToken"] = seizeToken
    }
    if (thirdToken != null) {
      authMap["thirdToken"] = thirdToken
    }
    if (pwdToken != null) {
      authMap["pwdToken"] = pwdToken
    }
    if (password != null) {
      authMap["password"] = password
    }
    if (loginName != null) {
      authMap["loginName"] = loginName
    }
    if (verifyCodeConfigId != null) {
      authMap["verifyCodeConfigId"] = verifyCodeConfigId
    }
    return authMap
  }
}
