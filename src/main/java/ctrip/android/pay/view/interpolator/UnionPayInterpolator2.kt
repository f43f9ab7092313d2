/*
 * Starts a union payment for the given payType and turns the returned Intent into a listener
 * callback. execute registers this instance with GlobalDataController under its own class name,
 * then launches through PayThirdAPI.startPay. handleResponse removes that registration and either
 * parses the Intent's extras or reports a result with no data. The payType string picks the trace
 * names logged at start and on failure.
 */
package ctrip.android.pay.view.interpolator

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.listener.UnionPayResponseListener
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.PayThirdAPI

/**
 * @Description : QuickPass或手机通pay
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
internal class UnionPayInterpolator2(
        private val payType: String?,
        private val mRequestViewModel: ThirdPayRequestViewModel,
        private val activity: FragmentActivity?,
        mListener: ThirdPayResponseListener?
) : ThirdPayInterpolator2(mListener) {

    /**
     * QuickPass或手机通pay Response
     */
    override fun handleResponse(o: Any) {
        GlobalDataController.removePayController(UnionPayInterpolator2::class.java.name) //移除当前Interpolator,下次调支付功能时，重新注册
        when (o is Intent) {
            true -> {
                verifyPayment(o as Intent)
            }
            false -> {
                // For a payType outside the known names getFailName returns "", so the trace is
                // just "not intent"; "MiPay" gives "o_pay_union_phone_failnot intent".
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, getFailName(payType) + "not intent")
                (mListener as? UnionPayResponseListener)?.onPayResult()
            }
        }
    }

    /**
     * 调起第三方控件
     * @param ctripBaseActivity
     */
    override fun execute(fragmentActivity: CtripBaseActivity?) {
        // A null activity returns before any trace or registration.
        val ctripBaseActivity = fragmentActivity ?: return

        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, (getStartPayName(payType)))

        //注册
        GlobalDataController.putPayController(this, UnionPayInterpolator2::class.java.name) //注册当前Interpolator，用于跳转银联时回调回来处理

        // Registration above happens first, so a return here or on a blank URL leaves this
        // instance registered.
        if (activity == null) {
            return
        } else {
            // A blank jump URL is reported and nothing is launched.
            if (mRequestViewModel.jumpUrl.isBlank()) {
                (mListener as? UnionPayResponseListener)?.signatureParseError()
                return
            }
            // The leave scene is recorded only once the URL is known to be non-blank, just before
            // launching.
            PayAppSceneUtil.recordCRNLeaveScene("QuickPass")
            PayThirdAPI.startPay(payType, ctripBaseActivity, mRequestViewModel.jumpUrl, {
                // Any launch code other than "0" is reported as a failed jump; the host closes,
                // so no return to it answers a second time.
                if (it != "0") {
                    (mListener as? UnionPayResponseListener)?.skipThirdPayFail()
                    ctripBaseActivity.finishCurrentActivity()
                }
            })
        }
    }

    /**
     * 解析银联返回结果
     * @param response
     */
    private fun verifyPayment(response: Intent?) {
        // A missing Intent or extras yields null for both values, and these are still passed on;
        // any exception is logged and falls back to the no-argument onPayResult.
        try {

            val payResult: String? = response?.extras?.getString("pay_result");
            val resultJson: String? = response?.extras?.getString("result_data");

            (mListener as? UnionPayResponseListener)?.onPayResult(payResult, resultJson)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_union_pay_handle_response_error")
            if (mListener is UnionPayResponseListener) {
                mListener.onPayResult()
            }
        }
    }

    /**
     * "UnionPayTask" gives the QuickPass name; "MiPay", "HuaweiPay" and "SamsungPay" share the
     * phone name; anything else, null included, gives "".
     */
    private fun getStartPayName(payType: String?): String {
        when (payType) {
            "UnionPayTask" -> {
                return "o_pay_quickpass_start_pay"
            }
            "MiPay", "HuaweiPay", "SamsungPay" -> {
                return "o_pay_union_phone_start_pay"
            }
        }
        return ""
    }

    /**
     * Same mapping as getStartPayName, but for failure trace names, with "" for unknown or null
     * types.
     */
    private fun getFailName(payType: String?): String {
        when (payType) {
            "UnionPayTask" -> {
                return "o_pay_quickpass_fail"
            }
            "MiPay", "HuaweiPay", "SamsungPay" -> {
                return "o_pay_union_phone_fail"
            }
        }
        return ""

    }

}
