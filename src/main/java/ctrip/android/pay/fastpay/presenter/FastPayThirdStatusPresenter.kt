/*
 * Checks whether a WechatQuick or AlipayQuick quick-pay brand is signed after a signing attempt,
 * and reports the outcome through an attached ThirdSignCallback. checkThirdSignStatusAfter starts
 * the flow, and queryThirdPayStatus sends one of two server queries. Their results go to a success
 * handler, a business-failure handler, a network-failure handler, or showSignFaileAlert, which
 * offers other ways to pay when the cache bean allows them. The weChatSigned and aliPaySigned
 * flags start from the cached status bits and are overwritten by query results. attachCallBack
 * should be called before a query completes, because every outcome is delivered through
 * mCallback?. and is dropped silently when no callback is set.
 */
package ctrip.android.pay.fastpay.presenter

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.iview.IThirdStatus
import ctrip.android.pay.fastpay.iview.ThirdSignCallback
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sender.FastPaySOTPClient
import ctrip.android.pay.fastpay.sender.service.QuickPaymentQueryResponse
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.foundation.listener.MultipleBtClickListener
import ctrip.android.pay.foundation.server.service.QueryThirdPayStatusResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.comm.SOTPClient
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

/**
 * Holds the cache bean for its whole life; every query and every failure message reads order data
 * from it.
 */
class FastPayThirdStatusPresenter(private val mCacheBean: FastPayCacheBean) : CommonPresenter<IThirdStatus?>() {
    private var mCallback: ThirdSignCallback? = null
    /**
     * Initializers run in declaration order at construction, so mCacheBean is already set and
     * these flags reflect the cached state before any query.
     */
    private var weChatSigned = isThirdPayOpened("WechatQuick")
    private var aliPaySigned = isThirdPayOpened("AlipayQuick")

    /**
     * @param brandId 三方的类型
     * @return 是否已经签约
     */
    private fun isThirdPayOpened(brandId: String?): Boolean {
        // Tests bit 0 of the cached status; a missing model counts as 0. For example, status 3
        // gives 3 and 1 = 1, which is signed, while status 2 gives 0, which is not.
        return (FastPayOperateUtil.getThirdPayModel(mCacheBean, brandId)?.status ?: 0) and 0x1 == 0x1
    }

    /**
     * 以未签约状态回调签约结果
     */
    fun clickThirdPaySign(brandID: String) {
        // Reports the brand as unsigned without any server call.
        mCallback?.paymentSigned(brandID, false)
    }

    override fun isWeakReference(): Boolean {
        return false
    }

    fun attachCallBack(callback: ThirdSignCallback?) {
        mCallback = callback
    }

    /**
     * 签约操作后查询三方的签约状态
     */
    fun checkThirdSignStatusAfter(brandID: String) {
        // The step value 2 is only forwarded to queryThirdPayStatusSuccess.
        queryThirdPayStatus(brandID, 2)
    }

