/*
 * Measures UI smoothness for each page of an activity from JankStats frame callbacks and reports
 * it. Frame data arrives on the monitor handler, because the JankStats executor posts there.
 * onFrame adds durations and overruns to counters and splits frames into scroll and non-scroll
 * using a flag that the scroll listener sets within 500 ms of a touch move; it also logs single
 * block, frozen and three-drop scroll events as they happen. Click and frozen block events collect
 * in lists keyed by transaction ID. init must run before start. Toggling start or a UBT page view
 * change ends a cycle through stopDetect, which snapshots and resets the counters and posts the
 * page summary report, and startDetect begins the next cycle.
 */
package ctrip.business.performance.hitch

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.view.FrameMetrics
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModel
import androidx.metrics.performance.FrameData
import androidx.metrics.performance.FrameDataApi24
import androidx.metrics.performance.FrameDataApi31
import androidx.metrics.performance.JankStats

import com.ctrip.ubt.mobile.UBTBusinessManager

import ctrip.android.service.upload.CTCurrentWindowImageManager
import ctrip.android.service.upload.CTUploadFileImageModel
import ctrip.business.malfunctioncenter.CTMalfunctionCenter
import ctrip.business.performance.CTMonitor
import ctrip.business.performance.CTMonitorContext
import ctrip.business.performance.CTMonitorPageSummary
import ctrip.business.performance.CTMonitorUtils
import ctrip.business.performance.config.CTMonitorHitchConfig
import ctrip.business.performance.data.CTMonitorBlockEvent
import ctrip.business.performance.data.CTMonitorBlockToken
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.PerformanceUtil
import ctrip.foundation.util.UBTLogPrivateUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONObject

class CTMonitorHitchViewModel : ViewModel() {

    /**
     * One scroll jank frame in milliseconds: start time, UI duration and, when raw FrameMetrics
     * are available, the per-stage durations. The stage fields stay 0 otherwise.
     */
    data class DropFrameData(
        val startTimeMs: Long,
        val frameDurationMs: Long,
        val unknownMs: Long = 0L,
        val layoutMs: Long = 0L,
        val animMs: Long = 0L,
        val inputMs: Long = 0L,
        val drawMs: Long = 0L,
        val syncMs: Long = 0L,
    )

    companion object {
        /**
         * Default thresholds in nanoseconds (150 ms block, 500 ms frozen, 48 ms drop). init
         * replaces the working copies below with values from the config.
         */
        const val BLOCK_FRAME_NS = 150 * 1000 * 1000L
        const val FROZEN_FRAME_NS = 500 * 1000 * 1000L
        const val DROP_FRAME_NS = 48 * 1000 * 1000L
    }

    /**
     * Frame counters for the current detect cycle; reset() zeroes them after each report.
     */
    private var frameCount: Long = 0
    private var scrollFrameCount: Long = 0
    private var dropFrameCount: Long = 0
    private var jankFrameCount: Long = 0
    private var frozenFrameCount: Long = 0

    var isInit = false

    /**
     * Length of the current run of consecutive scroll frames over the drop threshold. The next
     * non-scroll frame closes the run and compares it with maxContinuousDropCount.
     */
    private var currentDropCount: Long = 0L
    private var maxContinuousDropCount: Long = 0L
    /**
     * Number of runs with three or more such frames in this cycle.
     */
    private var drop3Count: Long = 0L
    private var blockTotalTimeNs: Long = 0
    private var blockFrameCount: Long = 0

    private var scrollTimeNs: Long = 0
    private var scrollOverrunNs: Long = 0
    private var scrollHitchNs: Long = 0
    private var scrollFrozenNs: Long = 0
    private var scrollBlockNs: Long = 0

    /**
     * Draw and hitch totals. The noFirst variants leave out the first frame, and only those
     * variants feed drawHitchRate.
     */
    private var drawTimeNs: Long = 0
    private var noFirstDrawTimeNs: Long = 0
    private var hitchTimeNs: Long = 0
    private var noFirstHitchTimeNs: Long = 0

    /**
     * True until the first frame callback and never set back, so only the first frame seen by this
     * view model is excluded and checked as a first draw.
     */
    private var firstFrame = true
    private var firstCheckFinish: Boolean = false // 判断 activity firstInit 是否结束

    private var activityCreate: Long = 0
    private var activityResume: Long = 0
    private var systemFrameNanos: Long = 0

    var activityName: String = ""

    /**
     * Allows one screenshot per detect cycle. startDetect sets it, and the first click block that
     * takes a screenshot clears it.
     */
    private var canScreenShot = false
    private lateinit var window: Window

