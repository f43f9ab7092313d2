/*
 * Parses a JSON parameter string into a PaySetPasswordInitModel, checks it, and starts a pay
 * activity with this manager as its task. Once execute receives the activity, it links the shared
 * callback to that activity's PaySetPasswordViewModel and requests password-guide data from the
 * server. A successful reply becomes a PaySetPasswordModel, which is handed to
 * PaySetPasswordPresenter. A failed reply shows a dialog that either retries the request or
 * reports a status. Results given to the inner PayCallback go to the caller's callback and then
 * finish the stored activity. The data field is filled once in init, then read by checkParams, the
 * server request and the status builders.
 */
package ctrip.android.pay.business.password

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.facebook.react.bridge.ReadableMap
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.password.model.PaySetPasswordInitModel
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.password.model.PaySetPasswordResultStatus
import ctrip.android.pay.business.password.model.PaySetPasswordViewModel
import ctrip.android.pay.business.password.model.getPasswordResult
import ctrip.android.pay.business.password.presenter.PaySetPasswordPresenter
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.verify.fingeridentify.isDeviceSupportFinger
import ctrip.android.pay.business.viewmodel.PayMonitorError
import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.business.viewmodel.buildPayMonitorErrorModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.PayPwdGuideInitResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

/**
 * 设置密码的入口类
 */
class PaySetPasswordManager(callback:IPayCallback?,params:String?):IPayPassworkTask<PaySetPasswordInitModel>{

    /**
     * One forwarder is shared by the view model, the dialogs and the parameter failure, so each of
     * them both reports to the caller and closes the activity.
     */
    private val payCallback = PayCallback()
    val callback:IPayCallback? = callback
    /**
     * Assigned only in execute and null before that, so initVerifyType and the activity finish in
     * PayCallback do nothing until then.
     */
    var mContext: FragmentActivity? = null

    /**
     * Null when params are blank or are not valid JSON, and a null value makes checkParams fail.
     */
    var data:PaySetPasswordInitModel? = null
    companion object{
        /**
         * Only the first vararg is used, and only if it is a String; any other type, or no
         * arguments, gives a null param and so a null data.
         */
        fun getInstance(callback: IPayCallback?,vararg params:Any?): PaySetPasswordManager {
            val param = if(params.isNotEmpty() && params[0] is String){
                params[0] as String
            }else{
                null
            }
            return PaySetPasswordManager(callback,param)
        }
        /**
         * Converts the React Native map to JSON text so that both entry points share the parsing
         * in init.
         */
        fun getInstance(param:ReadableMap?, callback: IPayCallback):PaySetPasswordManager{
            val data = ReactNativeJson.convertMapToJson(param)
            return PaySetPasswordManager(callback,data?.toString())
        }
    }

    /**
     * 启动设置密码任务
     */
    fun startSetPassword():Boolean{
        // Off the main thread, start is only posted and its result is not known here, so true is
        // returned; for example, a blank source still reports the parameter error through the
        // callback, yet this call answers true.
        var isSuccess = true
        if(!ThreadUtils.isMainThread()){
            ThreadUtils.runOnUiThread(Runnable {
                start()
            })
        }else{
            isSuccess = start()
        }
        return isSuccess
    }

    private fun start():Boolean{
        //校验参数
        val isSuccess = checkParams(data)
        //判断是否校验成功
        if(!isSuccess){
            // The status carries data's token, which is null when data itself is null.
            payCallback.onCallback(getPasswordResult(data?.passwordToken,PaySetPasswordResultStatus.PASSWORD_SET_RESOLVE_PARAMS_ERROR))
            return false
        }
        //启动任务
        ActivityUtils.startCtripPayActivity2(CtripPayInit.getCurrentActivity(),this)
        return true
    }

    /**
     * Runs after the property initializers above; keys that are absent take optString's default
     * instead of throwing, and isFullScreen defaults to false.
     */
    init {
        data = try {
            if(params.isNullOrBlank()){
                PayLogUtil.payLogDevTrace("o_pay_setpassword_params_error","params is null")
                null
            }else{
                PaySetPasswordInitModel().apply {
                    val jsonObject = JSONObject(params)
                    this.source = jsonObject.optString("source")
                    this.passwordToken = jsonObject.optString("passwordToken")
                    this.ext = jsonObject.optString("ext")
                    this.isFullScreen  = jsonObject.optBoolean("isFullScreen",false)
                }
            }
        }catch (e:Exception){
            // Malformed JSON is swallowed and treated the same as missing params.
            null
        }
    }
    /**
     * The view model is scoped to this activity, so anything that gets PaySetPasswordViewModel
     * from the same activity receives this callback before the server request starts.
     */
    override fun execute(activity: CtripBaseActivity?) {
        mContext = activity
        if (activity != null) {
            val viewModel = ViewModelProvider(activity).get(PaySetPasswordViewModel::class.java)
            viewModel.callBack = this.payCallback
        }
        // Also called when activity is null; initVerifyType then only logs and returns.
        initVerifyType()
    }

