/*
 * Wraps PayFaceAuthFragment so that results go to the IPayFaceAuthView given to newInstance, and
 * the top back-stack entry is popped after each result.
 */
package ctrip.android.pay.scan.verify

import android.view.View
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.scan.utils.SerializeKey

class FaceVerifyFragment : PayFaceAuthFragment() {

    override fun initView() {
        super.initView()
        // Only when BACK_CLICKABLE is true does the title bar swap close for back, and pressing
        // back counts as a user cancel.
        if(arguments?.getBoolean(SerializeKey.BACK_CLICKABLE, false) == true) {
            mRootView?.titleView?.let {
                it.setCloseSvgVisibility(4)
                it.setBackSvgShow(0)
                it.setLineVisibility(8)
                it.setBackSvgClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        faceAuthFailedOrCancel(true)
                    }
                })
            }
        }
    }

    companion object {
        fun newInstance(logTraceModel: LogTraceViewModel, authResultView: IPayFaceAuthView) = FaceVerifyFragment()
            .apply {
                this.logModel = logTraceModel
                this.targetFaceView = authResultView
            }

    }

    override fun faceAuthSuccess(authToken: String) {
        targetFaceView?.faceAuthSuccess(authToken)
        // The target is told first, and only then is the top back-stack entry popped.
        fragmentManager?.popBackStack()

    }

    override fun faceAuthFailedOrCancel(isCancel: Boolean, code: String?) {
        // The code argument is not passed on; the target sees only isCancel.
        targetFaceView?.faceAuthFailedOrCancel(isCancel)
        fragmentManager?.popBackStack()

    }
}
