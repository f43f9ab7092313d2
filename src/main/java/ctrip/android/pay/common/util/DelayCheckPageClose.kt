/*
 * After a delay, checks on the main thread whether a CRN page that should have closed is still
 * showing, and logs a failure if it is. invoke picks a check runnable by page type and posts it.
 * Only the CRN type does real work; NATIVE and unknown types post an empty runnable.
 */
package ctrip.android.pay.common.util

import android.os.Handler
import android.os.Looper

import androidx.annotation.StringDef

import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.reactnative.utils.CRNContainerUtil
import ctrip.foundation.FoundationContextHolder

class DelayCheckPageClose {

    @StringDef(value = [CheckPageType.CRN, CheckPageType.NATIVE])
    annotation class CheckPageType {
        companion object {
            const val CRN = "CRN"
            const val NATIVE = "NATIVE"
        }
    }

    fun invoke(@CheckPageType checkPageType: String,pageName: String?,duration: Long?,payToken: String?,seqID: String?){
        val check = when(checkPageType) {
            CheckPageType.CRN -> checkCRN(pageName,duration,payToken,seqID)
            CheckPageType.NATIVE -> Runnable { }
            else ->  Runnable { }
        }
        // A null or non-positive duration falls back to 500 ms. For example, duration 0 waits 500
        // ms, while duration 2000 waits 2000 ms.
        Handler(Looper.getMainLooper()).postDelayed(check,if(duration != null && duration > 0) duration else 500L)
    }

    private fun checkCRN(productName: String?,duration: Long?,payToken: String?,seqID: String?) = Runnable {
        val currentURL = CRNContainerUtil.getBusinessCRNURL(FoundationContextHolder.getCurrentActivity())
        // The page counts as still open when the current activity's business CRN URL has the same
        // module name as productName.
        if(currentURL != null && currentURL.moduleName == productName) {
            // With a seqID, the log fires only if the open page's URL carries that same seqID, so
            // another instance of the module is not reported. Without one, a module match alone is
            // enough.
            if(!seqID.isNullOrBlank()) {
                val url = currentURL.url
                // parsePayLink returns an empty string for non-CRN URLs or a missing seqID, and
                // that never equals the non-blank seqID.
                val currentSeqId = PayActivityLifecycleEvent.parsePayLink(url,"seqID")
                if(currentSeqId == seqID) {
                    payFullLinkLog("o_pay_crn_page_close_fail","检测到CRN页面未正常关闭",
                        hashMapOf("extendKey" to productName.orEmpty(),
                            "payToken" to payToken.orEmpty(),
                            "duration" to (duration ?: 0L),
                            "level" to "P2"
                        ),1)
                }
            } else {
                payFullLinkLog("o_pay_crn_page_close_fail","检测到CRN页面未正常关闭",
                    hashMapOf("extendKey" to productName.orEmpty(),
                        "payToken" to payToken.orEmpty(),
                        "duration" to (duration ?: 0L),
                        "level" to "P2"
                    ),1)
            }
        }

    }


}
