/*
 * Starts a payment in accessibility mode by opening the transparent entry activity and sending the
 * 102 request from it for the link stored under "url" in urlParam. When the request succeeds, the
 * returned link gets its extra parameters and goes to block. When it fails, onFail runs instead.
 * Either way the entry activity is then closed, unless it had already gone before the result
 * arrived, in which case nothing is called.
 */
package ctrip.android.pay.business.core.middlepay

import android.content.Context
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.http.service.Pay102ServiceHttp
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.CtripURLUtil
import java.util.HashMap

/**
 * 通过中台支付透明页面拉起支付
 */
class ElderlyMiddlePayHelp {

    /**
     * 启动中台支付逻辑
     * @param context 上下文
     * @param block 处理支付链接的回调方法
     * @param onFail 获取支付链接失败的回调方法
     */
    fun startElderlyMiddlePay(
        context: Context,
        urlParam: HashMap<String, String>,
        isForward: Boolean = false,
        block: (String, Context) -> Unit,
        onFail: () -> Unit
    ) {
        PayMiddlePayEntryActivity.jumpEntryActivity(context, object : IExecuteController {
            override fun execute(activity: CtripBaseActivity) {
                PayUiUtil.showProgress(activity.supportFragmentManager)
                // callMiddlePay stores the pay link under "url" before it calls this helper, so
                // this reads back the same CRN link that MiddlePayHelp resolved.
                val url = ViewUtil.checkString(urlParam["url"])
                Pay102ServiceHttp.middlePaySend102Request(url, object: IMiddlePayListener {
                    override fun callBack(link: String?, success: Boolean?) {
                        if (isActivityFinish(activity)) return
                        if (success == true) {
                            var openLink = ViewUtil.checkString(link)
                            if (CtripURLUtil.isOnlineHTTPURL(link)) {
                                // Only online HTTP links are changed. A non-forward call appends
                                // fromNative=2. isHideNavBar=YES is appended only when absent, so
                                // it is never added twice.
                                if (!isForward) openLink = PayCheckUtil.urlAppendParam(link, "fromNative=2")
                                if (!openLink.contains("isHideNavBar=YES")) openLink = PayCheckUtil.urlAppendParam(openLink, "isHideNavBar=YES")
                            } else {
                                PayLogUtil.logDevTrace("o_pay_oldFriend_url_notHttp", hashMapOf("url" to link))
                            }
                            // The request URL is passed as the second argument, which is the
                            // fallback used when the resolved link is missing.
                            block(ViewUtil.checkString(openLink, url), activity)
                        } else {
                            onFail()
                        }
                        // This runs after block or onFail, so block receives an activity that is
                        // still alive.
                        finishActivity(activity)
                    }
                })
            }
        })
    }

    /**
     * The progress indicator is dismissed before finishing. A null activity, or one already
     * finishing or destroyed, is left alone.
     */
    private fun finishActivity(activity: FragmentActivity?) {
        if (activity == null) return
        if (!isActivityFinish(activity)) {
            PayUiUtil.dismissProgress(activity.supportFragmentManager)
            activity.finish()
        }
    }
}
