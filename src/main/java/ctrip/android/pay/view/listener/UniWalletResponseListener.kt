package ctrip.android.pay.view.listener

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.ThirdPayResponseListener

import org.json.JSONException

/**
 * The base onResult(Int?, String?) does nothing here, so implementers supply the activity-based
 * callbacks; the result callback may throw JSONException for callers to handle.
 */
interface UniWalletResponseListener : ThirdPayResponseListener {
    /**
     * 统一钱包处理结果回调
     * @param resultCode 结果码
     * @param result 信息修改
     * @param activity 当前Activity
     */
    @Throws(JSONException::class)
    fun onResult(resultCode: Int, result: String?, activity: CtripBaseActivity?)

    /**
     * 验签错误时进行的操作
     * @param activity 当前Activity
     */
    fun signatureError(activity: CtripBaseActivity?)

    /**
     * 订单处理失败然后回到订单详情页的相关操作
     * @param activity 当前CtripBaseActivity
     */
    fun onErrorResult(activity: CtripBaseActivity?)

    // No-op by default
    override fun onResult(result: Int?, token: String?) {}
}
