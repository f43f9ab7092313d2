package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.foundation.server.model.AccountInformationModel
import ctrip.android.pay.foundation.server.model.TouchPayInformationModel
import ctrip.business.ViewModel

/**
 * AuthInfo和TouchPayInfo的ViewModel
 */
data class AccountInfo(
        val authModel: AccountInformationModel?,
        val touchPayInfoModel: TouchPayInformationModel
) : ViewModel()
