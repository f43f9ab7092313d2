package ctrip.android.pay.foundation.ubt

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil

import ctrip.foundation.ubt.UBTPageInfo
import java.util.HashMap

object PayLogTraceUtil {

    /**
     * Dev trace by name only, with no order context.
     */
    @JvmStatic
    fun logTrace(traceName: String) {
        PayLogUtil.payLogDevTrace(traceName)
    }

    /**
     * Dev trace by name with key/value pairs (a pair with a null key is left out).
     */
    @JvmStatic
    fun logTrace(traceName: String, vararg kv: android.util.Pair<out String?, out String?>) {
        val data = HashMap<String, String?>()
        kv.forEach { pair -> pair.first?.let { data[it] = pair.second } }
        PayLogUtil.logDevTrace(traceName, data)
    }

    /**
     * Page view with the order of the view model, page code first.
     */
    @JvmStatic
    fun logPage(pageCode: String, viewModel: LogTraceViewModel?) {
        logPage(viewModel, pageCode)
    }

    /**
     * 行为埋点
     */
    @JvmStatic
    fun logAction(code: String, params:HashMap<String, Any>?){
        PayLogUtil.logAction(code, params)
    }

    /**
     * code埋点，使用viewModel中的订单信息
     */
    fun logTrace(viewModel: LogTraceViewModel?, traceName: String) {
        var lxViewModel = viewModel ?: LogTraceViewModel()
        PayUbtLogUtil.payLogTrace(
            traceName,
            lxViewModel.mOrderID.toString(),
            lxViewModel.mRequestID,
            lxViewModel.mBuzTypeEnum.toString()
        )
    }

    /**
     * extend defaults to ""; the argument after error is always passed as null.
     */
    fun logTrace(viewModel: LogTraceViewModel?, traceName: String, error: String, extend:String? = "") {
        var lxViewModel = viewModel ?: LogTraceViewModel()
        PayUbtLogUtil.payLogTrace(
            traceName,
            lxViewModel.mOrderID.toString(),
            lxViewModel.mRequestID,
            lxViewModel.mBuzTypeEnum.toString(),
            error,
            null,
            extend
        )
    }

    /**
     * Page view with the order of the view model (an empty one when null).
     */
    @JvmStatic
    @JvmOverloads
    fun logPage(viewModel: LogTraceViewModel?, pageCode: String, pageInfo: UBTPageInfo? = null) {
        PayLogUtil.logPage(pageCode, PayLogUtil.getTraceExt(viewModel ?: LogTraceViewModel()), pageInfo)
    }
}
