/*
 * Starts a full-screen password verification when the cache bean holds a guide of type 5 with a
 * non-blank extend value. The task completes through callSuccess from the verification callback.
 * Otherwise execute returns false and the task does nothing.
 */
package ctrip.android.pay.success.task

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.http.model.GuideInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

class FingerTask(context: FragmentActivity?,val mCacheBean: PaymentCacheBean?) : AbsTask(context, null, mCacheBean) {
    override fun execute(): Boolean {
        // A missing bean or a missing fingerGuideInfoModel returns false before any check on the
        // type.
        val fingerGuideInfoModel: GuideInfo = mCacheBean?.fingerGuideInfoModel ?: return false
        if (fingerGuideInfoModel.guideType!=5){
            return false
        }
        if (fingerGuideInfoModel.extend.isNullOrBlank()){
            return false
        }

        PayBusinessUtil.verifyPassWord(context,
            isFullScreen = true,
            source = "ctrip_fatopen_prepay",
            payToken = mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: "",
            callback = ICtripPayVerifyResultCallback {
                callSuccess()
            },
            payOrderCommModel = mCacheBean?.orderInfoModel?.payOrderCommModel,
            extend = fingerGuideInfoModel.extend)

        // Returns true as soon as verification starts. callSuccess is called later, only when the
        // callback fires.
        return true
    }

    override fun isMustSuccessNext(): Boolean {
        return false
    }

}
