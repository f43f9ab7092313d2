/*
 * Reads the most recent 500 logcat lines, keeps those that contain "MICROMSG" in any letter case,
 * and sends them together as one dev trace when at least one matched. It runs on a background
 * thread, and any failure is logged as an exception trace instead.
 */
package ctrip.android.pay.view.interpolator

import ctrip.android.pay.foundation.util.PayLogUtil

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.InputStreamReader

internal object LogcatDumpRunnable : Runnable {
    override fun run() {
        try {
            val stringArrayList = arrayListOf<String>()
            val exec = Runtime.getRuntime().exec("logcat -t 500")
            val inputStream = exec.inputStream
            val dataInputStream = DataInputStream(inputStream)
            val bufferedReader = BufferedReader(InputStreamReader(dataInputStream))
            var logdata: String? = bufferedReader.readLine()
            while (logdata != null) {
                // Upper-casing the line makes the match case-insensitive, so "MicroMsg" and
                // "micromsg" both match.
                if (logdata.toUpperCase().contains("MICROMSG")) {
                    stringArrayList.add(logdata)
                }
                logdata = bufferedReader.readLine()
            }
            bufferedReader.close()
            if (stringArrayList.isNotEmpty()) {
                PayLogUtil.payLogDevTrace("o_pay_catch_wechat_unable_jump_log", "wechat_log" + stringArrayList)
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_logcat_unenabled")
        }
    }
}
