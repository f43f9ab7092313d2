/*
 * Holds an agreement's title, empty by default, and its view-holder data, null until assigned.
 */
package ctrip.android.pay.fastpay.bankcard.viewmodel

import ctrip.android.pay.fastpay.widget.FastPayAgreementViewHolder
import ctrip.business.ViewModel

class FastPayAgreementModel: ViewModel() {

    var agreementTitle = ""

    var agreementData : FastPayAgreementViewHolder.AgreementData? = null
}
