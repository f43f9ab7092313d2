/*
 * Fetches an activity rule's text by id for a listener. It uses a process-wide cache when the rule
 * is present and otherwise queries the server. Subclasses supply the business type, the order id
 * and a server callback. A successful query caches the rule, notifies that callback and then the
 * listener.
 */
package ctrip.android.pay.fastpay.function.activityrule

import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.QueryAgreementInfoResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.viewmodel.PayServerResult
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

open abstract class ActivityRuleBaseManager {

    private val mRuleSaver = PayRuleDataSaver

    protected fun getRule(id: String, handleRuleListener: HandleRuleListener,
                          loadingListener: LoadingProgressListener?) {
        // A key cached with an empty value counts as a miss, so the rule is fetched again.
        if (mRuleSaver.containsPayRule(id) && !StringUtil.emptyOrNull(mRuleSaver.getPayRuleByKey(id))) {
            handleRuleListener.handleRule(mRuleSaver.getPayRuleByKey(id)!!)
        }
        else {
            requestServerToGetRule(id, handleRuleListener, loadingListener)
        }
    }

    private fun requestServerToGetRule(id: String, handleRuleListener: HandleRuleListener,
                                       loadingListener: LoadingProgressListener?) {
        val payServerResult = PayServerResult()
        val callback = object : PaySOTPCallback<QueryAgreementInfoResponse> {
            override fun onSucceed(response: QueryAgreementInfoResponse) {
                // Only result code 0 caches and delivers the rule. Any other code reaches the
                // subclass callback as a failure with a null error, and the listener is never
                // called.
                if (response.resultCode == 0) {
                    // The rule text is read from the result holder passed to the query below, not
                    // from the response.
                    mRuleSaver.savePayRule(id, payServerResult.reulstMessage)
                    getServerInterface().onSucceed(response)
                    handleRuleListener.handleRule(payServerResult.reulstMessage)
                }
                else {
                    getServerInterface().onFailed(null)
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                getServerInterface().onFailed(null)
            }
        }
        PayBusinessSOTPClient.queryAgreementInfo(getBusType(), getOrderId(), 4,
                id, "", payServerResult, null, callback, "", loadingListener)
    }

    open abstract fun getServerInterface(): PaySOTPCallback<QueryAgreementInfoResponse>

    open abstract fun getBusType(): Int

    open abstract fun getOrderId(): Long

    interface HandleRuleListener {
        fun handleRule(rule: String)
    }
}
