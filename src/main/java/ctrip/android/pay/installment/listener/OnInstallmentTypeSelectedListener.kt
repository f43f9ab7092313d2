/*
 * Callback that receives the CardInstallmentModel for the chosen installment type.
 */
package ctrip.android.pay.installment.listener

import ctrip.android.pay.foundation.server.model.CardInstallmentModel

/**
 * Desc: 分期类型选择回掉
 */
interface OnInstallmentTypeSelectedListener {
    fun onInstallmentTypeSelected(cardInstallmentModel: CardInstallmentModel)
}
