/*
 * Helpers for page-rendering checks: choosing which views count as content or carry scannable
 * text, pulling that text from text views, a Flutter view field or a JSON payload, sampling a
 * bitmap into packed pixel values, and a native recheck that passes sampled pixels to
 * UIWatchExecutor with the tunable thresholds nativeCheckMinPix and nativeCheckDetectPix. It also
 * answers environment questions: background detection through the current UBT page, and an
 * automation mode keyed only on whether a dump file exists on external storage, the same file that
 * error records are appended to.
 */
package com.ctrip.apm.uiwatch

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import ctrip.foundation.filestorage.CTFileStorageManager
import ctrip.foundation.filestorage.util.FileStorageUtil
import ctrip.foundation.storage.CTKVStorage
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.UBTLogPrivateUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.File
import java.lang.reflect.Field
import org.json.JSONObject

/**
 * True only for VISIBLE; INVISIBLE and GONE both fail, and the ancestors' visibility is not
 * considered, unlike isShown in viewNeedScan.
 */
fun View.visibleCheck(): Boolean {
    return this.visibility == View.VISIBLE
}

object CTUIWatchUtil {

    /**
     * Native 像素二次检测算法
     */
    @JvmStatic
    @JvmOverloads
    fun pixelReCheck(
        bitmap: Bitmap, topIgnore: Float = 0.3f,
        bottomIgnore: Float = 0.15f, entry: WatchEntry? = null
    ): Boolean {
        // The timing covers both sampling and the check, and it is only logged.
        val startTime = System.currentTimeMillis()
        val pixelData = UIWatchExecutor.collectPixelV2(bitmap, 80, 40, topIgnore, bottomIgnore)
        // The thresholds are read from the mutable fields at call time, so a change to them
        // applies to the next recheck.
        val result =
            UIWatchExecutor.planD(pixelData, nativeCheckMinPix, nativeCheckDetectPix, entry)
        val countTime = System.currentTimeMillis() - startTime
        LogUtil.i("CTUIWatch", "pixelReCheck count time: ${countTime}ms")
        return result
    }


    /**
     * 检测有效 view
     * 不检测空Text
     */
    @JvmStatic
    fun validViewCheck(view: View?): Boolean {
        // A TextView, including subclasses such as EditText and Button, counts only if visible and
        // non-empty; image, web, surface and texture views count whenever visible; any other type,
        // and null, give false.
        return when (view) {
            is TextView -> view.visibleCheck() && view.text.isNotEmpty()
            is ImageView, is WebView, is SurfaceView, is TextureView -> {
                view!!.visibleCheck()
            }
            else -> {
                false
            }
        }
    }

    /**
     * 从 Entry 的 targetPageRef 或 Activity 提供的页面标识中获取当前 page name
     */
    @JvmStatic
    fun getPageRefFromEntry(entry: WatchEntry?): String? {
        if (entry == null) {
            return null
        }
        if (!entry.targetPageRef.isNullOrEmpty()) {
            return entry.targetPageRef
        }
        // If the referenced activity is gone, no page name is reported.
        val activity = entry.currentActivityRef?.get() ?: return null
        if (activity is CTUIWatchConfigInterface) {
            return activity.uiWatchPageViewIdentify
        }
        return null
    }

    /***
     * 需要扫码的View 类型
     * view shown
     */
    @JvmStatic
    fun viewNeedScan(view: View): Boolean {
        if (!view.isShown) return false
        if (view is TextView) {
            return true
        }

        // The class is matched by exact name, ignoring case, so no Flutter dependency is needed,
        // but a subclass with another name does not match.
        if ("io.flutter.embedding.android.FlutterView".equals(view.javaClass.name, true)) {
            return true
        }
        return false
    }

