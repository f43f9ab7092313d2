/*
 * Presents the take-spend option on the front payment screen and waits for a CRN page to send
 * installment data through the event center. If nothing arrives within a configurable number of
 * seconds, it shows an alert offering a different pay type. The acceptInfo flag is shared by the
 * two event listeners and the delayed check, and it decides whether that alert appears. Call
 * init() to register the listeners and initView() to start the timer; destroy() cancels the timer
 * and unregisters both events. Most other overrides forward to PayFrontTakeSpendViewHolder, and a
 * pay-type choice is passed on to switchPayCallback.
 */
package ctrip.android.pay.front.presenter

import android.os.Handler
import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.R
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.utils.PayTakeSendUtil
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.front.util.IPayFrontSwitch
import ctrip.android.pay.front.util.PayFrontType
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.front.viewholder.AbstractPayViewHolder
import ctrip.android.pay.front.viewholder.PayFrontTakeSpendViewHolder
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import ctrip.android.pay.front.fragment.PayFrontMorePayTypeFragment

/**
 * Every collaborator is nullable. With a null container no view holder is built, so each call that
 * forwards to the view holder does nothing.
 */
class PayFrontTakeSpendPresenter(val paymentCacheBean: PaymentCacheBean?,
                                 val activity: FragmentActivity?,
                                 val switchPayCallback: IPayFrontSwitch?,
                                 container: PayMaxHeightLinearLayout?,
                                 val payFrontInvocation: IPayInterceptor.Data?
                                 , val useCardList: List<PayTypeModel>?) : IPayFrontPresenter {
        /**
         * Either event sets this to true, and once true it stays true. The delayed check then
         * skips its alert, and later installment updates no longer log the show trace.
         */
        var acceptInfo = false

        var frontViewHolder: PayFrontTakeSpendViewHolder? = null

        /**
         * The value is in seconds. initCrnTimeOut replaces it before timeOutListener reads it.
         */
        var crnTimeOut = 4L

        /**
         * The no-argument Handler binds to the looper of the constructing thread, so the presenter
         * must be built on a thread with a looper (normally the main thread).
         */
        private val handler = Handler()

        init {
            container?.run {
                frontViewHolder = PayFrontTakeSpendViewHolder(paymentCacheBean, activity, this, payFrontInvocation)
            }
            // Clears the load-error flag on the shared cache bean so each new presenter starts
            // from a clean state.
            paymentCacheBean?.run {
                frontTakeSpendloadError = false
            }
        }

        private fun initEventCenter() {
            // Captured when the listeners are registered, so the elapsed time is measured from
            // init() to the first installment update.
            val startTime = System.currentTimeMillis()
            CtripEventCenter.getInstance().register(this, "updateInstallmentInfo") { type, data ->
                ThreadUtils.runOnUiThread {
                    if (type == "updateInstallmentInfo") {
                        // Only the first update, while acceptInfo is still false, logs the show
                        // trace.
                        if (!acceptInfo){
                            val timeInMSStr = (System.currentTimeMillis() - startTime).toString()
                            PayLogUtil.logTrace("c_pay_prepose_methodchoose_show", getLogMap(timeInMSStr) ?: hashMapOf<String, Any?>())
                        }
                        acceptInfo = true
                        LogUtil.e("PayFrontHomeFragment", "crn 回调 UPDATE_INSTALLMENT_INFO")
                        PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentInfo", data?.toString() ?: "dataEmpty")
                        // A failure while applying the data is logged and swallowed, so updataView
                        // below still runs and the listener survives.
                        try {
                            frontViewHolder?.updateInstallmentInfo(data)
                        } catch (e: Throwable) {
                            PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentInfo_parse_error", e.toString())
                        }
                        frontViewHolder?.updataView()
                    }
                }
            }
            CtripEventCenter.getInstance().register(this, "changePay") { type, data ->
                ThreadUtils.runOnUiThread {
                    if (type == "changePay") {
                        PayLogUtil.payLogDevTrace("o_pay_front_crn_changePay", data?.toString() ?: "dataEmpty")
                        // Setting this stops the pending timeout from showing a second alert after
                        // this one.
                        acceptInfo = true
                        //crn消息支付类型有变化后，提示用户
                        PayFrontUtil.showTakeSpendChangePayTypeAlert(activity, paymentCacheBean, CtripDialogHandleEvent {
                            // The confirm action navigates only when the invocation is a
                            // PayFrontInvocation; for any other type it does nothing.
                            if (payFrontInvocation is PayFrontInvocation) {
                                payFrontInvocation.go2SelectPayTypePage()
                            }
                        })
                    }
                }
            }
        }

        override fun init() {
            initEventCenter()
        }

        override fun initView() {
            // The limit must be read before scheduling, because timeOutListener converts
            // crnTimeOut to milliseconds at the moment it posts.
            initCrnTimeOut()
            timeOutListener()
        }

        override fun destroy() {
            PayLogUtil.payLogDevTrace("o_pay_front_take_spend_presenter_onDestroy")
            // Cancels the pending timeout so the alert cannot appear after the screen is torn
            // down.
            handler.removeCallbacksAndMessages(null)
            CtripEventCenter.getInstance().unregister(this, "updateInstallmentInfo")
            CtripEventCenter.getInstance().unregister(this, "changePay")
            frontViewHolder?.onDestroy()
        }

        override fun clickPayTypeListener(): View.OnClickListener {
            return View.OnClickListener {
                // Of the clicks sent to this listener, only those on the take-spend row log a
                // trace and open the pay-type selector.
                if (it?.id == R.id.payv2_pay_take_spend) {
                    PayLogUtil.logTrace("c_pay_prepose_method_click", getLogMap())
                    go2PayTypeSelectFragment()
                }
            }
        }

        private fun timeOutListener() {
            // With the default limit of 4, this runs 4 × 1000 = 4000 ms after initView(), and it
            // shows the alert only if no event has set acceptInfo by then.
            handler.postDelayed(Runnable {
                if (!acceptInfo) {
                    PayFrontUtil.showTakeSpendChangePayTypeAlert(activity, paymentCacheBean, CtripDialogHandleEvent {
                        if (payFrontInvocation is PayFrontInvocation) {
                            payFrontInvocation.go2SelectPayTypePage()
                        }
                    })
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_load_timeOut")
                    LogUtil.e("PayFrontHomeFragment", "crn 4s 加载超时")
                }
            }, crnTimeOut * 1000)
        }

        private fun initCrnTimeOut() {
            // A missing or blank configured text falls back to "4". A configured "6", for example,
            // gives a 6-second timeout.
            val limit = paymentCacheBean?.getStringFromTextList("31000101-Crn-Timeout-Limit").run {
                if (isNullOrBlank()) "4" else this
            }
            crnTimeOut = CharsHelper.toLong(limit)
        }

        override fun providerPayTypeTitle(): CharSequence {
            var takeSpendSpanTitle: CharSequence? = null
            //白条合规
            if (paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true && !StringUtil.emptyOrNull(paymentCacheBean.frontInstallmentInfoModel?.paymentFullName)) {
                takeSpendSpanTitle = paymentCacheBean?.frontInstallmentInfoModel?.paymentFullName ?: ""
            } else {
                takeSpendSpanTitle = paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.name
                if (takeSpendSpanTitle.isNullOrEmpty()) {
                    takeSpendSpanTitle = PayResourcesUtil.getString(R.string.pay_take_spend)
                }
            }

            // Under compliance, the title is styled even when it came from the fallback branch,
            // because the full name was empty.
            if (paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
                val style = paymentCacheBean?.frontInstallmentInfoModel?.paymentFullNameStyle
                return PayTakeSendUtil.getTitleText(takeSpendSpanTitle?.toString(), style)
            }
            return takeSpendSpanTitle
        }

        private fun getLogMap(extend: String = ""): Map<String, Any?>? {
            // Builds the trace map from the order's common model.
            return PayLogUtil.getTraceExt(paymentCacheBean?.orderInfoModel?.payOrderCommModel)
        }

        override fun initRootViewListener(mRootView: PayHalfScreenView?) {
            frontViewHolder?.initRootViewListener(mRootView)
        }

        override fun onHiddenChanged(hidden: Boolean) {
            frontViewHolder?.onHiddenChanged(hidden)
        }

        override fun payFrontType(): PayFrontType {
            return PayFrontType.TAKE_SPEND
        }

        override fun go2PayTypeSelectFragment(errorCode: Int?) {
            // error code 18: the take-spend amount is not enough
            if (errorCode != null && errorCode == 18) {
                paymentCacheBean?.takeSpendViewModel?.takeSpendAmountNotEnough = true
            }
            val fragment = PayFrontMorePayTypeFragment.newInstance(paymentCacheBean, useCardList, {
                // A selection containing pay type 2 switches with true and one containing 512
                // switches with false. Any other selection, including null, switches nothing.
                if (PaymentType.containPayType(it?.payInfoModel?.selectPayType ?: 0, 2)) {
                    switchPayCallback?.switchPayType(true, it)
                } else if (PaymentType.containPayType(it?.payInfoModel?.selectPayType
                                ?: 0, 512)) {
                    switchPayCallback?.switchPayType(false, it)
                }
            }, {
                // Dismissing the selector only notifies the switch callback.
                switchPayCallback?.closeMorePayType()
            })
            // Has no effect beyond building the fragment when the activity is null, since the
            // fragment manager passed on is then null.
            go2HalfFragment(activity?.supportFragmentManager, fragment)
        }

        override fun clearSmsCode() {
            frontViewHolder?.clearSmsCode()
        }

        override fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean) {
            frontViewHolder?.run {
                // Rebuilds the bottom verify area for the given policy and auto-verify flag.
                refreshBottomViewHolder(validatePolicy, isAutoVerify)
            }
        }

        override fun changeVerify(viewHolder: AbstractPayViewHolder?) {
            frontViewHolder?.run {
                refreshBottomViewHolder(viewHolder)
            }
        }

        /**
         * Left empty on purpose: a take-spend switch does not refresh this presenter.
         */
        override fun refreshView(payTypeModel: PayTypeModel?, isSwitchPayType: Boolean) {}

        override fun showBottomLoading() {
            frontViewHolder?.showBottomLoading()
        }

        override fun hideBottomLoading() {
            frontViewHolder?.hideBottomLoading()
        }
    }