    @Volatile
    private var isScroll = false // 判定是用户操作触发的滚动

    /**
     * Whether any frame arrived this cycle. When false, the report sets drawHitchRate to -1
     * instead of 0.
     */
    private var hasDrawFrame = false

    /**
     * Whether any scroll frame arrived this cycle. When false, the report sets scrollHitchRate to
     * -1.
     */
    private var hasScrollFrame = false

    @Volatile
    private var isTouch = false

    /**
     * Last touch move time, compared with System.currentTimeMillis() in scrollListener. With -1
     * the difference is far above 500 ms, so no scroll counts as user driven.
     */
    @Volatile
    internal var touchMoveTs: Long = -1L

    private var configBlockTimeNs = BLOCK_FRAME_NS
    private var configDropTimeNs = DROP_FRAME_NS
    private var configFrozenTimeNs = FROZEN_FRAME_NS
    /**
     * Frozen frame reports with raw metrics since the last startDetect, sent as "times".
     */
    private var frozenTimes: Long = 0L
    private var configFrozenTimeMs = FROZEN_FRAME_NS / 1000000L
    private lateinit var config: CTMonitorHitchConfig

    /**
     * Block events keyed by transaction ID. collectFluencyInfo removes a key's list when it
     * reports it, and events for a key with no list are dropped.
     */
    private var clickEvents: ConcurrentHashMap<String, MutableList<CTMonitorBlockEvent>> = ConcurrentHashMap()
    private var scrollEvents: ConcurrentHashMap<String, MutableList<CTMonitorBlockEvent>> = ConcurrentHashMap()

    /**
     * Scroll frames over the drop threshold in the current run, sent together by logDrop3Frame.
     */
    private val dropFrameList: MutableList<DropFrameData> = mutableListOf()

    var hitchDebugMode: Boolean = false

    /**
     * Frame callbacks, scroll checks and stop reports are posted to this handler, so they update
     * the counters in order on its thread.
     */
    private val handler = CTMonitorContext.getMonitorHandler()

