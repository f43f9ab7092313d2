/*
 * Holds one flag per card-entry field that marks whether the field is needed. Every flag starts
 * false, so nothing is required until it is set.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.business.ViewModel

class CardInputItemModel : ViewModel() {
    var isNeedPhoneVerifyCode = false
    var isNeedBankCardNO = false
    var isNeedExpireDate = false
    var isNeedCvv = false
    var isNeedMobilePhone = false
    var isNeedName = false
    var isNeedIssuingBank = false
    var isNeedIdType = false
    var isNeedIdCardNumber = false
    var isNeedBillAddress = false
    var isNeedCardIssuingCountry = false
}
