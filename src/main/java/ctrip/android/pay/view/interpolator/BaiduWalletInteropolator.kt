/*
 * Reports Baidu wallet results to a ThirdPayResponseListener and logs a trace for each status code
 * that payResult receives from the base class's mapping.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil

class BaiduWalletInteropolator constructor(listener: ThirdPayResponseListener, private val mRequestViewModel: ThirdPayRequestViewModel, private val mContext: FragmentActivity?, isShowToast : Boolean) : BaiduBusinessInterpolator(listener, mRequestViewModel, mContext, isShowToast) {

    override fun payResult(responseCode: Int?, statusCode: Int?, responseStr: String?) {
        // Status codes not listed here, including null, produce no trace and no listener call.
        when (statusCode) {
            //成功
            0->{
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,"o_pay_baiduwallet_success")
                mListener?.onResult(0)
            }
            //取消
            2->{
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,"o_pay_baiduwallet_cancel")
                // The user sees a cancel toast before the listener hears result 2.
                CommonUtil.showToast(CtripPayInit.getApplication()?.applicationContext?.getString(R.string.payV2_user_cancel))
                mListener?.onResult(2)
            }
            1->{
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,"o_pay_baiduwallet_failed_else")
                mListener?.onResult(1)
            }
            // Status 4 comes from a response that was not a tagged message. It gets a dev trace
            // instead of a trace, and the listener hears it as failure 1.
            4->{
                PayLogUtil.payLogDevTrace("o_pay_baiduwallet_error")
                mListener?.onResult(1)
            }
        }
    }

    override fun thirdPayNotCallback() {

    }

    override fun skipThirdPayFailed(msg: String?) {

    }
}
