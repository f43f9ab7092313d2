/*
 * Keeps one process-wide registry of pending so load tasks, keyed by sdk name, and of download
 * tasks, keyed by sdk name plus abi name, with both compared case-insensitively; the actual checks
 * and downloads are delegated to DynamicLoadManager. The front, background and check-and-load
 * entry points first run DynamicLoadManager.checkSdkLoad and record trace events, and only when
 * that check fails do they register a load task whose status listener reports the outcome. Adding
 * a task for a key that is already queued starts no second download: it swaps in the new listener
 * and, for front or blocking types, asks PackageDownloader to check that product at the new
 * priority. New tasks are queued before the download call, and they leave the queues only through
 * the remove methods. Most methods that read or change the queues are synchronized on the
 * singleton.
 */
package ctrip.android.dynamic.manager.inner

import android.content.Context
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.dynamic.bean.DyLoadResult
import ctrip.android.dynamic.bean.DynamicDownloadTaskParam
import ctrip.android.dynamic.bean.DynamicLoadTaskParam
import ctrip.android.dynamic.bean.DynamicLoadType
import ctrip.android.dynamic.manager.IDynamicLoadResultListener
import ctrip.android.dynamic.status.DynamicLoadStatus
import ctrip.android.dynamic.util.DynamicCommonUtil
import ctrip.android.dynamic.util.DynamicTraceUtil
import ctrip.android.pkg.PackageDownloader
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.remote.NoBlockingRemotePackageLoadTraceManager
import ctrip.foundation.remote.RemotePackageEffectiveTraceManager
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The private constructor and the nested Holder object make getInstance the only way to get an
 * instance; Holder is initialized on first access, so the single instance is created on the first
 * getInstance call.
 */
class DynamicTaskManager private constructor() {

    /**
     * addDynamicLoadTask checks for a match before adding while holding the lock, so it keeps at
     * most one entry per case-insensitive sdk name. The concurrent queue lets
     * removeDynamicLoadTask, which is not synchronized, run at the same time.
     */
    private val dynamicLoadTasks = ConcurrentLinkedQueue<DynamicLoadTaskParam>()
    /**
     * Same idea as the load queue, but an entry matches only when both sdkName and abiName match,
     * ignoring case.
     */
    private val dynamicDownloadTasks = ConcurrentLinkedQueue<DynamicDownloadTaskParam>()

    companion object {
        // Lets Java callers write DynamicTaskManager.getInstance() without going through
        // Companion.
        @JvmStatic
        fun getInstance(): DynamicTaskManager {
            return Holder.instance
        }
    }

    private object Holder {
        val instance = DynamicTaskManager()
    }


