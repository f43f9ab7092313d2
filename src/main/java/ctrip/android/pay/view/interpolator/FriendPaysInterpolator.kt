/*
 * Runs the friend-pay flow for an order held in cacheBean and ends it by calling mListener with a
 * result code. goThirdPay picks one of three paths from cacheBean's errorCode and jumpUrl. The
 * path for errorCode 100000 opens the friend-pays page, and that page calls back with a value of 1
 * or 2. Each callback either shows a timeout alert or starts a pay-result query. The query outcome
 * then goes through friendPaysSendMessage2CRN, which either closes out the flow or sends share
 * data to the page.
 */
package ctrip.android.pay.view.interpolator

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.QueryPayResultResponse
import ctrip.android.pay.http.service.PaymentQueryHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.PayUtil
import ctrip.foundation.util.CtripTime
import org.json.JSONObject

class FriendPaysInterpolator(val fragmentActivity: FragmentActivity, val cacheBean: PaymentCacheBean?, mListener: ThirdPayResponseListener?, mIsSholdToast: Boolean) : ThirdPayInterpolator(mListener, mIsSholdToast) {

    override fun goThirdPay() {

        // An errorCode of 12 is handled before anything else. When the text-list entry is empty,
        // the alert falls back to a string resource. Dismissing the alert reports 0, and the
        // return means the friend-pays page is never opened.
        if (cacheBean != null && cacheBean.errorCode == 12) {
            AlertUtils.showErrorInfo(
                fragmentActivity,
                if (TextUtils.isEmpty(cacheBean?.getStringFromTextList("31000101-pay-repeat")))
                    PayResourcesUtil.getString(R.string.payV2_card_not_wechat_help_pay_repay)
                else cacheBean?.getStringFromTextList("31000101-pay-repeat"),
                PayResourcesUtil.getString(R.string.pay_yes_i_know),
                "") {
                mListener?.onResult(0)
            }
            return
        }

        // Both conditions are needed: errorCode must be 100000 and jumpUrl must be non-empty. Any
        // other state, including a null cacheBean, reaches the else branch, which logs and shows a
        // toast.
        if (cacheBean != null && cacheBean.errorCode == 100000 && !TextUtils.isEmpty(cacheBean.thirdPayRequestViewModel?.jumpUrl)) {
            PayTypeFragmentUtil.go2FriendPaysPage(fragmentActivity, this.cacheBean, {
                // The page callback value `it` decides what happens next. Values other than 1 and
                // 2 fall through and do nothing.
                if (it == 1) { // 点击了帮我支付

                    if(PayUtil.weChatHelpPayTimeIsEnough(cacheBean)){ // 付款时间够
                        PayLogUtil.payLogAction("c_pay_wechat_helpmetopay", LogTraceUtil.getLogTraceViewModel(cacheBean as PayBaseCacheBean) )
                        queryPayResult(false)
                    } else { // 付款时间不够

                        PayLogUtil.logDevTrace("o_pay_wechat_help_timeout", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)?.apply {
                            put("minTime", cacheBean!!.minTime)
                             // This treats effectiveTime as seconds and currentTime as
                             // milliseconds, and gives the time left. For example, 1,000,000 + 600
                             // * 1000 - 1,300,000 = 300,000 ms.
                             val effectiveTime =  cacheBean.currentTime + cacheBean.effectiveTime * 1000 - CtripTime.getCurrentCalendar().timeInMillis
                            put("effectiveTime", effectiveTime)
                        })

                        AlertUtils.showErrorInfo(
                            CtripPayInit.getCurrentFragmentActivity(),
                            cacheBean!!.getStringFromTextList("31000308-1")?.replace("{0}", "${(cacheBean.minTime/60)}", false),
                            PayResourcesUtil.getString(R.string.pay_third_pay_repeat_submit_ok),
                            "") {
                            // Type 1 with issuccess left false removes the friend-pay data and
                            // reports 2.
                            friendPaysSendMessage2CRN(1)
                        }
                    }


                } else if (it == 2) { // 微信代付成功
                    queryPayResult(true)

                }

            })
        }else{

            PayLogUtil.logDevTrace("o_pay_wechat_help_unusable", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)?.apply {
                 put("errorCode", cacheBean?.errorCode)
                put("jumpUrl", cacheBean?.thirdPayRequestViewModel?.jumpUrl ?:"")
            })

