/*
 * Wraps one agreement signing so that it can run later, such as when posted to the UI thread, by
 * building a PayAgreementSignedController whose PayAgreementSignedCallbackImpl reports the outcome
 * to the React Native callback under the given function name.
 */
package ctrip.android.pay.light.crn

import com.facebook.react.bridge.Callback

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.light.sign.PayAgreementSignedController

class AgreementSignRunnable(private val mActivity: CtripBaseActivity, private val mFunction: String,
                            private val mPayAgreementSignedModel: PayAgreementSignedModel, private val mCallback: Callback)
    : Runnable {

    override fun run() {
        PayAgreementSignedController(mActivity, mPayAgreementSignedModel,
                PayAgreementSignedCallbackImpl(mFunction, mCallback)).startAgreementSigned()
    }
}