    /**
     * 扫码 view
     */
    @JvmStatic
    fun getScanViewText(view: View): String? {
        // EditText is checked before TextView because it is a subclass; an empty field falls back
        // to its hint, which may be null.
        if (view is EditText) {
            return if (view.text.isNotEmpty()) view.text?.toString() else view.hint?.toString()
        }

        if (view is TextView) {
            return view.text?.toString()
        }

        if ("io.flutter.embedding.android.FlutterView".equals(view.javaClass.name, true)) {
            try {
                // getField finds only a public field; if it is absent, the exception is printed,
                // and if its value is not a String, the cast gives null and so does the result.
                val field: Field = view.javaClass.getField("ttiCheckedInfo")
                return getScanTextFromFlutterView(field.get(view) as? String)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /***
     * 判断 CTUIWatchCustomerScanInfoView
     */
    @JvmStatic
    fun isCTUIWatchCustomerScanInfo(view: View): Boolean {
        return view is CTUIWatchCustomerScanInfo
    }

    /**
     * {content=[text1,text2,text3]}
     */
    @JvmStatic
    fun getScanTextFromCTUIWatchCustomerScanInfo(scanInfo: CTUIWatchCustomerScanInfo): List<String>? {
        // Expects input like {"content":["a","b"]}; items that are not strings are skipped, so
        // such an array gives an empty list, while an empty string, invalid JSON or a missing or
        // empty array give null.
        return if (scanInfo.customerScanInfo.isNullOrEmpty()) null else try {
            val contentObj = JSONObject(scanInfo.customerScanInfo).optJSONArray("content")
            if (contentObj != null && contentObj.length() >= 1) {
                val scanResult = mutableListOf<String>()
                for (i in 0..contentObj.length()) {
                    val obj = contentObj.opt(i)
                    if (obj is String) {
                        scanResult.add(obj)
                    }
                }
                return scanResult
            } else
                null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun convertBitmapToIntArray(
        bitmap: Bitmap,
        topEdgeIgnore: Float,   // 顶部 n% 不扫描
        bottomEdgeIgnore: Float,// 底部 n% 不扫描
        samplingRate: Float  // 【关键参数】有效采样率，例如 1f 是全量，0.2f 是横纵方向每 5 个像素取 1 个用于快速检测
    ): IntArray {
        // A non-positive rate or an already recycled bitmap gives an empty array.
        if (samplingRate <= 0.0f || bitmap.isRecycled) return IntArray(0)

        val width = bitmap.width
        val height = bitmap.height

        // 根据比例计算不扫描的高度像素
        return try {
            val yStart = (height * topEdgeIgnore).toInt().coerceAtLeast(0)
            // Example: height 1000, top 0.3 and bottom 0.15 give yStart 300 and yEnd 850, so rows
            // 300 to 849 are sampled; fractions that sum to 1 or more leave an empty array.
            val yEnd = height - (height * bottomEdgeIgnore).toInt().coerceAtMost(height)
            if (yStart >= yEnd) return IntArray(0)

            // The step is the truncated reciprocal of the rate, and it is used for both rows and
            // columns: 0.2 gives 5, 0.3 gives 3, and any rate above 1 is clamped to a step of 1.
            val verticalStep = (1.0 / samplingRate).toInt().coerceAtLeast(1)
            // 预分配 buffer，减少扩容开销
            val estimatedSize = (width / verticalStep) * ((yEnd - yStart) / verticalStep)
            // The estimate only sets the starting capacity: width 100 with step 3 estimates 33
            // columns while the loop takes 34, and the list grows as needed.
            val pixels = ArrayList<Int>(estimatedSize.coerceAtLeast(4))

            for (y in yStart until yEnd step verticalStep) {
                for (x in 0 until width step verticalStep) {
                    // If the bitmap is recycled during the scan, a zero-filled array of the full
                    // bitmap size is returned instead of the partial samples.
                    if (bitmap.isRecycled) return IntArray(width * height)

                    val p = bitmap.getPixel(x, y)

                    // Each sample is packed into 24 bits with alpha dropped: red in bits 16-23,
                    // blue in bits 8-15 and green in bits 0-7.
                    val r = Color.red(p) shl 16
                    val b = Color.blue(p) shl 8
                    val g = Color.green(p)
                    pixels.add(r or b or g)
                }
            }
            pixels.toIntArray()
        } catch (e: Exception) {
            e.printStackTrace()
            IntArray(width * height)
        }
    }

    /**
     * 当前 app 是在后台刷新
     */
    @JvmStatic
    fun enterBackground(): Boolean {
        // True only when the current page info has "page" equal to sdk_enter_background; a null or
        // empty map gives false.
        val pageInfo = UBTLogPrivateUtil.getCurrentPageInfo()
        return "sdk_enter_background" == (if (pageInfo.isNullOrEmpty()) null
        else pageInfo.get("page"))
    }

    /**
     * 探测是否进入自动化模式
     */
    @JvmStatic
    fun isAutoTest(): Boolean {
        try {
            // Automation mode is just the existence of the dump file, and any exception reads as
            // off.
            val logFile = getAutoTestRenderErrorLogFile()
            val logFileExist = logFile != null && logFile.exists()
            Log.e(
                "CTUIWatch",
                "CTUIWatch isAutoTest(): logFileExist == $logFileExist"
            )
            return logFileExist
        } catch (e: Exception) {
            Log.e("CTUIWatch", "CTUIWatch isAutoTest(): exception == " + e.message)
            e.printStackTrace()
            return false
        }
    }

    /**
     * 是否打开 debug toast
     */
    @JvmStatic
    fun isDebugToastOpen(): Boolean {
        // Defaults to true when the key has never been written.
        return CTKVStorage.getInstance().getBoolean(
            UI_WATCH_KV_DOMAIN,
            UI_WATCH_KV_KEY_OPEN_DEBUG_TOAST,
            true
        )
    }

    /**
     * write detect error log
     */
    @JvmStatic
    fun writeRenderErrorLog(data: Map<String, Any>?) {
        if (data.isNullOrEmpty()) {
            return
        }

        // Nothing here creates the file, so records are written only in automation mode; each is
        // appended as one JSON object per line, ending in CRLF.
        val logFile = getAutoTestRenderErrorLogFile()
        if (logFile == null || !logFile.exists()) {
            return
        }

        // Serialization happens later on the IO thread, so changes made to a mutable map after
        // this call may appear in the record.
        ThreadUtils.runOnIOThread {
            val logData: String =
                JSON.toJSONString(data) + "\r\n"
            FileStorageUtil.appendByteArrayToFile(logData.toByteArray(Charsets.UTF_8), logFile)
        }
    }

    private fun getAutoTestRenderErrorLogFile(): File? {
        val sdCardPath: String? =
            CTFileStorageManager.getInstance().getSDCardPath()
        return if (sdCardPath == null) null else File(
            sdCardPath + File.separator + "render-error-dump.log"
        )
    }

    private fun getScanTextFromFlutterView(ttiCheckedInfo: String?): String? {
        return if (ttiCheckedInfo.isNullOrEmpty()) null else try {
            // optString returns an empty string, not null, when scanTexts is missing.
            JSONObject(ttiCheckedInfo).optString("scanTexts")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private const val UI_WATCH_KV_DOMAIN = "uiWatchKVDomain"

    private const val UI_WATCH_KV_KEY_OPEN_DEBUG_TOAST = "uiWatchOpenDebugToast"

    /**
     * Public and mutable so callers can tune the recheck, which reads it on every pixelReCheck
     * call.
     */
    @JvmField
    var nativeCheckMinPix = 3

    @JvmField
    var nativeCheckDetectPix = 3
}
