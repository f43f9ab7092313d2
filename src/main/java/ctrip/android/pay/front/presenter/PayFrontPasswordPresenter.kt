/*
 * Drives the password step of the pre-checkout verification screen. It supplies the title, an
 * optional title-bar action that switches to fingerprint, and a bottom view holding a code input
 * and a forgot-password link. A finished entry goes to PayBusinessUtil.callPasswordWithApi;
 * success stores risk data in cacheBean and calls verifyView.startVerify, and failure clears the
 * input and shows either a fallback-options dialog or a toast. The forgot-password link leads to
 * another-verify-type fragment, an external page or an error toast. When the user comes back from
 * that page or from the set-password page, the input is reset and account info is reloaded.
 * getBottomView must run first, since codeInputView stays null until then and the input helpers do
 * nothing.
 */
package ctrip.android.pay.front.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.http.model.GetAccountInfoResponseType
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.view.PayCodeInputView
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.PayOnResumeListener
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel.DegradeVerifyItemsModel
import ctrip.android.pay.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.http.service.PayRegularHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.IPayVerify
import ctrip.android.pay.verify.IPayVerifyView
import ctrip.android.pay.verify.PayPasswordVerify
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.foundation.util.threadUtils.ThreadUtils
import ctrip.android.pay.front.fragment.PayFrontOtherVerifyTypeFragment
import org.json.JSONObject

/**
 * @Introduction 预前台-支付密码/指纹验证样式
 */