    /** 前台页面拉so时,是否展示loading的二分so检查机制.
     * @param context 上下文
     * @param sdkName
     * @param showLoadingPage true:阻塞业务,拉so下载失败时提示,等待下载成功.
     * false:所见及所得,不阻塞业务,失败时要使用旧逻辑重试拉包
     * @param resultListener
     */
    fun sdkLoadFront(context: Context, sdkName: String, showLoadingPage: Boolean, resultListener: IDynamicLoadResultListener?) {
        // The current millisecond time is used as an id that links this call's check-start, status
        // and effective-success trace events.
        val traceId = System.currentTimeMillis()
        // When the check passes, the listener is called at once on the caller's thread and no
        // front-load start trace is recorded.
        if (checkSDKLoadBlocking(context, sdkName, traceId)) {
            //直接回调
            resultListener?.onLoadResult(DyLoadResult.RESULT_SUCCESS, sdkName)
        } else {
            // With showLoadingPage the wait is handed to the "remote_load/loadSO" bus endpoint
            // together with sdkName and traceId, and resultListener hears back only when the bus
            // replies.
            if (showLoadingPage) {
                DynamicTraceUtil.traceDynamicFrontLoadStart(sdkName, showLoadingPage)
                //调用showLoading确认机制
                Bus.asyncCallData(context, "remote_load/loadSO", BusObject.AsyncCallResultListener { data, key ->
                    if ("1" == data) {
                        // Only the reply string "1" counts as success; any other value, including
                        // null, is reported as RESULT_FAILED.
                        DynamicTraceUtil.traceDynamicFrontLoadResult(sdkName, showLoadingPage, true)
                        resultListener?.onLoadResult(DyLoadResult.RESULT_SUCCESS, sdkName)
                    } else {
                        DynamicTraceUtil.traceDynamicFrontLoadResult(sdkName, showLoadingPage, false)
                        resultListener?.onLoadResult(DyLoadResult.RESULT_FAILED, sdkName)
                    }
                }, sdkName, traceId)
            } else {
                //不阻塞业务,后台给一个异步回调
                resultListener?.onLoadResult(DyLoadResult.RESULT_FAILED, sdkName,"SDK Check Failed")
                // The caller has already been told FAILED with "SDK Check Failed"; the task
                // registered below only records traces and never calls resultListener again.
                DynamicTraceUtil.traceDynamicFrontLoadStart(sdkName, showLoadingPage)
                // This overload uses TYPE_FRONT_LOAD. If a task for this name already exists, this
                // trace-only listener replaces that task's listener.
                addDynamicLoadTask(context, sdkName, OnDynamicStatusChangeListener { status, _, name, version, _ ->
                    if (status === DynamicLoadStatus.STATUS_LOAD_SUCCESS) {
                        RemotePackageEffectiveTraceManager.traceNativeRemotePackageEffectiveSuccess(traceId, name, version)
                        DynamicTraceUtil.traceDynamicFrontLoadResult(name, showLoadingPage, true)
                    } else if (status === DynamicLoadStatus.STATUS_LOAD_FAILED) {
                        DynamicTraceUtil.traceDynamicFrontLoadResult(name, showLoadingPage, false)
                    }
                }, true)
            }
        }
    }

    /** 异步拉so,不阻塞业务
     * @param context 上下文
     * @param sdkName
     * @param resultListener
     */
    fun sdkLoadBackground(context: Context, sdkName: String, resultListener: IDynamicLoadResultListener? = null) {
        // The check itself also runs on the background thread, so resultListener is never called
        // on the caller's thread.
        ThreadUtils.runOnBackgroundThread {
            val traceId = System.currentTimeMillis()
            // checkSDKLoadPre records no trace events.
            if (checkSDKLoadPre(context, sdkName, traceId)) {
                resultListener?.onLoadResult(DyLoadResult.RESULT_SUCCESS, sdkName)
            } else {
                // With TYPE_PRE_LOAD, an existing task keeps its type and gets no priority check;
                // only its listener is replaced.
                addDynamicLoadTask(context, sdkName, DynamicLoadType.TYPE_PRE_LOAD, OnDynamicStatusChangeListener { status, _, name, _, _ ->
                    if (status === DynamicLoadStatus.STATUS_LOAD_SUCCESS) {
                        resultListener?.onLoadResult(DyLoadResult.RESULT_SUCCESS, name)
                    } else if (status === DynamicLoadStatus.STATUS_LOAD_FAILED) {
                        resultListener?.onLoadResult(DyLoadResult.RESULT_FAILED, name)
                    }
                }, true)
            }
        }
    }

    /** 非阻塞so检查机制,so检查并加载。如果so未ready(check失败),并且发起异步下载so请求
     * @param context 上下文
     * @param sdkName
     * @param delayLoadTime 允许延迟多久后再开启拉包任务。不传递，或者等于0则立即开启下载任务。
     * @return Boolean
     */
    @Synchronized
    fun sdkCheckAndLoad(context: Context, sdkName: String, delayLoadTime: Long? = 0L): Boolean {
        // Returns true right away when the check passes. Otherwise it returns false without
        // waiting, and the download task is scheduled after delayLoadTime, with null treated as 0,
        // so the caller must check again later.
        val traceId = System.currentTimeMillis()
        if (checkSDKLoadNoBlocking(context, sdkName, traceId)) {
            return true
        }

        //检查失败，再触发一个异步的拉取下载
        ThreadUtils.runOnBackgroundThread({
            // Only failures are traced; success produces no callback. Because an existing task's
            // listener is replaced, any listener registered earlier for this name stops receiving
            // status changes.
            addDynamicLoadTask(context, sdkName, OnDynamicStatusChangeListener { status, _, name, _, data ->
                if (status === DynamicLoadStatus.STATUS_LOAD_FAILED) {
                    //拉取失败埋点
                    NoBlockingRemotePackageLoadTraceManager.traceNoBlockingRemotePackageLoadFail(traceId, name, "noBlocking", data)
                }
            }, true)
        }, delayLoadTime ?: 0L)
        return false
    }

