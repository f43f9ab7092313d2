/*
 * Carries one account log record: its own copy of the common report map, scene and stage labels, a
 * settable result and return code, and its creation time.
 */
package ctrip.android.loginbase.model.service.data

import ctrip.android.loginbase.util.AccountLogUtil

data class AccountSDKLogModel @JvmOverloads constructor(
  val reportMap: HashMap<String, Any?> = HashMap<String, Any?>().apply { putAll(AccountLogUtil.commonReportMap) },
  val scene: String = "",
  val stage: String = "",
  var result: String = "",
  var returnCode: Int = 0,
  val startTime: Long = System.currentTimeMillis()
)
