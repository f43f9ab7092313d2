/*
 * Opens a half-screen page that shows an activity rule for the fast pay flow. An instance is built
 * with getInstant and can be given a click listener, a log view model and a loading listener.
 * goRuleDescriptionPage then fetches the rule through the base class and shows it. The view
 * model's business type and order id go into the server query, and the loading listener is
 * dismissed once that query answers.
 */
package ctrip.android.pay.fastpay.function.activityrule

import android.view.View
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.QueryAgreementInfoResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.comm.SOTPClient

class FastPayActivityRuleManager : ActivityRuleBaseManager() {

    private var id: String = ""
    private var fromTag: String = ""
    private var fragmentManager: FragmentManager? = null
    private var loadingProgressListener: LoadingProgressListener? = null
    private var toUseButtonClickedListener: View.OnClickListener? = null
    /**
     * getBusType and getOrderId read this at query time, so setLogTraceViewModel must run before
     * goRuleDescriptionPage to affect the request.
     */
    private var viewModel: LogTraceViewModel = LogTraceViewModel()

    companion object {
        // fragmentManager defaults to null and is passed as is to the page helper.
        fun getInstant(fromTag: String, id: String, fragmentManager: FragmentManager? = null): FastPayActivityRuleManager {
            val fastPayActivityRuleManager = FastPayActivityRuleManager()
            fastPayActivityRuleManager.fromTag = fromTag
            fastPayActivityRuleManager.id = id
            fastPayActivityRuleManager.fragmentManager = fragmentManager
            return fastPayActivityRuleManager
        }
    }

    fun setToUseButtonClickedListener(toUseButtonClickedListener: View.OnClickListener?) {
        this.toUseButtonClickedListener = toUseButtonClickedListener
    }

    fun setLogTraceViewModel(viewModel: LogTraceViewModel) {
        this.viewModel = viewModel
    }

    fun setLoadingListener(loadingProgressListener: LoadingProgressListener?) {
        this.loadingProgressListener = loadingProgressListener
    }

    /**
     * Builds a new callback on each call. Both outcomes dismiss progress when a loading listener
     * is set, and a failure also shows a network-unavailable toast.
     */
    override fun getServerInterface(): PaySOTPCallback<QueryAgreementInfoResponse> {
        return object : PaySOTPCallback<QueryAgreementInfoResponse> {
            override fun onSucceed(response: QueryAgreementInfoResponse) {
                if (loadingProgressListener != null) {
                    loadingProgressListener!!.dismissProgress()
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fast_network_not_available))
                if (loadingProgressListener != null) {
                    loadingProgressListener!!.dismissProgress()
                }
            }
        }
    }

    /**
     * A cached rule opens the page at once without using the loading listener. Otherwise the page
     * opens only after a successful query.
     */
    fun goRuleDescriptionPage() {
        getRule(id, object : ActivityRuleBaseManager.HandleRuleListener {
            override fun handleRule(rule: String) {
                FastPayUtils.go2FastRuleHalfFragment(fragmentManager, rule,
                        viewModel, true, toUseButtonClickedListener,
                        PayResourcesUtil.getString(R.string.pay_fast_activity_rule))
            }
        }, loadingProgressListener)
    }

    override fun getBusType(): Int {
        return viewModel.mBuzTypeEnum
    }

    override fun getOrderId(): Long {
        return viewModel.mOrderID
    }
}
