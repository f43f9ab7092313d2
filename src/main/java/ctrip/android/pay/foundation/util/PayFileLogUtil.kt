/*
 * Appends debug log lines to hourly text files, but not in production builds. Each write runs on a
 * background thread. It prefixes the content with a millisecond timestamp and the tag, then
 * appends it to CommLog/PAY_LOG_TAG_yyyy-MM-dd-HH.txt under FileUtil.FOLDER. The string overload
 * and the String extension wrap text in WriteToFileLog.
 */
package ctrip.android.pay.foundation.util

import ctrip.android.basebusiness.env.Env
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 *写日志到文件
 */
object PayFileLogUtil {

    private val payFileCurrentTime: String
        get() {
            val ts = System.currentTimeMillis()
            val date = Date(ts)
            // 设置日期格式
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            return formatter.format(date)
        }


    fun payFileWritePaymentLog(writeToFileLog: WriteToFileLog) {
        if (Env.isProductEnv()) return
        val fileName = "PAY_LOG_TAG";
        ThreadUtils.runOnBackgroundThread {
            // getContent runs on the background thread, so an implementation can defer building
            // its text until then.
            val log = payFileCurrentTime + " | " + writeToFileLog.getContent()
            var date = Date()
            // The file name uses the current hour, so lines written in the same hour share one
            // file.
            var format = SimpleDateFormat("yyyy-MM-dd-HH")
            val base = FileUtil.FOLDER + "CommLog/"
            val path = fileName + "_" + format.format(date) + ".txt"
            // Locking on the string literal gives every caller the same monitor, so concurrent
            // writes to the file happen one at a time; mkdir creates only the final CommLog
            // directory.
            synchronized(fileName) {
                val parent = File(base)
                if (!parent.exists()) parent.mkdir();
                FileUtil.writeToFile(fileName + " | " + log + "\n", base + path)
            }
        }
    }

    fun payFileWritePaymentLog(msg: String) {
        payFileWritePaymentLog(object : WriteToFileLog {
            override fun getContent(): String {
                return msg
            }
        })
    }

    interface WriteToFileLog {
        fun getContent(): String
    }

}

fun String.payFileWritePaymentLog() = PayFileLogUtil.payFileWritePaymentLog(this)
