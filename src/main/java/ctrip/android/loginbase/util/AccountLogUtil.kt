/*
 * Sends metrics for AccountSDK calls, all under the single name BBZ_ACCOUNTS_LOGIN_API_STATISTICS.
 * reportTotal and reportResult each copy the model's reportMap, set scene, code and result, and
 * then let an optional block adjust the copy before logging. reportTotal marks that a call
 * happened, with a count of 1. reportResult records the outcome and the elapsed milliseconds since
 * the model's startTime. The SCENE_ constants name the public SDK methods, and commonReportMap
 * gathers app-wide fields.
 */
package ctrip.android.loginbase.util

import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.UBTLogUtil

object AccountLogUtil {

    const val BBZ_ACCOUNTS_LOGIN_API_STATISTICS = "bbz_accounts_loginlib_api_statistics"

    const val KEY_SOURCE = "source"
    const val KEY_APP_ID = "appId"
    const val KEY_PATH = "path"
    const val KEY_GROUP_PLATFORM = "groupPlatform"
    const val KEY_SCENE = "scene"
    const val KEY_CODE = "code"
    const val KEY_RESULT = "result"

    const val GROUP_PLATFORM = "ctrip_app"

    /**
     * Built once, when AccountLogUtil is first accessed. It reads the application package name at
     * that moment, so the application context must already be available.
     */
    val commonReportMap: Map<String, String> = mapOf(
        KEY_SOURCE to AppInfoConfig.getAppInnerVersionCode(),
        KEY_APP_ID to AppInfoConfig.getAppId(),
        KEY_PATH to FoundationContextHolder.getApplication().packageName,
        KEY_GROUP_PLATFORM to GROUP_PLATFORM
    )

    /**
     * scene命名均采用[AccountSDK对外提供的方法名称]
     */
    const val SCENE_LOGOUT = "logoutSDK"

    const val SCENE_CHECK_IS_LOGIN = "checkIsLogin"


    const val SCENE_PWD_LOGIN = "pwdLoginSDK"

    const val SCENE_VERIFY_CODE_LOGIN = "verifyCodeLoginSDK"

    const val SCENE_UNION_LOGIN = "unionLoginSDK"

    const val SCENE_MODIFY_PASSWORD = "modifyPasswordSDK"

    const val SCENE_BIND_PHONE_AND_LOGIN = "bindPhoneAndLoginSDK"

    const val SCENE_BIND_ACCOUNT_AND_LOGIN = "bindAccountAndLoginSDK"

    const val SCENE_SIM_LOGIN = "simLoginSDK"

    const val SCENE_RENEW_TICKET = "renewTicketSDK"

    const val SCENE_SEND_VERIFY_CODE_BY_PHONE = "sendVerifyCodeByPhoneSDK"

    const val SCENE_MERGE_ACCOUNTS_LOGIN = "mergeAccountsLoginSDK"

    const val SCENE_THIRD_PARTY_LOGIN = "thirdPartyLoginSDK"

    const val RESULT_SUCCESS = "success"
    const val RESULT_FAILED = "failed"

    fun reportTotal(reportModel: AccountSDKLogModel, block: ((HashMap<String, Any?>) -> Unit)? = null) {
        // The copy leaves reportModel.reportMap unchanged, so one model can feed both reportTotal
        // and reportResult.
        val reportMap = HashMap(reportModel.reportMap).apply {
            // For example, scene "pwdLoginSDK" becomes "pwdLoginSDK_total". Code "0" and result
            // success are fixed whatever the outcome, so this entry only counts invocations.
            this[KEY_SCENE] = "${reportModel.scene}_total"
            this[KEY_CODE] = "0"
            this[KEY_RESULT] = RESULT_SUCCESS
        }
        // The block runs after the defaults are set, so it can overwrite scene, code or result as
        // well as add keys.
        block?.invoke(reportMap)
        UBTLogUtil.logMetric(BBZ_ACCOUNTS_LOGIN_API_STATISTICS, 1, reportMap)
    }

    fun reportResult(reportModel: AccountSDKLogModel, block: ((HashMap<String, Any?>) -> Unit)? = null) {
        val reportMap = HashMap(reportModel.reportMap).apply {
            this[KEY_SCENE] = reportModel.scene
            this[KEY_RESULT] = reportModel.result
            // Code here is the model's own returnCode, whereas reportTotal always stores the
            // string "0".
            this[KEY_CODE] = reportModel.returnCode
        }
        block?.invoke(reportMap)
        // The value is elapsed time in milliseconds; for example, a startTime 350 ms before now
        // logs 350.
        UBTLogUtil.logMetric(
            BBZ_ACCOUNTS_LOGIN_API_STATISTICS,
            System.currentTimeMillis() - reportModel.startTime, reportMap
        )
    }

}
