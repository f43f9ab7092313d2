/*
 * Builds a one-shot payment launcher. Builder collects the request model, listener, activity,
 * toast flag and a construct type, then build picks an Alipay or WeChat interpolator from that
 * type and injects it into a new Invoker. Calling the Invoker as a function starts payment through
 * goPay on the chosen interpolator. For any type other than 3 or 4, no interpolator is created and
 * invoking does nothing. The setters may be called in any order before build.
 */
package ctrip.android.pay.thirdpay.invoker

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.interpolator.AliPayInterpolator
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator

class Invoker private constructor() {
    companion object {
        fun createBuilder(): Builder {
            return Builder()
        }
    }

    private var interpolator: ThirdPayInterpolator? = null

    private fun injectInterpolator(_interpolator: ThirdPayInterpolator?) {
        interpolator = _interpolator
    }

    operator fun invoke() {
        interpolator?.goPay()
    }

    class Builder {
        private var requestModel: ThirdPayRequestViewModel =
            ThirdPayRequestViewModel(LogTraceViewModel())
        /**
         * Fallback used when setResponseListener is never called; it only logs a dev trace, so
         * results are not passed back to any caller.
         */
        private var responseListener: ThirdPayResponseListener =
            object : ThirdPayResponseListener {
                override fun onResult(result: Int?, token: String?) {
                    PayLogUtil.payLogDevTrace("o_pay_third_pay_invoker_use_default_listener_error")
                }
            }
        private var context: FragmentActivity? = null
        /**
         * Defaults to 0, which maps to no interpolator, so setConstructType(3) or
         * setConstructType(4) must be called before build to get an Invoker that pays.
         */
        private var constructType: Int = 0
        private var isShowToast: Boolean = false

        fun setrequestModel(requestModel: ThirdPayRequestViewModel): Builder {
            this.requestModel = requestModel
            return this
        }

        fun setContext(context: FragmentActivity?): Builder {
            this.context = context
            return this
        }

        fun setConstructType(constructType: Int): Builder {
            this.constructType = constructType
            return this
        }

        fun setIsShowToast(isShowToast: Boolean): Builder {
            this.isShowToast = isShowToast
            return this
        }

        fun setResponseListener(responseListener: ThirdPayResponseListener): Builder {
            this.responseListener = responseListener
            return this
        }

        fun build(): Invoker {
            return Invoker().also {
                it.injectInterpolator(creatInterpolator())
            }
        }

        private fun creatInterpolator(): ThirdPayInterpolator? {
            return when (constructType) {
                3 -> AliPayInterpolator(
                    responseListener,
                    requestModel,
                    context,
                    isShowToast
                )
                // The WeChat path takes no activity, so setContext has no effect for type 4.
                4 -> WeChatPayInterpolator(
                    responseListener,
                    requestModel,
                    isShowToast
                )
                else -> null
            }
        }
    }
}