    /** 前台页面拉so(运行时so Ready check)
     * @param context
     * @param sdkName
     * @param traceId
     * @return
     */
    @Synchronized
    fun checkSDKLoadBlocking(context: Context, sdkName: String, traceId: Long): Boolean {
        RemotePackageEffectiveTraceManager.traceNativeRemotePackageCheckStart(traceId, sdkName)
        // Passing true is the only difference from checkSDKLoadNoBlocking's check; the two also
        // use different trace managers.
        val checkResult = DynamicLoadManager.getInstance().checkSdkLoad(context, sdkName, true)
        if (checkResult) {
            RemotePackageEffectiveTraceManager.traceNativePageRemotePackageStatus(traceId, sdkName, "ready")
        } else {
            // "loading" is recorded whenever the check fails, even before any task has been
            // queued.
            RemotePackageEffectiveTraceManager.traceNativePageRemotePackageStatus(traceId, sdkName, "loading")
        }
        return checkResult
    }

    /** 非阻塞so检查机制(Ready check)
     * @param context
     * @param sdkName
     * @param traceId
     * @return
     */
    @Synchronized
    fun checkSDKLoadNoBlocking(context: Context, sdkName: String, traceId: Long): Boolean {
        // Each no-blocking trace carries the "noBlocking" tag.
        NoBlockingRemotePackageLoadTraceManager.traceNoBlockingRemotePackageCheckStart(traceId, sdkName, "noBlocking")
        val checkResult = DynamicLoadManager.getInstance().checkSdkLoad(context, sdkName, false)
        if (checkResult) {
            NoBlockingRemotePackageLoadTraceManager.traceNoBlockingRemotePackageStatus(traceId, sdkName, "noBlocking", "ready")
        } else {
            NoBlockingRemotePackageLoadTraceManager.traceNoBlockingRemotePackageStatus(traceId, sdkName, "noBlocking", "loading")
        }
        return checkResult
    }

    /** 前台页面拉so 预加载(运行时so Ready check)
     * @param context
     * @param sdkName
     * @param traceId
     * @return Boolean
     */
    @Synchronized
    fun checkSDKLoadPre(context: Context, sdkName: String, traceId: Long): Boolean {
        // Uses the same check flag as checkSDKLoadNoBlocking but records no traces.
        return DynamicLoadManager.getInstance().checkSdkLoad(context, sdkName, false)
    }

    /** 添加一个动态加载的任务
     * @param context
     * @param sdkName 动态化sdk包名称
     * @param statusChangeListener 动态下载状态改变事件回调
     */
    @Synchronized
    fun addDynamicLoadTask(context: Context, sdkName: String, statusChangeListener: OnDynamicStatusChangeListener? = null, ifBackLoading: Boolean = true) {
        // Defaults the type to TYPE_FRONT_LOAD, so this path always promotes an existing task to
        // front and triggers its priority check.
        addDynamicLoadTask(context, sdkName, DynamicLoadType.TYPE_FRONT_LOAD, statusChangeListener, ifBackLoading)
    }

