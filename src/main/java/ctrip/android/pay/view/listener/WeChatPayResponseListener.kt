package ctrip.android.pay.view.listener

import com.tencent.mm.opensdk.modelbase.BaseResp

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.ThirdPayResponseListener

/**
 * The base onResult(Int?, String?) does nothing here, so implementers supply the activity-based
 * callbacks for WeChat results and failures.
 */
interface WeChatPayResponseListener : ThirdPayResponseListener {
    /**
     * 解析微信返回参数结果后的处理
     * @param activity 当前Activity
     * @param resultCode 微信错误码
     * @param result 已解析的response
     */
    fun onResult(activity: CtripBaseActivity, resultCode: Int, result: BaseResp)

    /**
     * 解析xml异常的处理
     */
    fun xmlParseError(activity: CtripBaseActivity)

    /**
     * 微信SDK接口处理失败后的操作
     * @param activity 当前CtripBaseActivity
     */
    fun skipThirdPayFail(activity: CtripBaseActivity)

    // No-op by default
    override fun onResult(result: Int?, token: String?) {}
}
