/*
 * Maps status codes from CmbBusinessInterpolator onto a ThirdPayResponseListener, showing a toast
 * on cancel and on a skip failure.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

class CmbPayInterpolator constructor(listener: ThirdPayResponseListener?, private val mRequestViewModel: ThirdPayRequestViewModel, private val mContext: FragmentActivity?, isShowToast : Boolean) : CmbBusinessInterpolator(listener, mRequestViewModel, mContext, isShowToast) {

    override fun payResult(responseCode: Int?, statusCode: Int?, responseStr: String?) {
        // Unlike the Baidu wallet version, status 4 reaches the listener as 4, and codes not
        // listed here, including null, are dropped.
        when (statusCode) {
            //成功
            0->{
                mListener?.onResult(0)
            }
            //取消
            2->{
                mListener?.onResult(2)
                // The cancel toast is shown after the listener has been told, with text read
                // through PayResourcesUtil.
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_user_cancel))
            }
            1->{
                mListener?.onResult(1)
            }
            4->{
                mListener?.onResult(4)
            }
        }
    }

    override fun thirdPayNotCallback() {

    }

    override fun skipThirdPayFailed(msg: String?) {
        // A null message still shows a toast, with empty text.
        CommonUtil.showToast(msg ?: "")
    }
}
