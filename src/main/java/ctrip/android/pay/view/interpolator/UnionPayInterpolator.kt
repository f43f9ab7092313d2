/*
 * Runs a UnionPay payment of the given payType and maps the returned Intent to a listener result
 * code. goThirdPay logs the start, registers this instance with GlobalDataController under its
 * class name and launches the pay task with an empty callback, so the outcome arrives through
 * handleResponse. A success Intent becomes a VerifyUnionPayModel that is sent to the server, and
 * every server outcome, HTTP failure included, ends in onResult(0). A cancel gives 2 and anything
 * else gives 1.
 */
package ctrip.android.pay.view.interpolator

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.CTPUpmpVerifyResponse
import ctrip.android.pay.http.model.GuideInfo
import ctrip.android.pay.http.service.PayUpmpVerifyHttp
import ctrip.android.pay.sender.model.VerifyUnionPayModel
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.interpolator.unionpay.UnionPayHelper
import ctrip.foundation.util.StringUtil
import org.json.JSONObject

class UnionPayInterpolator(private val payType: String?,
                           private val mRequestViewModel: ThirdPayRequestViewModel,
                           private val activity: FragmentActivity,
                           mListener: ThirdPayResponseListener?,
                           mIsSholdToast: Boolean
) : ThirdPayInterpolator (mListener, mIsSholdToast) {

    override fun goThirdPay() {
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getStartPayName(payType))

        GlobalDataController.putPayController(this, UnionPayInterpolator::class.java.name)

        PayThirdAPI.startPay(payType, activity, mRequestViewModel.jumpUrl) {

        }
    }

    override fun handleResponse(o: Any) {
        // The flag is set before the type check, so it is true even when the response is not an
        // Intent.
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true)
        if (o is Intent) {
            verifyPayment(o)
        } else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getFailName(payType) + "not intent")
            mListener?.onResult(1)
        }
    }

    private fun verifyPayment(response: Intent) {
        // A missing extras bundle or key leaves msg null, which matches none of the strings below
        // and falls into the failure branch. The comparisons ignore case, so "SUCCESS" also
        // counts.
        val msg = response.extras?.getString("pay_result")

        PayLogUtil.payLogDevTrace("o_pay_quickPass_callBack", msg)
        if ("success".equals(msg, ignoreCase = true)) {
            // success
            val model = VerifyUnionPayModel();
            model.bustype = mRequestViewModel.logTrace.mBuzTypeEnum;
            model.orderid = mRequestViewModel.logTrace.mOrderID
            model.referenceNo = mRequestViewModel.referenceNo
            model.payToken = mRequestViewModel.payToken
            model.tripCouponAmount = mRequestViewModel.tripCouponAmount
            model.billNo = mRequestViewModel.billNo

            val resultData = response.extras?.getString("result_data")
            // The !! below holds because emptyOrNull has just ruled out null. If the JSON is
            // malformed, the error is logged and verification goes ahead with sign and data unset.
            if (!StringUtil.emptyOrNull(resultData)) {
                try {
                    val obj = JSONObject(resultData!!)
                    model.sign = obj.optString("sign")
                    model.data = obj.optString("data")
                } catch (e: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_union_pay_handle_response_error")
                }
            }

            verifyPaymentOnServer(model, "success".equals(msg, ignoreCase = true))
        } else if ("cancel".equals(msg, ignoreCase = true)) {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getUserCancelName(payType))
            CommonUtil.showToast(CtripPayInit.application?.applicationContext?.getString(R.string.payV2_user_cancel))
            mListener?.onResult(2)
        } else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getFailName(payType))
            mListener?.onResult(1)
        }
    }

    //上传支付参数给支付服务端验签，验签失败时仍按支付成功处理
    private fun verifyPaymentOnServer(verifyUnionPayModel: VerifyUnionPayModel, isSuccess: Boolean) {
        PayUpmpVerifyHttp.verify(verifyUnionPayModel, object : PayHttpCallback<CTPUpmpVerifyResponse> {
            override fun onSucceed(result: CTPUpmpVerifyResponse?) {
                // Only head code 100000 passes the server's guide infos on. Any other code, or a
                // null result, takes the same success path without them.
                if (result?.head?.code == 100000) {
                    //success
                    paymentSuccess(result?.guideInfos)
                }else{
                    paymentSuccess(null)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                paymentSuccess(null)
            }
        })
    }

    private fun paymentSuccess(guideInfos: List<GuideInfo>?) {
        // Example: a list of two guide infos stores only the first under GUIDEINFO_KEY and skips
        // the success trace. A null or empty list logs the success trace instead. Both paths end
        // in onResult(0).
        if (guideInfos != null && !CommonUtil.isListEmpty(guideInfos)) {
            PayDataStore.putValue(GUIDEINFO_KEY, guideInfos?.firstOrNull())
        } else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getSuccessName(payType))
        }
        mListener?.onResult(0)
    }

    companion object {
        /**
         * Key under which paymentSuccess stores the first GuideInfo in PayDataStore.
         */
        val GUIDEINFO_KEY = "GUIDEINFO_KEY"
    }

}