    /** 添加一个动态加载的任务
     * @param context
     * @param sdkName 动态化sdk包名称
     * @param dynamicLoadType 动态下载类型：预拉取；前台拉取；前台阻塞等待拉取
     * @param statusChangeListener 动态下载状态改变事件回调
     */
    @Synchronized
    fun addDynamicLoadTask(context: Context, sdkName: String, dynamicLoadType: DynamicLoadType, statusChangeListener: OnDynamicStatusChangeListener? = null, ifBackLoading: Boolean = true) {
        // Traced on every call, including calls that merge into an existing task.
        DynamicTraceUtil.traceAddDynamicLoadTaskMethodCall(sdkName)
        // A linear scan matching names case-insensitively, so "ABC" and "abc" share one task.
        val loadTaskParam = dynamicLoadTasks.firstOrNull() {
            it.sdkName.equals(sdkName, ignoreCase = true)
        }
        if (loadTaskParam != null) {
            //替换回调监听器
            if (statusChangeListener != null) {
                // A null listener keeps the current one, so this method cannot clear a listener;
                // cancelDynamicLoadTask does that.
                loadTaskParam.statusChangeListener = statusChangeListener
            }
            //前台或阻塞加载时更新加载类型，并按新优先级检查下载
            if ((dynamicLoadType == DynamicLoadType.TYPE_BLOCKING_LOAD || dynamicLoadType == DynamicLoadType.TYPE_FRONT_LOAD)) {
                // The type changes only for front or blocking calls, so a TYPE_PRE_LOAD call never
                // changes an existing task's type.
                loadTaskParam.dynamicLoadType = dynamicLoadType
                // Uses the abi the task is currently loading, or the device abi from the base info
                // provider when the task has not set one.
                val elipList = loadTaskParam.currentLoadingAbiType ?: FoundationLibConfig.getBaseInfoProvider().abiType
                // This runs after the synchronized method has returned, so it does not hold the
                // lock. Its Boolean result is not used.
                ThreadUtils.runOnBackgroundThread {
                    PackageDownloader.getInstance().isInDownloadingForProduct(
                            DynamicCommonUtil.generatePackageDownloadProductName(elipList, sdkName),
                            DynamicCommonUtil.generatePriority(dynamicLoadType))
                }
            }

            DynamicTraceUtil.traceDynamicLoadTaskExist(sdkName)
        } else {
            //任务队列不存在时，创建任务加入队列
            val taskParam = DynamicLoadTaskParam(sdkName, dynamicLoadType, statusChangeListener)
            // The task is queued before the download starts, so a second call during the download
            // finds it and merges instead of starting another.
            dynamicLoadTasks.add(taskParam)
            DynamicLoadManager.getInstance().downloadNewestSdkAndLoad(context, taskParam, ifBackLoading)
        }
    }