class PayFrontPasswordPresenter(private val cacheBean: PaymentCacheBean?,
                                private val verifyView: IPayVerifyView<String>, private val isDegrade: Boolean? = false) : CommonPresenter<IPayVerifyView<String>>(), IFrontFingerOrPassword {

    /**
     * Built once when the presenter is created, from the host activity and cacheBean with a third
     * argument of 0, and returned unchanged by getVerifyClass.
     */
    private val verifyClass: IPayVerify? = PayPasswordVerify(verifyView.getTargetActivity(), cacheBean, 0)

    override fun getVerifyClass(): IPayVerify? = verifyClass
    /**
     * Replaced on each getBottomView call; clearInputText and controlSoftKeyboard act on whichever
     * input was inflated last.
     */
    private var codeInputView: PayCodeInputView? = null
    /**
     * The same name is used to register, to filter incoming events and to unregister in
     * jumpToRNPage, so all three stay matched.
     */
    private val EVENTNAME_FINDPSDRET = "findPsdRet"

    /**
     * The pair's second element is null, so the title has no click action.
     */
    override fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?> {
        return Pair(ViewUtil.checkString(cacheBean?.loanCompLianceInfo?.inputPassword, PayResourcesUtil.getString(R.string.pay_front_password_title)), null)
    }

    /**
     * Returns an action only when the account model reports both native fingerprint support and
     * fingerprint pay opened; otherwise the title bar gets no right-side entry.
     */
    override fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?>? {
        if (cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger == true
            && cacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay) {
            val message = PayResourcesUtil.getString(R.string.pay_front_use_finger)
            val spannable = SpannableString(message)
            // The blue 13sp appearance spans the whole label, from 0 to message.length.
            spannable.setSpan(
                TextAppearanceSpan(verifyView.getTargetActivity() as Context, R.style.pay_text_13_0086F6),
                0,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Tapping logs a trace, then asks the view to switch with changeVerifyType(1).
            return Pair(spannable, {
                PayLogUtil.logTrace("c_pay_prepose_usefingerpoint", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                verifyView.changeVerifyType(1)
            })
        } else return null
    }

    /**
     * Logs a show trace and inflates a fresh layout on every call.
     */
    override fun getBottomView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_password_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        val view = LayoutInflater.from(verifyView.getTargetActivity() as Context).inflate(R.layout.pay_front_password_layout_v2, null, false)
        // Set by hand because the layout was inflated with a null parent, so it has no layout
        // params of its own.
        view?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val codeView = view?.findViewById<View>(R.id.payv2_verify_password_input)
        // If the found view is not a PayCodeInputView, codeInputView becomes null and no callback
        // or keyboard is set up.
        codeInputView = (codeView as? PayCodeInputView)?.apply {
            orderInfo = cacheBean?.orderInfoModel?.payOrderCommModel
            // Receives the entered password and sends it with mode 1; a missing merchantId or
            // payToken is sent as an empty string.
            resultCallback = { pwd ->
                PayBusinessUtil.callPasswordWithApi(
                    verifyView?.getTargetActivity() as Activity,
                    1,
                    cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
                        ?: "",
                    cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber,
                    "",
                    pwd,
                    "ctrip_pay_predesk_pwdcheck",
                    cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                        ?: "",
                    null,
                    null,
                    object : ICtripPayVerifyResultCallback {
                        override fun onVerifyResult(outJsonObject: JSONObject?) {
                            // Success requires a non-null result whose resultCode is 1; a missing
                            // resultCode defaults to 2 and counts as failure.
                            val isSuccess = if(outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) true else false
                            if (!isSuccess) {
                                // The input is cleared on every failure, before deciding between
                                // the dialog and the toast.
                                clearInputText()
                                // checkResultCode returns true when it took over with a dialog, or
                                // when no screen was available to show one, so no toast follows;
                                // otherwise resultMessage is shown as a toast.
                                if (checkResultCode(outJsonObject)) {
                                    return
                                } else {
                                    CommonUtil.showToast(outJsonObject?.optString("resultMessage"))
                                }
                            } else {
                                // The keyboard is hidden before the verify step continues.
                                controlSoftKeyboard(false)
                                // 设置风控拓展数据
                                val riskInfo = RiskAndPwdInfo().apply {
                                    // "1" only when isDegrade is true; false and null both give
                                    // "2".
                                    verifyCodeType = if (isDegrade == true) "1" else "2"
                                    verifyRequestId = outJsonObject?.optString("requestID", "")
                                    riskVerifyToken = outJsonObject?.optString("token", "")
                                }
                                // A fresh list replaces any earlier one, so only this entry's
                                // requestID and token remain for the next step.
                                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList()
                                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(riskInfo)
                                // Runs after the risk info is stored, so the verify step can read
                                // it from cacheBean.
                                verifyView?.startVerify(pwd)
                            }
                        }
                    },
                    cacheBean?.orderInfoModel?.payOrderCommModel,
                    null,
                    0,
                    isDegrade)
            }
            // Called inside apply, right after the callback is wired, so the keyboard opens as
            // soon as the view is built.
            showKeyboard()
        }
        // The forget link logs a click trace, then starts the forgot-password request.
        view?.findViewById<View>(R.id.payv2_verify_password_forget)?.apply {
            setOnClickListener {
                PayLogUtil.logTrace("c_pay_prepose_forgetpassword_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                forgetPassword()
            }
        }
        // A blank View is returned if inflation yields null, so callers always get a non-null
        // view.
        return view ?: View(verifyView.getTargetActivity() as Context)
    }

    /**
     * Uses mode 5 with an empty password and its own source tag; the JSON result goes to
     * forgetPasswordResult.
     */
    private fun forgetPassword() {
        PayBusinessUtil.callPasswordWithApi(
            verifyView?.getTargetActivity() as Activity,
            5,
            cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId ?: "",
            cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber,
            "",
            "",
            "ctrip_pwdfind_pay_prepwdcheck",
            cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: "",
            null,
            null,
            object : ICtripPayVerifyResultCallback {
                override fun onVerifyResult(result: JSONObject?) {
                    forgetPasswordResult(result)
                }
            },
            cacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * Checks in this order: a fallback dialog when supportDegrade is true and degradeVerifyData is
     * non-empty, then the forgotten-password page when forgetUrl is non-empty. For example,
     * supportDegrade true with empty data falls through to the forgetUrl check.
     */
    private fun forgetPasswordResult(result: JSONObject?) {
        if (result?.has("extData") == true) {
            val jsonExtData = result.optJSONObject("extData")
            if (jsonExtData != null) {
                val isSupportDegrade = jsonExtData.optBoolean("supportDegrade", false)
                val degradeVerifyData = jsonExtData.optString("degradeVerifyData", "")
                if (isSupportDegrade && !TextUtils.isEmpty(degradeVerifyData)) {
                    //支持降级，弹框展示降级策略
                    go2OtherVerifyDialog(degradeVerifyData)
                    return
                } else {
                    val forgetUrl = jsonExtData.optString("forgetUrl", "")
                    if (!TextUtils.isEmpty(forgetUrl)) {
                        //找回密码
                        jumpToRNPage(forgetUrl)
                        return
                    }
                }
            }
        }
        // Reached when extData is missing or not an object, or when neither branch returned; shows
        // the system-error retry text from cacheBean.
        CommonUtil.showToast(cacheBean?.getStringFromTextList("31000101-SysError-ReTry"))
    }

    /**
     * Opens the page, then waits for the return event. The handler runs on the UI thread: it
     * clears the input, reloads account info, reopens the keyboard, then unregisters, so it fires
     * once per registration.
     */
    private fun jumpToRNPage(forgetUrl: String?) {
        PayJumpUtil.jumpToRNPage(verifyView?.getTargetActivity() as Activity, forgetUrl)
        val eventBus = CtripEventCenter.getInstance()
        eventBus.register(this, EVENTNAME_FINDPSDRET) { action, t ->
            ThreadUtils.runOnUiThread {
                if (action == EVENTNAME_FINDPSDRET) {
                    clearInputText()
                    updateAccountInfo()
                    controlSoftKeyboard(true)
                    eventBus.unregister(this, EVENTNAME_FINDPSDRET)
                }
            }
        }
    }

    /**
     * Hides the keyboard before the half-screen fragment opens; the item the user picks is passed
     * to changeDegradeVerifyType.
     */
    private fun go2OtherVerifyDialog(degradeVerifyData: String) {
        controlSoftKeyboard(false)
        go2HalfFragment(verifyView?.getTargetActivity()?.supportFragmentManager,
            PayFrontOtherVerifyTypeFragment.newInstance(degradeVerifyData) {
                verifyView.changeDegradeVerifyType(it)
            }
        )
    }

    /**
     * After opening the set-password page, it adds a resume listener. On the next resume, the
     * listener runs the optional callback and then does the same reset as the return event: clear
     * input, reload account info, show keyboard.
     */
    fun jump2SetPassword(onResume : (() -> Unit)? = null){
        PayJumpUtil.jumpToSetTradingPasswordPage(verifyView?.getTargetActivity() as Activity)
        (verifyView?.getTargetActivity() as? PayBaseActivity)?.addOnResumeListener(object : PayOnResumeListener{
            override fun onResumeHandle(): Boolean {
                onResume?.invoke()
                clearInputText()
                updateAccountInfo()
                controlSoftKeyboard(true)
                return true
            }
        })
    }


    /**
     * Returns true only when isLockPsw is true, supportDegrade is true, degradeVerifyData is
     * non-empty and showDegradeDialog returns true. Any other case returns false, and the caller
     * then shows a toast.
     */
    private fun checkResultCode(jsonObject: JSONObject?): Boolean {
        if (jsonObject != null && jsonObject.has("extData")) {
            val jsonExpand: JSONObject? = jsonObject.optJSONObject("extData")
            val isLockPsw = jsonExpand?.optBoolean("isLockPsw", false) ?: false
            if (isLockPsw) {
                //有锁定状态，走降级策略
                val (isDegradeResult, degradeVerifyData, forgetUrl) = parseData(jsonExpand)

                if (isDegradeResult && !TextUtils.isEmpty(degradeVerifyData)) {
                    val resultMessage = jsonObject.optString("resultMessage", "")
                    //弹框展示密码锁定降级策略
                    return showDegradeDialog(
                        resultMessage, degradeVerifyData, isLockPsw, forgetUrl)

                }
            }
        }
        return false
    }

    /**
     * 解析数据
     * @param jsonExpand 扩展数据
     * @return 包含是否降级、降级验证数据和忘记密码Url的Triple
     */
    private fun parseData(jsonExpand: JSONObject?): Triple<Boolean, String, String> {
        // A null jsonExpand gives false with two empty strings; with org.json, optString without a
        // fallback also gives "" for a missing key.
        val isDegrade = jsonExpand?.optBoolean("supportDegrade", false) ?: false
        val degradeVerifyData = jsonExpand?.optString("degradeVerifyData") ?: ""
        val forgetUrl = jsonExpand?.optString("forgetUrl") ?: ""
        return Triple(isDegrade, degradeVerifyData, forgetUrl)
    }

    /**
     * 显示降级弹框
     * @param degradeVerifyData 降级验证数据
     * @param resultMessage 结果消息
     */
    private fun showDegradeDialog(
        resultMessage: String?,
        degradeVerifyData: String?,
        isLock: Boolean,
        forgetUrl: String?): Boolean {
        // degradeVerifyData is parsed as an object holding a degradeVerifyItems array; bad JSON is
        // caught and treated as no items.
        val degradeVerifyItems = try {
            JSONs.parseArray(
                JSONObject(degradeVerifyData),
                "degradeVerifyItems",
                DegradeVerifyItemsModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // No items returns false, so the caller falls back to the toast.
        if (degradeVerifyItems.isNullOrEmpty()) {
            return false
        }
        // Returns true without showing anything when there is no activity or fragment manager, so
        // the caller shows no toast either.
        if (verifyView.getTargetActivity() == null ||
            verifyView.getTargetActivity()?.supportFragmentManager == null) {
            return true
        }
        // Amounts to "not locked, or a forgetUrl exists". The extra entry reads "find password"
        // when locked and "cancel" otherwise. Example: two items, locked, with a forgetUrl gives
        // three entries, the last with verifyType -1.
        if ((isLock && !TextUtils.isEmpty(forgetUrl)) || !isLock) {
            //锁定且有找回密码链接，或非锁定状态时，追加找回密码/取消选项
            val cancel = DegradeVerifyItemsModel().also {
                val resultStringId =
                    if (isLock) R.string.pay_find_password else R.string.pay_cancel
                it.desc = PayResourcesUtil.getString(resultStringId)
                it.verifyType = -1 // -1是取消类型
            }
            degradeVerifyItems.add(cancel)
        }

        // 创建弹框
        val dialogTitle = CharsHelper.MultiSpanBuilder().append(
            resultMessage,
            StyleSpan(Typeface.BOLD) //设置样式为粗体
        ).build()
        // Both arrays have the item list's size, and texts are filled by index, so the click index
        // which maps straight back to degradeVerifyItems.
        val itemTextList: Array<CharSequence?> = arrayOfNulls(degradeVerifyItems.size)
        val itemTextColorList: Array<Int?> = arrayOfNulls(degradeVerifyItems.size)
        degradeVerifyItems.forEachIndexed { index, values ->
            itemTextList[index] = values.desc
        }
        PromptDialog.Builder(verifyView?.getTargetActivity()?.supportFragmentManager!!)
            .setMessage(dialogTitle)
            .setItems(itemTextList as Array<CharSequence>, itemTextColorList as Array<Int>) { dialog, which ->
                val selectedOption = degradeVerifyItems[which]
                // Any entry whose type is null or not -1 is passed to changeDegradeVerifyType. A
                // -1 entry opens forgetUrl only when locked; when not locked it just closes the
                // dialog.
                if(selectedOption.verifyType == null || selectedOption.verifyType != -1) {
                    verifyView.changeDegradeVerifyType(selectedOption)
                } else if (isLock) {
                    //降级类型是-1且是锁定状态，跳转找回密码
                    jumpToRNPage(forgetUrl)
                }
                // The dialog is dismissed after every choice.
                dialog.dismiss()
            }
            .show()
        return true
    }

    /**
     * Shows a confirm alert whose confirm button opens forgetUrl through jumpToRNPage and whose
     * cancel button does nothing.
     */
    private fun showLockDialog(resultMessage: String, forgetUrl: String?) {
        AlertUtils.showExcute(
            verifyView?.getTargetActivity(),
            resultMessage,
            PayResourcesUtil.getString(R.string.pay_find_password),
            PayResourcesUtil.getString(R.string.pay_cancel),
            {jumpToRNPage(forgetUrl)},
            { }, false, "", "pay_front")
    }

    /**
     * Does nothing until getBottomView has set codeInputView.
     */
    fun clearInputText() {
        codeInputView?.clearInputText()
    }

    /**
     * true shows the input's keyboard and false hides it; both do nothing while codeInputView is
     * null.
     */
    fun controlSoftKeyboard(isShow: Boolean) {
        if (isShow) {
            codeInputView?.showKeyboard()
        } else {
            codeInputView?.hideKeyboard()
        }
    }

    /**
     * Reloads account info after the user returns from a password page, then signals the home view
     * model.
     */
    private fun updateAccountInfo() {
        val callback = object : PayHttpCallback<GetAccountInfoResponseType> {

            override fun onSucceed(response: GetAccountInfoResponseType?) {
                // Success requires a response whose head code is 100000; a null response or any
                // other code goes to onFailed(null).
                val isSuccess = response?.run {
                    head?.code == 100000
                } ?: false
                if(!isSuccess) {
                    onFailed(null)
                    return
                }
                val targetActivity = verifyView.getTargetActivity()
                if (targetActivity != null) {
                    // Uses the view model scoped to the activity, so it is shared with the other
                    // front screens, and posts Pair(true, false).
                    val viewModel = ViewModelProvider(targetActivity)[PayFrontHomeViewModel::class.java]
                    viewModel.currentVerifyTypeChanged.value = Pair(true, false)
                }
            }

            override fun onFailed(errorType: CTHTTPError<out CTHTTPRequest<*>>?) {
                // On failure, fingerprint pay is marked as not opened, so getTitleRightInfo stops
                // offering the fingerprint action; the view model is then sent the same Pair(true,
                // false) as on success.
                val payAccountInfoModel = cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel
                payAccountInfoModel?.let {
                    payAccountInfoModel.hasOpenFingerPay = false
                }
                val targetActivity = verifyView.getTargetActivity()
                if (targetActivity != null) {
                    val viewModel = ViewModelProvider(targetActivity)[PayFrontHomeViewModel::class.java]
                    viewModel.currentVerifyTypeChanged.value = Pair(true, false)
                }
            }

        }
        // The request carries the fragment manager, device info, the current account model, true,
        // and the order model, and the result goes to the callback above.
        PayRegularHttp.sendGetAccountInfoRequest(
            verifyView.getTargetActivity()?.supportFragmentManager, cacheBean?.ctripPaymentDeviceInfosModel,
            cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel, true, cacheBean?.orderInfoModel?.payOrderCommModel, callback)
    }
}
