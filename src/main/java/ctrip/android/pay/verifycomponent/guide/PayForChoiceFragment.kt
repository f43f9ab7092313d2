package ctrip.android.pay.verifycomponent.guide

import android.content.Context

/**
 * Only a namespace for OperationCallback, which the dialog's owner assigns.
 */
class PayForChoiceFragment {
    /**
     * 弹窗操作回调
     */
    interface OperationCallback {
        /**
         * 开启成功回调
         */
        fun onSuccess(context: Context)

        /**
         * 取消开启
         */
        fun onCancel(context: Context)
    }

    companion object {
        /** Description image type of the set-password guide (any other type shows the fingerprint logo). */
        const val OPEN_PASSWORD_GUIDE = 1
    }
}
