/*
 * Sends trace, click and page-view events to UBTMobileAgent. Before each page view, it reports
 * this app uid's total received and sent byte counts as metrics.
 */
package trip.pay.sdk.util

import android.net.TrafficStats
import android.os.Process
import android.util.Pair

import com.ctrip.ubt.mobile.UBTMobileAgent

import trip.pay.sdk.model.TripPayLogModel

/**
 * ubt相关封装
 */
/**
 * ubt trace埋点
 * @param trace trace埋点名称
 * @param logModel 封装的日志模型
 * @param param 需要埋点的参数
 */
public fun tripPayLogTrace(trace: String, logModel: TripPayLogModel?, vararg param: Pair<String, String>) {
    // Log model fields go in first, so a param with the same key, such as "orderId", replaces
    // them. A null logModel sends only the params.
    val map = HashMap<String, Any?>()
    logModel?.apply {
        map.put("uid", this.uid)
        map.put("orderId", this.merchantOrderId)
        map.put("merchantId", this.merchantId)
        map.put("packageName", this.packageName)
    }
    if (param.isNotEmpty()){
        param.forEach {
            map.put(it.first,it.second)
        }
    }
    UBTMobileAgent.getInstance().trace(trace, map)
}

public fun tripPayLogTrace(trace: String, description: Any?) {
    UBTMobileAgent.getInstance().trace(trace, description)
}

public fun tripPayLogTrace(trace: String, description: Any?, options: Map<String, String>?) {
    UBTMobileAgent.getInstance().trace(trace, description, options)
}
/**
 * ubt sendEvent埋点 无参数
 * @param action 埋点名称
 */
public fun tripPayLogCode(action: String) {
    tripPayLogCode(action,null)
}

public fun tripPayLogCode(action: String, params: Map<String, *>?) {
    // Every code event is sent with the fixed strings "control" and "click", so only the action
    // name and params change.
    UBTMobileAgent.getInstance().sendEvent(action, "control", "click", params)
}

public fun tripPayLogPage(pagename: String) {
    tripPayLogPage(pagename,null)
}

public fun tripPayLogPage(pagename: String, params: Map<String, *>?) {
    tripPayLogPage(pagename,params,null)
}

public fun tripPayLogPage(pagename: String?, params: Map<String, *>?, options: Map<String, String>?) {
    // A null or empty page name is dropped before any traffic metric or page view is sent.
    if (pagename.isNullOrEmpty()) {
        return
    }
    tripPayLogNativeDataFlow()
    UBTMobileAgent.getInstance().startPageView(pagename, params, options)
}

/**
 * 统计流量
 */
public fun tripPayLogNativeDataFlow(){
    val receivedBytes = receivedBytes
    val sentBytes = sentBytes
    // The running totals from TrafficStats are passed unchanged.
    UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, null)
    UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, null)
}

/**
 * 获取当前uid接收的字节
 */
private val receivedBytes: Long
    private get(){
        val uid = Process.myUid()
        // When per-uid counts are unsupported, TrafficStats returns UNSUPPORTED, which is reported
        // as 0.
        return if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED.toLong()) {
            0
        } else TrafficStats.getUidRxBytes(uid)
    }

/**
 * 获取当前uid发送的字节
 */
private val sentBytes: Long
    private get(){
        val uid = Process.myUid()
        return if (TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED.toLong()) {
            0
        } else TrafficStats.getUidTxBytes(uid)
    }
