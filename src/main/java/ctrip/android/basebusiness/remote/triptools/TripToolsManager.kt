/*
 * Starts an in-app debugging tool from a scanned devtools URL or a local call, and adds a floating
 * button to each activity created while the tool is enabled. handleTripToolsUrl hands the URL to a
 * registered handler if one is set; otherwise it starts the tool at once when enabled, or loads
 * the remote bundle and starts it after a successful load. startTripTools keeps one lifecycle
 * callback in mActivityCallbacks, then enables the tool through reflection. The button's colour
 * and dialog follow the connection status reported to a listener registered by reflection.
 */
package ctrip.android.basebusiness.remote.triptools

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import ctrip.android.basebusiness.R
import ctrip.android.basebusiness.debug.CtripFloatDebugView
import ctrip.android.basebusiness.remote.IRemoteLoadListener
import ctrip.android.basebusiness.remote.RemoteLoadManager
import ctrip.android.basebusiness.remote.bean.RemoteLoadResult
import ctrip.android.basebusiness.remote.status.RemoteLoadStatus
import ctrip.android.basebusiness.remote.util.RemoteDataUtil
import ctrip.flipper.business.FlipperBusinessUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.ProguardKeep
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * TripTools能力总入口
 */
@ProguardKeep
object TripToolsManager {
    /**
     * Shown in the button's dialog; it stays "LOCAL" unless startTripToolsLocal succeeds through
     * loadLocal, which replaces it with a decoded constant.
     */
    var currentDevToolsVersion = "LOCAL"
    /**
     * 处理调试工具Url，从二维码等扫码页面接入
     * @param uri 处理的uri url
     * @return 是否成功处理
     */
    @JvmStatic
    fun handleTripToolsUrl(uri: String?): Boolean {
        if (null != uri && uri.startsWith("devtools://scanCode")) {
            if (null != mTripToolsHandler) {
                //如果支持直接使用
                mTripToolsHandler?.handleToolUrl(uri)
            } else {
                //没有调试工具，需要加载调试工具
                if (FlipperBusinessUtil.isTripToolsEnable()) {
                    //如果已经打开了，直接走Url处理
                    startTripToolsLocal(uri)
                } else {
                    //加载调试工具
                    RemoteLoadManager.getInstance().loadRemote(FoundationContextHolder.getCurrentActivity(), "CTTripTools",
                            object : IRemoteLoadListener {
                                override fun onStatusChange(status: RemoteLoadStatus, name: String, errorMessage: String?, data: String?) {
                                    LogUtil.d("TripToolsManager", "onStatusChange..status == $status, name == $name, errorMessage == $errorMessage, data == $data")
                                }

                                // Only a successful load starts the tool, with the original uri; a
                                // failed load is dropped with no retry.
                                override fun onLoadResult(result: RemoteLoadResult, name: String, errorMessage: String?, data: String?) {
                                    //加载完成后启动调试工具
                                    if (result == RemoteLoadResult.RESULT_SUCCESS) {
                                        startTripTools(uri)
                                    }
                                }

                                override fun onDownloadProgress(progress: Float) {
                                    LogUtil.d("TripToolsManager", "onDownloadProgress..progress == $progress")
                                }

                            }
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * 通过反射尝试启动TripTools调试工具
     */
    @JvmStatic
    fun tryStartTripTools() {
        // Passes no URL, so the tool starts without one to handle.
        startTripToolsLocal()
    }

    /**
     * 本地启动调试工具
     */
    @JvmStatic
    fun startTripToolsLocal(url: String? = null) {
        // If the tool is already enabled it starts directly; otherwise it starts only when
        // loadLocal returns true, and nothing happens when both checks fail.
        if (FlipperBusinessUtil.isTripToolsEnable()) {
            startTripTools(url)
        } else if (RemoteLoadManager.getInstance().loadLocal(FoundationContextHolder.getContext(), "CTTripTools")) {
            startTripTools(url)
            // The version is recorded only on the local-load path; the already-enabled path leaves
            // it as it was.
            currentDevToolsVersion = RemoteDataUtil.decodeBase64Str("NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc=")
        }
    }

    /**
     * 启动调试工具
     */
    @JvmStatic
    fun startTripTools(url: String? = null) {

        // Each call replaces the previously registered callback. Only activities created after this
        // call get the floating button, not the current one.
        mActivityCallbacks?.let { FoundationContextHolder.getApplication().unregisterActivityLifecycleCallbacks(it) }
        // Of all these callbacks, only onActivityCreated does any work.
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            // For each new activity, the button is skipped in auto-test mode or when the tool is
            // disabled at creation time; otherwise the screen is kept on and the view setup runs
            // through ThreadUtils.runOnUiThread.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                //如果是自动化测试模式，直接不处理浮标
                if (mTripToolsConfigProvider?.isAutoTestConfig() == true){
                    return
                }
                if (FlipperBusinessUtil.isTripToolsEnable()) {
                    //设置屏幕常亮
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    ThreadUtils.runOnUiThread(Runnable {
                        // Any exception from finding or casting the content view is printed, and
                        // the activity goes on without a button.
                        try {
                            val decorView: View = activity.window.findViewById(android.R.id.content)
                            val contentView = decorView as ViewGroup
                            val devToolImage = CtripFloatDebugView(activity, R.drawable.common_trip_dev_tools)
                            // The first argument is screen height minus 220dp in pixels, the
                            // second screen width minus 50dp; on a 1080x1920 screen at density 3
                            // that gives 1920 - 660 = 1260 and 1080 - 150 = 930.
                            devToolImage.setImageMargin(DeviceUtil.getScreenHeight() - DeviceUtil.getPixelFromDip(220f),
                                    DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(50f))
                            // Adding at childCount puts the button last, so it draws above the
                            // existing content.
                            contentView.addView(devToolImage, contentView.childCount)
                            // Each activity registers its own listener, and every status it
                            // receives sets both the colour and the dialog text.
                            TripToolsManager.registerTripToolsConnectStatusByReflect(object : TripToolsStatusListener {
                                override fun connectStatusCallback(status: Pair<Boolean, String?>?) {
                                    status?.apply {
                                        //设置按钮颜色，未连接时置灰
                                        if (first) {
                                            devToolImage.setColorFilter(null)
                                        } else {
                                            val matrix = ColorMatrix()
                                            // Saturation 0 turns the icon grey to show that there
                                            // is no connection.
                                            matrix.setSaturation(0f)

                                            val colorFilter = ColorMatrixColorFilter(matrix)
                                            devToolImage.setColorFilter(colorFilter)
                                        }
                                        // The open listener is replaced on every status callback,
                                        // so the dialog shows the latest value of first.
                                        devToolImage.setOnOpenListener(object : CtripFloatDebugView.OnOpenListener {
                                            override fun onOpen() {
                                                // Any exception while building or showing the dialog
                                                // is printed and swallowed.
                                                try {
                                                    AlertDialog.Builder(activity).setTitle("DevTools提示")
                                                            .setMessage("Android DevTools仅支持USB连接，当前连接状态: ${if (first) "已成功连接" else "未连接，请插拔USB并重启App"}(V:$currentDevToolsVersion)")
                                                            .setNegativeButton("知道了", null).show()
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }

                                            }
                                        })
                                    }
                                }
                            })

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                }
            }
        }
        // Stored so that the next call can unregister it before registering its replacement.
        mActivityCallbacks = callbacks
        FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(callbacks)
        // Enabling runs after the callback is registered and passes the URL, which may be null.
        TripToolsManager.enableTripToolsByReflect(url)
    }

    /**
     * Asks a class found by reflection, with names decoded at runtime, whether its bundle is
     * loaded. Any failure, including a missing class or method or a null or non-Boolean result,
     * returns false.
     */
    @JvmStatic
    fun tripToolsBundleLoaded(): Boolean {
        try {
            //使用反射调用
            return Class.forName(RemoteDataUtil.decodeBase64Str("Y3RyaXAuYW5kcm9pZC50cmlwdG9vbHMuVHJpcFRvb2xQbHVnaW5NYW5hZ2Vy"))
                    .getDeclaredMethod(RemoteDataUtil.decodeBase64Str("dHJpcFRvb2xzQnVuZGxlTG9hZGVk"))
                    .invoke(null) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Calls a static one-String method on the same reflected class with url. Errors are printed
     * and ignored, so startTripTools still completes.
     */
    private fun enableTripToolsByReflect(url: String?) {
        //通过反射启动
        try {
            Class.forName(RemoteDataUtil.decodeBase64Str("Y3RyaXAuYW5kcm9pZC50cmlwdG9vbHMuVHJpcFRvb2xQbHVnaW5NYW5hZ2Vy"))
                    .getDeclaredMethod(RemoteDataUtil.decodeBase64Str("ZW5hYmxlVHJpcFRvb2xzSW5Qcm9kdWN0"),
                            String::class.java)
                    .invoke(null,url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Once set, handleTripToolsUrl forwards every scan URL here and never loads the remote bundle.
     */
    @JvmStatic
    fun setTripDevToolsHandler(tripToolsHandler: TriToolsHandler) {
        mTripToolsHandler = tripToolsHandler
    }

    /**
     * Read each time an activity is created, so setting it after startTripTools still takes effect
     * for later activities.
     */
    @JvmStatic
    fun setTripToolsConfigProvider(tripToolsConfigProvider: TripToolsConfigProvider) {
        mTripToolsConfigProvider = tripToolsConfigProvider
    }

    /**
     * 注册 TripTool连接状态检测器
     */
    internal fun registerTripToolsConnectStatusByReflect(statusListener: TripToolsStatusListener) {
        // Registers by reflection, with the listener interface as the parameter type. If the class
        // or method is absent, the button keeps its default colour and never gets an open
        // listener.
        try {
            //使用反射调用
            Class.forName(RemoteDataUtil.decodeBase64Str("Y3RyaXAuYW5kcm9pZC50cmlwdG9vbHMuVHJpcFRvb2xQbHVnaW5NYW5hZ2Vy"))
                    .getDeclaredMethod(RemoteDataUtil.decodeBase64Str("cmVnaXN0ZXJUcmlwVG9vbHNDb25uZWN0U3RhdHVz"),
                            TripToolsStatusListener::class.java)
                    .invoke(null, statusListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 供开发环境能力调用，处理调试工具Url
     */
    private var mTripToolsHandler: TriToolsHandler? = null

    /**
     * TripTools配置信息
     */
    private var mTripToolsConfigProvider: TripToolsConfigProvider? = null

    /**
     * Holds the single active lifecycle callback; it is null until the first startTripTools call.
     */
    private var mActivityCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * TriToolsHandler
     */
    @ProguardKeep
    interface TriToolsHandler {
        /**
         * handleTripToolsUrl ignores this return value.
         */
        fun handleToolUrl(urlStr: String?): Boolean
    }

    /**
     * TripToolsConnectStatusListener
     */
    @ProguardKeep
    interface TripToolsStatusListener {
        /**
         * first is read as the connected flag; second is not read anywhere in this class.
         */
        fun connectStatusCallback(status: Pair<Boolean, String?>?)
    }

    /**
     * TripToolsConfigProvider
     */
    @ProguardKeep
    interface TripToolsConfigProvider {
        /**
         * 返回是否会自动化测试环境
         */
        fun isAutoTestConfig():Boolean
    }
}
