/*
 * Drives the SMS verification half-screen shown during card payment: it sends and re-sends the
 * code, runs the resend countdown, submits the entered code and handles changing the card's phone
 * number. SmsButton clicks create a SmsSendPresenter, and that presenter reports back through
 * mSmsViewRole, which updates the button, the input field and the shared CountdownClocks.
 * Submission goes through a lazily created LightCardPaymentPresenter, whose ViewRole hands the
 * real pay action back to the view's RichVerificationCallback. The bank card's referenceID and the
 * pay presenter's mNeedResendSmsCode are the shared state that decides whether a fresh code must
 * be sent. onAttach must run first because it wires every listener and may post the first send
 * automatically.
 */
package ctrip.android.pay.presenter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.IBindCardCallback
import ctrip.android.pay.bankcard.presenter.HandlePointPresenter
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.common.util.CountdownClocks
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.LightCardPaymentPresenter
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.NetworkStateUtil
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 验证码操作presenter
 */
class SmsVerificationOnPaymentPresenter(
        val mCacheBean: PaymentCacheBean? = null,
        private val mCardModel: CardViewPageModel?) : CommonPresenter<IMultiVerifyView>(), IVCodeClearable {
    //判断是否积分的dialog的标签
    companion object {
        const val TAG_DIALOG_POINT = "sms.change.phone.dialog.point"
    }

    /**
     * Replaced by a new instance each time the SMS button starts loading, so it is always built
     * with the discount that is current at that moment.
     */
    private var mSmsSendPresenter: SmsSendPresenter? = null

    /**
     * Created on the first phone-change attempt and reused afterwards.
     */
    private var mHandlePointPresenter: HandlePointPresenter? = null

    /**
     * Null until the first submit; most SMS callbacks reach it with ?. and have no effect before
     * then.
     */
    private var mPayPresenter: LightCardPaymentPresenter? = null

    /**
     * Holds the masked number from setSmsCodeSendReminder. After a successful modification it
     * holds the new number exactly as the modification page returned it. handleResponseType
     * substitutes it for "{0}".
     */
    private var showPhone = ""

    /**
     * Receives results from SmsSendPresenter and turns them into changes on this screen's button,
     * input field and countdown clock.
     */
    private val mSmsViewRole: ISmsViewRole = object : ISmsViewRole {

        override fun associateWithBank(msg: String?, bankCode: String?) {
            // Shows the bank prompt first, then closes every half-screen fragment, so the prompt
            // is not left behind a closed sheet.
            PayCallUtil.showBankPrompt(view?.getFragment()?.activity, msg, view?.callback()?.callbackOfChangingPayType())
            removeHalfScreenAllFragment(view?.getFragment()?.fragmentManager)
        }

        override fun notifyWillClose() {
            (view as? RichVerifyHalfFragment)?.willClose = true
        }

        // Runs after a send succeeds. It stops the spinner, starts the button countdown and clears
        // the resend flag, because a fresh code now exists.
        override fun startCountdown() {
            view?.smsLoading(false)
            //此逻辑是否有必要，后续可以优化
            view?.getContentView()?.flSmsView?.startCountdown(false)
            mPayPresenter?.mNeedResendSmsCode = false
            // CountdownClocks is shared and outlives this presenter, so continueShowCountdownNum
            // can resume the remaining time when the screen is shown again.
            CountdownClocks.start() // 开始计时
        }

        override fun hideProgressCircle() {
            resetCountdownImmediately()
        }

        override fun clearSmsCode(isClearReferenceCode: Boolean) {
            view?.getContentView()?.inputAgency?.setText("")
            // When true, the referenceID is also emptied, so the next submit asks for a new code.
            if (isClearReferenceCode) {
                clearReferenceID()
            }
        }

        override fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?,
                                       result: Int?) {
            // The half-screen is hidden before the callback shows the discount alert.
            hideHalfHomeFragment(view?.getFragment()?.fragmentManager)
            view?.callback()?.showDiscountAlert(msg, discounts, result)
        }

        override fun getContext(): Context {
            // The !! means this throws when no view, fragment or context is attached, so
            // SmsSendPresenter must only call it while the screen is alive.
            return view?.getFragment()?.context!!
        }

        /**
         *@brief 重置界面中的所有和验证码发送节奏有关的组件状态
         */
        override fun resetCountdownImmediately() {
            // Cancelling the shared clock as well keeps a later continueShowCountdownNum from
            // resuming a countdown that was abandoned.
            resetSms(true)
            view?.getContentView()?.flSmsView?.reset()
            CountdownClocks.cancel() // 界面上的转圈取消后 重置 计时器
        }

        override fun requestCardInputFocusIfNeeded() {

        }

        override fun setCardInfo2Update(reverifyCardInfo: Boolean) {
            view?.callback()?.setCardInfo2Update(reverifyCardInfo)
        }

        override fun goToCardsFragment() {
            view?.callback()?.goToCardsFragment()
        }

    }

    // 该LightCardPayPresenter只做快捷支付/modifyPhone的预处理和展示，提交动作委托回callback处理
    private val mSubmitPayViewRole: LightCardPaymentPresenter.ViewRole = object : LightCardPaymentPresenter.ViewRole {

        // Every member forwards to the attached view, so with no view the methods return null or
        // do nothing.
        override fun callback(): RichVerificationCallback? {
            return view?.callback()
        }

        override fun pay(directPay: Boolean) {
            view?.callback()?.pay(directPay)
        }

        override fun calcPointAmount() {
            view?.callback()?.calcPointAmount()
        }

        override fun getDiscount(): PDiscountInformationModel? {
            return view?.callback()?.getCurrentDiscount()
        }

        override fun getFragment(): Fragment? {
            return view?.getFragment()
        }
    }

    /**
     * 重置验证码
     */
    private fun resetSms(flag: Boolean = false) {
        // Resets the label, for example after a countdown reaches 0. Only flag=true also stops the
        // loading spinner, which is why onCountdown's end-of-countdown path leaves loading
        // untouched.
        view?.getContentView()?.flSmsView?.setText(PayResourcesUtil.getString(R.string.pay_re_get_verify_code))
        if (flag) { //设置是否停止加载
            view?.smsLoading(false)
        }
    }

    override fun onAttach() {
        super.onAttach()
        // The page-view trace is logged only when a cache bean was supplied.
        if (mCacheBean != null) {
            val traceViewmodel = LogTraceViewModel(mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, mCacheBean.orderInfoModel.payOrderCommModel.requestId, mCacheBean.busType, mCacheBean.orderInfoModel?.payOrderCommModel?.merchantId, mCacheBean.orderInfoModel?.payOrderCommModel?.payToken)
            val referInfo = view?.getFragment()?.activity?.let { ViewUtil.findPageviewIdentify(it) }
            PayLogTraceUtil.logPage(traceViewmodel, "pay_show_otp", referInfo)
        }

        // The sheet shows only a close icon; the back icon is made invisible.
        view?.getRootView()?.titleView?.setCloseSvgVisibility(View.VISIBLE)
        view?.getRootView()?.titleView?.setBackSvgShow(View.INVISIBLE)
        view?.getRootView()?.titleView?.setCloseSvgClickListener(View.OnClickListener {
            view?.getFragment()?.clickCloseIcon()
            if (mCacheBean != null) {
                val traceViewmodel = LogTraceViewModel(mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, mCacheBean.orderInfoModel.payOrderCommModel.requestId, mCacheBean.busType, mCacheBean.orderInfoModel?.payOrderCommModel?.merchantId, mCacheBean.orderInfoModel?.payOrderCommModel?.payToken)
                PayLogUtil.payLogAction("c_pay_show_otp_cancel", traceViewmodel)
            }
        })
        // initViews must run after the title setup, because it may trigger the first SMS send.
        initViews()
    }

    private fun initViews() {
        view?.getRootView()?.titleView?.setTitle(PayResourcesUtil.getString(R.string.pay_messager_title))
        view?.getContentView()?.payTvLossSms?.visibility = View.VISIBLE
        // The submitted code is read from the clicked view's tag. A tag that is not a String is
        // passed on as null.
        view?.getContentView()?.tvOk?.setOnClickListener { v ->
            if (mCacheBean != null) {
                val traceViewmodel = LogTraceViewModel(mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, mCacheBean.orderInfoModel.payOrderCommModel.requestId, mCacheBean.busType, mCacheBean.orderInfoModel?.payOrderCommModel?.merchantId, mCacheBean.orderInfoModel?.payOrderCommModel?.payToken)
                PayLogUtil.payLogAction("c_pay_show_otp_submit", traceViewmodel)
            }
            submitPayment(v?.tag as? String)
        }
        // Also fills showPhone, which the lost-SMS dialog relies on later.
        setSmsCodeSendReminder()
        view?.getContentView()?.flSmsView?.setCallback(object : SmsButton.SmsSendCallback {
            // Runs when the button starts loading. Points are recalculated first so the new
            // SmsSendPresenter gets the up-to-date discount, and its results come back through
            // mSmsViewRole.
            override fun onStartLoading(smsButton: SmsButton?) {
                view?.callback()?.calcPointAmount()
                mSmsSendPresenter = SmsSendPresenter(view?.callback()?.getCurrentDiscount(),
                        mCacheBean, mCardModel, mCardModel?.operateEnum)
                mSmsSendPresenter?.attachView(mSmsViewRole)
                mSmsSendPresenter?.sendSmsCode()
                view?.smsLoading(true)
            }

            override fun onCountdown(smsButton: SmsButton?, countdown: Int) {
                if (countdown == 0) {
                    resetSms()
                } else {
                    // Builds e.g. the resend label followed by " 37s" while 37 seconds remain.
                    view?.getContentView()?.flSmsView?.setText(String.format(
                            PayResourcesUtil.getString(R.string.pay_re_get_verify_code) + " %ss", countdown))
                }
            }

            override fun onCancel(smsButton: SmsButton?) {
                resetSms(true)
            }

        })
        // A click only starts loading when the network is available, but the reacquire action is
        // logged in both cases.
        view?.getContentView()?.flSmsView?.setOnClickListener {
            if (!NetworkStateUtil.checkNetworkState())//有网络才发起重新获取验证码
            {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available_sms))
            } else {
                view?.getContentView()?.flSmsView?.startLoading()
            }
            if (mCacheBean != null) {
                val traceViewmodel = LogTraceViewModel(mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, mCacheBean.orderInfoModel.payOrderCommModel.requestId, mCacheBean.busType, mCacheBean.orderInfoModel?.payOrderCommModel?.merchantId, mCacheBean.orderInfoModel?.payOrderCommModel?.payToken)
                PayLogUtil.payLogAction("c_pay_show_otp_reacquire", traceViewmodel)
            }
        }
        // The listeners are attached before sendSmsAutoIfNeeded, because that call may click the
        // button at once.
        lossSms()
        sendSmsAutoIfNeeded()
    }

    /**
     * 修改手机号
     *
     */
    private fun modifyPhone() {
        PayLogUtil.logAction("c_pay_show_otp_modifyphone", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId
                ?: 0L, mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString(), mCacheBean?.busType.toString())
        // In the AB variant the keyboard is hidden before any dialog or page appears.
        if (PayABTest.isKeyBoardB()) {
            view?.getContentView()?.hideKeyboard()
        }
        // When the points handler takes over (returns true), the phone change stops here.
        if (handlePoint()) {
            return
        }
        //先根据状态判断是否需要发送请求
        val needChange2SMSCheckOperation = (mCardModel?.selectCreditCard?.inputCtrl_UpdatePhone != null
                && mCardModel?.selectCreditCard?.inputCtrl_UpdatePhone?.cardPolicySubBitMap == 0)

        //不可以修改手机号，则跳到修改页-点击保存时再发送请求
        if (needChange2SMSCheckOperation && mCardModel?.operateEnum != PayCardOperateEnum.UPDATEPHONE) {
            // A server round trip happens only when the update-phone control has
            // cardPolicySubBitMap 0 and the card is not already in UPDATEPHONE mode. Otherwise
            // modifySuccessfully(true) opens the modification page directly.
            sendMobileModificationRequest()
        } else {
            modifySuccessfully(true)
        }
    }

    /**
     * 短信验证码丢失
     */
    private fun lossSms() {
        // Tapping the lost-SMS link opens the bank's change-phone dialog.
        view?.getContentView()?.payTvLossSms?.setOnClickListener { handleResponseType() }
    }

    private fun handleResponseType() {
        // The dialog content is a JSON text looked up by key in the cache bean's text list. When
        // it is empty, no dialog is shown.
        val strBankMsg = ViewUtil.checkString(mCacheBean?.getStringFromTextList("31000101-bank-change-phone-info"))
        var title: CharSequence
        var message: String
        var btnMsg: Array<CharSequence>
        if (TextUtils.isEmpty(strBankMsg)) {
            return
        } else {//31000101-bank-change-phone-info
            var jsonObject: JSONObject? = null
            // If parsing fails, jsonObject stays null and every field below falls back to what
            // checkString returns for null.
            ViewUtil.customTry(this) {
                jsonObject = JSONObject(strBankMsg)
            }
            title = CharsHelper.MultiSpanBuilder()
                    .append(ViewUtil.checkString(jsonObject?.optString("title")), StyleSpan(Typeface.BOLD))
                    .build()
            // "{0}" becomes the shown phone number and "{1}" becomes the bank name with all spaces
            // removed.
            message = ViewUtil.checkString(jsonObject?.optString("desc")).replace("{0}", ViewUtil.checkString(showPhone))
                    .replace("{1}", ViewUtil.checkString(mCardModel?.selectCreditCard?.bankCardInfo?.name).replace(" ", ""))
            var changeBtn = ViewUtil.checkString(jsonObject?.optString("changeBtn"))
            var cancelBtn = ViewUtil.checkString(jsonObject?.optString("cancelBtn"))

            // Index 0 is the change button, shown in bold with its own text style on a blue
            // background. Index 1 is cancel, shown in bold on white.
            btnMsg = arrayOf(CharsHelper.MultiSpanBuilder().appendAppearance(changeBtn, ctrip.android.pay.business.R.style.pay_text_ffffff_bold).build(),
                    CharsHelper.MultiSpanBuilder().append(cancelBtn, StyleSpan(Typeface.BOLD)).build())
            val btnColor = arrayOf(PayResourcesUtil.getColor(ctrip.android.pay.business.R.color.pay_color_006bff), Color.WHITE)
            view?.getFragment()?.activity?.supportFragmentManager?.let {
                PromptDialog.Builder(it)
                        .setTitle(title)
                        .setMessage(message)
                        .setGravity(Gravity.START)
                        .setItems(btnMsg, btnColor) { dialog, which ->
                            when (which) {
                                // Only index 0 starts the phone change; either button dismisses
                                // the dialog.
                                0 -> modifyPhone()//进行替换
                            }
                            dialog.dismiss()
                        }
                        .show()
            }
        }
        return
    }

    /**
     * 主动触发发送验证码请求
     */
    private fun sendSmsAutoIfNeeded() {
        // A non-blank referenceID means a code was already sent, so only the leftover countdown is
        // resumed and nothing is sent. Otherwise a click is posted so it runs after the content
        // view is laid out, and it goes through the normal network check and send path.
        if (!mCardModel?.bankCardPageModel?.referenceID.isNullOrBlank()) {
            continueShowCountdownNum()
        } else {
            view?.getContentView()?.run {
                post {
                    flSmsView.callOnClick()
                }
            }
        }
    }

    private fun continueShowCountdownNum(): Boolean {
        if (!CountdownClocks.isFinished()) {
            // Converts the remaining milliseconds to whole seconds and adds 2. For example, 45,300
            // ms becomes 45 + 2 = 47 seconds shown on the button.
            val timeRemained = TimeUnit.MILLISECONDS.toSeconds(CountdownClocks.getCurrentTimeMillis()) + 2
            view?.getContentView()?.flSmsView?.startCountdown(timeRemained.toInt())
            return true
        }
        // A finished clock returns false without touching the button.
        return false
    }

    /**
     * 提交
     */
    fun submitPayment(verifyCode: String?) {
        // The code is stored and payment submitted only when the cache bean has a card view page
        // model. The strategy log below runs either way.
        mCacheBean?.cardViewPageModel?.let { it ->
            it.bankCardPageModel?.verifyCode = verifyCode
            //把输入的验证码存下来
            submitPaymentWithoutVerifyCode()
        }
        // The third flag is the negation of the pay presenter's resend flag, or, before the
        // presenter exists, of a blank referenceID. It is true when a sent code was still
        // considered valid.
        CardUtil.logSmsStrategy(true, !verifyCode.isNullOrBlank(), !(mPayPresenter?.mNeedResendSmsCode
                ?: mCardModel?.bankCardPageModel?.referenceID.isNullOrBlank()))
    }

    fun submitPaymentWithoutVerifyCode() {
        if (mPayPresenter == null) {
            // Created once and attached to mSubmitPayViewRole, so the actual pay request is
            // delegated back to the view's callback.
            mPayPresenter = LightCardPaymentPresenter(mCardModel?.selectCreditCard, mCacheBean).apply { attachView(mSubmitPayViewRole) }
        }
        // referenceID为空时需要重新发送验证码
        mPayPresenter!!.mNeedResendSmsCode = mCardModel?.bankCardPageModel?.referenceID.isNullOrBlank()
        // True means the presenter went on to pay, so the common loading is shown.
        if (mPayPresenter!!.pay()) {
            view?.commonLoading(true)
        } else if (mPayPresenter!!.mNeedResendSmsCode) {
            view?.getContentView()?.clearText() // mPayPresenter.pay()有各种失败条件 此处检查是否对referenceID进行了清空操作，由此确定是否需要清除此次输入的验证码
        }
    }

    /**
     * 发送验证码的提示
     */
    private fun setSmsCodeSendReminder() {
        // The statement shows the sending-code text followed by the masked phone number, and the
        // same masked value is kept in showPhone.
        var replyPhone: String = PayResourcesUtil.getString(ctrip.android.pay.business.R.string.pay_verify_phone_number_with_sending_sms_code_3) + PayUtil.showStarForPhoneNO(mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum)
        showPhone = PayUtil.showStarForPhoneNO(mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum)
        view?.getContentView()?.setStatement(replyPhone)
    }

    /**
     * 设置手机号被修改
     *
     * @param phone
     */
    private fun setPhoneModifiedReminder(phone: String?) {
        // Shows the success text in grey, a space, then the new number in darker grey, grouped by
        // formatPhone.
        view?.getContentView()?.setStatement(CharsHelper.MultiSpanBuilder()
                .appendForegroundColor(PayResourcesUtil.getString(R.string.payV2_verify_phone_number_modify_success), R.color.pay_color_666666)
                .appendSpace()
                .appendForegroundColor(formatPhone(phone), R.color.pay_color_333333)
                .build())
    }

    /**
     * 发送手机号修改的接口
     *
     */
    private fun sendMobileModificationRequest() {
        // Runs only when both the cache bean and the card model exist. Otherwise nothing happens
        // and no loading is shown.
        if (mCacheBean != null && mCardModel != null) {
            view?.modifyPhoneLoading(true)
            (mCacheBean.orderInfoModel.mainOrderAmount.priceValue - mCacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee).let {
                val orderValue = PayAmountUtils.toDecimalString(it)
                var cardSecondRouteModel = UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean)
                var selectCardModel = mCacheBean.selectPayInfo.selectCardModel
                PayUsedCardSecondHTTP.sendUsedCardSecondRequest(cardSecondRouteModel, selectCardModel, "", false, false, object : PayHttpCallback<UsedCardSecondResponseType> {
                    override fun onSucceed(response: UsedCardSecondResponseType?) {
                        view?.modifyPhoneLoading(false)
                        // For code 11 the sheet is hidden behind an alert. Confirming shows it
                        // again and continues with modifySuccessfully(false); the other button
                        // closes all half-screen fragments.
                        if (response?.head?.code == 11) {//弹窗提示不能继续操作
                            hideHalfHomeFragment(view?.getFragment()?.activity?.supportFragmentManager)
                            AlertUtils.showExcute(view?.getFragment()?.activity,
                                    response.head?.message,
                                    PayResourcesUtil.getString(R.string.pay_no_installment_pay),
                                    PayResourcesUtil.getString(R.string.pay_cancel), CtripDialogHandleEvent {
                                showHalfHomeFragment(view?.getFragment()?.activity?.supportFragmentManager)
                                modifySuccessfully(false)
                            }, {
                                removeHalfScreenAllFragment(view?.getFragment()?.activity?.supportFragmentManager)
                            }, false, "")
                        } else {
                            // Any other response code continues as a successful modification that
                            // may still need extra verification.
                            modifySuccessfully(false)
                        }
                    }

                    override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                        view?.modifyPhoneLoading(false)
                        // On network failure only the loading state is cleared and a retry toast
                        // shown; the operate mode is left unchanged.
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_foundation_net_error_to_retry))
                    }

                }, false, null, orderValue)
            }
        }
    }


    private fun handlePoint(): Boolean {
        //进入修改手机号前处理积分
        if (mHandlePointPresenter == null) {
            // The lambda clears the entered code, and the bind callback forwards the bound card's
            // info to the view's callback.
            mHandlePointPresenter = HandlePointPresenter(view?.getFragment(), presenter@{
                view?.getContentView()?.clearText()
            }, object : IBindCardCallback {
                override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
                    view?.callback()?.onBindCardSuccess(cardModel?.bankCardInfo)
                }

                override fun getIsPointChecked(): Boolean {
                    // Always reports the point option as unchecked to the points handler.
                    return false
                }
            })
        }
        return mHandlePointPresenter!!.handlePoint(mCacheBean, view?.callback()?.pointUsed(), mCardModel?.selectCreditCard)
    }

    /**
     * 协议修改成功，如果不用去多验了，直接弹修改手机号
     */
    private fun modifySuccessfully(modifyDirectly: Boolean) {
        // The operate mode is updated before the check below, so needJump2SmsVerificationPage sees
        // the new CHECK or UPDATEPHONE value.
        setOperateEnum(mCardModel?.selectCreditCard)//设置完后更新
        // Multi-verification is used only on the server path (modifyDirectly false) and only when
        // the helper says no SMS verification page is needed. Every other case opens the phone
        // page.
        val need2MultiVerificationPage = !modifyDirectly
                && !RichVerificationHelper.needJump2SmsVerificationPage(mCardModel?.operateEnum, mCardModel?.selectCreditCard, false)
        if (need2MultiVerificationPage) {
            view?.callback()?.go2MultiVerificationPage(view?.getFragment()?.getContentHeight() ?: 0)
        } else go2ModificationPhonePage()
    }

    /**
     * 跳转修改手机号页
     *
     */
    private fun go2ModificationPhonePage() {
        val callback: RichVerificationCallback = object : RichVerificationCallback() {
            // Blank or non-String results are ignored. The method returns true in every case.
            override fun onResult(data: Any?): Boolean {
                (data as? String)?.takeIf(String::isNotBlank)?.let {// 保存变更后的值
                    mCardModel?.bankCardPageModel?.phoneNO = it
                    // 更改UI上的显示
                    setPhoneModifiedReminder(it)
                    // 给新的手机号发验证码
                    view?.getContentView()?.clearText()
                    // The old countdown is reset before the click, so the button leaves its
                    // countdown state and sends a code to the new number.
                    mSmsViewRole.resetCountdownImmediately()
                    view?.getContentView()?.flSmsView?.callOnClick()
                    showPhone = it//更新要展示的手机号
                }
                return true
            }
        }
        view?.getFragment()?.fragmentManager?.let {
            // The page is built with the current card phone and the cache bean's phone pattern.
            val fragment = RichVerificationHelper.buildPhoneModificationFragment(mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum, mCacheBean?.phoneRegularExpression, callback)
            if (PayABTest.isKeyBoardB()) {
                view?.getContentView()?.postDelayed({ go2HalfFragment(it, fragment) }, 300) //延迟处理，等待键盘收显示，在拉起弹窗
            } else {
                go2HalfFragment(it, fragment)
            }
        }
    }

    /**
     * The mode is CHECK when the update-phone control has cardPolicySubBitMap 0, and UPDATEPHONE
     * otherwise. It is then copied to the selected card. With a null card model, both steps do
     * nothing.
     */
    private fun setOperateEnum(it: BankCardItemModel?) {
        if (mCardModel != null) {
            val needChange2SMSCheckOperation = (it?.inputCtrl_UpdatePhone != null && it.inputCtrl_UpdatePhone?.cardPolicySubBitMap == 0)
            mCardModel.operateEnum = if (needChange2SMSCheckOperation) PayCardOperateEnum.CHECK else PayCardOperateEnum.UPDATEPHONE//判断修改状态
        }
        mCardModel?.selectCreditCard?.operateEnum = mCardModel?.operateEnum
    }

    /**
     * The next submitPaymentWithoutVerifyCode sees a blank referenceID, so it marks a resend as
     * needed.
     */
    override fun clearReferenceID() {
        mPayPresenter?.mNeedResendSmsCode = true
        mCardModel?.bankCardPageModel?.referenceID = ""
    }

    /**
     * Adds a space after indices 2 and 6: "12345678901" becomes "123 4567 8901". Null gives an
     * empty string, and shorter input gets only the spaces it reaches.
     */
    private fun formatPhone(phone: String?): String {
        val sb = StringBuilder()
        phone?.forEachIndexed { i: Int, c: Char ->
            sb.append(c)
            if (i == 2 || i == 6) {
                sb.append(" ") // 格式: xxx xxxx xxxx
            }
        }
        return sb.toString()
    }

    /**
     * Detaches the SMS-send and pay child presenters so their callbacks stop reaching this view.
     */
    override fun detachView() {
        super.detachView()
        mSmsSendPresenter?.detachView()
        mPayPresenter?.detachView()
    }
}