    /**
     * 查询三方的签约状态
     *
     * @param brandId 三方的类型
     */
    private fun queryThirdPayStatus(brandId: String?, queryStep: Int) {
        var wechatNeedCheckPayResult = false
        // 微信需确认模式或快捷支付结果为67时，改用支付结果查询判断是否成功
        wechatNeedCheckPayResult = "WechatQuick".equals(brandId, ignoreCase = true) && FastPayOperateUtil.wechatNeedConfirmMode(mCacheBean)
        // A cached fastPayResult of 67 forces the payment-result path for any brand, not only
        // WeChat.
        if (wechatNeedCheckPayResult || mCacheBean.fastPayResult == 67) {
            // Uses the order's requestId and payToken; if the view or its context is gone, a null
            // fragment manager is passed.
            FastPaySOTPClient.sendQueryPaymentResult(view?.getContext()?.supportFragmentManager, mCacheBean.orderInfoModel.payOrderCommModel.requestId, object : PaySOTPCallback<QuickPaymentQueryResponse> {
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    queryThirdPayStatusNetworkFailed(brandId)
                }

                override fun onSucceed(queryPaymentResultResponse: QuickPaymentQueryResponse) {
                    // 结果为24表示成功
                    if (queryPaymentResultResponse.result == 24) {
                        mCallback?.sendSuccessCallback()
                    } else {
                        showSignFaileAlert(brandId)
                    }
                }
            }, mCacheBean.orderInfoModel.payOrderCommModel.payToken)
        } else {
            FastPaySOTPClient.sendQueryThirdPayStatus(view?.getContext()?.supportFragmentManager, mCacheBean, brandId, PayResourcesUtil.getString(R.string.pay_loading_default_text), object : PaySOTPCallback<QueryThirdPayStatusResponse> {
                override fun onSucceed(queryThirdPayStatusResponse: QueryThirdPayStatusResponse) {
                    // A result of 0 means the status query itself succeeded; whether the brand is
                    // signed is decided later from thirdPayStatus.
                    if (queryThirdPayStatusResponse.result == 0) {
                        queryThirdPayStatusSuccess(brandId, queryThirdPayStatusResponse, queryStep)
                    } else {
                        queryThirdPayStatusFailed(brandId)
                    }
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    queryThirdPayStatusNetworkFailed(brandId)
                }
            })
        }
    }

    /**
     * Transport failures on either query path end here: a timeout toast, a failure callback, then
     * a trace.
     */
    private fun queryThirdPayStatusNetworkFailed(brandId: String?) {
        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fast_pay_network_time_out))
        mCallback?.paymentSignFailed(brandId)
        PayLogUtil.logDevTrace("o_pay_fast_sign_network_error", logMap)
    }

    /**
     * Shows the failure path for a brand that is not signed, and the choices depend on what the
     * cache bean supports. With no message it fails silently. With both alternatives it shows
     * three buttons, with neither it shows a toast, and with exactly one it shows two buttons.
     */
    private fun showSignFaileAlert(brandId: String?) {
        val message = FastPayOperateUtil.authFailMsg(brandId, mCacheBean)
        // An empty failure text leaves nothing to show, so the failure is reported with no toast
        // or dialog.
        if (StringUtil.emptyOrNull(message)) {
            PayLogUtil.logDevTrace("o_pay_fast_sign_failMsg_empty", logMap)
            mCallback?.paymentSignFailed(brandId)
            return
        }

        val hasOtherPay = FastPayOperateUtil.needShowChangePayItem(brandId, mCacheBean)
        val hasRegularPay = FastPayOperateUtil.supportNormalPay(brandId, mCacheBean)
        // The two support flags are added only to this map instance, so only the support-item
        // trace carries them.
        val map = logMap
        map?.set("hasOtherSupportPayWay", if (hasOtherPay) 1 else 0)
        map?.set("supportNormalPay", if (hasRegularPay) 1 else 0)
        PayLogUtil.logDevTrace("o_pay_fast_sign_support_item", map)
        if (hasOtherPay && hasRegularPay) {

            AlertUtils.showPayMultipleButtonDialog(
                    FoundationContextHolder.getCurrentActivity() as? FragmentActivity,
                    "", message, Gravity.CENTER,
                    mutableListOf(
                            Pair(PayResourcesUtil.getString(R.string.pay_change_paytype), PayResourcesUtil.getColor(R.color.pay_color_006bff)),
                            Pair(PayResourcesUtil.getString(R.string.pay_fast_pay_direct_pay), PayResourcesUtil.getColor(R.color.pay_color_006bff)),
                            Pair(PayResourcesUtil.getString(R.string.pay_cancel), PayResourcesUtil.getColor(R.color.pay_color_9e9e9e))
                    ),null,object : MultipleBtClickListener {
                override fun onClick(position: Int) {
                    // Positions follow the button list order: 0 switches pay type, 1 pays
                    // directly, 2 cancels. Any other position does nothing.
                    when (position) {
                        0 -> {
                            mCallback?.goToSelectPayWayPage()
                            PayLogUtil.logDevTrace("o_pay_fast_sign_select_otherPay", logMap)
                        }
                        1 -> {
                            mCallback?.jumpToRegularPay()
                            PayLogUtil.logDevTrace("o_pay_fast_sign_go_regularPay", logMap)
                        }
                        2 -> {
                            mCallback?.paymentSignFailed(brandId)
                            PayLogUtil.logDevTrace("o_pay_fast_sign_cancel", logMap)
                        }
                    }
                }

            })

            return
        }

        // With no alternative to offer, the message is shown as a toast and the flow ends as a
        // failure.
        if (!hasOtherPay && !hasRegularPay) {
            CommonUtil.showToast(message)
            mCallback?.paymentSignFailed(brandId)
            return
        }

        // 只支持其他支付或普通支付其中一项时，展示取消和该项两个按钮
        AlertUtils.showPayDialog(
                FoundationContextHolder.getCurrentActivity() as? FragmentActivity,
                "",
                message,
                PayResourcesUtil.getString(R.string.pay_cancel),
                PayResourcesUtil.getString(if (hasOtherPay) R.string.pay_change_paytype else R.string.pay_fast_pay_direct_pay),
                PayResourcesUtil.getColor(R.color.color_666666),
                PayResourcesUtil.getColor(R.color.pay_color_006bff),
                Gravity.CENTER,
                {
                    // The cancel button ends the flow as a failure, the same as the cancel choice
                    // in the three-button dialog.
                    mCallback?.paymentSignFailed(brandId)
                    PayLogUtil.logDevTrace("o_pay_fast_sign_cancel", logMap)
                }
        ) {
            // The confirm button acts on whichever single alternative is available, matching the
            // label chosen above.
            if (hasOtherPay) {
                mCallback?.goToSelectPayWayPage()
                PayLogUtil.logDevTrace("o_pay_fast_sign_select_otherPay", logMap)
            } else {
                mCallback?.jumpToRegularPay()
                PayLogUtil.logDevTrace("o_pay_fast_sign_go_regularPay", logMap)
            }
        }
    }

    /**
     * Handles a business failure, where the query result is not 0. It clears only the queried
     * brand's flag, so the other brand's cached state is kept.
     */
    private fun queryThirdPayStatusFailed(brandId: String?) {
        if ("WechatQuick".equals(brandId, ignoreCase = true)) {
            weChatSigned = false
        }
        if ("AlipayQuick".equals(brandId, ignoreCase = true)) {
            aliPaySigned = false
        }
        mCallback?.paymentSignFailed(brandId)
    }

    /**
     * The flag is updated first and then checked together with the brand. For example, WechatQuick
     * with thirdPayStatus 1 reports signed, and a status of 0 shows the failure alert. Any other
     * brand name always ends in the alert. The !! operator throws if the response is null, but the
     * only caller passes the non-null onSucceed argument.
     */
    private fun queryThirdPayStatusSuccess(brandId: String?,
                                           queryThirdPayStatusResponse: QueryThirdPayStatusResponse?, queryStep: Int) {
        if ("WechatQuick".equals(brandId, ignoreCase = true)) {
            weChatSigned = queryThirdPayStatusResponse!!.thirdPayStatus == 1
        }
        if ("AlipayQuick".equals(brandId, ignoreCase = true)) {
            aliPaySigned = queryThirdPayStatusResponse!!.thirdPayStatus == 1
        }
        if (weChatSigned && "WechatQuick".equals(brandId, ignoreCase = true)) {
            mCallback?.paymentSigned(brandId, true)
        } else if (aliPaySigned && "AlipayQuick".equals(brandId, ignoreCase = true)) {
            mCallback?.paymentSigned(brandId, true)
        } else {
            showSignFaileAlert(brandId)
        }
    }

    /**
     * Rebuilt from the order model on each access. It is null when no HashMap is returned, and
     * PayLogUtil then receives null.
     */
    private val logMap: HashMap<String, Any>?
        private get() {
            val orderModel = mCacheBean.orderInfoModel?.payOrderCommModel
            return PayLogUtil.getTraceExt(orderModel) as? HashMap<String, Any>
        }
}
