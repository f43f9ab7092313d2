package ctrip.android.pay.scan.viewmodel

import ctrip.business.ViewModel

/**
 * 界面内的数据(如 errorMessage)的ViewModel
 */
data class MessageData(
        val errorCode: Int?,
        val errorMessage: String?
) : ViewModel()
