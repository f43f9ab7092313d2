/*
 * Callbacks to show a discount alert with a dialog handler and to report a failed bank binding.
 */
package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import java.util.ArrayList

interface ISmsCodeCallback {
    /**
     * When the caller omits result, it defaults to 34.
     */
    fun showDiscountAlertHandler(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel?>?, callback: CtripDialogHandleEvent?, result: Int? = 34)

    /**
     * 绑定失败
     */
    fun associateWithBankOnError(msg: String?, bankCode: String?)
}
