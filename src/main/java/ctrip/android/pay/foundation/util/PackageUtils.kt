/*
 * Answers device checks for payment flows. It reports whether given wallet packages are installed,
 * judged by whether the package manager returns a launch intent for them. It also reports whether
 * the app's main process runs at foreground importance. All checks depend on
 * CtripPayInit.application.
 */
package ctrip.android.pay.foundation.util

import android.app.ActivityManager
import android.content.Context

import ctrip.android.pay.foundation.init.CtripPayInit

object PackageUtils {
    /**
     * 支付宝插件当前是否安装
     */
    @JvmStatic
    fun isAlipayPluginInstalled(): Boolean {
        return isPackageInstalled("com.alipay.android.app")
    }

    @JvmStatic
    fun isAlipayLocalInstalled(): Boolean {
       // True if either package name is present; the plugin check runs first and short-circuits
       // the second.
       return isAlipayPluginInstalled() || isPackageInstalled("com.eg.android.AlipayGphone")
    }

    /**
     * 百度钱包当前是否安装
     */
    @JvmStatic
    fun getUniWalletPayInstalled(): Boolean {
        // the digital-yuan (e-CNY) wallet
        return isPackageInstalled("cn.gov.pbc.dcep")
    }

    @JvmStatic
    fun getBaiduWalletInstalled(): Boolean {
        return isPackageInstalled("com.baidu.wallet")
    }

    @JvmStatic
    fun isAppOnForeground(): Boolean {
        val activityManager = CtripPayInit.application.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses may be null; then the loop is skipped and the method returns false.
        val appProcesses = activityManager.runningAppProcesses
        if (appProcesses != null){
            for (appProcess in appProcesses) {
                // Only the app's main process (named after its package) counts, and only at
                // foreground importance.
                if (appProcess.processName == CtripPayInit.application.packageName
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }
        return false
    }

    fun isPackageInstalled(packName: String): Boolean {
        // Lookups are synchronized on the application context, so concurrent checks from different
        // threads run one at a time.
        synchronized(CtripPayInit.application.applicationContext) {
            return CtripPayInit.application.applicationContext.packageManager.getLaunchIntentForPackage(packName) != null
        }
    }
}
