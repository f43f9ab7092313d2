/*
 * Shows campaign rule text in a half-screen DescriptionFragment, loading it over HTTP only when
 * the shared agreementContents map has no entry for the requested agreement ID.
 * go2DescriptionRuleFragment either shows a cached entry at once or saves its display options in
 * fields and starts PayRegularHttp.agreementInfoRequest. The callback then routes to
 * handleServiceSuccess or handleServiceFail. On success, handleServiceSuccess caches the content
 * and calls go2DescriptionFragment with the saved options. A fresh PayServerResult per request
 * lets a late response from an older request be told apart and dropped.
 */
package ctrip.android.pay.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.View.OnClickListener

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.ivew.IGoDescriptionView
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayServerResult
import ctrip.android.pay.http.model.CTPQueryAgreementInfoResponse
import ctrip.android.pay.http.service.PayRegularHttp
import ctrip.android.pay.view.utils.go2HalfFragment

/**
 * @param agreementContents ArrayMap<String, String>: 已加载的规则（agreementID，规则内容）
 * @param busType Int: 业务类型
 * @param orderId Long: 业务订单号
 * @param requestId String?: requestId
 * @param payToken String?: payToken
 */
class PayDescriptionRulePresenter(
    private val agreementContents: ArrayMap<String, String>, private val busType: Int,
    private val orderId: Long, private val requestId: String?, private val payToken: String?
) {

    //右侧有按钮的全页-TextView右侧按钮状态
    private var mBottomButtonEnabled: Boolean? = null
    //内容高度
    private var mContentHeight: Int? = null
    /**
     * Home flag saved for the asynchronous path; it reaches DescriptionFragment.setHome once the
     * response arrives.
     */
    private var mHome: Boolean? = null
    //加载-IGoDescriptionView
    private var mLoadingView: IGoDescriptionView? = null
    //右侧有按钮的全页-TextView右侧按钮监听
    private var mOnUsingListener: OnClickListener? = null

    //请求结果
    private var mPayServerResult: PayServerResult? = null

    //是否带右侧按钮全页
    private var mShowBottomButton: Boolean? = null

    //活动名字
    private var mAgreementID = ""
    //标题
    private var mTitle: CharSequence = PayResourcesUtil.getString(R.string.pay_copons_rule_title)
    //仅适合 Antispam 风控提示页 风控提示
    private var mPayNoticeTitle: String? = ""
    //仅适合 Antispam 风控提示页  风控提示
    private var mPayNoticeContent: String? = ""

    /**
     * Saved so the asynchronous path can pass it on; go2DescriptionFragment writes it as
     * "fromHeight" only when it is above 0.
     */
    private var mPreviousHeight: Int? = 0

    /**
     * Overwritten on every go2DescriptionRuleFragment call. It is used both to show the fragment
     * after a network load and to look up the pageview identity for page logging.
     */
    private var activity: FragmentActivity? = null
    /**
     * 活动优惠规则入口
     * @param activity FragmentActivity?: activity
     * @param agreementID String: 活动名字
     * @param isHome Boolean
     * @param loadingView IGoDescriptionView?: 加载
     * @param onUsingListener OnClickListener?: 右侧有按钮的全页-TextView右侧按钮监听
     * @param showBottomButton Boolean: 是否带右侧按钮全页
     */
    fun go2DescriptionRuleFragment(
        activity: FragmentActivity?,
        agreementType: Int,
        agreementID: String,
        isShowCover: Boolean,
        loadingView: IGoDescriptionView? = null,
        isHome: Boolean,
        onUsingListener: OnClickListener?,
        showBottomButton: Boolean = false,
        bottomButtonEnabled: Boolean,
        contentHeight: Int?,
        title: CharSequence = PayResourcesUtil.getString(R.string.pay_copons_rule_title),
        payNoticeTitle: String? = "",
        payNoticeContent: String? = "",
        previousHeight: Int? = 0
    ) {
        this.activity = activity
        this.mPayNoticeTitle = payNoticeTitle
        this.mPayNoticeContent = payNoticeContent
        this.mPreviousHeight = previousHeight

        // Cache hit: the rule is shown without a request and without touching mLoadingView or the
        // other saved fields.
        if (!agreementContents.isEmpty()) {
            val content = agreementContents.get(agreementID)
            if (content != null) {
                go2DescriptionFragment(
                    null,
                    content,
                    isHome,
                    onUsingListener,
                    showBottomButton,
                    bottomButtonEnabled,
                    contentHeight,
                    title,
                    activity,
                    payNoticeTitle,
                    payNoticeContent,
                    previousHeight
                )
                return
            }
        }

        // These fields hold the caller's options until the asynchronous response arrives, because
        // handleServiceSuccess reads them instead of the parameters.
        mAgreementID = agreementID
        mLoadingView = loadingView
        if (mLoadingView != null) {
            mLoadingView!!.startLoading()
        }
        // This object is the identity of this request. A later call replaces mPayServerResult, so
        // callbacks of this request can detect that they are stale by reference comparison.
        val requestResult = PayServerResult()
        mPayServerResult = requestResult
        mHome = isHome
        mOnUsingListener = onUsingListener
        mShowBottomButton = showBottomButton
        mBottomButtonEnabled = bottomButtonEnabled
        mContentHeight = contentHeight
        mTitle = title
        // A null payToken is sent as an empty string.
        PayRegularHttp.agreementInfoRequest(payToken ?: "",
            agreementID, agreementType, isShowCover, object :
                PayHttpCallback<CTPQueryAgreementInfoResponse> {
                override fun onSucceed(response: CTPQueryAgreementInfoResponse?) {
                    if (closeStaleLoading(requestResult, loadingView)) return
                    // Only head code 100000 counts as success. A null response, a null head or any
                    // other code leads to the failure toast.
                    if (response?.head?.code == 100000) {
                        mPayServerResult?.reulstMessage = response?.agreementContent
                        handleServiceSuccess()
                    } else {
                        handleServiceFail()
                    }
                }

                // Network errors take the same path as a non-success code: close the current
                // loading view and show the network toast.
                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    if (closeStaleLoading(requestResult, loadingView)) return
                    handleServiceFail()
                }
            })
    }

    // Returns true when a newer request has replaced this one; its own loading view is closed.
    private fun closeStaleLoading(result: PayServerResult, loadingView: IGoDescriptionView?): Boolean {
        // For example, call A starts, then call B replaces mPayServerResult. When A's response
        // arrives, A's result differs from the current one, so A returns true and is ignored. A's
        // loading view is closed only if it is not the same view B is now using, so B's spinner
        // stays up.
        if (result === mPayServerResult) return false
        if (loadingView !== mLoadingView) loadingView?.closeLoading()
        return true
    }

    /**
     *  提交活动优惠规则-失败
     */
    private fun handleServiceFail() {
        // Used both for HTTP errors and for responses whose head code is not 100000.
        if (mLoadingView != null) {
            mLoadingView!!.closeLoading()
        }
        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available))
    }

    /**
     *  提交活动优惠规则-成功
     */
    private fun handleServiceSuccess() {
        if (mLoadingView != null) {
            mLoadingView!!.closeLoading()
        }
        if (mPayServerResult != null) {
            // Caching under mAgreementID lets the next call with the same ID take the cache-hit
            // branch and skip the network.
            agreementContents[mAgreementID] = mPayServerResult!!.reulstMessage
            val content = mPayServerResult!!.reulstMessage
            // The fallbacks (home false, bottom button hidden, button enabled) apply only if the
            // saved fields are null. go2DescriptionRuleFragment always sets them before sending a
            // request.
            go2DescriptionFragment(
                null,
                content,
                mHome ?: false,
                mOnUsingListener,
                mShowBottomButton ?: false,
                mBottomButtonEnabled ?: true,
                mContentHeight,
                mTitle,
                activity,
                mPayNoticeTitle,
                mPayNoticeContent,
                mPreviousHeight
            )
        }
    }

    /**
     * 活动优惠规则-展现优惠规则
     * @param warmDesc String?: 规则提示
     * @param content String: 规则详情
     * @param isHome Boolean
     * @param onUsingListener OnClickListener?: 右侧有按钮的全页-TextView右侧按钮监听
     * @param showBottomButton Boolean: 是否带右侧按钮全页
     */
    fun go2DescriptionFragment(
        warmDesc: String?, content: String,
        isHome: Boolean, onUsingListener: View.OnClickListener? = null,
        showBottomButton: Boolean = false,
        bottomButtonEnabled: Boolean,
        contentHeight: Int?,
        title: CharSequence = PayResourcesUtil.getString(R.string.pay_copons_rule_title),
        fragmentActivity: FragmentActivity?,
        payNoticeTitle: String? = "",
        payNoticeContent: String? = "",
        previousHeight: Int? = 0
    ) {

        // Nothing is shown and no message appears when the activity is null or destroyed or the
        // content is blank.
        if (fragmentActivity != null && content.isNotBlank() && !fragmentActivity.isDestroyed) {
            // When a use listener is given, it is wrapped so each click runs the caller's handler
            // first and then logs the action with orderId, requestId and busType.
            var tempListener = onUsingListener
            if (onUsingListener != null) {
                tempListener = OnClickListener {
                    onUsingListener.onClick(it)
                    PayLogUtil.logAction("c_pay_show_campaign_rule_use",
                        orderId, requestId, busType.toString())
                }
            }
            val descriptionFragment = DescriptionFragment.newInstance(
                content,
                tempListener,
                showBottomButton,
                bottomButtonEnabled,
                title
            )
            descriptionFragment.setHome(isHome)
            descriptionFragment.setWarmTipsDesc(warmDesc)
            // The final height is derived from the activity's maximum half-screen content height
            // together with the requested contentHeight.
            descriptionFragment.setContentHeight(
                PayUIUtils.calculateHalfScreenFragmentHeight(
                    PayUIUtils.getHalfScreenContentViewMaxHeight(fragmentActivity),
                    contentHeight
                )
            )

            // The bundle is merged into any arguments newInstance already set, so those arguments
            // are kept alongside "fromHeight".
            if (previousHeight != null && previousHeight > 0) {
                val fromHeightBundle = Bundle()
                fromHeightBundle.putInt("fromHeight", previousHeight)
                if (descriptionFragment.arguments == null) {
                    descriptionFragment.arguments = fromHeightBundle
                } else {
                    descriptionFragment.arguments?.putAll(fromHeightBundle)
                }
            }

            //仅适合 Antispam 风控提示页 风控提示
            if (!TextUtils.isEmpty(payNoticeTitle) && !TextUtils.isEmpty(payNoticeContent)) {
                descriptionFragment.setTitleAndContent(payNoticeTitle, payNoticeContent)
            }

            go2HalfFragment(fragmentActivity.supportFragmentManager, descriptionFragment)
            // The pageview identity comes from the activity field stored by the last
            // go2DescriptionRuleFragment call, not from fragmentActivity. It is null if no such
            // call happened.
            PayUbtLogUtil.payLogPage("pay_show_campaign_rule", orderId.toString(),
                requestId, busType.toString(),
                activity?.let { ViewUtil.findPageviewIdentify(it as Context) })
        }
    }

}
