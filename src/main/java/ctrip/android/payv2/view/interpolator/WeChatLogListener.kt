/*
 * Dumps recent WeChat-related logcat lines, at a limited rate, when a WeChat payment launch got no
 * answer. Launch code calls logDataIfShould and reply handlers call successCallBack; the shared
 * callbacked flag and lasTime link the two.
 */
package ctrip.android.payv2.view.interpolator

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.InputStreamReader

object WeChatLogListener {
    private const val MIN_TIME_SP = 15 * 1000
    private var lasTime: Long = 0L
    private var callbacked = true

    private fun getLogDataFromLogcat(){

        ThreadUtils.runOnBackgroundThread {
            try {
                val readlist = ArrayList<String>()
                // Reads only the last 500 buffered lines and keeps those that contain MICROMSG in
                // any letter case, storing each line's original text.
                val proc = Runtime.getRuntime().exec("logcat -t 500")
                val dataIn = DataInputStream(proc.inputStream)
                val br = BufferedReader(InputStreamReader(dataIn))
                var rawLine = br.readLine()
                while (rawLine != null) {
                    val line: String = rawLine.toUpperCase()
                    if (line.contains("MICROMSG")) {
                        readlist.add(rawLine)
                    }
                    rawLine = br.readLine()
                }
                br.close()
                //全局上报（自己可做灰度，或者在这里filter需要发的东西）
                if (readlist.isNotEmpty()) {
                    PayLogUtil.payLogDevTrace("o_pay_catch_wechat_unable_jump_log", "wechat_log$readlist")
                }

            } catch (t: Throwable) {
                PayLogUtil.logExceptionWithDevTrace(t, "o_pay_logcat_unenabled")
            }
        }
    }

    fun successCallBack(){
        callbacked = true
    }

    fun logDataIfShould(){
        val nowTime = System.currentTimeMillis()
        // Dumps only when the previous launch got no successCallBack and more than 15 s have
        // passed since it; callbacked starts true, so the first call never dumps. Example: launch
        // at 0 s, no reply, launch at 20 s gives 20000 > 15000 and a dump; a launch at 10 s would
        // not dump and would restart the window.
        if (nowTime - lasTime > MIN_TIME_SP && !callbacked) {
            getLogDataFromLogcat()
        }
        lasTime = nowTime
        callbacked = false
    }
}