    /** 添加一个动态So下载的任务
     * @param context
     * @param sdkName 动态化sdk包名称
     * @param abiName abi名称
     * @param statusChangeListener 动态下载状态改变事件回调
     */
    @Synchronized
    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String, statusChangeListener: OnDynamicStatusChangeListener? = null, ifBackLoading: Boolean = true) {
        // Defaults the type to TYPE_FRONT_LOAD, so an existing download task always gets a
        // priority check.
        addDynamicDownloadTask(context, sdkName, abiName, DynamicLoadType.TYPE_FRONT_LOAD, statusChangeListener, ifBackLoading)
    }

    /** 添加一个动态So下载的任务
     * @param context
     * @param sdkName 动态化sdk包名称
     * @param abiName abi名称
     * @param dynamicLoadType 动态下载类型：预拉取；前台拉取；前台阻塞等待拉取
     * @param statusChangeListener 动态下载状态改变事件回调
     */
    @Synchronized
    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String, dynamicLoadType: DynamicLoadType, statusChangeListener: OnDynamicStatusChangeListener? = null, ifBackLoading: Boolean = true) {
        DynamicTraceUtil.traceAddDynamicDownloadTaskMethodCall(sdkName, abiName)
        val downloadTaskParam = dynamicDownloadTasks.firstOrNull() {
            // A download task matches only when both the sdk name and the abi name are equal,
            // ignoring case.
            it.sdkName.equals(sdkName, ignoreCase = true) && it.abiName.equals(abiName, ignoreCase = true)
        }
        if (downloadTaskParam != null) {
            //替换回调监听器
            if (statusChangeListener != null) {
                downloadTaskParam.statusChangeListener = statusChangeListener
            }
            //前台或阻塞加载时按新优先级检查下载
            if ((dynamicLoadType == DynamicLoadType.TYPE_BLOCKING_LOAD || dynamicLoadType == DynamicLoadType.TYPE_FRONT_LOAD)) {
                // Unlike load tasks, the existing task's dynamicLoadType is not updated, and the
                // check runs synchronously while the lock is held.
                PackageDownloader.getInstance().isInDownloadingForProduct(
                        DynamicCommonUtil.generatePackageDownloadProductName(abiName, sdkName),
                        DynamicCommonUtil.generatePriority(dynamicLoadType))
            }

            DynamicTraceUtil.traceDynamicDownloadTaskExist(sdkName, abiName)
        } else {
            //任务队列不存在时，创建任务加入队列
            val taskParam = DynamicDownloadTaskParam(sdkName, abiName, dynamicLoadType, statusChangeListener)
            // The task is queued before downloadNewestSdkOnly is called, so repeated calls for the
            // same name and abi merge into it.
            dynamicDownloadTasks.add(taskParam)
            DynamicLoadManager.getInstance().downloadNewestSdkOnly(context, taskParam, ifBackLoading)
        }
    }

    /** 取消动态下载任务
     * @param sdkName 取消动态下载任务包名称，动态化sdk包名称
     */
    @Synchronized
    fun cancelDynamicLoadTask(sdkName: String) {
        // Cancelling only detaches the listener: the task stays queued and no download is stopped
        // here. Later status changes reach no one, and a later addDynamicLoadTask still merges
        // into this task.
        DynamicTraceUtil.traceCancelDynamicLoadTaskMethodCall(sdkName)
        val loadTaskParam = dynamicLoadTasks.firstOrNull() {
            it.sdkName.equals(sdkName, ignoreCase = true)
        }
        // Does nothing when no task matches.
        loadTaskParam?.statusChangeListener = null
    }

    fun removeDynamicLoadTask(sdkName: String) {
        // Removes every entry whose name matches, ignoring case. After removal, the next
        // addDynamicLoadTask for that name starts a fresh download.
        dynamicLoadTasks.removeAll { it.sdkName.equals(sdkName, ignoreCase = true) }
    }

    fun removeDynamicDownloadTask(sdkName: String, abiName: String) {
        // Removes only entries matching both names; load tasks for the same sdk are left
        // untouched.
        dynamicDownloadTasks.removeAll { it.sdkName.equals(sdkName, ignoreCase = true) && it.abiName.equals(abiName, ignoreCase = true) }
    }


    /**
     * These explicit overloads exist for Java callers, which cannot use Kotlin default parameter
     * values.
     */
    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String) {
        addDynamicDownloadTask(context, sdkName, abiName, null, true)
    }

    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String, dynamicLoadType: DynamicLoadType) {
        addDynamicDownloadTask(context, sdkName, abiName, dynamicLoadType, null, true)
    }

    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String, dynamicLoadType: DynamicLoadType, listener: OnDynamicStatusChangeListener) {
        addDynamicDownloadTask(context, sdkName, abiName, dynamicLoadType, listener, true)
    }

    fun addDynamicDownloadTask(context: Context, sdkName: String, abiName: String, listener: OnDynamicStatusChangeListener) {
        addDynamicDownloadTask(context, sdkName, abiName, listener, true)
    }

    /**
     * Passes a null listener, which leaves the listener of an existing task unchanged.
     */
    fun addDynamicLoadTask(context: Context, sdkName: String) {
        addDynamicLoadTask(context, sdkName, null, true)
    }

    fun addDynamicLoadTask(context: Context, sdkName: String, dynamicLoadType: DynamicLoadType) {
        addDynamicLoadTask(context, sdkName, dynamicLoadType, null, true)
    }

    fun addDynamicLoadTask(context: Context, sdkName: String, dynamicLoadType: DynamicLoadType, listener: OnDynamicStatusChangeListener) {
        addDynamicLoadTask(context, sdkName, dynamicLoadType, listener, true)
    }

    fun addDynamicLoadTask(context: Context, sdkName: String, listener: OnDynamicStatusChangeListener) {
        addDynamicLoadTask(context, sdkName, listener, true)
    }

    /** 非阻塞so检查机制(运行时so Ready check),并且发起异步下载so请求,不给回调
    @param context 上下文
    @param sdkName SDkName
    @return Boolean
     */
    fun sdkCheckAndLoad(context: Context, sdkName: String): Boolean {
        // A delay of 0 schedules the download task without waiting.
        return sdkCheckAndLoad(context, sdkName, 0L)
    }

    /**
     * 异步拉so接口,不给回调
     */
    fun sdkLoadBackground(context: Context, sdkName: String) {
        // resultListener is null, but the wrapping status listener still replaces the listener of
        // any existing task for this name.
        sdkLoadBackground(context, sdkName, null)
    }
}