    /**
     * Declared inner so it can reach the constructor's callback and mContext.
     */
    private inner class PayCallback : IPayCallback {
        override fun onCallback(data: String?) {
            callback?.onCallback(data)
            mContext?.finish()
        }
    }

    /**
     * Handles the reply to the guide init request sent by initVerifyType.
     */
    inner class InitVerifyType :PaySOTPCallback<PayPwdGuideInitResponse>{
        override fun onSucceed(response: PayPwdGuideInitResponse) {
            val model = PaySetPasswordModel().apply {
                // Changes the shared data in place, so statuses built later from
                // data?.passwordToken carry the server token instead of the caller's token.
                this.initModel = data?.apply {
                    passwordToken = response.token
                }
                // Flags arrive as strings, and only "Y" maps to true, so null or any other value
                // gives false.
                this.allowSkip = response.allowSkip == "Y"
                this.guideSafePhone = response.guideSafePhone == "Y"
                this.defaultSafePhone = response.defaultSafePhone
                this.protocolTitle = response.protocolTitle
                this.protocolUrl = response.protocolUrl
                this.defaultOpenFingerPay = response.openTouchPay == "Y"
                // Relies on mContext having been set, because initVerifyType returns early without
                // it.
                this.supportFinger = isDeviceSupportFinger(mContext as Context)
                this.title = response.title
                this.subTitle = response.subTitle
            }
            goToSetPasswordPage(model)
        }

        override fun onFailed(error: SOTPClient.SOTPError?) {
            // Error code 4001 gets a single-button dialog showing the server's own message; every
            // other error, including a null error, gets the retry or cancel dialog.
            if(error?.errorCode == 4001){
                AlertUtils.showSingleButtonExcute(mContext,error.errorInfo,getString(R.string.pay_determine), object : CtripDialogHandleEvent {
                    override fun callBack() {
                        //已设置过密码，返回对应状态码
                        payCallback.onCallback(getPasswordResult(data?.passwordToken,PaySetPasswordResultStatus.PASSWORD_EXIST))
                    }
                })
            }else{
                AlertUtils.showCustomDialog(mContext, getString(R.string.pay_foundation_net_error_to_retry), getString(R.string.pay_foundation_retry), getString(R.string.pay_cancel), object : CtripDialogHandleEvent {
                    override fun callBack() {
                        // Retry sends the same request again with the same data and a new
                        // InitVerifyType handler.
                        initVerifyType()
                    }
                }, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        //取消设置密码，返回对应状态码
                        payCallback.onCallback(getPasswordResult(data?.passwordToken,PaySetPasswordResultStatus.PASSWORD_SET_CANCEL))
                    }
                },"")
            }

        }
    }

    /**
     * Guarded on mContext because the fragment manager for the request comes from it.
     */
    fun initVerifyType(){
        if(mContext == null){
            PayLogUtil.payLogDevTrace("o_pay_setpassword_params_error","context is null")
            return
        }
        PayBusinessSOTPClient.sendGuidPwdInitServer(mContext?.supportFragmentManager, data?.source, data?.passwordToken, data?.ext, InitVerifyType())
    }

    fun goToSetPasswordPage(viewModel: PaySetPasswordModel){
        // Builds the presenter with the activity and the model; the instance is not kept here.
        mContext?.let { PaySetPasswordPresenter(it,viewModel, null) }
    }

    /**
     * 校验参数
     */
    override fun checkParams(params: PaySetPasswordInitModel?): Boolean {
        // Only source is required; null params or a blank source logs a trace and sends a monitor
        // error built from the PayOrderCommModel values.
        if(params?.source.isNullOrBlank()){
            PayLogUtil.payLogDevTrace("o_pay_setpassword_params_error","source is null")
            PayBusinessSOTPClient.sendMonitorErrorLogService(buildPayMonitorErrorModel(0, PayOrderCommModel.merchantId, PayOrderCommModel.requestId, PayOrderCommModel.orderId.toString(), PayMonitorError.PAY_SET_PASSWORD_EMPTY_ERROR))
            return false
        }
        return true
    }
}
