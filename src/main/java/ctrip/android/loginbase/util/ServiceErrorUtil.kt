/*
 * Helpers that turn an error code and message into display text and pick a network error code from
 * the current connection state.
 */
package ctrip.android.loginbase.util

import ctrip.foundation.util.NetworkStateUtil

import kotlin.jvm.JvmStatic

/**
 * 处理和转换错误码
 *
 */
object ServiceErrorUtil {

    /**
     * 格式化错误提示文本
     */
    @JvmStatic
    fun formatError(errorCode: Int, errorMessage: String): String {
        // For example, formatError(-1000, "Timeout") returns "Timeout(-1000)".
        return "${errorMessage}(${errorCode})"
    }

    /**
     * 获取和网络相关的错误码
     */
    fun getCommonNetworkErrorCode(): Int {
        // When the network check passes, a failed call is treated as a timeout (-1000); otherwise
        // it is no network (-1001).
        return if (NetworkStateUtil.checkNetworkState()) {
            ServiceErrorConsts.ERROR_CODE_NETWORK_TIMEOUT_1000
        } else {
            ServiceErrorConsts.ERROR_CODE_NO_NETWORK_1001
        }
    }

}