            CommonUtil.showToast(if(TextUtils.isEmpty(cacheBean?.getStringFromTextList("31000101-daifu-unusable")))PayResourcesUtil.getString(R.string.payV2_card_not_wechat_help_pay_unusable) else cacheBean?.getStringFromTextList("31000101-daifu-unusable"))
        }

    }

    /**
     * isBack is false when the user tapped help-pay and true when the page reported success. The
     * response object is not read, and reaching onSucceed is enough to show the success alert.
     */
    private fun queryPayResult(isBack: Boolean) {
         PaymentQueryHttp.queryPayResult(cacheBean, true, false, object: PayHttpCallback<QueryPayResultResponse>{
             override fun onSucceed(response: QueryPayResultResponse?) {
                 successCallback(isBack)
             }

             override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                 // On failure, the isBack case ends the flow with result 2. The help-pay case
                 // sends type 2 so the page receives the share fields.
                 friendPaysSendMessage2CRN(if(isBack) 1 else 2)
             }
         })
    }
    /**
     * Every call sends paramJson, whatever the type. Type 1 also clears the stored friend-pay data
     * and reports 0 or 2 based on issuccess. Type 2 only adds share fields. Any other type sends
     * just the type.
     */
    private fun friendPaysSendMessage2CRN(type: Int, issuccess: Boolean = false){
        val paramJson = JSONObject()
        paramJson.put("type", type)
        when(type){
            1 ->{
                PayTypeFragmentUtil.removeFriendPaysdata(cacheBean)
                mListener?.onResult(if(issuccess) 0 else 2)
            }
            2 ->{
                paramJson.put("shareUrl", cacheBean?.thirdPayRequestViewModel?.jumpUrl)
                paramJson.put("title", cacheBean?.getStringFromTextList("31000308-6"))
                paramJson.put("caption", cacheBean?.getStringFromTextList("31000308-9"))
                paramJson.put("imageUrl", cacheBean?.getStringFromTextList("31000101-34") + "/share.png")
            }
        }
        PayTypeFragmentUtil.friendPaysSendMessage2CRN(paramJson)
    }

    private fun successCallback(isBack: Boolean){
        // The message depends on isBack: the success text when it is true, the repeat-pay text
        // when it is false. Each falls back to a string resource when the text-list entry is
        // empty.
        AlertUtils.showErrorInfo(
            CtripPayInit.getCurrentFragmentActivity(),
            if(isBack) if(TextUtils.isEmpty(cacheBean?.getStringFromTextList("31000101-pay-success")))PayResourcesUtil.getString(R.string.payV2_card_not_wechat_help_pay_succeed) else cacheBean?.getStringFromTextList("31000101-pay-success")
            else if(TextUtils.isEmpty(cacheBean?.getStringFromTextList("31000101-pay-repeat")))PayResourcesUtil.getString(R.string.payV2_card_not_wechat_help_pay_repay) else cacheBean?.getStringFromTextList("31000101-pay-repeat"),
            PayResourcesUtil.getString(R.string.pay_yes_i_know ),
            "") {
            // Passing issuccess as true makes friendPaysSendMessage2CRN report 0 after it removes
            // the friend-pay data.
            friendPaysSendMessage2CRN(1, true)
        }
    }

    /**
     * Left empty: results come through the page callbacks and the query callbacks, not through
     * this method.
     */
    override fun handleResponse(o: Any) {

    }
}
