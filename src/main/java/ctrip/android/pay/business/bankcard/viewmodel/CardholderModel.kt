/*
 * Holds the cardholder's names and overseas flags; the names start empty.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.business.ViewModel

class CardholderModel : ViewModel() {
    var isOverSea = false
    var myAccountName = ""  //用户在系统中填写的名字
    var authenticationName = ""  //卡的持卡人姓名
    var isFirstDiscount = false  // 是否海外首刷立减
}
