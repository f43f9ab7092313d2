/*
 * Keeps one shared WeChat API object and the app id it was last registered with, so pay code
 * reuses a single registration. getWeChatAPI picks the id in this order: the caller's id, else the
 * id used last, else the id stored by PayWechatUtil. It builds and registers a new API only when
 * none exists or the id changed. detach drops the API so the next call builds it again, and
 * isWeChatInstalled builds it on demand before asking.
 */
package ctrip.android.pay.foundation.thirdpay

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

class ThirdPay {
    /**
     * Built lazily by getWeChatAPI and set back to null by detach.
     */
    private var mApi: IWXAPI? = null
    /**
     * Marks "no id given"; it is also the default argument of getWeChatAPI.
     */
    private val NULL_APPID = "NULL_APPID"

    /**
     * Id of the last registration, or NULL_APPID until one is known; a later call that passes no
     * id falls back to it.
     */
    private var appID: String = NULL_APPID

    companion object {
        /**
         * One instance per process, so every caller shares mApi and appID.
         */
        private val instance: ThirdPay = ThirdPay()

        @JvmStatic
        fun getInstance(): ThirdPay = instance
    }

    /**
     * 获取微信api实例
     */
    fun getWeChatAPI(inputAppID: String = NULL_APPID): IWXAPI? {
        var mAppId: String = inputAppID
        var isForceRegister = false
        // This check only logs; an empty id and NULL_APPID take the same fallback path below.
        if (StringUtil.emptyOrNull(inputAppID)) {
            PayLogUtil.payLogDevTrace("o_pay_wechat_app_id_request_appid_null")
        }
        //对appid做分流整理
        if (StringUtil.emptyOrNull(inputAppID) || NULL_APPID == inputAppID) {
            // First use without an id: the stored share id is taken and kept as appID for later
            // calls.
            if (NULL_APPID == this.appID) {
                //入参为空 且 appid为空，取share中的appid
                mAppId = PayWechatUtil.getWechatAppid()
                this.appID = PayWechatUtil.getWechatAppid()
                PayLogUtil.payLogDevTrace("o_pay_wechat_app_id_auto_assign_share")
            } else {
                //入参为空 且 appid不为空，取上一笔的appid
                mAppId = this.appID
                PayLogUtil.payLogDevTrace("o_pay_wechat_app_id_auto_assign_last")
            }
        } else {
            //入参不为空，且不等于NULL_APPID
            if (inputAppID != this.appID) {
                //入参不等于上次使用的appid，强制刷新appid，带这先以切换为准；
                isForceRegister = true
                if (mApi != null) {
                    PayLogUtil.payLogDevTrace("o_pay_wechat_app_id_changed")
                }
                this.appID = inputAppID
            }
        }


        // With no context nothing can be created, so the current API, possibly null, is returned;
        // appID was still updated above.
        if (FoundationContextHolder.context == null) {
            return mApi
        }
        if (mApi == null || isForceRegister) { //创建微信api
            PayLogUtil.payLogDevTrace("o_pay_wechat_get_api_init")
            mApi = WXAPIFactory.createWXAPI(FoundationContextHolder.context, mAppId)
            mApi?.registerApp(mAppId)
        }
        if (mApi == null) {
            PayLogUtil.payLogDevTrace("o_pay_wechat_get_api_null")
        }
        return mApi
    }

    /** Leaves the third-party pay run: the WeChat api is detached and made again on the next use. */
    fun detach() {
        mApi?.detach()
        mApi = null
    }

    /**
     * 微信是否已安装
     */
    fun isWeChatInstalled(): Boolean {
        if (mApi == null) {
            // Passing appID keeps the last id, or takes the fallback path while it is still
            // NULL_APPID.
            getWeChatAPI(appID)
        }
        // Gives false when no API could be built.
        return mApi?.isWXAppInstalled ?: false
    }
}