    /**
     * 滚动监听，触摸后 500ms 内发生的滚动判定为用户操作触发的滚动
     */
    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        // Runs the check on the monitor handler. Example: a touch move at 1,000 ms and a check at
        // 1,300 ms give a delay of 300, which marks the next processed frame as a scroll frame.
        override fun onScrollChanged() {
            handler.post(object : Runnable {
                override fun run() {
                    val delay = System.currentTimeMillis() - touchMoveTs
                    if (delay in 0L until 500L) {
                        isScroll = true
                    }
                }
            })
        }
    }

    private val jankFrameListener = object : JankStats.OnFrameListener {

        override fun onFrame(frameData: FrameData) {
            var totalDuration: Long
            // On API 31 and later the overrun is measured against the frame deadline. Older APIs
            // compare the UI duration with one refresh interval.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                frameData as FrameDataApi31
                val frameOverrunNanos = frameData.frameOverrunNanos
                if (frameOverrunNanos >= 5000 * 1000 * 1000L) {// 直接超过5s的认为是掉帧,不会抛fps变化
                    // Such a frame adds 0 ns to draw and scroll time and skips calcHitchData. It
                    // still counts in frameCount.
                    totalDuration = 0
                    dropFrameCount++
                } else if (frameOverrunNanos > 0) {
                    totalDuration = frameData.frameDurationUiNanos
                    val directOverrunNs = if (frameOverrunNanos > totalDuration) { // 超出量大于帧耗时时按 deadline 修正
                        // Example: a UI duration of 40 ms, an overrun of 50 ms and a deadline of
                        // 16 ms give 24 ms. A deadline longer than the duration gives 0.
                        val remain = totalDuration - frameData.rawFrameMetrics.getMetric(FrameMetrics.DEADLINE) // 去掉 deadline 后剩余的帧时间长度
                        if (remain < 0L) 0L else remain
                    } else {
                        frameOverrunNanos
                    }
                    calcHitchData(frameData, directOverrunNs, totalDuration)
                } else {
                    // A frame that meets its deadline counts as one refresh interval, not its
                    // measured duration.
                    totalDuration = getFrameIntervalNano()
                }
            } else {
                // Example at 60 Hz: the interval is 16,666,666 ns. A 30 ms UI frame gives about
                // 13.3 ms of overrun and counts its full 30 ms.
                totalDuration = getFrameIntervalNano()
                val extraOverrunNs = frameData.frameDurationUiNanos - totalDuration
                if (extraOverrunNs > 0) {
                    totalDuration = frameData.frameDurationUiNanos
                    calcHitchData(frameData, extraOverrunNs, totalDuration)
                }
            }

            // calcHitchData ran above while firstFrame was still true, so the first frame's
            // overrun went into hitchTimeNs only.
            if (firstFrame) {
                firstFrame = false
                if (frameData is FrameDataApi24) {
                    checkFirstFrame(frameData.rawFrameMetrics)
                }
            } else {
                noFirstDrawTimeNs += totalDuration
                // Block frames need both the scroll flag and a duration above the configured block
                // time. The flag is still set here because it is cleared only below.
                if (totalDuration > configBlockTimeNs && isScroll) {
                    blockFrameCount++
                    blockTotalTimeNs += totalDuration
                }
            }

            drawTimeNs += totalDuration
            // Each scroll frame uses up the flag, so another scroll change must arrive before the
            // next frame counts as scrolling.
            if (isScroll) {
                if (!hasScrollFrame) {
                    hasScrollFrame = true
                }
                scrollTimeNs += totalDuration
                scrollFrameCount++
                isScroll = false
            } else {
                // A non-scroll frame ends the run of dropped scroll frames. logDrop3Frame must run
                // before currentDropCount is zeroed because it reports that count.
                if (currentDropCount >= 3) {
                    drop3Count++
                    logDrop3Frame()
                    dropFrameList.clear()
                }

                if (currentDropCount > maxContinuousDropCount) {
                    maxContinuousDropCount = currentDropCount
                }
                currentDropCount = 0L
            }

            frameCount++

            if (!hasDrawFrame) {
                hasDrawFrame = true
            }
        }
    }

    private var currentPageInfo: Map<String, String>? = null
    /**
     * On a page view change, reports the previous page with its saved info and starts a new cycle
     * after that report. The first change after start only creates the event lists for the current
     * transaction ID. The new page info is then saved for the next change.
     */
    private val ubtPageViewListener = object : UBTBusinessManager.IUBTExtraKeyDataListener {
        override fun onResult(key: String, extraMap: Map<String, String>) {
            if (currentPageInfo == null) {
                clickEvents[PerformanceUtil.thransactionID] = ArrayList()
                scrollEvents[PerformanceUtil.thransactionID] = ArrayList()
            }
            currentPageInfo?.let {
                stopDetect(it) {
                    startDetect()
                }
            }
            val newPageInfo = getPageInfo().toMutableMap()
            extraMap["__ubt_identify"]?.let { newPageInfo["targetPageRef"] = it } // 设置当前页面聚合ID
            currentPageInfo = newPageInfo
        }
    }

    @Volatile
    var start = false
        set(value) {
            // Ignored before init and when the value does not change.
            if (isInit && field != value) {
                jankStats.isTrackingEnabled = value
                if (value) {
                    // Follows the same handler and UI thread route as a pending stop report, so
                    // that report is built before the counters and event lists are reset.
                    handler.post {
                        ThreadUtils.runOnUiThread {
                            handler.post { startDetect() }
                        }
                    }
                    window.decorView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
                    UBTBusinessManager.getInstance().addPageViewChangeListener(ubtPageViewListener)
                } else {
                    // Posts the final report with the current page info rather than
                    // currentPageInfo, then detaches the listeners. Clearing currentPageInfo makes
                    // the next page view change only create event lists.
                    stopDetect(getPageInfo())
                    window.decorView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
                    UBTBusinessManager.getInstance().removePageViewChangeListener(ubtPageViewListener)
                    currentPageInfo = null
                }

                field = value
            }
        }

    private lateinit var jankStats: JankStats

    @Volatile
    private var lastReportTime = 0L

    /**
     * Returns without setting isInit when the activity is not supported, which leaves start
     * without effect.
     */
    fun init(activity: Activity, config: CTMonitorHitchConfig) {
        if (!CTMonitorUtils.isSupport(activity)) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            @Suppress("DEPRECATION")
            val rate = activity.windowManager.defaultDisplay.refreshRate.toInt()
            systemFrameNanos = (1000 * 1000 * 1000 / rate).toLong()
        }
        this.config = config
        // Config times are in milliseconds and are converted to nanoseconds for comparison with
        // frame durations.
        configBlockTimeNs = config.scrollBlockTime * 1000 * 1000L
        configDropTimeNs = config.scrollDropTime * 1000 * 1000L
        configFrozenTimeNs = config.scrollFrozenTime * 1000 * 1000L
        configFrozenTimeMs = config.scrollFrozenTime
        window = activity.window
        // JankStats delivers frames through this executor, so onFrame runs on the monitor handler.
        val executor: Executor = object : Executor {
            override fun execute(r: Runnable) {
                handler.post(r)
            }
        }
        jankStats = JankStats.createAndTrack(
            window,
            executor,
            jankFrameListener
        )
        isInit = true
    }

    fun activityCreate() {
        // Re-arms activityResume so the next resume records its time.
        firstCheckFinish = false
        activityCreate = SystemClock.elapsedRealtime()
    }

    fun activityResume() {
        // Only the first resume after activityCreate records a timestamp.
        if (firstCheckFinish) return
        firstCheckFinish = true
        activityResume = SystemClock.elapsedRealtime()
    }

    private fun calcHitchData(
        frameData: FrameData,
        overRunNanos: Long,
        frameTimeNs: Long
    ) {
        // Every overrun passed in counts toward hitchTimeNs, including the first frame's. The rest
        // of the method is skipped for that frame.
        hitchTimeNs += overRunNanos
        if (firstFrame) return

        noFirstHitchTimeNs += overRunNanos
        jankFrameCount++
        if (isScroll) {
            // Durations go from nanoseconds to milliseconds by integer division.
            val dropFrameData = if (frameData is FrameDataApi24) {
                val rawFrameMetrics = frameData.rawFrameMetrics
                DropFrameData(
                    frameData.frameStartNanos / 1000_000,
                    frameTimeNs / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION) / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION) / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION) / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION) / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.DRAW_DURATION) / 1000_000,
                    rawFrameMetrics.getMetric(FrameMetrics.SYNC_DURATION) / 1000_000)
            } else {
                DropFrameData(
                    frameData.frameStartNanos / 1000_000,
                    frameTimeNs / 1000_000
                )
            }
            // Only scroll frames above the drop threshold extend the current run. Frames between
            // the drop and block thresholds still add to the scroll hitch totals below.
            if (frameTimeNs > configDropTimeNs) {
                currentDropCount++
                dropFrameList.add(dropFrameData)
            }

            scrollHitchNs += overRunNanos
            // scrollOverrunNs sums the whole durations of jank scroll frames, while scrollHitchNs
            // sums only their overruns.
            scrollOverrunNs += frameTimeNs
            if (frameTimeNs > configBlockTimeNs) { // 滚动掉帧
                scrollBlockNs += frameTimeNs
                logBlockFrame(dropFrameData)
            }
            if (frameTimeNs > configFrozenTimeNs) { // 滚动冻帧
                scrollFrozenNs += frameTimeNs
                reportFrozenFrame(frameData)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun checkFirstFrame(frameMetrics: FrameMetrics) {
        // FIRST_DRAW_FRAME is 1 only for the first frame the window draws.
        if (frameMetrics.getMetric(FrameMetrics.FIRST_DRAW_FRAME) == 1L) {
            val totalNs = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION)
            // A total over 10 seconds is logged as an error instead of the timing map.
            if (totalNs > 1000L * 1000 * 1000 * 10) {
                CTMonitorUtils.logError("first_frame", mapOf("totalNs" to totalNs))
            } else {
                val measureNs = frameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION)
                val drawNs = frameMetrics.getMetric(FrameMetrics.DRAW_DURATION)
                // Both timestamps come from elapsedRealtime, so this difference is in milliseconds
                // like the other map values. Example: create at 1,000 and resume at 1,250 give
                // 250, and a 30 ms first frame makes total 280.
                val userNs = activityResume - activityCreate
                val map = mutableMapOf<String, Any>()
                map["user"] = userNs
                map["measure"] = measureNs / 1000 / 1000
                map["draw"] = drawNs / 1000 / 1000
                map["total"] = userNs + totalNs / 1000 / 1000
                map["className"] = activityName
                map["thransactionID"] = PerformanceUtil.thransactionID
                if (LogUtil.xlgEnabled()) {
                    LogUtil.e("CTMonitorHitch", "first frame $map")
                }
            }

        }
    }


    /**
     * Clears the counters, allows one screenshot and resets frozenTimes. It then gives the current
     * transaction ID empty click and scroll event lists, replacing any it had.
     */
    private fun startDetect() {
        LogUtil.d("CTMonitorHitch", "startDetect")
        reset()
        canScreenShot = true
        frozenTimes = 0
        lastReportTime = SystemClock.elapsedRealtime()
        clickEvents[PerformanceUtil.thransactionID] = ArrayList()
        scrollEvents[PerformanceUtil.thransactionID] = ArrayList()
    }

    /**
     * The report and the callback run together on the handler. A callback that starts a new cycle
     * therefore runs after reportIssue has read and reset the counters.
     */
    private fun stopDetect(extraMap: Map<String, String>? = null, callback: (() -> Unit)? = null) {
        LogUtil.d("CTMonitorHitch", "stopDetect")
        handler.post(object : Runnable {
            override fun run() {
                reportIssue(extraMap)
                callback?.invoke()
            }
        })
    }

    fun onClickBlock(event: CTMonitorBlockEvent) {
        LogUtil.d("CTMonitorHitch", "onClickBlock")
        // Takes a screenshot at most once per cycle and only when the config enables it. The file
        // name is attached to the event.
        if (canScreenShot) {
            if (config.isOpenScreenShot) {
                canScreenShot = false
                val filename = CTCurrentWindowImageManager.createFileNameWithTag("block")
                val uploadFileImageModel = CTUploadFileImageModel()
                uploadFileImageModel.filename = filename
                uploadFileImageModel.channel = "bbz_baseframework"
                CTCurrentWindowImageManager.uploadCurrentWindowImage(
                    FoundationContextHolder.getCurrentActivity(),
                    uploadFileImageModel,
                    null
                )
                event.screenShot = filename
            }
        }

        // Stored under the event's own transaction ID and dropped when no list exists for it.
        clickEvents[event.thransactionID]?.add(event)
        if (hitchDebugMode) {
            Toast.makeText(
                FoundationContextHolder.getTopActivity(),
                "当前页面出现点击卡顿，时长${event.blockTime}ms",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun getFrameIntervalNano(): Long {
        val frameNanos: Long
        // Cached interval from init; on S and later the rate is read now, and 90 Hz gives
        // 11,111,111 ns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            frameNanos = systemFrameNanos
        } else {
            val rate = window.windowManager.defaultDisplay.refreshRate.toInt()
            frameNanos = (1000 * 1000 * 1000 / rate).toLong()
        }
        return frameNanos
    }

    private fun getHitchMs(hitchTimeNs: Long, drawMs: Long) =
        if (drawMs == 0L) 0L else hitchTimeNs / 1000 / drawMs

    /**
     * 将累加信息组合上报
     */
    private fun reportIssue(extraMap: Map<String, String>? = null) {
        val currentTime = SystemClock.elapsedRealtime()

        val drawTimeMs = drawTimeNs / 1000 / 1000
        val noFirstDrawTimeMs = noFirstDrawTimeNs / 1000 / 1000
        val scrollTimeMs = scrollTimeNs / 1000 / 1000
        var scrollOverrunMs = 0L
        var scrollBlockMs = 0L
        var scrollFrozenMs = 0L
        // The rates and the scroll overrun, block and frozen milliseconds are computed only when
        // some hitch was recorded. Otherwise all of them stay 0.
        var (drawHitchRate, scrollHitchRate) = if (hitchTimeNs > 0) {
            scrollOverrunMs = scrollOverrunNs / 1000 / 1000
            scrollBlockMs = scrollBlockNs / 1000 / 1000
            scrollFrozenMs = scrollFrozenNs / 1000 / 1000
            Pair(getHitchMs(noFirstHitchTimeNs, noFirstDrawTimeMs), getHitchMs(scrollHitchNs, scrollTimeMs))
        } else Pair(0L, 0L)
        // -1 marks that no frame of that kind was seen, so a page without scrolling can be told
        // apart from a smooth scroll.
        if (!hasScrollFrame) scrollHitchRate = -1L
        if (!hasDrawFrame) drawHitchRate = -1L

        // The snapshot is built before reset() so the delayed report sees this cycle's values.
        val frameInfo = CTMonitorFrameInfo(
            jankFrameCount,
            blockFrameCount,
            frameCount,
            scrollFrameCount,
            frozenFrameCount,
            dropFrameCount,
            drawHitchRate,
            scrollHitchRate,
            noFirstDrawTimeMs,
            scrollTimeMs,
            scrollOverrunMs,
            scrollBlockMs,
            scrollFrozenMs,
            maxContinuousDropCount,
            drop3Count
        )
        // blockTotalTimeNs is passed by value for the same reason; without extraMap the current
        // page info is used.
        logHitchReportDelay(frameInfo, extraMap ?: getPageInfo(), blockTotalTimeNs)

        reset()

        lastReportTime = currentTime
    }

    private fun logHitchReportDelay(frameInfo: CTMonitorFrameInfo, pageInfo: Map<String, String>, blockTimeNs: Long) {
        // Hops to the UI thread and back to the handler before building the report. startDetect
        // follows the same route, so the event lists are read before they are replaced.
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        val map = mutableMapOf<String, Any>()
                        // The event lists removed later belong to this page's transaction ID,
                        // which need not be the current one; a missing ID gives an empty key.
                        val id = pageInfo["thransactionID"] ?: ""
                        val fluency = collectFluencyInfo(id, frameInfo, pageInfo, blockTimeNs)
                        fluency?.let { map["fluency"] = it }
                        reportPageSummaryData("memoryv2") { map["memory"] = it }
                        reportPageSummaryData("openUrl") { map["openUrl"] = it }
                        reportPageSummaryData("quickClick") { map["quickClick"] = it }
                        // Logs nothing when fluency is null and no page summary module returned
                        // data.
                        if (map.isNotEmpty()) {
                            map.putAll(pageInfo)
                            UBTLogUtil.logMetric("o_page_summary_report", 1.0, map)
                            if (LogUtil.xlgEnabled()) {
                                LogUtil.e("CTMonitorHitch", "o_page_summary_report: $map")
                            }
                        }
                    }
                })
            }
        })
    }

    private fun reportFrozenFrame(frameData: FrameData) {
        // Counts the frame and records it as a scroll block event for the current transaction ID
        // before logging.
        frozenFrameCount++
        val frameTimeMs = frameData.frameDurationUiNanos / 1000 / 1000
        val blockEvent = CTMonitorBlockEvent()
        blockEvent.blockTime = frameTimeMs
        blockEvent.startTime = System.currentTimeMillis()
        blockEvent.thransactionID = PerformanceUtil.thransactionID
        scrollEvents[blockEvent.thransactionID]?.add(blockEvent)
        // With raw metrics the report carries per-stage milliseconds, the active block token and a
        // running count. The token is cleared after each such report.
        if (frameData is FrameDataApi24) {
            frozenTimes += 1
            val blockTokenId = CTMonitorBlockToken.getActiveToken()
            val rawFrameMetrics = frameData.rawFrameMetrics
            val metric = mapOf<String, Any>(
                "blockToken" to blockTokenId,
                "total" to rawFrameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1000 / 1000,
                "draw" to rawFrameMetrics.getMetric(FrameMetrics.DRAW_DURATION) / 1000 / 1000,
                "animation" to rawFrameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION) / 1000 / 1000,
                "measure" to rawFrameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION) / 1000 / 1000,
                "unknown" to rawFrameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION) / 1000 / 1000,
                "input" to rawFrameMetrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION) / 1000 / 1000,
                "sync" to rawFrameMetrics.getMetric(FrameMetrics.SYNC_DURATION) / 1000 / 1000,
                "ui" to frameTimeMs,
                "cpu" to frameData.frameDurationCpuNanos / 1000 / 1000,
                "first" to rawFrameMetrics.getMetric(FrameMetrics.FIRST_DRAW_FRAME),
                "thransactionID" to PerformanceUtil.thransactionID,
                "times" to frozenTimes,
                "type" to "frozen",
                "timeThreshold" to configFrozenTimeMs,
                "costTime" to frameTimeMs,
            )
            UBTLogUtil.logMetric(
                "o_frozen_frame_report",
                frameTimeMs,
                metric
            )
            LogUtil.obj("CTMonitorHitch", "time: $frameTimeMs", metric)
            CTMonitorBlockToken.clear()
        } else {
            // Without raw metrics only the threshold and the cost are sent.
            val metric = mapOf<String, Any>(
                "thransactionID" to PerformanceUtil.thransactionID,
                "type" to "frozen",
                "timeThreshold" to configFrozenTimeMs,
                "costTime" to frameTimeMs,
            )
            UBTLogUtil.logMetric(
                "o_frozen_frame_report",
                frameTimeMs,
                metric
            )
            LogUtil.obj("CTMonitorHitch", "time: $frameTimeMs", metric)
        }

    }

    private fun logBlockFrame(dropFrameData: DropFrameData) {
        // Sent for each scroll frame above the block threshold, with the frame's duration in ms as
        // the metric value.
        val metric = mapOf<String, Any>(
            "thransactionID" to PerformanceUtil.thransactionID,
            "type" to "block",
            "startMs" to dropFrameData.startTimeMs,
            "frameMs" to dropFrameData.frameDurationMs,
            "drawMs" to dropFrameData.drawMs,
            "layoutMs" to dropFrameData.layoutMs,
            "inputMs" to dropFrameData.inputMs,
            "unknownMs" to dropFrameData.unknownMs,
            "animMs" to dropFrameData.animMs,
            "syncMs" to dropFrameData.syncMs
        )
        logScrollJank(dropFrameData.frameDurationMs, metric)
    }

    private fun logDrop3Frame() {
        // The reported value is the sum of the listed frame durations. count is the run length,
        // read before the caller zeroes it.
        var totalTime = 0L
        val dropFrameDataJsonArray = JSONArray()
        dropFrameList.forEach {
            totalTime += it.frameDurationMs

            dropFrameDataJsonArray.put(JSONObject().apply {
                put("startMs", it.startTimeMs)
                put("frameMs", it.frameDurationMs)
                put("drawMs", it.drawMs)
                put("layoutMs", it.layoutMs)
                put("inputMs", it.inputMs)
                put("unknownMs", it.unknownMs)
                put("animMs", it.animMs)
                put("syncMs", it.syncMs)
            })
        }
        val metric = mapOf<String, Any>(
            "thransactionID" to PerformanceUtil.thransactionID,
            "type" to "drop3",
            "count" to currentDropCount,
            "dropFrameList" to dropFrameDataJsonArray.toString()
        )
        logScrollJank(totalTime, metric)
    }

    /**
     * Shared sink for block and drop3 scroll reports. In debug mode a toast shows the type.
     */
    private fun logScrollJank(ms: Number, metric: Map<String, Any>) {
        UBTLogUtil.logMetric(
            "o_scroll_jank",
            ms,
            metric
        )
        LogUtil.obj("CTMonitorHitch", "o_scroll_jank", metric)
        if (hitchDebugMode) {
            Toast.makeText(
                FoundationContextHolder.getTopActivity(),
                "当前页面滚动时出现卡顿:${metric["type"]}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun getPageInfo(): Map<String, String> {
        // The page ID fills both pageId and pageCode. Page meta info is added last, so its keys
        // replace these on a clash.
        val currentPageCode = CTMonitorContext.getPageId()
        return mapOf(
            "pageId" to currentPageCode,
            "pageCode" to currentPageCode,
            "thransactionID" to PerformanceUtil.thransactionID
        ).toMutableMap().apply {
            putAll(UBTLogPrivateUtil.getPageMetaInfo())
        }
    }

    private fun reset() {
        // currentDropCount, dropFrameList, firstFrame and frozenTimes are not touched here, so
        // they carry over into the next cycle.
        isTouch = false
        hasDrawFrame = false
        hasScrollFrame = false
        hitchTimeNs = 0L
        noFirstHitchTimeNs = 0L
        drawTimeNs = 0L
        noFirstDrawTimeNs = 0L
        scrollTimeNs = 0L
        scrollHitchNs = 0L
        scrollOverrunNs = 0L
        scrollBlockNs = 0
        scrollFrozenNs = 0

        frameCount = 0
        scrollFrameCount = 0
        dropFrameCount = 0
        jankFrameCount = 0
        frozenFrameCount = 0


        blockTotalTimeNs = 0
        blockFrameCount = 0

        maxContinuousDropCount = 0L
        drop3Count = 0L
        // With touchMoveTs at -1, no scroll counts as user driven until the next touch move.
        touchMoveTs = -1L
    }

    internal fun collectFluencyInfo(
        thransactionID: String,
        frameInfo: CTMonitorFrameInfo,
        pageInfo: Map<String, String>,
        blockTimeNs: Long
    ): String? {
        // Returns null when jank detection is off, which leaves fluency out of the report.
        if (!config.isEnableJankDetect) return null

        val res = JSONObject().apply {
            // The block time is the value passed in when the report was built. jankFrameBlockTime
            // is in seconds.
            put("jankFrameBlockTime", blockTimeNs.toDouble() / 1000 / 1000 / 1000)
            put("jankFrameCount", frameInfo.jankFrameCount)
            put("scrollFrameCount", frameInfo.scrollFrameCount)
            put("frozenFrameCount", frameInfo.frozenFrameCount)
            put("blockFrameCount", frameInfo.blockFrameCount)
            put("totalFrameCount", frameInfo.totalFrameCount)

            put("drawHitchRate", frameInfo.drawHitchRate)
            put("scrollHitchRate", frameInfo.scrollHitchRate)
            put("drawTimeMs", frameInfo.drawTimeMs)
            put("scrollTimeMs", frameInfo.scrollTimeMs)
            put("scrollOverrunMs", frameInfo.scrollOverrunMs)
            put("scrollBlockMs", frameInfo.scrollBlockMs)
            put("scrollFrozenMs", frameInfo.scrollFrozenMs)

            put("drop3Count", frameInfo.drop3Count)
            put("maxContinuousDropCount", frameInfo.maxContinuousDropCount)
            // fps maps the scroll hitch rate onto 60. A rate of 5 gives 60 - 0.3 = 59.7, a rate of
            // 1000 or more gives 0, and a rate of -1 gives -1.
            put("fps", if (frameInfo.scrollHitchRate >= 0) 60.0 - min(frameInfo.scrollHitchRate, 1000L) * 60.0 / 1000 else -1.0)

            put("pageJankFrameInfo", JSONObject().apply {
                put("totalFrameCount", frameInfo.totalFrameCount)
                put("totalFrameTime", frameInfo.drawTimeMs.toDouble() / 1000)
            })

            // Removing the list reports each transaction's click events at most once. A missing
            // list leaves out all click keys.
            val clickEventData = clickEvents.remove(thransactionID)
            if (clickEventData == null) {
                LogUtil.i("CTMonitorHitch", "click is null, thransactionID : ${thransactionID}")
            }
            clickEventData?.let {
                put("clickBlockCount", it.size)
                var clickBlockTime = 0L
                if (it.size > 0) {
                    val clickBlocksDetails = JSONArray()
                    it.forEach { blockEvent ->
                        clickBlockTime += blockEvent.blockTime
                        clickBlocksDetails.put(JSONObject().apply {
                            put("xPath", blockEvent.xPath)
                            put("bound", blockEvent.bound)
                            put("screenShot", blockEvent.screenShot)
                            put("startTs", blockEvent.startTime)
                            put("blockTs", blockEvent.blockTime)
                        })
                    }
                    put("clickBlocksDetails", clickBlocksDetails)

                    if (CTMalfunctionCenter.isEnable()) {
                        // Average block time in seconds. The Long division truncates the per-event
                        // average to whole ms first; for example, 1,000 ms over 3 events gives
                        // 0.333.
                        var mainThreadJank: Float = (clickBlockTime / it.size / 1000f)
                        val extras: Map<String, Any?> = mapOf()
                        CTMalfunctionCenter.collect("o_page_summary_report", mainThreadJank, "ClickJank", pageInfo, extras)
                    }
                }
                put("clickBlockTime", clickBlockTime)
                put("pageClickInfo", JSONObject().apply {
                    put("clickBlockMillis", config.clickBlockTime)
                })
            }

            // Scroll events are the frozen frames recorded by reportFrozenFrame, and they are
            // handled like the click events.
            val scrollEventData = scrollEvents.remove(thransactionID)
            if (scrollEventData == null) {
                LogUtil.i("CTMonitorHitch", "scroll is null, thransactionID : ${thransactionID}")
            }
            scrollEventData?.let {
                put("scrollBlockCount", it.size)
                var scrollBlockTime = 0L
                if (it.size > 0) {
                    val scrollBlocksDetails = JSONArray()
                    it.forEach { blockEvent ->
                        scrollBlockTime += blockEvent.blockTime
                        scrollBlocksDetails.put(JSONObject().apply {
                            put("startTs", blockEvent.startTime)
                            put("blockTs", blockEvent.blockTime)
                        })
                    }
                    put("scrollBlocksDetails", scrollBlocksDetails)

                    if (CTMalfunctionCenter.isEnable()) {
                        var mainThreadJank: Float = (scrollBlockTime / it.size / 1000f)
                        val extras: Map<String, Any?> = mapOf()
                        CTMalfunctionCenter.collect("o_page_summary_report", mainThreadJank, "ScrollJank", pageInfo, extras)
                    }
                }
                put("scrollBlockTime", scrollBlockTime)
                put("pageScrollInfo", JSONObject().apply {
                    put("scrollBlockMillis", config.scrollBlockTime)
                })
            }
        }
        return res.toString()
    }

    internal fun reportPageSummaryData(moduleType: String, callback: (String) -> Unit) {
        // Only modules that are CTMonitorPageSummary contribute, and only when they return data.
        val module = CTMonitor.getModule(moduleType)
        if (module is CTMonitorPageSummary) {
            module.getPageSummaryData()?.let { data ->
                callback(data)
            }
        }
    }

    private fun convertEventToJson(events: List<CTMonitorBlockEvent>) =
        JSONArray().apply {
            events.forEach {
                put(JSONObject().apply {
                    put("startTime", it.startTime)
                    put("blockTime", it.blockTime)
                })
            }
        }


    /**
     * touchTs is stored only when it is positive, so a call without a time keeps the previous
     * touch move.
     */
    fun setInTouchMode(isTouch: Boolean, touchTs: Long) {
        this.isTouch = isTouch
        if (touchTs > 0L) {
            touchMoveTs = touchTs
        }
    }
}
