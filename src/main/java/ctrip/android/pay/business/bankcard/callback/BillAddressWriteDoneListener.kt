package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.business.viewmodel.BillAddressViewModel

/**
 * @Description: 完成输入
 */
interface BillAddressWriteDoneListener {
    /**
     * 完成输入
     */
    fun writeDone(model: BillAddressViewModel?, isSaveData: Boolean)
}
