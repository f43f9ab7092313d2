/*
 * Holds optional text and an image resource id for input tips; every field defaults to null.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.business.ViewModel

data class PayBankCardInfoTipModel(
        //信用卡输入tip
        var mTitle: String? = null,
        var mImgRes: Int? = null,
        var mExample: String? = null,
        var mDesc: String? = null,
        //持卡人输入tip
        var mAccountName: String? = null
) : ViewModel()
